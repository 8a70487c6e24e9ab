package obj;

/**
 * A remark kept per event section in the "EventRemarkList" preference. Two remarks are equal
 * when their section ids are, so an object parsed again from JSON can be removed from a list
 * parsed earlier.
 */
public class EventRemarkObj {

	private int sectionId;
	private String sectionName;
	private String annotation;

	public int getSectionId() {
		return sectionId;
	}
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public String getAnnotation() {
		return annotation;
	}
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	/**
	 * Only sectionId is compared, matching hashCode. Remarks that differ only in name or
	 * annotation are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof EventRemarkObj))
			return false;
		return sectionId == ((EventRemarkObj) o).sectionId;
	}

	@Override
	public int hashCode() {
		return sectionId;
	}
}
