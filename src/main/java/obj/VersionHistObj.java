/*
 * Holds one version history entry: its id, version number, description, obsolete flag and OS type.
 * The fields start at 0 or "" rather than null, so a fresh object reads as empty without null
 * checks.
 */
package obj;

public class VersionHistObj {
	private int HistId = 0;
	private String VersionNo = "";
	private String VersionDesc = "";
	private int IsObsolete = 0;
	private int OsType = 0;
	
	public int getHistId() {
		return HistId;
	}
	public void setHistId(int histId) {
		HistId = histId;
	}
	public String getVersionNo() {
		return VersionNo;
	}
	public void setVersionNo(String versionNo) {
		VersionNo = versionNo;
	}
	public String getVersionDesc() {
		return VersionDesc;
	}
	public void setVersionDesc(String versionDesc) {
		VersionDesc = versionDesc;
	}
	public int getIsObsolete() {
		return IsObsolete;
	}
	public void setIsObsolete(int isObsolete) {
		IsObsolete = isObsolete;
	}
	public int getOsType() {
		return OsType;
	}
	public void setOsType(int osType) {
		OsType = osType;
	}

}
