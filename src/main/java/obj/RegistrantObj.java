package obj;

import java.util.Date;

/**
 * The logged-in fellow, as returned by the login reply; kept as Gson JSON in the "Registrant"
 * preference. Sex is 2 for "M" and 1 otherwise, as the registrant handler stores it.
 */
public class RegistrantObj {

	/**
	 * regId is an int here but text (reg_id) in FirLoginRegistrantObj.
	 */
	private int regId;
	private String firstName;
	private String lastName;
	private String title;
	private String nameEng;
	private String nameChn;
	/**
	 * birthDate is a full Date, while the login steps deal in day and month only.
	 */
	private Date birthDate;
	/**
	 * 0 means the value was never set, which is distinct from both stored values.
	 */
	private int sex;
	private String mobileToken;

	public int getRegId() {
		return regId;
	}
	public void setRegId(int regId) {
		this.regId = regId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNameEng() {
		return nameEng;
	}
	public void setNameEng(String nameEng) {
		this.nameEng = nameEng;
	}
	public String getNameChn() {
		return nameChn;
	}
	public void setNameChn(String nameChn) {
		this.nameChn = nameChn;
	}
	public Date getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getMobileToken() {
		return mobileToken;
	}
	public void setMobileToken(String mobileToken) {
		this.mobileToken = mobileToken;
	}
}
