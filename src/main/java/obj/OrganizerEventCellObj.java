package obj;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;

/**
 * One row of the organizer's event list: a section joined with its event. It travels between
 * the attendance screens as Gson JSON, so the per-college score status map is a plain field.
 */
public class OrganizerEventCellObj {

	/**
	 * sectionId and eventId are ints, so a cell built without them reads 0 rather than null.
	 */
	private int sectionId;
	private int eventId;
	private String eventCode;
	private String sectionCode;
	private String programmeName;
	private String venueDesc;
	private String annotation;
	/**
	 * eventDate, startTime and endTime are separate Dates. Nothing here ties the two times to
	 * eventDate's day.
	 */
	private Date eventDate;
	private Date startTime;
	private Date endTime;

	/**
	 * Both values stay plain text. This class never parses havPointCollegeIdListStr.
	 */
	private String eventWetherHavPointMsg;
	private String havPointCollegeIdListStr;

	//used for whether point or not status
	private HashMap<String, Integer> collageScoreStatus = new HashMap<String, Integer>();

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
	public String getEventCode() {
		return eventCode;
	}
	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}
	public String getSectionCode() {
		return sectionCode;
	}
	public void setSectionCode(String sectionCode) {
		this.sectionCode = sectionCode;
	}
	public String getProgrammeName() {
		return programmeName;
	}
	public void setProgrammeName(String programmeName) {
		this.programmeName = programmeName;
	}
	public String getVenueDesc() {
		return venueDesc;
	}
	public void setVenueDesc(String venueDesc) {
		this.venueDesc = venueDesc;
	}
	public String getAnnotation() {
		return annotation;
	}
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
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
	public String getEventWetherHavPointMsg() {
		return eventWetherHavPointMsg;
	}
	public void setEventWetherHavPointMsg(String eventWetherHavPointMsg) {
		this.eventWetherHavPointMsg = eventWetherHavPointMsg;
	}
	public String getHavPointCollegeIdListStr() {
		return havPointCollegeIdListStr;
	}
	public void setHavPointCollegeIdListStr(String havPointCollegeIdListStr) {
		this.havPointCollegeIdListStr = havPointCollegeIdListStr;
	}

	/**
	 * As in OrganizerEventObj: an absent code (or a map left null by a null JSON column) makes
	 * the unboxing throw NullPointerException, which is caught, so -1 means "no entry".
	 */
	public int getCollageScoreStatus(String collageCode){

		try{
			return this.collageScoreStatus.get(collageCode);
		}
		catch(NullPointerException npe) {
			// Every miss logs, so one unknown code looked up once per row writes one warning per
			// row.
			Log.w("TAG", String.format("Unrecognized Collage Code: %s", collageCode));
			// A status actually stored as -1 cannot be told apart from a missing code.
			return -1;
		}
	}

	/**
	 * Replaces the map outright with the one stored for the event, for example {"ABC":1}.
	 */
	public void setCollageScoreStatusJSON(String json){
		// keep Integer values; a raw HashMap would be filled with Doubles
		this.collageScoreStatus = new Gson().fromJson(json, new TypeToken<HashMap<String, Integer>>(){}.getType());
	}

}
