/*
 * Holds one event's fields plus a per-college score status map keyed by college code.
 * setCollageScoreStatus records non-zero statuses, and getCollageScoreStatus reads them back,
 * returning -1 for codes never recorded. The JSON pair turns the whole map into a Gson string and
 * back so it can be stored or passed as text. Loading JSON replaces the map outright rather than
 * merging into it.
 */
package obj;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;

public class OrganizerEventObj {

	private int event_id;
	private String event_code;
	private int event_type;
	private String programme_name;
	private Date start_date;
	private Date end_date;
	private int organiser_id;
	private int status;
	
	private String eventWetherHavPointMsg;
	private String havPointCollegeIdListStr;
	
	//used for whether point or not status
	private HashMap<String, Integer> collageScoreStatus = new HashMap<String, Integer>();
	
	public int getEventId() {
		return event_id;
	}
	public void setEventId(int event_id) {
		this.event_id = event_id;
	}
	public String getEventCode() {
		return event_code;
	}
	public void setEventCode(String event_code) {
		this.event_code = event_code;
	}
	public int getEventType() {
		return event_type;
	}
	public void setEventType(int event_type) {
		this.event_type = event_type;
	}
	public String getProgrammeName() {
		return programme_name;
	}
	public void setProgrammeName(String programme_name) {
		this.programme_name = programme_name;
	}
	public Date getStartDate() {
		return start_date;
	}
	public void setStartDate(Date start_date) {
		this.start_date = start_date;
	}
	public Date getEndDate() {
		return end_date;
	}
	public void setEndDate(Date end_date) {
		this.end_date = end_date;
	}
	public int getOrganizerId() {
		return organiser_id;
	}
	public void setOrganizerId(int organiser_id) {
		this.organiser_id = organiser_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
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
	 * A status of 0 is never stored, so passing 0 leaves any earlier non-zero value for that code
	 * in place, and a later get returns that old value, or -1 if there was none.
	 */
	public void setCollageScoreStatus(String collageCode, int scoreStatus){
		if(scoreStatus==0)
			return;
		
		this.collageScoreStatus.put(collageCode, scoreStatus);
	}
	
	public int getCollageScoreStatus(String collageCode){
		
		try{
			// A missing key makes get return a null Integer, and unboxing it to int throws the
			// NullPointerException caught below.
			return this.collageScoreStatus.get(collageCode);
		}
		catch(NullPointerException npe) {
			Log.w("TAG", String.format("Unrecognized Collage Code: %s", collageCode));
			// -1 therefore means no recorded status, which is distinct from 0 because 0 is never
			// put into the map.
			return -1;
		}
	}
 
    /**
     * For example, after setting code "A" to 2, this returns {"A":2}.
     */
    public String getCollageScoreStatusJSON(){
    	return new Gson().toJson(this.collageScoreStatus);
    }
	
    public void setCollageScoreStatusJSON(String json){
    	// keep Integer values; a raw HashMap would be filled with Doubles
    	this.collageScoreStatus = new Gson().fromJson(json, new TypeToken<HashMap<String, Integer>>(){}.getType());
    }
	
}
