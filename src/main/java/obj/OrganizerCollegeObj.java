/*
 * Plain holder pairing a college_id with its college_code and college_name_eng, read and written
 * only through accessors, with no checks and no defaults beyond 0 and null.
 */
package obj;

public class OrganizerCollegeObj {

	private int college_id;
	private String college_code;
	private String college_name_eng;
	
	public int getCollegeId() {
		return college_id;
	}
	public void setCollegeId(int college_id) {
		this.college_id = college_id;
	}
	public String getCollegeCode() {
		return college_code;
	}
	public void setCollegeCode(String college_code) {
		this.college_code = college_code;
	}
	public String getCollegeNameEng() {
		return college_name_eng;
	}
	public void setCollegeNameEng(String college_name_eng) {
		this.college_name_eng = college_name_eng;
	} 
	
}
