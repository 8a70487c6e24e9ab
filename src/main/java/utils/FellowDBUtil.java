/*
 * Keeps a per-registrant SQLite cache of CME points, events and attendance records, and answers
 * lookups from it while offline. doSync replaces the point, event and attendance tables from
 * server lists inside one transaction, and carries over attendance rows still marked Offline.
 * ScanQRCode and CheckSixDigit resolve a scanned code to a cached event by section id.
 * addLocalAttendance records or refreshes a local attendance row. getOfflineAttendanceList and
 * updateDatabaseToSubmitted read and then flip the Offline rows. onCreate builds no tables, so
 * each reader checks sqlite_master first and returns an empty list or a not-found result when the
 * table is absent.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.CommonEnum.SubmitStatus;
import obj.EventDetailObj;
import obj.PointObj;
import obj.RegistrantObj;

/**
 * An open helper whose schema is built on demand rather than in onCreate. doSync creates the three
 * data tables, addLocalAttendance can create tb_attendance_record, and getUpdateDBVersion creates
 * tb_db_version. Several methods close the database when they finish, including the one passed
 * into doSync, so each call should get a fresh handle through getReadableDatabase or
 * getWritableDatabase.
 */
public class FellowDBUtil extends SQLiteOpenHelper {
	
	
	/**
	 * Passed to the super constructor. Opening a database file created under a version below 3
	 * runs onUpgrade once, and SQLite then records 3 as the file's version.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * A template for the file name. The constructor replaces any "{reg_id}" in it with the
	 * registrant id, so each registrant gets a separate database file and cache.
	 */
	private static String DATABASE_NAME = AppInfo.FellowDatabaseName;
    /**
     * Result codes. ScanQRCode and CheckSixDigit put AttendanceValid or AttendanceEventNotFound in
     * element 0 of the array they return.
     */
    public static final int AttendanceValid = 10;
	public static final int AttendanceDuplicated = -10;
	public static final int AttendanceEventNotFound = -11;
	public static final int SysError = -99;
	/**
	 * Return codes of addLocalAttendance. OfflineInserted means a new row was written,
	 * OfflineUpdated means an existing section/registrant row was changed, and OfflineError is the
	 * default that is left when any exception was swallowed.
	 */
	public static final int OfflineInserted = 21;
	public static final int OfflineUpdated = 20;
	public static final int OfflineError = -20;
	public static final int OfflineDuplicate = -21;
	
	/**
	 * Only builds the file name from reg_id. No database is opened until a get*Database call, so
	 * two helpers with different ids work on separate files.
	 */
	public FellowDBUtil(Context context, int reg_id) {

		// call super constructor with context, db_name, cursor_factory, version_no
		super(context, DATABASE_NAME.replace("{reg_id}", String.valueOf(reg_id)), null, DATABASE_VERSION);
		
	}

	/**
	 * Left empty on purpose: a new file has no tables at first, and queries against a table must
	 * be preceded by an existence check or they fail with "no such table".
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any step from below 3 is handled, and the column is added only when tb_event already
		// exists. A table created later by doSync already has the column.
		if(oldVersion < 3 && newVersion >= 3){
			// Passing db keeps isTableExists on the connection being upgraded, so it neither opens
			// nor closes a second handle in the middle of the upgrade. Example: a version-2 file
			// that has tb_event without the JSON column gets the column through the ALTER TABLE; a
			// version-2 file with no tb_event is left unchanged.
			if(isTableExists(db,"tb_event")){
				if (!isFieldExist(db,"tb_event", "collage_score_status_json")){
					db.execSQL("ALTER TABLE tb_event ADD COLUMN collage_score_status_json NVARCHAR NULL");
				}
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

	}
	
	/**
	 * Returns whether a table with this exact name exists, using a bound parameter against
	 * sqlite_master. A null db makes the method open a readable database and close it before
	 * returning; a non-null db is left open for the caller.
	 */
	public boolean isTableExists(SQLiteDatabase db, String tableName) {
		
		SQLiteDatabase readDb = db;
		if(readDb == null){ readDb = this.getReadableDatabase(); }
		
		Cursor cursor = readDb.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {tableName});
		boolean isExists = cursor.moveToNext();
		cursor.close();
		
		// only close the database opened here
		if(db == null){ readDb.close(); }
		
