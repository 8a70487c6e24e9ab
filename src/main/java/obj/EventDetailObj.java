/*
 * Holds the details of one event section for display: programme names and descriptions, each with
 * a Chn variant, date and times, venue, codes and eventWetherHavPointMsg. Alongside these plain
 * properties it keeps a map from code to an integer score status. The map can be filled one entry
 * at a time or replaced whole from JSON, and read back per code or serialized as JSON through
 * Gson. getCollageScoreStatus reports -1 for any code the map does not contain.
 */
package obj;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;

public class EventDetailObj {
    private int eventId;
    private String programmeName;
    private String programmeShortName;
    private String programmeNameChn;
    private String programmeDesc;
    private String programmeDescChn;

    private int sectionId;
    private String eventCode;

    private Date eventDate;
    private Date startTime;
    private Date endTime;

    private String venueName;
    private String venueDesc;

    private String sectionObjective;
    private String sessionCode;
    private String sectionCode;

    private String eventWetherHavPointMsg;

    /**
     * Starts as an empty map, so entries can be added or looked up before any JSON is loaded.
     */
    private HashMap<String, Integer> collageScoreStatus = new HashMap<>();

    public String getEventWetherHavPointMsg() {
        return this.eventWetherHavPointMsg;
    }

    public void setEventWetherHavPointMsg(String eventWetherHavPointMsg) {
        this.eventWetherHavPointMsg = eventWetherHavPointMsg;
    }

    public int getEventId() {
        return this.eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getProgrammeName() {
        return this.programmeName;
    }

    public void setProgrammeName(String programmeName) {
        this.programmeName = programmeName;
    }

    public String getProgrammeShortName() {
        return this.programmeShortName;
    }

    public void setProgrammeShortName(String programmeShortName) {
        this.programmeShortName = programmeShortName;
    }

    public String getProgrammeNameChn() {
        return this.programmeNameChn;
    }

    public void setProgrammeNameChn(String programmeNameChn) {
        this.programmeNameChn = programmeNameChn;
    }

    public String getProgrammeDesc() {
        return this.programmeDesc;
    }

    public void setProgrammeDesc(String programmeDesc) {
        this.programmeDesc = programmeDesc;
    }

    public String getProgrammeDescChn() {
        return this.programmeDescChn;
    }

    public void setProgrammeDescChn(String programmeDescChn) {
        this.programmeDescChn = programmeDescChn;
    }

    public int getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getEventCode() {
        return this.eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public Date getEventDate() {
        return this.eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getVenueName() {
        return this.venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueDesc() {
        return this.venueDesc;
    }

    public void setVenueDesc(String venueDesc) {
        this.venueDesc = venueDesc;
    }

    public String getSectionObjective() {
        return sectionObjective;
    }

    public void setSectionObjective(String sectionObjective) {
        this.sectionObjective = sectionObjective;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getSectionCode() {
        return sectionCode;
    }

    public void setSectionCode(String sectionCode) {
        this.sectionCode = sectionCode;
    }

    /**
     * Storing a code again overwrites its earlier status, because the map keeps one value per key.
     */
    public void setCollageScoreStatus(String collageCode, int scoreStatus) {
        collageScoreStatus.put(collageCode, scoreStatus);
    }

    /**
     * For an absent code, get returns a null Integer, and unboxing it to int throws
     * NullPointerException. The catch turns that into a logged warning and -1, so a code stored
     * with -1 gives the same answer as a code never stored.
     */
    public int getCollageScoreStatus(String collageCode) {
        try {
            return collageScoreStatus.get(collageCode);
        } catch (NullPointerException nex) {
            Log.w("TAG", String.format("Unrecognized Collage Code: %s", collageCode));
            return -1;
        }
    }

    /**
     * Serializes the whole map as a JSON object; for example, one code A with status 1 becomes
     * {"A":1}.
     */
    public String getCollageScoreStatusJSON() {
        return new Gson().toJson(collageScoreStatus);
    }

    /**
     * Replaces the map instead of merging into it, so codes set earlier are dropped. The anonymous
     * TypeToken keeps the generic type, so values come back as Integer; without it Gson would read
     * the numbers as Double.
     */
    public void setCollageScoreStatusJSON(String collageScoreStatusJson) {
        collageScoreStatus = new Gson().fromJson(collageScoreStatusJson, new TypeToken<HashMap<String, Integer>>() {}.getType());
    }
}
