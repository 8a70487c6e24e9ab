/*
 * Links one reg_id to a college by both college_id and collegeCode; TakeAttendanceObj collects
 * these in its list, and nothing keeps the id and code consistent.
 */
package obj;

public class OrganizerRegCollegeObj {
	
	private String collegeCode;
	private int reg_id;
	private int college_id;
	
	public String getCollegeCode() {
		return collegeCode;
	}
	public void setCollegeCode(String collegeCode) {
		this.collegeCode = collegeCode;
	}
	public int getRegId() {
		return reg_id;
	}
	public void setRegId(int reg_id) {
		this.reg_id = reg_id;
	}
	public int getCollegeId() {
		return college_id;
	}
	public void setCollegeId(int college_id) {
		this.college_id = college_id;
	} 
	
}
