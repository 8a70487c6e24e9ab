package obj;

/**
 * The logged-in organizer, as returned by the login reply; kept as Gson JSON in the "User"
 * preference. loginPwd holds the password digest, which the lock screen compares against.
 */
public class UserObj {

	private int userId;
	private String loginName;
	/**
	 * A typed password must go through ToolUtil.encryption before it can match this.
	 */
	private String loginPwd;
	/**
	 * orgId reads 0 when never set.
	 */
	private int orgId;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getLoginPwd() {
		return loginPwd;
	}
	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}
	public int getOrgId() {
		return orgId;
	}
	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}
}
