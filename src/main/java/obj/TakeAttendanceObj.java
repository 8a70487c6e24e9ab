/*
 * Gathers what is needed to take attendance for one regId: its college links and fellow display
 * fields. The constructor starts the list empty and the fellow strings and college code as "", so
 * addRegCollegeObj and those getters work without null checks until a setter stores null.
 * event_role and remark are not set there and start null.
 */
package obj;

import java.util.ArrayList;

public class TakeAttendanceObj {
	private String regId;
	private ArrayList<OrganizerRegCollegeObj> regCollegeArray;
	private String strCollegeCode;
	private String fellowHkamId;
	private String fellowTitle;
	private String fellowName;
	private String event_role;
	
	public String getEvent_role() {
		return event_role;
	}

	public void setEvent_role(String event_role) {
		this.event_role = event_role;
	}

	/**
	 * regId is held as a String here, while OrganizerRegCollegeObj keeps reg_id as an int.
	 */
	public TakeAttendanceObj(String regId){
		this.regId = regId;
		this.regCollegeArray = new ArrayList<>();
		this.strCollegeCode = "";
		this.fellowHkamId = "";
		this.fellowTitle = "";
		this.fellowName = "";
	}
	
	public String getRegId() {
		return regId;
	}
	public void setRegId(String regId) {
		this.regId = regId;
	}
	/**
	 * Returns the live list rather than a copy, so adding to it changes this object; a null passed
	 * to setRegCollegeArray would make addRegCollegeObj throw.
	 */
	public ArrayList<OrganizerRegCollegeObj> getRegCollegeArray() {
		return regCollegeArray;
	}
	public void setRegCollegeArray(ArrayList<OrganizerRegCollegeObj> regCollegeArray) {
		this.regCollegeArray = regCollegeArray;
	}
	
	public void addRegCollegeObj(OrganizerRegCollegeObj obj){
		this.regCollegeArray.add(obj);
	}
	public String getStrCollegeCode() {
		return strCollegeCode;
	}
	public void setStrCollegeCode(String strCollegeCode) {
		this.strCollegeCode = strCollegeCode;
	}
	public String getFellowHkamId() {
		return fellowHkamId;
	}
	public void setFellowHkamId(String fellowHkamId) {
		this.fellowHkamId = fellowHkamId;
	}
	

	public String getFellowTitle() {
		return fellowTitle;
	}

	public void setFellowTitle(String fellowTitle) {
		this.fellowTitle = fellowTitle;
	}

	public String getFellowName() {
		return fellowName;
	}

	public void setFellowName(String fellowName) {
		this.fellowName = fellowName;
	}



	private String remark;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