		return isExists;
	}
	
	public boolean isFieldExist(SQLiteDatabase db,String table,String field){
		boolean isExists = false;
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		cursor.moveToFirst();


		// The loop does not stop at a match. It walks every column, and the flag only ever moves
		// from false to true.
		do {

			// column 1 of table_info is the column name
			String name = cursor.getString(1);

			if(name.equals(field)){
				isExists = true;
			}
		} while (cursor.moveToNext());
		cursor.close();

		return isExists;
	}	

	/**
	 * Rebuilds each cached table by filling a _tmp table, dropping the live table and renaming the
	 * _tmp table, all inside one transaction, so a failure anywhere outside the per-row attendance
	 * catch rolls back all three tables together. Empty point or event lists leave those tables as
	 * they are, while the attendance table is always rebuilt. The finally block closes db, so the
	 * caller cannot use it afterwards.
	 */
	public void doSync(SQLiteDatabase db, RegistrantObj registrant, ArrayList<PointObj> points, ArrayList<EventDetailObj> events, ArrayList<AttendanceObj> attendances) {

		// Only feeds the debug log lines. It counts rows across all three sections and is not used
		// for any logic.
		int i = 0;

		Log.d("debug", "iii" + String.valueOf(i++));
		// The transaction has to start before the first DROP. Otherwise an exception part-way
		// through could leave a _tmp table in place, or a live table already dropped.
		db.beginTransaction();

		try {
				
			// Points
			 
			if (points.size()>0) {
				
				// create point temp table
				db.execSQL("DROP TABLE IF EXISTS " + "tb_point_tmp" + ";"); // remove tb_point_tmp
				// Column order matters: the INSERT below uses positional VALUES with 13
				// placeholders, and getPointList reads the columns back by name.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + "tb_point_tmp" + " (" +
							"reg_id INT NOT NULL, " +
							"passive_point DECIMAL(9,2) NOT NULL, " +
							"non_passive_point DECIMAL(9,2) NOT NULL, " +
							"college_id INT NOT NULL, " +
							"college_code NVARCHAR(50) NOT NULL, " +
							"college_name_eng NVARCHAR(100) NOT NULL, " +
							"specialty_id INT NOT NULL, " +
							"specialty_code NVARCHAR(10) NOT NULL, " +
							"specialty_name_eng NVARCHAR(100) NOT NULL, " +
							"specialty_name_chi NVARCHAR(100) NOT NULL, " +
							"cme_cycle_id INT NOT NULL, " +
							"cycle_name NVARCHAR(20) NOT NULL, " +
							"cycle_updated_date DATETIME NOT NULL" +
						");");
	
				for (PointObj point : points) {
					
					// Dates are stored as text in AppInfo.DBDateTimeFormat, and getPointList
					// parses them back with the same format. Any exception here skips straight to
					// the outer catch, so the whole sync is rolled back.
					db.execSQL("INSERT INTO " + "tb_point_tmp" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", new Object[]{
						point.getRegId(),
						point.getPassivePoint(),
						point.getNonPassivePoint(),
						point.getCollegeId(),
						point.getCollegeCode(),
						point.getCollegeNameEng(),
						point.getSpecialtyId(),
						point.getSpecialtyCode(),
						point.getSpecialtyNameEng(),
						point.getSpecialtyNameChi(),
						point.getCmeCycleId(),
						point.getCycleName(),
						AppInfo.DBDateTimeFormat.format(point.getCycleUpdatedDate())
					});
					Log.d("debug", "iii" + String.valueOf(i++));
					
				}
				
				// remove old tb_point and rename tb_point_tmp to tb_point
				db.execSQL("DROP TABLE IF EXISTS " + "tb_point" + ";"); // remove tb_point
				// The rename comes only after the old table is dropped, because SQLite refuses to
				// rename a table to a name that is still in use.
				db.execSQL("ALTER TABLE " + "tb_point_tmp" + " RENAME TO " + "tb_point" + ";");
										
			}
			// Events
			if (events.size()>0) {
			
				
				// create event temp table
				db.execSQL("DROP TABLE IF EXISTS " + "tb_event_tmp" + ";"); // remove tb_event_tmp
				// The column list has 17 entries and must stay in step with the 17 placeholders of
				// the INSERT below.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + "tb_event_tmp" + " (" +
							"event_id INT NOT NULL, " +
							"section_id INT NOT NULL, " +
							"event_code NVARCHAR(20) NOT NULL, " +
							"section_code NVARCHAR(20) NOT NULL, " +
							"programme_name NVARCHAR(500) NOT NULL, " +
							"programme_short_name NVARCHAR(50) NOT NULL, " +
							"programme_name_chn NVARCHAR(200) NOT NULL, " +
							"programme_desc NVARCHAR(1000) NOT NULL, " +
							"programme_desc_chn NVARCHAR(1000) NOT NULL, " + 
							"event_date DATETIME NOT NULL, " +
							"start_time DATETIME NOT NULL, " +
							"end_time DATETIME NOT NULL, " +
							"venue_name NVARCHAR(100) NOT NULL, " +
							"venue_desc NVARCHAR(1000) NOT NULL, " +
							"section_objective NVARCHAR(1000) NOT NULL," +
							"event_hav_point_msg NVARCHAR(1000) NULL," +
							"collage_score_status_json NVARCHAR NULL"
						+");");
	
				for (EventDetailObj event : events) {
					
					// Null event and section codes are stored as "" to satisfy NOT NULL, and a
					// null point message is also stored as "". A null in any other NOT NULL text
					// column makes this insert throw, which rolls back the entire sync.
					db.execSQL("INSERT INTO " + "tb_event_tmp" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?);", new Object[]{
						event.getEventId(),
						event.getSectionId(),
						(event.getEventCode()==null?"":event.getEventCode()),
						(event.getSectionCode()==null?"":event.getSectionCode()),
						event.getProgrammeName(),
						event.getProgrammeShortName(),
						event.getProgrammeNameChn(),
						event.getProgrammeDesc(),
						event.getProgrammeDescChn(),
						AppInfo.DBDateTimeFormat.format(event.getEventDate()),
						AppInfo.DBDateTimeFormat.format(event.getStartTime()),
						AppInfo.DBDateTimeFormat.format(event.getEndTime()),
						event.getVenueName() ,
						event.getVenueDesc(),
						event.getSectionObjective(),
						(event.getEventWetherHavPointMsg()==null?"":event.getEventWetherHavPointMsg()),
						event.getCollageScoreStatusJSON()
					});
					Log.d("debug", "iii" + String.valueOf(i++));
				}
				
				// remove old tb_event and rename tb_event_tmp to tb_event
				db.execSQL("DROP TABLE IF EXISTS " + "tb_event" + ";"); // remove tb_event
				db.execSQL("ALTER TABLE " + "tb_event_tmp" + " RENAME TO " + "tb_event" + ";");
										
			}			
			
			// Attendances
			if (attendances.size()>=0) {
			
				
				// create attendance temp table
				db.execSQL("DROP TABLE IF EXISTS " + "tb_attendance_record_tmp" + ";"); // remove tb_attendance_record_tmp
				// The INSERT…SELECT further down names its columns in exactly this order, so any
				// column added here must be added there too, and to the CREATE in
				// addLocalAttendance.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + "tb_attendance_record_tmp" + " (" +
							"attend_id INT NOT NULL, " +
							"section_id INT NOT NULL, " +
							"college_id INT NOT NULL, " +
							"reg_id INT NOT NULL, " +
							"attend_role_id INT NOT NULL, " +
							"attend_date DATETIME NOT NULL, " +
							"attend_status INT NOT NULL, " +
							"created_date DATETIME NOT NULL, " + 
							"submit_status INT NOT NULL, " +
							"event_code NVARCHAR(20) NOT NULL, " +
							"section_code NVARCHAR(20) NOT NULL, " +
							"attend_hr NVARCHAR(20), " +
							"remark NVARCHAR(1000), " +
							"event_role NVARCHAR(20), " +
							"programme_name NVARCHAR(500) NOT NULL, " +
							"last_attend_date DATETIME						" +
						");");
	
				for (AttendanceObj attendance : attendances) {
					
					// Unlike points and events, a failing attendance row is only logged and
					// skipped, and the rest of the sync continues.
					try {					
						db.execSQL("INSERT INTO " + "tb_attendance_record_tmp" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?,?,?,?);", new Object[]{
								attendance.getAttendId(),
								attendance.getSectionId(),
								attendance.getCollegeId(),
								attendance.getRegId(),
								attendance.getAttendRoleId(),
								AppInfo.DBDateTimeFormat.format(attendance.getAttendDate()),
								attendance.getAttendStatus(),
								AppInfo.DBDateTimeFormat.format(attendance.getCreatedDate()),
								SubmitStatus.Submitted,
								attendance.getEventCode(),
								attendance.getSection_code(),
								attendance.getAttend_hr(),
								attendance.getRemark(),
								attendance.getEvent_role(),
								attendance.getProgrammeName(),
								AppInfo.DBDateTimeFormat.format(attendance.getLastAttendDate())
						});						
						Log.d("debug", "iii" + String.valueOf(i++));
					} catch (Exception e) {
						Log.d("debug", "eeeeeeeeee" + String.valueOf(i++));
						Log.d("debug", "eeeeeeeeee" + String.valueOf(attendance));
						e.printStackTrace();
						
					}					
				}
				
				// check table exists
				boolean isExists;
				// On the first sync there is no tb_attendance_record yet, and the copy step below
				// must then be skipped.
				Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_attendance_record"});
				if (cursor.moveToNext()) { 
					cursor.close();
					isExists = true;				
				} else {
					cursor.close();
					isExists = false;
				}
				
				if (isExists) {
		
					// Add the un-submit records to tmp table before remove tb_attendance_record. The
					// columns are named, because a table made by addLocalAttendance has another order.
					db.execSQL("INSERT INTO " + "tb_attendance_record_tmp" + " SELECT attend_id, section_id, college_id, reg_id, attend_role_id, attend_date, attend_status, created_date, submit_status, event_code, section_code, attend_hr, remark, event_role, programme_name, last_attend_date FROM " + "tb_attendance_record" + " WHERE submit_status = ?;", new Object[]{ SubmitStatus.Offline });
				}				
				// This must come after the copy above, or the Offline rows would be lost before
				// they could be carried over.
				db.execSQL("DROP TABLE IF EXISTS " + "tb_attendance_record" + ";"); // remove tb_attendance_record
				db.execSQL("ALTER TABLE " + "tb_attendance_record_tmp" + " RENAME TO " + "tb_attendance_record" + ";");
				Log.d("debug", "iii" + String.valueOf(i++));
										
			}	
							
			// Reached only when no statement outside the per-row catch threw. Without this call,
			// endTransaction rolls back every drop, insert and rename.
			db.setTransactionSuccessful();
						
		} catch (Exception e) {
				
			Log.d("debug", "iii" + String.valueOf(i));

			e.printStackTrace();
			
		} finally {
			
			Log.d("debug", "close now");
			// endTransaction commits or rolls back depending on the flag set above, and it must
			// run before close.
			db.endTransaction();
			db.close();
			
		}
		
	}

	/**
	 * Returns every cached point row, or an empty list when tb_point does not exist yet. A date
	 * that fails to parse is printed, and the rows read before it are returned.
	 */
	public ArrayList<PointObj> getPointList() {
		
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<PointObj> result = new ArrayList<PointObj>();
		
		// check table exists
		boolean isExists;
		Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_point"});
		if (cursor.moveToNext()) { 
			cursor.close();
			isExists = true;
		} else {
			cursor.close();
			isExists = false;
		}
		
		if (isExists) {
						
			// get list
			PointObj point;
			// cycle_name is compared as text, not as a number. For example, with names "9" and
			// "10", DESC puts "9" first because '9' sorts after '1'.
			cursor = db.rawQuery("SELECT * FROM " + "tb_point" + " ORDER BY cycle_name DESC", null);
		
			try {
				while (cursor.moveToNext()) {
					
					point = new PointObj();
					point.setRegId(cursor.getInt(cursor.getColumnIndex("reg_id")));
					point.setPassivePoint(cursor.getDouble(cursor.getColumnIndex("passive_point")));
					point.setNonPassivePoint(cursor.getDouble(cursor.getColumnIndex("non_passive_point")));
					
					point.setCollegeId(cursor.getInt(cursor.getColumnIndex("college_id")));
					point.setCollegeCode(cursor.getString(cursor.getColumnIndex("college_code")));
					point.setCollegeNameEng(cursor.getString(cursor.getColumnIndex("college_name_eng")));
					
					point.setSpecialtyId(cursor.getInt(cursor.getColumnIndex("specialty_id")));
					point.setSpecialtyCode(cursor.getString(cursor.getColumnIndex("specialty_code")));
					point.setSpecialtyNameEng(cursor.getString(cursor.getColumnIndex("specialty_name_eng")));
					point.setSpecialtyNameChi(cursor.getString(cursor.getColumnIndex("specialty_name_chi")));
					
					point.setCmeCycleId(cursor.getInt(cursor.getColumnIndex("cme_cycle_id")));
					point.setCycleName(cursor.getString(cursor.getColumnIndex("cycle_name")));
					point.setCycleUpdatedDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("cycle_updated_date"))));
		
					result.add(point);		
									
				}
				
				db.close();
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			} finally {
				
				cursor.close();
				
			}
					
		}
		
		return result;
		
	}
	
	/**
	 * Returns the first row for this section and registrant, or null when there is none or a
	 * stored date does not parse. There is no table check here: on a database without
	 * tb_attendance_record, rawQuery throws a SQLiteException, which is not caught. section_code
	 * and last_attend_date are not copied into the object.
	 */
	public AttendanceObj getAttendanceObj(int sectionId, int regId) {


		SQLiteDatabase db = this.getReadableDatabase();



		try {

			AttendanceObj attendance = null;

			Cursor cursor = db.rawQuery("SELECT * FROM tb_attendance_record WHERE section_id = ? AND reg_id = ?", new String[] {String.valueOf(sectionId), String.valueOf(regId)});

			if (cursor.moveToNext()) {

				attendance = new AttendanceObj();
				attendance.setAttendId(cursor.getInt(cursor.getColumnIndex("attend_id")));
				attendance.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
				attendance.setSectionId(cursor.getInt(cursor.getColumnIndex("section_id")));
				attendance.setCollegeId(cursor.getInt(cursor.getColumnIndex("college_id")));
				attendance.setRegId(cursor.getInt(cursor.getColumnIndex("reg_id")));
				attendance.setAttendRoleId(cursor.getInt(cursor.getColumnIndex("attend_role_id")));
				attendance.setAttendDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("attend_date"))));
				attendance.setAttendStatus(cursor.getInt(cursor.getColumnIndex("attend_status")));
				attendance.setCreatedDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("created_date"))));
				attendance.setSubmitStatus(cursor.getInt(cursor.getColumnIndex("submit_status")));
				attendance.setProgrammeName(cursor.getString(cursor.getColumnIndex("programme_name")));
				attendance.setAttend_hr(cursor.getString(cursor.getColumnIndex("attend_hr")));
				attendance.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				attendance.setEvent_role(cursor.getString(cursor.getColumnIndex("event_role")));
			}
			cursor.close();

			return attendance;

		} catch (ParseException e) {

			e.printStackTrace();

		}


		return null;

	}
	
	/**
	 * The code is split on single spaces and needs at least three parts, and the second part is
	 * the section id. For example, "A 123 B" looks up section 123, while "A 123" or a missing
	 * cached event gives {AttendanceEventNotFound, null}. A non-numeric id, a null code or a bad
	 * stored date falls into the catch, and null is returned.
	 */
	public Object[] ScanQRCode(String qrCode, RegistrantObj registrant) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		Object[] result = null;
		try {
											
			EventDetailObj event = null;
			
			String[] qrSplit = qrCode.split(" ");
			if (qrSplit.length > 2) { 
				
				int sectionId = Integer.parseInt(qrSplit[1]);
								
				// check table exists
				boolean isExists;
				Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_event"});
				if (cursor.moveToNext()) { 
					cursor.close();
					isExists = true;
				} else {
					cursor.close();
					isExists = false;
				}
				
				if (isExists) {
				
					cursor = db.rawQuery("SELECT * FROM " + "tb_event" + " WHERE section_id = ?", new String[] {String.valueOf(sectionId)});
					
					// Only the first row for the section is used, if tb_event holds more than one.
					if (cursor.moveToNext()) {
						
						// Event
						event = new EventDetailObj();
						event.setEventId(cursor.getInt(cursor.getColumnIndex("event_id")));
						event.setSectionId(cursor.getInt(cursor.getColumnIndex("section_id")));
						event.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
						event.setSectionCode(cursor.getString(cursor.getColumnIndex("section_code")));
						event.setProgrammeName(cursor.getString(cursor.getColumnIndex("programme_name")));
						event.setProgrammeNameChn(cursor.getString(cursor.getColumnIndex("programme_name_chn")));
						event.setProgrammeDesc(cursor.getString(cursor.getColumnIndex("programme_desc")));
						event.setProgrammeDescChn(cursor.getString(cursor.getColumnIndex("programme_desc_chn")));
						event.setProgrammeShortName(cursor.getString(cursor.getColumnIndex("programme_short_name")));
						event.setEventDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("event_date"))));
						event.setStartTime(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("start_time"))));
						event.setEndTime(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("end_time"))));
						event.setVenueDesc(cursor.getString(cursor.getColumnIndex("venue_desc")));
						event.setVenueName(cursor.getString(cursor.getColumnIndex("venue_name")));
						event.setEventWetherHavPointMsg(cursor.getString(cursor.getColumnIndex("event_hav_point_msg")));
						event.setCollageScoreStatusJSON(cursor.getString(cursor.getColumnIndex("collage_score_status_json")));
						
						
					}
					cursor.close();
					
				}
								
				// Element 0 is AttendanceValid whenever the event was found, whatever the
				// attendance table holds.
				if (event != null) {
					
					// check table exists
					cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_attendance_record"});
					if (cursor.moveToNext()) { 
						cursor.close();
						isExists = true;
					} else {
						cursor.close();
						isExists = false;
					}					
					
					if (isExists) {
						boolean isDuplicate;
						cursor = db.rawQuery("SELECT * FROM " + "tb_attendance_record" + " WHERE section_id = ? AND reg_id = ?", new String[] {String.valueOf(sectionId), String.valueOf(registrant.getRegId())});    	
						if (cursor.moveToNext()) { 
							isDuplicate = true;
						} else {
							isDuplicate = false;
						}
						cursor.close();
						
				        result = new Object[]{ AttendanceValid, event };				        
			        	
					} else {
				        result = new Object[]{ AttendanceValid, event };
					}
															
				}													
				
			}
			//If no record, return attendance event not found
			if (result == null) {
				
				result = new Object[]{ AttendanceEventNotFound, event };
			}
			
		} catch (Exception e) {

			e.printStackTrace();
						
		} finally {

			db.close();

		}
		
		return result;
		
	}
	
	/**
	 * The same lookup as ScanQRCode, except that the whole code is the section id. For example,
	 * "123456" looks up section 123456. A null or empty code gives {AttendanceEventNotFound,
	 * null}. A non-numeric code, or a number too large for an int, throws NumberFormatException,
	 * which is caught, and null is returned.
	 */
	public Object[] CheckSixDigit(String scanCode, RegistrantObj registrant) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		Object[] result = null;
		try {
											
			EventDetailObj event = null;
				
			if (scanCode == null || scanCode.isEmpty()) {
				
			} else {								
				int sectionId = Integer.parseInt(scanCode);
				
				// check table exists
				boolean isExists;
				Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_event"});
				if (cursor.moveToNext()) { 
					cursor.close();
					isExists = true;
				} else {
					cursor.close();
					isExists = false;
				}
				
				if (isExists) {
				
					cursor = db.rawQuery("SELECT * FROM " + "tb_event" + " WHERE section_id = ?", new String[] {String.valueOf(sectionId)});
					
					if (cursor.moveToNext()) {
						
						// Event
						event = new EventDetailObj();
						event.setEventId(cursor.getInt(cursor.getColumnIndex("event_id")));
						event.setSectionId(cursor.getInt(cursor.getColumnIndex("section_id")));
						event.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
						event.setSectionCode(cursor.getString(cursor.getColumnIndex("section_code")));
						event.setProgrammeName(cursor.getString(cursor.getColumnIndex("programme_name")));
						event.setProgrammeNameChn(cursor.getString(cursor.getColumnIndex("programme_name_chn")));
						event.setProgrammeDesc(cursor.getString(cursor.getColumnIndex("programme_desc")));
						event.setProgrammeDescChn(cursor.getString(cursor.getColumnIndex("programme_desc_chn")));
						event.setProgrammeShortName(cursor.getString(cursor.getColumnIndex("programme_short_name")));
						event.setEventDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("event_date"))));
						event.setStartTime(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("start_time"))));
						event.setEndTime(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("end_time"))));
						event.setVenueDesc(cursor.getString(cursor.getColumnIndex("venue_desc")));
						event.setVenueName(cursor.getString(cursor.getColumnIndex("venue_name")));
						event.setEventWetherHavPointMsg(cursor.getString(cursor.getColumnIndex("event_hav_point_msg")));
						event.setCollageScoreStatusJSON(cursor.getString(cursor.getColumnIndex("collage_score_status_json")));
						
						
					}
					cursor.close();
					
				}
								
				if (event != null) {
					
					// check table exists
					cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_attendance_record"});
					if (cursor.moveToNext()) { 
						cursor.close();
						isExists = true;
					} else {
						cursor.close();
						isExists = false;
					}					
					
					if (isExists) {
						cursor.close();
						
				        result = new Object[]{ AttendanceValid, event };				        
			        	
					} else {
				        result = new Object[]{ AttendanceValid, event };
					}
															
				}													
				
			}
			//If no record, return attendance event not found
			if (result == null) {
				
				result = new Object[]{ AttendanceEventNotFound, event };
			}
			
		} catch (Exception e) {

			e.printStackTrace();
						
		} finally {

			db.close();

		}
		
		return result;
		
	}	
	
	/**
	 * Builds a comma-separated list of the distinct college ids in tb_point. For example, ids 3
	 * and 7 first give ",3,7", and the leading comma is then cut to give "3,7". The result is ""
	 * when the table is missing or empty, and the substring is skipped in that case.
	 */
	public String getCollegeIds(){
		
		String collegeIds = "";
		SQLiteDatabase db = this.getReadableDatabase();
		
		// check table exists
		boolean isExists;
		Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_point"});
		if (cursor.moveToNext()) { 
			cursor.close();
			isExists = true;
		} else {
			cursor.close();
			isExists = false;
		}
		
		if (isExists) {
			cursor = db.rawQuery("SELECT DISTINCT college_id FROM tb_point", null);
			while (cursor.moveToNext()) {
				collegeIds += "," + cursor.getInt(cursor.getColumnIndex("college_id"));
			}
			cursor.close();
		}

		db.close();
		
		if (collegeIds.length() > 0) {
			collegeIds = collegeIds.substring(1);	
		}
		return collegeIds;
	}
	
	/**
	 * With isPull true, this drops tb_attendance_record along with any Offline rows not yet
	 * uploaded. The next doSync or addLocalAttendance recreates the table. With isPull false, it
	 * only opens the writable database.
	 */
	public void refreshDB(boolean isPull) {
				
		SQLiteDatabase db = this.getWritableDatabase();
	
		if (isPull) {
			
			db.execSQL("DROP TABLE IF EXISTS " + "tb_attendance_record" + ";"); 
			
		}	
		
	}
	
	/**
	 * Returns true when tb_db_version was just created or its last recorded version differs from
	 * AppInfo.DB_version. In both cases the current version is recorded. It returns false when the
	 * versions match, or when the table exists but is empty, in which case the version is
	 * inserted.
	 */
	public boolean getUpdateDBVersion() {
		return this.getUpdateDBVersion(this.getWritableDatabase());
	}
	
	/**
	 * Tracks the app's database version in tb_db_version. Each change appends a row instead of
	 * overwriting one, so the table keeps a history.
	 */
	private boolean getUpdateDBVersion(SQLiteDatabase db) {
		
		boolean isExists;
		Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_db_version';", null);
		if (cursor.moveToNext()) { 
			cursor.close();
			isExists = true;
		} else {
			cursor.close();
			isExists = false;
		}
		
		// Example: the first call on a new file creates the table, stores AppInfo.DB_version and
		// returns true. A second call with the same value returns false. After AppInfo.DB_version
		// changes, the next call returns true once and appends the new value.
		if (!isExists) {
			
			// create tb_db_version and record the current version
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_db_version (version_number NVARCHAR(20) NOT NULL);");
			db.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[] { AppInfo.DB_version });
			
			return true;
			
		} else {

			String dbVersion = "";
			// The version recorded last (the greatest rowid), whatever its order as text.
			cursor = db.rawQuery("SELECT version_number FROM tb_db_version ORDER BY rowid DESC;", null);
			if (cursor.moveToNext()) {
				dbVersion = cursor.getString(cursor.getColumnIndex("version_number"));
				cursor.close();
				
				// This is plain string equality, so any difference counts as a change, a lower
				// version as well as a higher one.
				if (!dbVersion.equals(AppInfo.DB_version)) {
										
					db.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[] { AppInfo.DB_version });

					return true;
					
				} else {
					
					return false;
					
				}
				
			} else {
				
				// no version record, so insert the current version
		    	db.execSQL("INSERT INTO tb_db_version (version_number) VALUES (?);", new String[] { AppInfo.DB_version });
				
				return false;
				
			}
						
		}				
		
	}
	
	/**
	 * Runs in one transaction and looks up a row by section id and registrant id. When a row
	 * exists, it either fills in attendId or refreshes last_attend_date. Otherwise it inserts a
	 * new row, creating the table if needed. Any exception is swallowed without logging, rolls
	 * back, and returns OfflineError. The inserted attend_id comes from the attendance object; the
	 * attendId parameter only chooses the submit status.
	 */
	public int addLocalAttendance(int attendId, AttendanceObj attendance) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		int result = OfflineError;
		
		try {

			db.beginTransaction();
			// -1 means no row was found, because stored ids are expected to be 0 or above.
			int existingAttendId = -1;
			boolean isExists;
			Cursor cursor;
			
	        cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='tb_attendance_record';", null);
            if (cursor.moveToNext()) { 
            	cursor.close();
				isExists = true;
            } else {
            	cursor.close();
				isExists = false;
            }
            
            if (isExists) {
            	
            	cursor = db.rawQuery("SELECT * FROM tb_attendance_record WHERE section_id = ? AND reg_id = ?", new String[] { String.valueOf(attendance.getSectionId()), String.valueOf(attendance.getRegId()) });
            	if (cursor.moveToNext()) { 
            		existingAttendId = cursor.getInt(cursor.getColumnIndex("attend_id"));
            	}
            	cursor.close();
            	
            }
            //Existing record, update it
            if (existingAttendId >= 0) {
				
            	// The stored id is replaced only when it is still 0 and a positive id is supplied.
            	// For example, stored 0 and attendId 55 sets attend_id to 55. Stored 0 with
            	// attendId 0, or stored 55 with anything, refreshes last_attend_date instead. Both
            	// paths return OfflineUpdated.
            	if (attendId > 0 && existingAttendId == 0) {
            		
    				db.execSQL("UPDATE tb_attendance_record SET attend_id = ? WHERE section_id = ? AND reg_id = ?", new String[] { String.valueOf(attendId), String.valueOf(attendance.getSectionId()), String.valueOf(attendance.getRegId()) });
    				
            	} else { //Update last attend date
            		
    				// The time comes from the device clock and is formatted with the same format
    				// the readers parse.
    				db.execSQL("UPDATE tb_attendance_record SET last_attend_date = ? WHERE section_id = ? AND reg_id = ?", new String[] {  AppInfo.DBDateTimeFormat.format(new Date()), String.valueOf(attendance.getSectionId()), String.valueOf(attendance.getRegId()) });
    				
            	}

            	db.setTransactionSuccessful();
				result = OfflineUpdated;
				
            } else {
            	// no existing record, so create the table if needed and insert
            	db.execSQL("CREATE TABLE IF NOT EXISTS tb_attendance_record (attend_id INT NOT NULL, section_id INT NOT NULL, college_id INT NOT NULL, reg_id INT NOT NULL, attend_role_id INT NOT NULL, attend_date DATETIME NOT NULL, attend_status INT NOT NULL, created_date DATETIME NOT NULL,  submit_status INT NOT NULL, event_code NVARCHAR(20) NOT NULL, section_code NVARCHAR(20) NOT NULL, attend_hr NVARCHAR(20), remark NVARCHAR(1000), last_attend_date DATETIME, event_role NVARCHAR(20), programme_name NVARCHAR(500) NOT NULL);");
            	
            	int submitStatus = SubmitStatus.Offline;            	
            	// A positive attendId marks the row as already Submitted. Otherwise it stays
            	// Offline and is picked up by getOfflineAttendanceList.
            	if(attendId > 0) 
            	{
            		submitStatus = SubmitStatus.Submitted;
            	}

            			
            	// created_date is filled in by SQLite as local 'YYYY-MM-DD HH:MM:SS' text, and the
            	// readers parse it with AppInfo.DBDateTimeFormat, so that format has to accept
            	// this text. last_attend_date is left NULL. A null event code, section code or
            	// programme name breaks NOT NULL, and the call returns OfflineError.
            	db.execSQL("INSERT INTO tb_attendance_record (attend_id, section_id,college_id,reg_id,attend_role_id,attend_date,attend_status,created_date,submit_status,event_code,section_code,attend_hr,remark,event_role,programme_name) VALUES (?, ?, ?, ?, ?, ?, ?, DATETIME('now', 'localtime'), ?, ?, ?, ? , ?,?,?);", 
            			new String[] { 
            				String.valueOf(attendance.getAttendId()),
            				String.valueOf(attendance.getSectionId()),
            				String.valueOf(attendance.getCollegeId()),
            				String.valueOf(attendance.getRegId()),
            				String.valueOf(attendance.getAttendRoleId()),
            				AppInfo.DBDateTimeFormat.format(attendance.getAttendDate()),
            				String.valueOf(attendance.getAttendStatus()),
            				String.valueOf(submitStatus),
            				attendance.getEventCode(),
            				attendance.getSection_code(),
            				attendance.getAttend_hr(),
            				attendance.getRemark(),
            				attendance.getEvent_role(),
            				attendance.getProgrammeName()
            			});

            	db.setTransactionSuccessful();
				result = OfflineInserted;
            }

		} catch (Exception e) {
						
		} finally {
            
			db.endTransaction();
            db.close();
            
		}

		return result;
	}
	
	/**
	 * Returns one row per section_id, newest attend_date first, compared as text. For the columns
	 * it does not group on, SQLite takes the values from one of the group's rows. The result is an
	 * empty list when the table is missing; on a parse failure, the rows read so far are returned.
	 */
	public ArrayList<AttendanceObj> getAttendanceList() {
		
		ArrayList<AttendanceObj> result = new ArrayList<AttendanceObj>();
		AttendanceObj attendance;
        SQLiteDatabase db = this.getReadableDatabase();
        
        try {

        	// check table exists
    		boolean isExists;
    		Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_attendance_record"});
    		if (cursor.moveToNext()) { 
    			cursor.close();
    			isExists = true;
    		} else {
    			cursor.close();
    			isExists = false;
    		}
    		
    		if (isExists) {
    		
		    	cursor = db.rawQuery("SELECT * FROM " + "tb_attendance_record" + " GROUP BY section_id ORDER BY attend_date DESC", null);

				while (cursor.moveToNext()) {
	
					attendance = new AttendanceObj();
					attendance.setAttendId(cursor.getInt(cursor.getColumnIndex("attend_id")));
					attendance.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
					attendance.setSection_code(cursor.getString(cursor.getColumnIndex("section_code")));
					attendance.setSectionId(cursor.getInt(cursor.getColumnIndex("section_id")));
					attendance.setCollegeId(cursor.getInt(cursor.getColumnIndex("college_id")));
					attendance.setRegId(cursor.getInt(cursor.getColumnIndex("reg_id")));
					attendance.setAttendRoleId(cursor.getInt(cursor.getColumnIndex("attend_role_id")));
					attendance.setAttendDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("attend_date"))));
					// Rows inserted by addLocalAttendance keep last_attend_date NULL until a later
					// call refreshes it, so the date is parsed only when one is present.
					if (!cursor.isNull(cursor.getColumnIndex("last_attend_date"))){
						String s = cursor.getString(cursor.getColumnIndex("last_attend_date"));
						attendance.setLastAttendDate(AppInfo.DBDateTimeFormat.parse(s));
					}
					attendance.setAttendStatus(cursor.getInt(cursor.getColumnIndex("attend_status")));
					attendance.setCreatedDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("created_date"))));
					attendance.setSubmitStatus(cursor.getInt(cursor.getColumnIndex("submit_status")));
					attendance.setProgrammeName(cursor.getString(cursor.getColumnIndex("programme_name")));
					attendance.setAttend_hr(cursor.getString(cursor.getColumnIndex("attend_hr")));
					attendance.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
					attendance.setEvent_role(cursor.getString(cursor.getColumnIndex("event_role")));

					result.add(attendance);
				}
				cursor.close();
    			
    		}

			db.close();
		
        } catch (ParseException e) {
        	
            e.printStackTrace();
			
        }

		return result;
	}

	/**
	 * Returns the rows still marked Offline, or an empty list when the table is missing.
	 * section_code and last_attend_date are not copied into the objects. updateDatabaseToSubmitted
	 * later flips all rows that are Offline at that moment, including any added after this list
	 * was read.
	 */
	public ArrayList<AttendanceObj> getOfflineAttendanceList() {
		
		ArrayList<AttendanceObj> result = new ArrayList<AttendanceObj>();
		AttendanceObj attendance;
        SQLiteDatabase db = this.getReadableDatabase();
        
        try {

        	// check table exists
    		boolean isExists;
    		Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_attendance_record"});
    		if (cursor.moveToNext()) { 
    			cursor.close();
    			isExists = true;
    		} else {
    			cursor.close();
    			isExists = false;
    		}
    		
    		if (isExists) {
    		
		    	// The status is bound as text. The INT affinity of submit_status makes SQLite
		    	// compare it as a number.
		    	cursor = db.rawQuery("SELECT * FROM " + "tb_attendance_record" + " WHERE submit_status = ?", new String[]{String.valueOf(SubmitStatus.Offline)});

				while (cursor.moveToNext()) {
	
					attendance = new AttendanceObj();
					attendance.setAttendId(cursor.getInt(cursor.getColumnIndex("attend_id")));
					attendance.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
					attendance.setSectionId(cursor.getInt(cursor.getColumnIndex("section_id")));
					attendance.setCollegeId(cursor.getInt(cursor.getColumnIndex("college_id")));
					attendance.setRegId(cursor.getInt(cursor.getColumnIndex("reg_id")));
					attendance.setAttendRoleId(cursor.getInt(cursor.getColumnIndex("attend_role_id")));
					attendance.setAttendDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("attend_date"))));
					attendance.setAttendStatus(cursor.getInt(cursor.getColumnIndex("attend_status")));
					attendance.setCreatedDate(AppInfo.DBDateTimeFormat.parse(cursor.getString(cursor.getColumnIndex("created_date"))));
					attendance.setSubmitStatus(cursor.getInt(cursor.getColumnIndex("submit_status")));
					attendance.setProgrammeName(cursor.getString(cursor.getColumnIndex("programme_name")));
					attendance.setAttend_hr(cursor.getString(cursor.getColumnIndex("attend_hr")));
					attendance.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
					attendance.setEvent_role(cursor.getString(cursor.getColumnIndex("event_role")));
					result.add(attendance);
				}
				cursor.close();
    			
    		}
		
        } catch (ParseException e) {
        	
            e.printStackTrace();
			
        }

		return result;
	}	
	
	/**
	 * Marks every Offline row as Submitted with a single UPDATE inside a transaction. When the
	 * table does not exist, the transaction commits with no changes. Errors are printed and rolled
	 * back, and the database is closed in every case.
	 */
	public void updateDatabaseToSubmitted() {
				
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			
			db.beginTransaction();

			// check table exists
			boolean isExists;
			Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name=?", new String[] {"tb_attendance_record"});
			if (cursor.moveToNext()) { 
				cursor.close();
				isExists = true;
			} else {
				cursor.close();
				isExists = false;
			}
			
			if (isExists) {
				db.execSQL("UPDATE tb_attendance_record SET submit_status = ? WHERE submit_status = ?", new Object[]{ SubmitStatus.Submitted, SubmitStatus.Offline });					
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
						
			e.printStackTrace();
			
		} finally {
            
			db.endTransaction();
            db.close();
            
		}
		
	}

}
