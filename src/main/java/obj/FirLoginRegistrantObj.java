package obj;

/**
 * The registrant details of a first-time login: filled by the step-1 reply, sent back whole in
 * the step-2 request, and passed between the two screens as Gson JSON. Field names follow the
 * service's element names; all values are kept as text.
 */
public class FirLoginRegistrantObj {

	/**
	 * The names keep the service's spelling, underscores included. Renaming a field also changes
	 * its Gson key, so JSON written under the old name reads back as null for that field.
	 */
	private String hkamid;
	private String surname;
	/**
	 * Only the day and month of birth are held, as text. No year is kept.
	 */
	private String birth_dd;
	private String birth_mm;
	private String reg_id;
	private String first_name;
	private String last_name;
	private String login_name;
	private String contact_email;
	/**
	 * The password and its repeat are carried side by side. This class never compares them.
	 */
	private String login_psw;
	private String confirm_login_psw;
	private String oldSystem_login_name;
	private String last_login_date;
	/**
	 * user_id is text here, while UserObj keeps userId as an int.
	 */
	private String user_id;

	public String getHkamid() {
		return hkamid;
	}
	public void setHkamid(String hkamid) {
		this.hkamid = hkamid;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public String getBirth_dd() {
		return birth_dd;
	}
	public void setBirth_dd(String birth_dd) {
		this.birth_dd = birth_dd;
	}
	public String getBirth_mm() {
		return birth_mm;
	}
	public void setBirth_mm(String birth_mm) {
		this.birth_mm = birth_mm;
	}
	public String getReg_id() {
		return reg_id;
	}
	public void setReg_id(String reg_id) {
		this.reg_id = reg_id;
	}
	public String getFirst_name() {
		return first_name;
	}
	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	public String getLast_name() {
		return last_name;
	}
	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	public String getLogin_name() {
		return login_name;
	}
	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
	public String getContact_email() {
		return contact_email;
	}
	public void setContact_email(String contact_email) {
		this.contact_email = contact_email;
	}
	public String getLogin_psw() {
		return login_psw;
	}
	public void setLogin_psw(String login_psw) {
		this.login_psw = login_psw;
	}
	public String getConfirm_login_psw() {
		return confirm_login_psw;
	}
	public void setConfirm_login_psw(String confirm_login_psw) {
		this.confirm_login_psw = confirm_login_psw;
	}
	public String getOldSystem_login_name() {
		return oldSystem_login_name;
	}
	public void setOldSystem_login_name(String oldSystem_login_name) {
		this.oldSystem_login_name = oldSystem_login_name;
	}
	public String getLast_login_date() {
		return last_login_date;
	}
	public void setLast_login_date(String last_login_date) {
		this.last_login_date = last_login_date;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
