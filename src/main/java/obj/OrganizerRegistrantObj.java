/*
 * Mutable holder for one registrant's details: reg_id and attend_id, English and Chinese names,
 * title, mchk_no, birth date and three contact fields. Each getter returns the stored value
 * unchanged, so unset strings come back null rather than "", unlike
 * OrganizerAttendanceObj.getCollegeCode.
 */
package obj;

import java.util.Date;

public class OrganizerRegistrantObj {
	
	private int reg_id;
	private int attend_id;
	private String name_eng;
	private String name_chn;
	private String title;
	private String mchk_no;
	private Date birth_date;
	private String contact_email;
	private String contact_tel;
	private String contact_mobile;
	
	public String getContactEmail() {
		return contact_email;
	}
	public void setContactEmail(String contact_email) {
		this.contact_email = contact_email;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNameEng() {
		return name_eng;
	}
	public void setNameEng(String name_eng) {
		this.name_eng = name_eng;
	}
	public String getMchkNo() {
		return mchk_no;
	}
	public void setMchkNo(String mchk_no) {
		this.mchk_no = mchk_no;
	}
	public String getNameChn() {
		return name_chn;
	}
	public void setNameChn(String name_chn) {
		this.name_chn = name_chn;
	}  
	public Date getBirthDate() {
		return birth_date;
	}
	/**
	 * The Date passed in is stored by reference, not copied, so later changes to it show through
	 * getBirthDate.
	 */
	public void setBirthDate(Date birth_date) {
		this.birth_date = birth_date;
	}
	public String getContactTel() {
		return contact_tel;
	}
	public void setContactTel(String contact_tel) {
		this.contact_tel = contact_tel;
	}
	public String getContactMobile() {
		return contact_mobile;
	}
	public void setContactMobile(String contact_mobile) {
		this.contact_mobile = contact_mobile;
	}
	public int getRegId() {
		return reg_id;
	}
	public void setRegId(int reg_id) {
		this.reg_id = reg_id;
	}
	public int getAttendId() {
		return attend_id;
	}
	public void setAttendId(int attend_id) {
		this.attend_id = attend_id;
	}
        
        
}
