/*
 * Confirms one attendance for the logged-in fellow and then returns to the fellow home. The role,
 * duration and remark arrive as extras, and the scanned event arrives as JSON text. Changing the
 * role hands the same extras to the role screen and closes this one. Confirm builds a single
 * AttendanceObj and tries to send it. If there is no connection or an exception occurs, it is
 * saved at once with id 0. Otherwise the background task saves it after the reply. Either way,
 * saveAttendance shows the outcome and goes home.
 */
package midevo.app.icmecpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.CommonEnum;
import obj.EventDetailObj;
import obj.RegistrantObj;

import utils.FellowDBUtil;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

/**
 * Shows the scanned event, the fellow and the chosen role. Confirm submits the attendance; it is
 * stored locally either way, as submitted when the server returns its attend_id, or offline to be
 * uploaded by the next synchronization.
 */
public class FellowConfirmAttendanceActivity extends BaseActivity {
	/**
	 * The web service function name; the reply is also parsed under this same name.
	 */
	private String FuncName = "SubmitAttendance";
	private String scannedEvent;
	private EventDetailObj event;
	private RegistrantObj regObj;
	private String role;
	private boolean hasEnterRoleMode;
	/**
	 * Hours and minutes as strings. They stay "0" and "0" when the caller passes no "duration"
	 * extra, which is how they reach the attendance record.
	 */
	private String[] duration = { "0", "0" };
	private String remark = "";
	private AttendanceObj attendance;
	private WebServiceUtil webUtil;
	private WebServiceAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_confirm);

		Bundle extras = getIntent().getExtras();
		scannedEvent = extras.getString("scannedEvent");
		// The raw JSON is kept in scannedEvent as well, so the role screen can be handed the exact
		// text it was given.
		event = new Gson().fromJson(scannedEvent, EventDetailObj.class);
		role = extras.getString("role");
		hasEnterRoleMode = extras.getBoolean("has_enter_role_mode", false);
		if (extras.containsKey("duration")) {
			duration = extras.getStringArray("duration");
		}
		if (extras.containsKey("remark")) {
			remark = extras.getString("remark");
		}
		regObj = currentRegistrant();

		((TextView) findViewById(R.id.txtEventName)).setText(event.getProgrammeName());
		((TextView) findViewById(R.id.txtEventInfo)).setText(event.getSectionCode() + "\n"
				+ AppInfo.LocalDateFormat.format(event.getEventDate()) + " "
				+ AppInfo.LocalTimeFormat2.format(event.getStartTime()) + " - "
				+ AppInfo.LocalTimeFormat2.format(event.getEndTime()) + "\n" + event.getVenueName());
		((TextView) findViewById(R.id.txtFellowName)).setText(regObj.getTitle() + " " + regObj.getNameEng());

		String roleText = "Role: " + role;
		// Only non-Attendee roles show a duration, for example "Role: Speaker, Duration: 1 hr(s)
		// 30 min(s)".
		if (!role.equals("Attendee")) {
			roleText += ", Duration: " + duration[0] + " hr(s) " + duration[1] + " min(s)";
		}
		if (remark.length() > 0) {
			roleText += "\nRemark: " + remark;
		}
		((Button) findViewById(R.id.btnRole)).setText(roleText);
	}

	/**
	 * Passes on every value this screen was opened with, plus the current role as "roleBefore", so
	 * the role screen can preselect it.
	 */
	public void btnRole_Click(View view) {
		Intent intent = new Intent(getApplicationContext(), FellowSelectRoleActivity.class);
		intent.putExtra("title", "Select Role");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Done");
		intent.putExtra("allowBack", false);
		intent.putExtra("roleBefore", role);
		intent.putExtra("has_enter_role_mode", hasEnterRoleMode);
		intent.putExtra("duration", duration);
		intent.putExtra("remark", remark);
		intent.putExtra("scannedEvent", scannedEvent);
		startActivity(intent);
		// The role screen opens a new confirm screen with its choice.
		finish();
	}

	@Override
	public void rightBarButtonClick(View view) {
		// Built as Pending and Offline before any network call, so every path below stores the
		// same object.
		attendance = new AttendanceObj();
		attendance.setSectionId(event.getSectionId());
		attendance.setRegId(regObj.getRegId());
		attendance.setAttendDate(new Date());
		attendance.setAttendStatus(CommonEnum.AttendStatus.Pending);
		attendance.setSubmitStatus(CommonEnum.SubmitStatus.Offline);
		attendance.setEventCode(event.getEventCode());
		attendance.setSection_code(event.getSectionCode());
		attendance.setProgrammeName(event.getProgrammeName());
		attendance.setEvent_role(role);
		attendance.setHour(duration[0]);
		attendance.setMinute(duration[1]);
		attendance.setRemark(remark);

		ArrayList<AttendanceObj> list = new ArrayList<AttendanceObj>();
		list.add(attendance);
		// One request carries the regId, the single-item attendance list as XML and the escaped
		// check code.
		String body = "<regId>" + regObj.getRegId() + "</regId>" + new XMLUtil().AttendanceListToXML(list)
				+ "<checkCode>" + ToolUtil.escapeSpecCharToXMLStr(AppInfo.WebServiceCheckCode) + "</checkCode>";
		try {
			webUtil = new WebServiceUtil();
			Object[] result = webUtil.CreateConnection(getApplicationContext(), FuncName, body);
			// Any state other than CONNECTED falls through to the offline save below.
			if ((Integer) result[0] == WebServiceUtil.CONNECTED) {
				// A task that is still running is not started again. The click then returns
				// without saving, and the running task stores the record when its reply arrives.
				if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
					showProgressDialog();
					asyncTask = new WebServiceAsyncTask();
					asyncTask.execute(result[1].toString());
				}
				// Returning here stops the offline save below from storing the record a second
				// time.
				return;
			}
		} catch (Exception e) {
			// A failure while setting up the connection is not shown to the user; the record is
			// saved offline instead.
			e.printStackTrace();
		}
		saveAttendance(0);
	}

	/**
	 * attendId > 0 is the server's id, so the record is stored as submitted; 0 keeps it offline.
	 */
	private void saveAttendance(int attendId) {
		// The id is set on the object before it is stored.
		attendance.setAttendId(attendId);
		int result = new FellowDBUtil(getApplicationContext(), regObj.getRegId()).addLocalAttendance(attendId, attendance);

		String msg;
		if (result == FellowDBUtil.OfflineInserted) {
			msg = "Your attendance has been recorded.";
		} else if (result == FellowDBUtil.OfflineUpdated) {
			msg = "Your attendance has already been recorded. The last attendance time has been updated.";
		} else {
			msg = getString(R.string._M0001);
		}
		// The upload note is added only when the row was stored and no server id came back.
		if (result != FellowDBUtil.OfflineError && attendId == 0) {
			msg += "\nIt will be uploaded at the next synchronization.";
		}
		showAlertDialog(null, msg, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), FellowContentActivity.class);
				// CLEAR_TOP reuses the fellow home if it is already in the stack, and closes the
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("title", "");
				intent.putExtra("leftButtonTitle", "");
				intent.putExtra("allowBack", false);
				intent.putExtra("showAppTitle", true);
				startActivity(intent);
				finish();
			}
		}, null, null);
	}

	private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... request) {
			return webUtil.ConnectWebService(request[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			hideProgressDialog();
			// A missing or failed reply gives a result of 0 or less. That is treated as offline
			// and saved with id 0.
			int attendId = XMLUtil.SimpleResult(response, FuncName);
			saveAttendance(attendId > 0 ? attendId : 0);
		}
	}
}
