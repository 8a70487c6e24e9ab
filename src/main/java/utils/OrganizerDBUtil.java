/*
 * Keeps an organizer's offline copy of events, sections, registrants, colleges and attendance in
 * SQLite, and reads it back as the app's obj types. The update methods rebuild the tables from
 * downloaded arrays inside one transaction each: the full update replaces all six tables, the
 * download update keeps local attendance, and the attendance update replaces only attendance. The
 * query methods check isTableExists first, because a new database has no tables until one of those
 * updates runs. Attendance taken on the device is inserted with an Offline submit status.
 * markDeleteAttendanceRecord then removes such rows or flags submitted ones as Deleted, and
 * getAttendanceRecordsList hides the flagged ones. Every public method opens its own database
 * handle and closes it before returning, except the version-table pair.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.CommonEnum.AttendStatus;
import obj.CommonEnum.SubmitStatus;
import obj.OrganizerAttendanceObj;
import obj.OrganizerCollegeObj;
import obj.OrganizerEventCellObj;
import obj.OrganizerEventObj;
import obj.OrganizerEventSectionObj;
import obj.OrganizerRegCollegeObj;
import obj.OrganizerRegistrantObj;
import obj.TakeAttendanceObj;

/**
 * SQLiteOpenHelper subclass for the organizer database. The schema is created by the update and
 * refresh methods rather than by onCreate, and each public read or write opens a handle through
 * the helper and closes it when done.
 */
public class OrganizerDBUtil extends SQLiteOpenHelper  {

    /**
     * Database file name taken from AppInfo and handed to SQLiteOpenHelper in the constructor.
     */
    private static String DATABASE_NAME = AppInfo.OrganizerDatabaseName;
    /**
     * Raising this triggers onUpgrade for existing installs. onUpgrade only acts on a step from
     * below 3.
     */
    private static final int  DATABASE_VERSION = 3;

    /**
     * Passes no cursor factory and DATABASE_VERSION to the helper. The helper opens the file
     * lazily, so the version check and onUpgrade run on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public OrganizerDBUtil(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A new database starts with no tables. The update methods and refreshDBTable create them, and
     * every reader checks isTableExists before it queries.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any step from below 3 adds the column to an existing tb_event. Tables rebuilt by the
        // update methods already include the column.
        if (oldVersion < 3 && newVersion >= 3) {
            // The table only exists once an update method has run, so an install that never
            // downloaded data has nothing to alter.
            if (isTableExists(db, "tb_event")) {
                if (!isFieldExist(db, "tb_event", "collage_score_status_json")) {
                    db.execSQL("ALTER TABLE " + "tb_event" + " ADD COLUMN " + "collage_score_status_json" + " NVARCHAR NULL");
                }
            }
        }
    }

    /**
     * Looks the name up in sqlite_master, which lists every table in the file. Returns true when
     * at least one row matches. The db argument may be null, in which case a readable handle is
     * opened and closed inside this call; a handle passed in is left open for the caller.
     */
    public boolean isTableExists(SQLiteDatabase db, String tableName)
    {
        boolean isExist = false;

        SQLiteDatabase mDB;
        // The update methods pass their own handle so the check runs inside their open
        // transaction, and the new tables they created are visible to it.
        if(db == null)
        {
            mDB = this.getReadableDatabase();
        }
        else
        {
            mDB = db;
        }

        // The table name is bound as a query argument, so names with quotes cannot change the SQL.
        Cursor cursor = mDB.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {tableName});
        if(cursor.moveToNext())
        {
            isExist = true;
        }

        cursor.close();
        // Only a handle opened by this method is closed; closing the caller's handle would break
        // the transaction it is running.
        if(db == null)
        {
            mDB.close();
        }

