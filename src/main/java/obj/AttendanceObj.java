/*
 * Carries one attendance record between screens, storage and services as a plain bean. Attended
 * time is kept as two strings, hour and minute. getAttend_hr and setAttend_hr convert between that
 * pair and a decimal-hour string, and getDurationStr turns the pair into readable text. Six text
 * getters return an empty string in place of null, while getSection_code, getRemark, getHour and
 * getMinute pass null through.
 */
package obj;

import java.util.Date;

public class AttendanceObj {

    private int attendId;
    private int sectionId;
    private int collegeId;
    private int regId;

    private int attendRoleId;
    private Date attendDate;
    private Date lastAttendDate;

    private int attendStatus;

    private Date createdDate;

    private int submitStatus;

    private String programmeName;
    private String regNameEng;
    private String regTitle;
    private String eventCode;
    private String sectionObjective;
    private String event_role;
    private String section_code;
    private String remark;

    /**
     * Whole hours and whole minutes as digit strings. setAttend_hr fills both, and getDurationStr
     * expects both to parse as integers.
     */
    private String hour;
    private String minute;

    public AttendanceObj() {}

    public int getAttendId() {
        return attendId;
    }
    public void setAttendId(int attendId) {
        this.attendId = attendId;
    }

    public int getSectionId() {
        return sectionId;
    }
    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public int getCollegeId() {
        return collegeId;
    }
    public void setCollegeId(int collegeId) {
        this.collegeId = collegeId;
    }

    public int getRegId() {
        return regId;
    }
    public void setRegId(int regId) {
        this.regId = regId;
    }

    public int getAttendRoleId() {
        return attendRoleId;
    }
    public void setAttendRoleId(int attendRoleId) {
        this.attendRoleId = attendRoleId;
    }

    public Date getAttendDate() {
        return attendDate;
    }
    public void setAttendDate(Date attendDate) {
        this.attendDate = attendDate;
    }

    public Date getLastAttendDate() {
        return lastAttendDate;
    }
    public void setLastAttendDate(Date lastAttendDate) {
        this.lastAttendDate = lastAttendDate;
    }

    public int getAttendStatus() {
        return attendStatus;
    }
    public void setAttendStatus(int attendStatus) {
        this.attendStatus = attendStatus;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getSubmitStatus() {
        return submitStatus;
    }
    public void setSubmitStatus(int submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getProgrammeName() {
        return programmeName == null ? "" : this.programmeName;
    }
    public void setProgrammeName(String programmeName) {
        this.programmeName = programmeName;
    }

    public String getRegNameEng() {
        return regNameEng == null ? "" : this.regNameEng;
    }
    public void setRegNameEng(String regNameEng) {
        this.regNameEng = regNameEng;
    }

    public String getRegTitle() {
        return regTitle == null ? "" : this.regTitle;
    }
    public void setRegTitle(String regTitle) {
        this.regTitle = regTitle;
    }

    public String getEventCode() {
        return eventCode == null ? "" : this.eventCode;
    }
    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getSectionObjective() {
        return sectionObjective == null ? "" : this.sectionObjective;
    }
    public void setSectionObjective(String sectionObjective) {
        this.sectionObjective = sectionObjective;
    }

    public String getEvent_role() {
        return event_role == null ? "" : this.event_role;
    }
    public void setEvent_role(String event_role) {
        this.event_role = event_role;
    }

    public String getSection_code() {
        return section_code;
    }
    public void setSection_code(String section_code) {
        this.section_code = section_code;
    }


    public String getHour() {
        return hour;
    }
    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }
    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns 0 when either part is missing. Otherwise the minutes become a fraction of an hour:
     * hour 2 and minute 30 give 2 + 30/60.0, returned as 2.5, while hour 0 and minute 20 give a
     * long repeating decimal.
     */
    public String getAttend_hr() {
        if(hour != null && minute != null) {
            double hours = Float.parseFloat(hour) + Float.parseFloat(minute)/60.0;
            return "" + hours;
        } else {
            return "0";
        }
    }
    /**
     * Splits decimal hours into parts: 2.5 gives hour 2 from the int cast and minute 30 from
     * rounding 0.5 × 60. A null argument or non-numeric text makes parseFloat throw.
     */
    public void setAttend_hr(String attendHour) {
        float hours = Float.parseFloat(attendHour);
        hour = "" + (int)hours;
        minute = "" + Math.round( (hours % 1) * 60);
    }

    /**
     * Both fields must hold integer strings, or parseInt throws. The plural s is added only for
     * values above 1, so hour 2 and minute 1 give 2 hours 1 minute, and 0 takes the singular form.
     */
    public String getDurationStr() {
        String[] suffix = new String[2];

        suffix[0] = "";
        if(Integer.parseInt(this.hour) > 1) {
            suffix[0] = "s";
        }

        suffix[1] = "";
        if(Integer.parseInt(this.minute) > 1) {
            suffix[1] = "s";
        }
        return this.hour + " hour" + suffix[0] + " " + this.minute + " minute" + suffix[1];
    }
}
