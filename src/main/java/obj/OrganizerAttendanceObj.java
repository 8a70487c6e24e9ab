/*
 * Mutable holder for one attendance row: the section_id, college_id and reg_id links, attend date
 * and status, creation date, submit status, and display strings kept alongside. Fields start at
 * Java defaults (0 or null) and change only through the setters, which do no validation. Only
 * getCollegeCode substitutes a value, returning "" when college_code is null, so callers can
 * compare or concatenate it without a null check.
 */
package obj;

import java.util.Date;

public class OrganizerAttendanceObj {
    
	private int attend_id;
	private int section_id;
	private int college_id;
	private int reg_id;
	private Date attend_date;
	private int attend_status;
	private Date created_date;
	private int submit_status;
	private String college_code;
	private String reg_name_eng;
	private String reg_title;
	private String event_role;
	
	public String getEvent_role() {
		return event_role;
	}
	public void setEvent_role(String event_role) {
		this.event_role = event_role;
	}
	public int getAttendId() {
		return attend_id;
	}
	public void setAttendId(int attend_id) {
		this.attend_id = attend_id;
	}
	public int getSectionId() {
		return section_id;
	}
	public void setSectionId(int section_id) {
		this.section_id = section_id;
	} 
	public int getCollegeId() {
		return college_id;
	}
	public void setCollegeId(int college_id) {
		this.college_id = college_id;
	} 
	public int getRegId() {
		return reg_id;
	}
	public void setRegId(int reg_id) {
		this.reg_id = reg_id;
	} 
	/**
	 * The Date is stored and returned by reference, so a caller that later mutates it also changes
	 * this object's attend date.
	 */
	public Date getAttendDate() {
		return attend_date;
	}
	public void setAttendDate(Date attend_date) {
		this.attend_date = attend_date;
	} 
	public int getAttendStatus() {
		return attend_status;
	}
	public void setAttendStatus(int attend_status) {
		this.attend_status = attend_status;
	} 
	public Date getCreatedDate() {
		return created_date;
	}
	public void setCreatedDate(Date created_date) {
		this.created_date = created_date;
	} 
	public int getSubmitStatus() {
		return submit_status;
	}
	public void setSubmitStatus(int submit_status) {
		this.submit_status = submit_status;
	} 
	public String getCollegeCode() {
		// Only null is mapped to "", so an unset code and an explicitly empty one look the same to
		// callers.
		if(college_code==null)
			return "";
		else
			return college_code;
	}
	public void setCollegeCode(String college_code) {
		this.college_code = college_code;
	} 
	public String getRegNameEng() {
		return reg_name_eng;
	}
	public void setRegNameEng(String reg_name_eng) {
		this.reg_name_eng = reg_name_eng;
	} 
	public String getRegTitle() {
		return reg_title;
	}
	public void setRegTitle(String reg_title) {
		this.reg_title = reg_title;
	} 

	/**
	 * remark is declared after the accessors but is an ordinary field; it stays null until
	 * setRemark is called.
	 */
	private String remark;

	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	} 
        
}
