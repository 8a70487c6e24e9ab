package obj;

import java.util.Date;

/**
 * One section (a dated session) of an event, as the organizer sync reply lists it and the
 * tb_event_section table stores it.
 */
public class OrganizerEventSectionObj {

	/**
	 * The ints read 0 when never set. That covers sectionId, eventId, venueId, capacity and
	 * status.
	 */
	private int sectionId;
	private int eventId;
	private String sectionCode;
	/**
	 * These fields carry the same names and types as in OrganizerEventCellObj.
	 */
	private Date eventDate;
	private Date startTime;
	private Date endTime;
	/**
	 * venueId and venueDesc are held side by side. The class does not keep them in step.
	 */
	private int venueId;
	private String venueDesc;
	private int capacity;
	private String annotation;
	private int status;

	public int getSectionId() {
		return sectionId;
	}
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
	public int getEventId() {
		return eventId;
	}
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
	public String getSectionCode() {
		return sectionCode;
	}
	public void setSectionCode(String sectionCode) {
		this.sectionCode = sectionCode;
	}
	public Date getEventDate() {
		return eventDate;
	}
	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public int getVenueId() {
		return venueId;
	}
	public void setVenueId(int venueId) {
		this.venueId = venueId;
	}
	public String getVenueDesc() {
		return venueDesc;
	}
	public void setVenueDesc(String venueDesc) {
		this.venueDesc = venueDesc;
	}
	public int getCapacity() {
		return capacity;
	}
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
	public String getAnnotation() {
		return annotation;
	}
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