        return isExist;
    }

    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isFieldExist = false;
        Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        c.moveToFirst();
        do {
            // Comparison is case-sensitive. A column created as "Remark" would not match "remark",
            // even though SQLite itself treats those names alike.
            String name = c.getString(1);
            if (name.equals(fieldName)) {
                isFieldExist = true;
            }
        } while (c.moveToNext());
        c.close();
        return isFieldExist;
    }

    /**
     * Collects attendance rows whose submit_status is not 1 into AttendanceObj items. It returns
     * an empty list when tb_attendance is missing, empty, or lacks a submit_status column. Dates
     * that fail to parse are logged and left unset on the item rather than dropping the row.
     */
    public ArrayList<AttendanceObj> getOrganizerOfflineAttendanceArray()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        SimpleDateFormat DBDateTimeFormat = AppInfo.DBDateTimeFormat;

        ArrayList<AttendanceObj> attendanceArray = new ArrayList<AttendanceObj>();

        if(this.isTableExists(db, "tb_attendance"))
        {
            // Stays false when the table has no rows, because the probe below never reads a
            // cursor. The filtered query then runs and simply returns nothing.
            boolean isColNotFound = false;
            Cursor cursor_attendance = db.rawQuery("SELECT * FROM tb_attendance", null);
            // Column indexes are read from the first row of a SELECT *, so the probe needs at
            // least one row; getColumnIndex returns -1 for a name not in the result.
            if(cursor_attendance.moveToNext())
            {
                Log.i("debug", "submit_status columnindex: " + String.valueOf(cursor_attendance.getColumnIndex("submit_status")));
                // Guards against a tb_attendance built without submit_status, where the WHERE
                // clause below would fail with an SQL error.
                isColNotFound = (cursor_attendance.getColumnIndex("submit_status") == -1);
                Log.i("debug", "col not found: " + String.valueOf(isColNotFound));
            }

            cursor_attendance.close();

            if(!isColNotFound)
            {
                // The filter keeps every row whose status is any value other than 1, so both
                // Offline and Deleted rows are included, whatever numbers those statuses hold.
                cursor_attendance = db.rawQuery("SELECT * FROM tb_attendance WHERE submit_status != 1", null);
                while(cursor_attendance.moveToNext())
                {
                    AttendanceObj attendanceObj = new AttendanceObj();
                    attendanceObj.setAttendId(cursor_attendance.getInt(cursor_attendance.getColumnIndex("attend_id")));
                    attendanceObj.setSectionId(cursor_attendance.getInt(cursor_attendance.getColumnIndex("section_id")));
                    attendanceObj.setCollegeId(cursor_attendance.getInt(cursor_attendance.getColumnIndex("college_id")));
                    attendanceObj.setSubmitStatus(cursor_attendance.getInt(cursor_attendance.getColumnIndex("submit_status")));
                    attendanceObj.setRegId(cursor_attendance.getInt(cursor_attendance.getColumnIndex("reg_id")));
                    // attend_date and created_date are stored as text in AppInfo.DBDateTimeFormat.
                    // A value in any other form throws ParseException, which is only printed, and
                    // the item keeps no date.
                    try {
                        attendanceObj.setAttendDate(DBDateTimeFormat.parse(cursor_attendance.getString(cursor_attendance.getColumnIndex("attend_date"))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    attendanceObj.setAttendStatus(cursor_attendance.getInt(cursor_attendance.getColumnIndex("attend_status")));
                    try {
                        attendanceObj.setCreatedDate(DBDateTimeFormat.parse(cursor_attendance.getString(cursor_attendance.getColumnIndex("created_date"))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    attendanceObj.setEvent_role(cursor_attendance.getString(cursor_attendance.getColumnIndex("event_role")));
                    attendanceObj.setRemark(cursor_attendance.getString(cursor_attendance.getColumnIndex("remark")));

                    attendanceArray.add(attendanceObj);
                }

                cursor_attendance.close();
            }
        }

        // Closes the handle opened at the top, whether or not the table existed.
        db.close();

        return attendanceArray;
    }

    /**
     * Replaces all six local tables with the given arrays in one transaction and returns 1, or -1
     * if any step throws. Each table is dropped and recreated, so rows not in the arrays are lost,
     * attendance included. Downloaded attendance rows are stored with the Submitted status.
     */
    public int updateLocalDataBase(
            ArrayList<OrganizerEventObj> eventArray,
            ArrayList<OrganizerEventSectionObj> eventSectionArray,
            ArrayList<OrganizerRegistrantObj> regArray,
            ArrayList<OrganizerRegCollegeObj> regCollegeArray,
            ArrayList<OrganizerCollegeObj> collegeArray,
            ArrayList<OrganizerAttendanceObj> attendanceArray)
    {
        int returnResult = 1;
        SimpleDateFormat DBDateTimeFormat = AppInfo.DBDateTimeFormat;
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLite DDL is transactional, so on failure the DROP TABLE statements below are rolled
        // back along with the inserts, and the old tables come back unchanged.
        try{
            // insert event data
            db.beginTransaction();
            if(this.isTableExists(db, "tb_event"))
            {
                // Dropping and recreating, rather than deleting rows, also brings an older
                // tb_event up to the current column set, including collage_score_status_json.
                db.execSQL("DROP TABLE " + "tb_event" + ";");
            }

            // Column list here must match the other CREATE TABLE tb_event in updateLocalAttendance
            // and updateLocalDownload, and the INSERT below binds values in this column order.
            db.execSQL("CREATE TABLE tb_event (event_id INT NOT NULL, " +
                    "event_code NVARCHAR(20) NULL, " +
                    "event_type INT NULL, " +
                    "programme_name NVARCHAR(500) NULL, " +
                    "start_date DATETIME NULL, " +
                    "end_date DATETIME NULL," +
                    "organiser_id INT NULL, " +
                    "status INT NULL," +
                    "event_hav_point_msg NVARCHAR(1000) NULL," +
                    "hav_point_collegeid_str NVARCHAR(1000) NULL," +
                    "collage_score_status_json NVARCHAR NULL" +
                    ");");

            // Dates are stored as text in AppInfo.DBDateTimeFormat, the same format the readers
            // parse with. A null start or end date makes format throw, which sends the whole
            // update to the catch and returns -1.
            for(OrganizerEventObj eventObj : eventArray)
            {
                db.execSQL("INSERT INTO tb_event (event_id, event_code, event_type, programme_name, start_date, end_date, organiser_id, status,event_hav_point_msg,hav_point_collegeid_str,collage_score_status_json)" +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?,?,?,?);",
                        new Object[]{eventObj.getEventId(),
                                eventObj.getEventCode(),
                                eventObj.getEventType(),
                                eventObj.getProgrammeName(),
                                DBDateTimeFormat.format(eventObj.getStartDate()),
                                DBDateTimeFormat.format(eventObj.getEndDate()),
                                eventObj.getOrganizerId(),
                                eventObj.getStatus(),
                                eventObj.getEventWetherHavPointMsg(),
                                eventObj.getHavPointCollegeIdListStr(),
                                eventObj.getCollageScoreStatusJSON()
                        });
            }

            //insert event-section data
            if(this.isTableExists(db, "tb_event_section"))
            {
                db.execSQL("DROP TABLE " + "tb_event_section" + ";");
            }
            db.execSQL("CREATE TABLE tb_event_section (section_id INT NOT NULL," +
                    "event_id INT NOT NULL," +
                    "section_code NVARCHAR(20) NULL," +
                    " event_date DATETIME NULL," +
                    "start_time DATETIME NULL," +
                    "end_time DATETIME NULL," +
                    "venue_id INT NULL," +
                    "venue_desc NVARCHAR(1000) NULL," +
                    "capacity INT NULL," +
                    "annotation NVARCHAR(1000) NULL," +
                    "status INT NULL" +
                    ");");

            for(OrganizerEventSectionObj eventSectionObj : eventSectionArray)
            {
                db.execSQL("INSERT INTO tb_event_section (section_id, event_id, section_code, event_date, start_time, end_time, venue_id, venue_desc, capacity, annotation, status)" +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                        new Object[]{eventSectionObj.getSectionId(),
                                eventSectionObj.getEventId(),
                                eventSectionObj.getSectionCode(),
                                DBDateTimeFormat.format(eventSectionObj.getEventDate()),
                                DBDateTimeFormat.format(eventSectionObj.getStartTime()),
                                DBDateTimeFormat.format(eventSectionObj.getEndTime()),
                                eventSectionObj.getVenueId(),
                                eventSectionObj.getVenueDesc(),
                                eventSectionObj.getCapacity(),
                                eventSectionObj.getAnnotation(),
                                eventSectionObj.getStatus()
                        });
            }

            // insert registrant data
            if(this.isTableExists(db, "tb_registrant"))
            {
                db.execSQL("DROP TABLE " + "tb_registrant" + ";");
            }
            db.execSQL("CREATE TABLE tb_registrant (reg_id INT NOT NULL," +
                    "name_eng NVARCHAR(100) NULL, " +
                    "name_chn NVARCHAR(100) NULL," +
                    "birth_date DATETIME NULL," +
                    "contact_tel NVARCHAR(50) NULL," +
                    "contact_mobile NVARCHAR(50) NULL," +
                    "contact_email NVARCHAR(200) NULL," +
                    "title NVARCHAR(50) NULL," +
                    "mchk_no NVARCHAR(20) NULL" +
                    ");");

            for(OrganizerRegistrantObj regObj : regArray)
            {
                db.execSQL("INSERT INTO tb_registrant (reg_id, name_eng, name_chn, birth_date, contact_tel, contact_mobile, contact_email, title, mchk_no)" +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
                        new Object[]{regObj.getRegId(),
                                regObj.getNameEng(),
                                regObj.getNameChn(),
                                DBDateTimeFormat.format(regObj.getBirthDate()),
                                regObj.getContactTel(),
                                regObj.getContactMobile(),
                                regObj.getContactEmail(),
                                regObj.getTitle(),
                                regObj.getMchkNo()
                        });
            }

            //insert reg-college data
            if(this.isTableExists(db, "tb_reg_college"))
            {
                db.execSQL("DROP TABLE " + "tb_reg_college" + ";");
            }
            db.execSQL("CREATE TABLE tb_reg_college (reg_id INT NOT NULL," +
                    "college_id INT NOT NULL" +
                    ");");

            // A registrant may appear here once per college, and each link row is kept. The
            // readers that join this table rely on that to list every college code of a
            // registrant.
            for(OrganizerRegCollegeObj regCollegeObj : regCollegeArray)
            {
                db.execSQL("INSERT INTO tb_reg_college (reg_id, college_id)" +
                                "VALUES (?,?);",
                        new Object[]{regCollegeObj.getRegId(),
                                regCollegeObj.getCollegeId()
                        });
            }

            //insert college data
            if(this.isTableExists(db, "tb_college"))
            {
                db.execSQL("DROP TABLE tb_college");
            }
            // college_code and college_name_eng are NOT NULL, so a college with either value null
            // makes its insert throw and rolls back the whole update.
            db.execSQL("CREATE TABLE tb_college (college_id INT NOT NULL," +
                    "college_code NVARCHAR(50) NOT NULL," +
                    "college_name_eng NVARCHAR(100) NOT NULL" +
                    ");");

            for(OrganizerCollegeObj collegeObj : collegeArray)
            {
                db.execSQL("INSERT INTO tb_college (college_id, college_code, college_name_eng) VALUES (?,?,?);",
                        new Object[]{collegeObj.getCollegeId(),
                                collegeObj.getCollegeCode(),
                                collegeObj.getCollegeNameEng()
                        });
            }

            //insert attendance data
            if(this.isTableExists(db, "tb_attendance"))
            {
                db.execSQL("DROP TABLE " + "tb_attendance" + ";");
            }

            // submit_status is NOT NULL and is always filled from SubmitStatus. event_role and
            // remark allow null, so readers may get null strings from them.
            db.execSQL("CREATE TABLE tb_attendance (attend_id INT NOT NULL," +
                    "section_id INT NOT NULL," +
                    "college_id INT NOT NULL," +
                    "reg_id INT NOT NULL," +
                    "attend_date DATETIME NOT NULL," +
                    "attend_status INT NOT NULL," +
                    "submit_status INT NOT NULL," +
                    "created_date DATETIME NOT NULL" +
                    ",event_role NVARCHAR(20),remark nvarchar(1000) " +
                    ");");

            for(OrganizerAttendanceObj attendanceObj : attendanceArray)
            {
                // records downloaded from the server are stored as already submitted
                db.execSQL("INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date" +
                                ",event_role,remark)" +
                                "VALUES (?,?,?,?,?,?,?,?   ,?,?);",
                        new Object[]{attendanceObj.getAttendId(),
                                attendanceObj.getSectionId(),
                                attendanceObj.getCollegeId(),
                                attendanceObj.getRegId(),
                                DBDateTimeFormat.format(attendanceObj.getAttendDate()),
                                attendanceObj.getAttendStatus(),
                                SubmitStatus.Submitted,
                                DBDateTimeFormat.format(attendanceObj.getCreatedDate()),
                                attendanceObj.getEvent_role(),
                                attendanceObj.getRemark()
                        });
            }

            // Reached only if every statement succeeded. Without it, endTransaction rolls back
            // everything done since beginTransaction.
            db.setTransactionSuccessful();
        }catch (Exception ex)
        {
            ex.printStackTrace();
            returnResult = -1;
        }finally {
            // Ends the transaction and closes the handle on both paths. On the failure path the
            // transaction was never marked successful, so endTransaction rolls it back.
            db.endTransaction();
            db.close();
        }

        return returnResult;
    }

    /**
     * Replaces only tb_attendance with the given rows, all stored as Submitted, then creates each
     * of the other five tables if it is missing, still empty. Returns 1 on success, or -1 after a
     * rollback if anything throws.
     */
    public int updateLocalAttendance(ArrayList<OrganizerAttendanceObj> attendanceArray)
    {
        int returnResult = 1;
        SimpleDateFormat DBDateTimeFormat = AppInfo.DBDateTimeFormat;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();

            //insert attendance data
            if(this.isTableExists(db, "tb_attendance"))
            {
                db.execSQL("DROP TABLE " + "tb_attendance" + ";");
            }

            // Same schema as the other tb_attendance definitions. Rows already taken on the device
            // and not yet uploaded are dropped here along with the rest.
            db.execSQL("CREATE TABLE tb_attendance (attend_id INT NOT NULL," +
                    "section_id INT NOT NULL," +
                    "college_id INT NOT NULL," +
                    "reg_id INT NOT NULL," +
                    "attend_date DATETIME NOT NULL," +
                    "attend_status INT NOT NULL," +
                    "submit_status INT NOT NULL," +
                    "created_date DATETIME NOT NULL" +
                    ",event_role NVARCHAR(20),remark nvarchar(1000) " +
                    ");");
            for(OrganizerAttendanceObj attendanceObj : attendanceArray)
            {
                db.execSQL("INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date" +
                                "   , event_role, remark)" +
                                "VALUES (?,?,?,?,?,?,?,?   ,?,?);",
                        new Object[]{attendanceObj.getAttendId(),
                                attendanceObj.getSectionId(),
                                attendanceObj.getCollegeId(),
                                attendanceObj.getRegId(),
                                DBDateTimeFormat.format(attendanceObj.getAttendDate()),
                                attendanceObj.getAttendStatus(),
                                SubmitStatus.Submitted,
                                DBDateTimeFormat.format(attendanceObj.getCreatedDate()),
                                attendanceObj.getEvent_role(),
                                attendanceObj.getRemark()
                        });
            }

            // Creating the missing reference tables lets the join queries run afterwards without
            // an SQL error. Existing tables and their rows are left as they are.
            if(!this.isTableExists(db, "tb_event"))
            {
                db.execSQL("CREATE TABLE tb_event (event_id INT NOT NULL, " +
                        "event_code NVARCHAR(20) NULL, " +
                        "event_type INT NULL, " +
                        "programme_name NVARCHAR(500) NULL, " +
                        "start_date DATETIME NULL, " +
                        "end_date DATETIME NULL," +
                        "organiser_id INT NULL, " +
                        "status INT NULL," +
                        "event_hav_point_msg NVARCHAR(1000) NULL," +
                        "hav_point_collegeid_str NVARCHAR(1000) NULL," +
                        "collage_score_status_json NVARCHAR NULL" +
                        ");");
            }

            if(!this.isTableExists(db, "tb_event_section"))
            {
                    db.execSQL("CREATE TABLE tb_event_section (section_id INT NOT NULL," +
                            "event_id INT NOT NULL," +
                            "section_code NVARCHAR(20) NULL," +
                            " event_date DATETIME NULL," +
                            "start_time DATETIME NULL," +
                            "end_time DATETIME NULL," +
                            "venue_id INT NULL," +
                            "venue_desc NVARCHAR(1000) NULL," +
                            "capacity INT NULL," +
                            "annotation NVARCHAR(1000) NULL," +
                            "status INT NULL" +
                            ");");
            }

            if(!this.isTableExists(db, "tb_registrant"))
            {

                    db.execSQL("CREATE TABLE tb_registrant (reg_id INT NOT NULL," +
                            "name_eng NVARCHAR(100) NULL, " +
                            "name_chn NVARCHAR(100) NULL," +
                            "birth_date DATETIME NULL," +
                            "contact_tel NVARCHAR(50) NULL," +
                            "contact_mobile NVARCHAR(50) NULL," +
                            "contact_email NVARCHAR(200) NULL," +
                            "title NVARCHAR(50) NULL," +
                            "mchk_no NVARCHAR(20) NULL" +
                            ");");
            }

            if(!this.isTableExists(db, "tb_reg_college"))
            {
                    db.execSQL("CREATE TABLE tb_reg_college (reg_id INT NOT NULL," +
                    "college_id INT NOT NULL" +
                    ");");
            }

            if(!this.isTableExists(db, "tb_college"))
            {
                db.execSQL("CREATE TABLE tb_college (college_id INT NOT NULL," +
                        "college_code NVARCHAR(50) NOT NULL," +
                        "college_name_eng NVARCHAR(100) NOT NULL" +
                        ");");
            }


            db.setTransactionSuccessful();
        }catch (Exception ex)
        {
            ex.printStackTrace();
            returnResult = -1;
        }finally {
            db.endTransaction();
            db.close();
        }

        return returnResult;
    }

    /**
     * Replaces the five reference tables with the given arrays but keeps tb_attendance and its
     * rows, so attendance taken offline survives a refresh of events, sections, registrants and
     * colleges. Returns 1 on success, or -1 after a rollback on any exception.
     */
    public int updateLocalDownload(
            ArrayList<OrganizerEventObj> eventArray,
            ArrayList<OrganizerEventSectionObj> eventSectionArray,
            ArrayList<OrganizerRegistrantObj> regArray,
            ArrayList<OrganizerRegCollegeObj> regCollegeArray,
            ArrayList<OrganizerCollegeObj> collegeArray)
    {
        int returnResult = 1;
        SimpleDateFormat DBDateTimeFormat = AppInfo.DBDateTimeFormat;
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            // insert event data
            db.beginTransaction();
            // This runs after beginTransaction, so the drop is undone if any later insert fails.
            if(this.isTableExists(db, "tb_event"))
            {
                db.execSQL("DROP TABLE " + "tb_event" + ";");
            }

            db.execSQL("CREATE TABLE tb_event (event_id INT NOT NULL, " +
                    "event_code NVARCHAR(20) NULL, " +
                    "event_type INT NULL, " +
                    "programme_name NVARCHAR(500) NULL, " +
                    "start_date DATETIME NULL, " +
                    "end_date DATETIME NULL," +
                    "organiser_id INT NULL, " +
                    "status INT NULL," +
                    "event_hav_point_msg NVARCHAR(1000) NULL," +
                    "hav_point_collegeid_str NVARCHAR(1000) NULL," +
                    "collage_score_status_json NVARCHAR NULL" +
                    ");");

            for(OrganizerEventObj eventObj : eventArray)
            {
                db.execSQL("INSERT INTO tb_event (event_id, event_code, event_type, programme_name, start_date, end_date, organiser_id, status,event_hav_point_msg,hav_point_collegeid_str,collage_score_status_json)" +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?,?,?,?);",
                        new Object[]{eventObj.getEventId(),
                                eventObj.getEventCode(),
                                eventObj.getEventType(),
                                eventObj.getProgrammeName(),
                                DBDateTimeFormat.format(eventObj.getStartDate()),
                                DBDateTimeFormat.format(eventObj.getEndDate()),
                                eventObj.getOrganizerId(),
                                eventObj.getStatus(),
                                eventObj.getEventWetherHavPointMsg(),
                                eventObj.getHavPointCollegeIdListStr(),
                                eventObj.getCollageScoreStatusJSON()
                        });
            }

            //insert event-section data
            if(this.isTableExists(db, "tb_event_section"))
            {
                db.execSQL("DROP TABLE " + "tb_event_section" + ";");
            }
            db.execSQL("CREATE TABLE tb_event_section (section_id INT NOT NULL," +
                    "event_id INT NOT NULL," +
                    "section_code NVARCHAR(20) NULL," +
                    " event_date DATETIME NULL," +
                    "start_time DATETIME NULL," +
                    "end_time DATETIME NULL," +
                    "venue_id INT NULL," +
                    "venue_desc NVARCHAR(1000) NULL," +
                    "capacity INT NULL," +
                    "annotation NVARCHAR(1000) NULL," +
                    "status INT NULL" +
                    ");");

            for(OrganizerEventSectionObj eventSectionObj : eventSectionArray)
            {
                db.execSQL("INSERT INTO tb_event_section (section_id, event_id, section_code, event_date, start_time, end_time, venue_id, venue_desc, capacity, annotation, status)" +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                        new Object[]{eventSectionObj.getSectionId(),
                                eventSectionObj.getEventId(),
                                eventSectionObj.getSectionCode(),
                                DBDateTimeFormat.format(eventSectionObj.getEventDate()),
                                DBDateTimeFormat.format(eventSectionObj.getStartTime()),
                                DBDateTimeFormat.format(eventSectionObj.getEndTime()),
                                eventSectionObj.getVenueId(),
                                eventSectionObj.getVenueDesc(),
                                eventSectionObj.getCapacity(),
                                eventSectionObj.getAnnotation(),
                                eventSectionObj.getStatus()
                        });
            }

            // insert registrant data
            if(this.isTableExists(db, "tb_registrant"))
            {
                db.execSQL("DROP TABLE " + "tb_registrant" + ";");
            }
            db.execSQL("CREATE TABLE tb_registrant (reg_id INT NOT NULL," +
                    "name_eng NVARCHAR(100) NULL, " +
                    "name_chn NVARCHAR(100) NULL," +
                    "birth_date DATETIME NULL," +
                    "contact_tel NVARCHAR(50) NULL," +
                    "contact_mobile NVARCHAR(50) NULL," +
                    "contact_email NVARCHAR(200) NULL," +
                    "title NVARCHAR(50) NULL," +
                    "mchk_no NVARCHAR(20) NULL" +
                    ");");

            for(OrganizerRegistrantObj regObj : regArray)
            {
                db.execSQL("INSERT INTO tb_registrant (reg_id, name_eng, name_chn, birth_date, contact_tel, contact_mobile, contact_email, title, mchk_no)" +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
                        new Object[]{regObj.getRegId(),
                                regObj.getNameEng(),
                                regObj.getNameChn(),
                                DBDateTimeFormat.format(regObj.getBirthDate()),
                                regObj.getContactTel(),
                                regObj.getContactMobile(),
                                regObj.getContactEmail(),
                                regObj.getTitle(),
                                regObj.getMchkNo()
                        });
            }

            //insert reg-college data
            if(this.isTableExists(db, "tb_reg_college"))
            {
                db.execSQL("DROP TABLE " + "tb_reg_college" + ";");
            }
            db.execSQL("CREATE TABLE tb_reg_college (reg_id INT NOT NULL," +
                    "college_id INT NOT NULL" +
                    ");");

            for(OrganizerRegCollegeObj regCollegeObj : regCollegeArray)
            {
                db.execSQL("INSERT INTO tb_reg_college (reg_id, college_id)" +
                                "VALUES (?,?);",
                        new Object[]{regCollegeObj.getRegId(),
                                regCollegeObj.getCollegeId()
                        });
            }

            //insert college data
            if(this.isTableExists(db, "tb_college"))
            {
                db.execSQL("DROP TABLE tb_college");
            }
            db.execSQL("CREATE TABLE tb_college (college_id INT NOT NULL," +
                    "college_code NVARCHAR(50) NOT NULL," +
                    "college_name_eng NVARCHAR(100) NOT NULL" +
                    ");");

            for(OrganizerCollegeObj collegeObj : collegeArray)
            {
                db.execSQL("INSERT INTO tb_college (college_id, college_code, college_name_eng) VALUES (?,?,?);",
                        new Object[]{collegeObj.getCollegeId(),
                                collegeObj.getCollegeCode(),
                                collegeObj.getCollegeNameEng()
                        });
            }

            // keep local attendance, only create the table when missing
            if(!this.isTableExists(db, "tb_attendance"))
            {

            db.execSQL("CREATE TABLE tb_attendance (attend_id INT NOT NULL," +
                    "section_id INT NOT NULL," +
                    "college_id INT NOT NULL," +
                    "reg_id INT NOT NULL," +
                    "attend_date DATETIME NOT NULL," +
                    "attend_status INT NOT NULL," +
                    "submit_status INT NOT NULL," +
                    "created_date DATETIME NOT NULL," +
                    "event_role NVARCHAR(20),remark nvarchar(1000)" +
                    " );");
            }

            // Commits the replaced reference tables, and a newly created tb_attendance if there
            // was none.
            db.setTransactionSuccessful();
        }catch (Exception ex)
        {
            ex.printStackTrace();
            returnResult = -1;
        }finally {
            db.endTransaction();
            db.close();
        }

        return returnResult;
    }

    /**
     * Returns the sections of events run by organizerId whose event_date falls in a day window
     * around today, newest first. Yields an empty list when either table is missing. Each cell
     * carries section times, venue, annotation and the event's point fields.
     */
    public ArrayList<OrganizerEventCellObj> getOrganizerEventList(int organizerId)
    {
        // julianday differences are in days, measured from today's local midnight because date()
        // drops the time. A section whose event_date is 10:00 three days ahead gives about 3.42,
        // which is kept when the lower bound from AppInfo is at most that and passes the upper
        // bound of 5. The lower bound is concatenated into the SQL; only the organizer id is
        // bound.
        String sql = "SELECT  es.section_id, es.event_id, es.event_date, e.event_code, es.section_code, e.programme_name, es.annotation, es.start_time, es.end_time, es.venue_desc, e.event_hav_point_msg, e.hav_point_collegeid_str " +
                " ,e.collage_score_status_json " +
                "FROM tb_event_section es " +
                "INNER JOIN tb_event e ON es.event_id = e.event_id " +
                "WHERE e.organiser_id = ? " +
                " AND (julianday(es.event_date) - julianday(date('now', 'localtime'))) >= " + String.valueOf(AppInfo.OrganizerEventListDayRange) +
                " AND (julianday(es.event_date) - julianday(date('now', 'localtime'))) <= 5 " +
                " ORDER BY es.event_date DESC";

        // Only one argument, for the single placeholder on organiser_id; the window bounds are
        // already part of the SQL text.
        String[] whereArgs = new String[]{String.valueOf(organizerId)};
        SQLiteDatabase db = this.getReadableDatabase();
        SimpleDateFormat DBDateTimeFormat = AppInfo.DBDateTimeFormat;
        ArrayList<OrganizerEventCellObj> eventList = new ArrayList<OrganizerEventCellObj>();

        // Both tables are needed for the join, and querying a missing one would throw.
        if(this.isTableExists(db, "tb_event_section") && this.isTableExists(db, "tb_event")) {
            Cursor cursor = db.rawQuery(sql, whereArgs);
            while(cursor.moveToNext())
            {
                OrganizerEventCellObj eventCellObj = new OrganizerEventCellObj();
                eventCellObj.setSectionId(cursor.getInt(cursor.getColumnIndex("section_id")));
                eventCellObj.setEventId(cursor.getInt(cursor.getColumnIndex("event_id")));
                eventCellObj.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
                eventCellObj.setSectionCode(cursor.getString(cursor.getColumnIndex("section_code")));
                eventCellObj.setVenueDesc(cursor.getString(cursor.getColumnIndex("venue_desc")));
                eventCellObj.setProgrammeName(cursor.getString(cursor.getColumnIndex("programme_name")));
                eventCellObj.setAnnotation(cursor.getString(cursor.getColumnIndex("annotation")));

                // collage_score_status_json is selected explicitly, so it must exist in tb_event.
                // onUpgrade adds it to tables built before version 3.
                eventCellObj.setCollageScoreStatusJSON(cursor.getString(cursor.getColumnIndex("collage_score_status_json")));
                try {
                    eventCellObj.setEventDate(DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("event_date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    eventCellObj.setStartTime(DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("start_time"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    eventCellObj.setEndTime(DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("end_time"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                eventCellObj.setEventWetherHavPointMsg(cursor.getString(cursor.getColumnIndex("event_hav_point_msg")));
                eventCellObj.setHavPointCollegeIdListStr(cursor.getString(cursor.getColumnIndex("hav_point_collegeid_str")));

                eventList.add(eventCellObj);
            }
            cursor.close();
        }

        db.close();

        return eventList;
    }

    /**
     * Lists registrants, optionally only those linked to collegeId, each with the attend_id of
     * their attendance row for sectionId, or -1 when they have none. A collegeId of zero or below
     * means no college filter. Returns an empty list if the registrant or link table is missing.
     */
    public ArrayList<OrganizerRegistrantObj> getOrganizerFellowList(int collegeId, int sectionId)
    {
        // The college filter sits in the INNER JOIN's ON clause, which for an inner join filters
        // the same as a WHERE would. IFNULL turns the LEFT JOIN's missing attendance into -1.
        // DISTINCT collapses rows that repeat when a registrant links to several colleges and the
        // college filter is off.
        String sql = "SELECT DISTINCT r.*, IFNULL(a.attend_id, -1) AS attend_id FROM tb_registrant r " +
                "INNER JOIN tb_reg_college rc ON r.reg_id = rc.reg_id " +
                ((collegeId > 0) ? " AND rc.college_id = ?" : "") +
                " LEFT JOIN tb_attendance a ON r.reg_id = a.reg_id AND a.section_id = ? " +
                " ORDER BY r.name_eng";

        // Arguments must follow placeholder order. With collegeId 7 and sectionId 12 they are
        // {"7", "12"}; with collegeId 0 the college placeholder is absent and only {"12"} is
        // passed.
        String[] whereArgs;
        if(collegeId > 0) {
            whereArgs = new String[]{String.valueOf(collegeId), String.valueOf(sectionId)};
        }else
        {
            whereArgs = new String[]{String.valueOf(sectionId)};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        SimpleDateFormat DBDateTimeFormat = AppInfo.DBDateTimeFormat;
        ArrayList<OrganizerRegistrantObj> regArray = new ArrayList<OrganizerRegistrantObj>();

        // tb_attendance is joined but not checked here. The update methods create it together with
        // these two tables.
        if(this.isTableExists(db, "tb_reg_college") && this.isTableExists(db, "tb_registrant")) {
            Cursor cursor = db.rawQuery(sql, whereArgs);
            while(cursor.moveToNext())
            {
                OrganizerRegistrantObj regObj = new OrganizerRegistrantObj();
                regObj.setRegId(cursor.getInt(cursor.getColumnIndex("reg_id")));
                regObj.setNameEng(cursor.getString(cursor.getColumnIndex("name_eng")));
                regObj.setNameChn(cursor.getString(cursor.getColumnIndex("name_chn")));

                try {
                    regObj.setBirthDate(DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("birth_date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                regObj.setContactTel(cursor.getString(cursor.getColumnIndex("contact_tel")));
                regObj.setContactMobile(cursor.getString(cursor.getColumnIndex("contact_mobile")));
                regObj.setContactEmail(cursor.getString(cursor.getColumnIndex("contact_email")));
                regObj.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                regObj.setMchkNo(cursor.getString(cursor.getColumnIndex("mchk_no")));
                // Locally taken rows are inserted with attend_id 0, so 0 here still means an
                // attendance row exists; only -1 means none for this section.
                regObj.setAttendId(cursor.getInt(cursor.getColumnIndex("attend_id")));

                regArray.add(regObj);
            }
            cursor.close();
        }

        db.close();

        return regArray;
    }

    /**
     * Returns colleges whose code is exactly two characters long, or equal to the literal 'MCHK'.
     * It returns an empty list when tb_college is missing.
     */
    public ArrayList<OrganizerCollegeObj> getOrganizerCollegeList()
    {
        // LENGTH counts characters, so a code of 2 characters passes whatever they are, and every
        // longer or shorter code except the literal is left out.
        String sql = "SELECT * FROM tb_college" +
                " WHERE LENGTH(college_code) = 2 " +
                " OR college_code = 'MCHK'";

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<OrganizerCollegeObj> collegeArray = new ArrayList<OrganizerCollegeObj>();

        if(this.isTableExists(db, "tb_college")) {
            Cursor cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext())
            {
                OrganizerCollegeObj collegeObj = new OrganizerCollegeObj();
                collegeObj.setCollegeId(cursor.getInt(cursor.getColumnIndex("college_id")));
                collegeObj.setCollegeCode(cursor.getString(cursor.getColumnIndex("college_code")));
                collegeObj.setCollegeNameEng(cursor.getString(cursor.getColumnIndex("college_name_eng")));

                collegeArray.add(collegeObj);
            }
            cursor.close();
        }

        db.close();

        return collegeArray;
    }

    /**
     * Finds a registrant by a scanned value matched against either reg_id or mchk_no, and builds a
     * TakeAttendanceObj holding one college link per matching row. Returns null when nothing
     * matches or any of the three tables is missing.
     */
    public TakeAttendanceObj searchFellowForAttendance(String strBarcode)
    {
        // Built before the lookup so links can be added as rows are read. It is replaced by null
        // below if no row is found.
        TakeAttendanceObj takeAttendanceObj = new TakeAttendanceObj(strBarcode);
        SQLiteDatabase db = this.getReadableDatabase();
        boolean bFound = false;

        String regId = "";
        String fellowTitle = "";
        String fellowName = "";
        String strCollegeCode = "";

        if(this.isTableExists(db, "tb_registrant") && this.isTableExists(db, "tb_reg_college") && this.isTableExists(db, "tb_college")) {
            // The same barcode string is bound to both placeholders. SQLite compares a text
            // argument with the integer reg_id column by converting it, so a numeric barcode can
            // match reg_id and any barcode can match mchk_no.
            Cursor cursor = db.rawQuery("SELECT * FROM tb_registrant r " +
                    "INNER JOIN tb_reg_college rc ON r.reg_id = rc.reg_id " +
                    "INNER JOIN tb_college c ON rc.college_id = c.college_id " +
                    "WHERE r.reg_id = ? OR r.mchk_no = ?", new String[]{strBarcode, strBarcode});
            // One row per college link. Id, title and name are overwritten on each row, so the
            // values kept are those of the last row read.
            while (cursor.moveToNext()) {
                regId = cursor.getString(cursor.getColumnIndex("reg_id"));
                fellowTitle = cursor.getString(cursor.getColumnIndex("title"));
                fellowName = cursor.getString(cursor.getColumnIndex("name_eng"));

                OrganizerRegCollegeObj regCollegeObj = new OrganizerRegCollegeObj();
                regCollegeObj.setRegId(cursor.getInt(cursor.getColumnIndex("reg_id")));
                regCollegeObj.setCollegeId(cursor.getInt(cursor.getColumnIndex("college_id")));
                regCollegeObj.setCollegeCode(cursor.getString(cursor.getColumnIndex("college_code")));
                takeAttendanceObj.addRegCollegeObj(regCollegeObj);

                // Builds a string with a leading slash. For codes AB then CD the result is
                // "/AB/CD", and the substring below strips the first character to give "AB/CD".
                strCollegeCode = strCollegeCode + "/" + cursor.getString(cursor.getColumnIndex("college_code"));

                bFound = true;
            }

            cursor.close();
        }

        // bFound is only set inside the loop, so missing tables and an unmatched barcode both end
        // in null. Callers must check for null before use.
        if(!bFound)
        {
            takeAttendanceObj = null;
        }else{
            // Guard kept for the empty case; when a row was found the string holds at least the
            // slash added for it.
            if(strCollegeCode.length() > 0) {
                strCollegeCode = strCollegeCode.substring(1);
            }

            takeAttendanceObj.setFellowHkamId(regId);
            takeAttendanceObj.setFellowTitle(fellowTitle);
            takeAttendanceObj.setFellowName(fellowName);
            takeAttendanceObj.setStrCollegeCode(strCollegeCode);
        }

        db.close();

        return takeAttendanceObj;
    }

    /**
     * Inserts one attendance row per college link of the scanned registrant for the given section,
     * all in one transaction. Returns 1, or -1 when any link already has a row for that section,
     * in which case nothing is inserted. Exceptions are not caught: the finally block rolls back,
     * closes the handle and lets them reach the caller.
     */
    public int insertAttendance(TakeAttendanceObj takeAttendanceObj, OrganizerEventCellObj organizerEventCellObj, boolean setDefalt, boolean onlyUseServerDate)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat DBDateTimeFormat = AppInfo.DBDateTimeFormat;
        int returnResult = 1;

        // Default statement: attend_date and created_date both come from SQLite's local current
        // time, with eight bound values. That leaves seven placeholders before event_role and
        // remark.
        String sql = "INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date,event_role,remark) " +
                "VALUES (?, ?, ?, ?, DATETIME('now', 'localtime'), ?, ?, DATETIME('now', 'localtime'),?,?);";
        // When setDefalt is false the default SQL stays, the same text as the onlyUseServerDate
        // case. Only setDefalt true with onlyUseServerDate false uses the form below, which binds
        // the event date as attend_date.
        if(!setDefalt)
        {

        }else
        if(onlyUseServerDate)
        {
            sql = "INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date,event_role,remark) " +
                    "VALUES (?, ?, ?, ?, DATETIME('now', 'localtime'), ?, ?, DATETIME('now', 'localtime'),?,?);";

        }else
        {
            // attend_date becomes a placeholder here. The matching argument array below therefore
            // has nine values, with the formatted event date fifth, while created_date still takes
            // the device's local time.
            sql = "INSERT INTO tb_attendance (attend_id, section_id, college_id, reg_id, attend_date, attend_status, submit_status, created_date,event_role,remark) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, DATETIME('now', 'localtime'),?,?);";
        }

        boolean bFellowExist = false;
        // Checks and inserts share one transaction, so a duplicate found for a later college
        // undoes inserts already made for earlier colleges in this call.
        db.beginTransaction();

        try {
            // A registrant linked to two colleges gets two rows for the same section, one per
            // college id. If the link list is empty nothing is inserted, and the result is 1.
            for(OrganizerRegCollegeObj regCollegeObj : takeAttendanceObj.getRegCollegeArray())
            {
                Cursor cursor = db.rawQuery("SELECT * FROM tb_attendance WHERE section_id = ? AND college_id = ? AND reg_id = ?",
                        new String[]{String.valueOf(organizerEventCellObj.getSectionId()), String.valueOf(regCollegeObj.getCollegeId()), String.valueOf(regCollegeObj.getRegId())});

                // Duplicate test is per section, college and registrant, and counts rows of any
                // submit status, Deleted included.
                if(cursor.moveToNext())
                {
                    bFellowExist = true;

                    cursor.close();

                    // Stops at the first duplicate. Example: links to colleges 1 and 2, college 1
                    // has no row and is inserted, college 2 already has one. The loop breaks, the
                    // result is -1, and the college 1 insert is rolled back.
                    break;
                }
                else{
                    cursor.close();

                    if(!setDefalt)
                    {
                        db.execSQL(sql, new Object[]{0, organizerEventCellObj.getSectionId(), regCollegeObj.getCollegeId(), regCollegeObj.getRegId(), AttendStatus.Pending, SubmitStatus.Offline,
                        takeAttendanceObj.getEvent_role(),takeAttendanceObj.getRemark()
                        });
                    }else
                    if(onlyUseServerDate)
                    {
                        db.execSQL(sql, new Object[]{0, organizerEventCellObj.getSectionId(), regCollegeObj.getCollegeId(), regCollegeObj.getRegId(), AttendStatus.Pending, SubmitStatus.Offline,
                                takeAttendanceObj.getEvent_role(),takeAttendanceObj.getRemark()
                        });
                    }else{
                        // Event date is formatted with DBDateTimeFormat so it is stored in the
                        // same form the readers parse. Local rows always get attend_id 0,
                        // AttendStatus.Pending and SubmitStatus.Offline.
                        db.execSQL(sql, new Object[]{0, organizerEventCellObj.getSectionId(), regCollegeObj.getCollegeId(), regCollegeObj.getRegId(), DBDateTimeFormat.format(organizerEventCellObj.getEventDate()), AttendStatus.Pending, SubmitStatus.Offline,
                                takeAttendanceObj.getEvent_role(),takeAttendanceObj.getRemark()
                        });
                    }
                }
            }

            // Not marking the transaction successful is what discards this call's inserts on a
            // duplicate.
            if(bFellowExist)
            {
                returnResult = -1;
            }
            else{
                db.setTransactionSuccessful();
            }
        }
        finally {
            db.endTransaction();
            db.close();
        }

        return returnResult;
    }

    /**
     * Loads one registrant by id. Returns a new, unfilled OrganizerRegistrantObj rather than null
     * when the table is missing or no row matches, so callers cannot use null to detect absence.
     */
    public OrganizerRegistrantObj getRegistrantObj(int regId)
    {
        OrganizerRegistrantObj regObj = new OrganizerRegistrantObj();
        SQLiteDatabase db = this.getReadableDatabase();
        // birth_date is written with DBDateTimeFormat but parsed here with AppInfo.DBDateFormat. A
        // ParseException is only printed and leaves the birth date unset.
        SimpleDateFormat DBDateFormat = AppInfo.DBDateFormat;

        // search registrant
        if(this.isTableExists(db, "tb_registrant"))
        {
            Cursor cursorHasRecord = db.rawQuery("SELECT * FROM tb_registrant WHERE reg_id = ?",
                    new String[]{String.valueOf(regId)});

            // reg_id is not unique in the schema, so only the first matching row is used.
            if (cursorHasRecord.moveToNext()) {
                regObj.setRegId(cursorHasRecord.getInt(cursorHasRecord.getColumnIndex("reg_id")));
                regObj.setTitle(cursorHasRecord.getString(cursorHasRecord.getColumnIndex("title")));
                regObj.setNameEng(cursorHasRecord.getString(cursorHasRecord.getColumnIndex("name_eng")));
                regObj.setNameChn(cursorHasRecord.getString(cursorHasRecord.getColumnIndex("name_chn")));
                regObj.setMchkNo(cursorHasRecord.getString(cursorHasRecord.getColumnIndex("mchk_no")));
                regObj.setContactEmail(cursorHasRecord.getString(cursorHasRecord.getColumnIndex("contact_email")));
                regObj.setContactTel(cursorHasRecord.getString(cursorHasRecord.getColumnIndex("contact_tel")));
                regObj.setContactMobile(cursorHasRecord.getString(cursorHasRecord.getColumnIndex("contact_mobile")));
                try {
                    regObj.setBirthDate(DBDateFormat.parse(cursorHasRecord.getString(cursorHasRecord.getColumnIndex("birth_date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            cursorHasRecord.close();
        }

        db.close();

        return regObj;
    }

    /**
     * Lists one attendance record per registrant for a section, leaving out rows marked Deleted,
     * ordered by English name, each with its registrant's college codes joined by "/". Returns an
     * empty list if the attendance or registrant table is missing.
     */
    public ArrayList<OrganizerAttendanceObj> getAttendanceRecordsList(int sectionId)
    {
        ArrayList<OrganizerAttendanceObj> attendanceArray = new ArrayList<OrganizerAttendanceObj>();
        SimpleDateFormat DBDateTimeFormat = AppInfo.DBDateTimeFormat;

        SQLiteDatabase db = this.getReadableDatabase();

        if(this.isTableExists(db, "tb_attendance") && this.isTableExists(db, "tb_registrant")) {
            // GROUP BY collapses the per-college rows that insertAttendance creates into one per
            // registrant. SQLite then fills the other a.* columns from one row of each group, so a
            // registrant's attend_id, date and statuses come from just one of their rows.
            Cursor cursor = db.rawQuery("SELECT a.*, r.name_eng, r.title FROM tb_attendance a " +
                    "INNER JOIN tb_registrant r ON a.reg_id = r.reg_id " +
                    "WHERE a.section_id = ? AND a.submit_status != ? " +
                    "GROUP BY a.reg_id, a.section_id " +
                    "ORDER BY r.name_eng", new String[]{String.valueOf(sectionId), String.valueOf(SubmitStatus.Deleted)});
            while (cursor.moveToNext()) {
                OrganizerAttendanceObj attendanceObj = new OrganizerAttendanceObj();
                attendanceObj.setAttendId(cursor.getInt(cursor.getColumnIndex("attend_id")));
                attendanceObj.setSectionId(cursor.getInt(cursor.getColumnIndex("section_id")));
                attendanceObj.setRegId(cursor.getInt(cursor.getColumnIndex("reg_id")));
                // Starts from an empty string so the concatenation below never begins with "null".
                // A registrant with no college link keeps "".
                attendanceObj.setCollegeCode("");
                try {
                    attendanceObj.setAttendDate(DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("attend_date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                attendanceObj.setAttendStatus(cursor.getInt(cursor.getColumnIndex("attend_status")));
                attendanceObj.setSubmitStatus(cursor.getInt(cursor.getColumnIndex("submit_status")));
                attendanceObj.setRegNameEng(cursor.getString(cursor.getColumnIndex("name_eng")));
                attendanceObj.setRegTitle(cursor.getString(cursor.getColumnIndex("title")));

                attendanceObj.setEvent_role(cursor.getString(cursor.getColumnIndex("event_role")));
                attendanceObj.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                attendanceArray.add(attendanceObj);
            }
            cursor.close();
        }

        // set college code
        for(OrganizerAttendanceObj attendanceObj : attendanceArray)
        {
            // Codes come from every college the registrant is linked to, not only the college on
            // the attendance row. For links AB and CD the value is built as "/AB/CD".
            Cursor cursor = db.rawQuery("SELECT c.* FROM tb_reg_college rc " +
                    "INNER JOIN tb_college c ON rc.college_id = c.college_id " +
                    "WHERE reg_id = ?", new String[]{String.valueOf(attendanceObj.getRegId())});
            while(cursor.moveToNext())
            {
                attendanceObj.setCollegeCode(attendanceObj.getCollegeCode() + "/" + cursor.getString(cursor.getColumnIndex("college_code")));
            }


            // Drops the leading slash added by the first code, giving "AB/CD". With no links the
            // string stays empty and is left as it is.
            if(attendanceObj.getCollegeCode().length() > 0)
            {
                attendanceObj.setCollegeCode(attendanceObj.getCollegeCode().substring(1));
            }

            cursor.close();
        }

        db.close();

        return attendanceArray;
    }

    /**
     * Removes a registrant's attendance for a section according to the status on the passed
     * object. Offline rows are deleted outright. Submitted rows are kept but set to Deleted, which
     * getAttendanceRecordsList then hides. Any other status changes nothing.
     */
    public void markDeleteAttendanceRecord(OrganizerAttendanceObj attendanceObj)
    {
        String sectionId = String.valueOf(attendanceObj.getSectionId());
        String regId = String.valueOf(attendanceObj.getRegId());
        String submitStatusOffline = String.valueOf(SubmitStatus.Offline);
        String submitStatusSubmitted = String.valueOf(SubmitStatus.Submitted);
        String submitStatusDeleted = String.valueOf(SubmitStatus.Deleted);

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            // Each statement also matches on the current status, so a Submitted row is never
            // deleted and an Offline row is never flagged. All of a registrant's per-college rows
            // for the section are affected together.
            if(attendanceObj.getSubmitStatus() == SubmitStatus.Offline)
            {
                db.execSQL("DELETE FROM tb_attendance WHERE section_id = ? AND reg_id = ? AND submit_status = ?;",
                        new String[]{sectionId, regId, submitStatusOffline});
            }else
            if(attendanceObj.getSubmitStatus() == SubmitStatus.Submitted)
            {
                // Rows are kept as Deleted rather than removed. They still count as duplicates in
                // insertAttendance, so the same registrant cannot be recorded again for this
                // section.
                db.execSQL("UPDATE tb_attendance SET submit_status = ? WHERE section_id = ? AND reg_id = ? AND submit_status = ?;",
                        new String[]{submitStatusDeleted, sectionId, regId, submitStatusSubmitted});
            }

            // Committed even when neither branch ran. Exceptions are not caught, so they reach the
            // caller after the rollback and close.
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Opens a writable handle and returns whether AppInfo.DB_version differs from the version
     * recorded in tb_db_version. The handle is passed on because the check may create the table or
     * insert a row.
     */
    public boolean getUpdateDBVersion()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return getUpdateDBVersion(db);
    }

    /**
     * Returns true when tb_db_version is first created or when its last recorded version differs
     * from AppInfo.DB_version, recording the current version in both cases. A table that exists
     * but is empty gets the version inserted and still returns false.
     */
    private boolean getUpdateDBVersion(SQLiteDatabase db)
    {
        boolean updatedDB = false;
        // The name is written into the SQL as a fixed literal, unlike isTableExists, which binds
        // it.
        Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_db_version';", null);
        if(cursor.moveToNext())
        {

        }
        else{
            // The first run records the current version and reports true, so a caller passing the
            // result to refreshDBTable rebuilds tb_attendance once.
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_db_version (version_number NVARCHAR(20) NOT NULL);");
            db.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[]{AppInfo.DB_version});
            updatedDB = true;
        }

        cursor.close();

        if(!updatedDB)
        {
            // The version recorded last (the greatest rowid) is compared with AppInfo.DB_version,
            // so a new version that sorts lower as text, such as "2.10" after "2.2", still matches.
            cursor = db.rawQuery("SELECT version_number FROM tb_db_version ORDER BY rowid DESC;", null);
            if(cursor.moveToNext())
            {
                if(!cursor.getString(cursor.getColumnIndex("version_number")).equals(AppInfo.DB_version))
                {
                    // The new version is added as a row and older rows stay. Later runs read this
                    // row, as the one recorded last.
                    db.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[]{AppInfo.DB_version});
                    updatedDB = true;
                }
            }
            else{
                // An existing but empty table is seeded with the current version without reporting
                // a change.
                db.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[]{AppInfo.DB_version});
            }

            cursor.close();
        }

        return updatedDB;
    }

    /**
     * When updatedDB is true, drops tb_attendance and recreates it empty with the current schema,
     * discarding every attendance row, offline ones included. When false it does nothing. The
     * value is meant to come from getUpdateDBVersion.
     */
    public void refreshDBTable(boolean updatedDB)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        if(updatedDB)
        {
            // IF EXISTS lets this run on a database that has no attendance table yet. No
            // transaction is opened, so the drop and the create are each applied on their own.
            db.execSQL("DROP TABLE IF EXISTS " + "tb_attendance" + ";");
            db.execSQL("CREATE TABLE tb_attendance (attend_id INT NOT NULL," +
                    "section_id INT NOT NULL," +
                    "college_id INT NOT NULL," +
                    "reg_id INT NOT NULL," +
                    "attend_date DATETIME NOT NULL," +
                    "attend_status INT NOT NULL," +
                    "submit_status INT NOT NULL," +
                    "created_date DATETIME NOT NULL" +
                    ",event_role NVARCHAR(20),remark nvarchar(1000) " +
                    ");");
        }
    }
}
