/*
 * Fellow home. On each resume it reads the current registrant and rebuilds the point list from
 * that fellow's local database. The fixed function list opens the capture, records and password
 * screens. Its last entry runs a sync that sends all offline attendance in one request. In the
 * background task, a reply with result 1 marks the local rows as submitted and replaces the local
 * points, events and attendance. The point list is then redrawn from the refreshed tables.
 */
package midevo.app.icmecpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;

import obj.AppInfo;
import obj.PointObj;
import obj.RegistrantObj;

import utils.FellowDBUtil;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

/**
 * Fellow home: the points per college and cycle from the local database, and the fellow functions.
 * Synchronize uploads the offline attendance and replaces the local points, events and records.
 */
public class FellowContentActivity extends BaseActivity {
	/**
	 * The order must match the switch cases in setFuncListView, and these titles are also used as
	 * the titles of the screens that open.
	 */
	private static final String[] FUNCTIONS = { "Capture Attendance", "Attendance Records", "Change Password", "Synchronize" };
	private String FuncName = "SyncFellowData";
	private RegistrantObj regObj;
	private WebServiceUtil webUtil;
	private WebServiceAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_content);
		setFuncListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The registrant is read again on every resume, so the point list always comes from the
		// logged-in fellow's database.
		regObj = currentRegistrant();
		setPointListView();
	}

	private void setPointListView() {
		ArrayList<String> rows = new ArrayList<String>();
		for (PointObj point : new FellowDBUtil(getApplicationContext(), regObj.getRegId()).getPointList()) {
			// A row looks like "CODE - College Name" followed by "Cycle: 12.5 points", with the
			// total formatted by CommonDecimalFormat.
			rows.add(point.getCollegeCode() + " - " + point.getCollegeNameEng() + "\n" + point.getCycleName() + ": "
					+ AppInfo.CommonDecimalFormat.format(point.getTotalPoint()) + " points");
		}
		ListView lv = (ListView) findViewById(R.id.listViewPoints);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void setFuncListView() {
		ListView lv = (ListView) findViewById(R.id.listViewFunc);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, FUNCTIONS));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				// Positions 0 to 2 each set an intent, so it is never null at the putExtra calls
				// below.
				switch (position) {
				case 0:
					intent = new Intent(getApplicationContext(), CaptureOptionActivity.class);
					break;
				case 1:
					intent = new Intent(getApplicationContext(), FellowAttendanceRecordsActivity.class);
					break;
				case 2:
					intent = new Intent(getApplicationContext(), FellowChangePassword.class);
					intent.putExtra("rightButtonTitle", "Finish");
					break;
				case 3:
					// Synchronize opens no screen, so it returns before the shared extras are
					// added.
					syncFellowData();
					return;
				}
				intent.putExtra("title", FUNCTIONS[position]);
				intent.putExtra("leftButtonTitle", "Back");
				intent.putExtra("allowBack", true);
				intent.putExtra("showAppTitle", true);
				startActivity(intent);
			}
		});
	}

	private void syncFellowData() {
		FellowDBUtil dbUtil = new FellowDBUtil(getApplicationContext(), regObj.getRegId());
		String body = "<regId>" + regObj.getRegId() + "</regId>";
		// All offline attendance goes in this one request; an empty list still leaves regId and
		// the ranges to send.
		body += new XMLUtil().AttendanceListToXML(dbUtil.getOfflineAttendanceList());
		// The two ranges tell the server how many days of events and how many years of records to
		// return for the local tables.
		body += "<eventDayRange>" + AppInfo.FellowEventListDayRange + "</eventDayRange>";
		body += "<attendanceYearRange>" + AppInfo.AttendanceRecordYearRange + "</attendanceYearRange>";
		body += "<checkCode>" + ToolUtil.escapeSpecCharToXMLStr(AppInfo.WebServiceCheckCode) + "</checkCode>";
		try {
			webUtil = new WebServiceUtil();
			Object[] result = webUtil.CreateConnection(getApplicationContext(), FuncName, body);
			if ((Integer) result[0] == WebServiceUtil.CONNECTED) {
				// A second tap while a sync is running does nothing.
				if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
					showProgressDialog();
					asyncTask = new WebServiceAsyncTask();
					asyncTask.execute(result[1].toString());
				}
			} else {
				showErrorDialog(R.string._M0003);
			}
		} catch (Exception e) {
			showErrorDialog(R.string._M0001);
		}
	}

	public void OnOptionClick(View v) {
		PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.imageButton1));
		popupMenu.inflate(R.menu.setting_popup_menu);
		// The first menu item is reused to show the version number.
		popupMenu.getMenu().getItem(0).setTitle("Version Number : " + ToolUtil.getVersionName(getApplicationContext()));
		// Logout is added at runtime, and the click handler recognises it by comparing titles.
		popupMenu.getMenu().add(getString(R.string._3001));
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getTitle().toString().equals(getString(R.string._3001))) {
					showConfirmDialog("Logout", "Are you sure to log out?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The stored preferences are cleared before the mode screen opens, so
							// StartActivity will route there next time.
							ClearMyPreferences();
							Intent intent = new Intent(getApplicationContext(), SelectModeActivity.class);
							intent.putExtra("title", "Select Mode");
							intent.putExtra("leftButtonTitle", "");
							intent.putExtra("allowBack", false);
							intent.putExtra("showAppTitle", true);
							startActivity(intent);
							finish();
						}
					});
				}
				// False leaves the event unconsumed; the menu still closes after the tap.
				return false;
			}
		});
		popupMenu.show();
	}

	/**
	 * Sends the request, then, on result 1, marks the uploaded rows submitted and replaces the
	 * local tables, all off the main thread. Returns the reply's result code.
	 */
	private class WebServiceAsyncTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... request) {
			String response = webUtil.ConnectWebService(request[0]);
			XMLUtil.myFellowDataHandler handler = new XMLUtil.myFellowDataHandler();
			XMLUtil.ParseResult(response, FuncName, handler);
			// The local tables change only on result 1; any other code leaves them as they were.
			if (handler.getResult() == 1) {
				FellowDBUtil dbUtil = new FellowDBUtil(getApplicationContext(), regObj.getRegId());
				// Rows are marked submitted before doSync runs, because doSync works from the data
				// the server returned.
				dbUtil.updateDatabaseToSubmitted();
				dbUtil.doSync(dbUtil.getWritableDatabase(), regObj, handler.getPointList(),
						handler.getEventDetailList(), handler.getAttendanceList());
			}
			return handler.getResult();
		}

		@Override
		protected void onPostExecute(Integer result) {
			hideProgressDialog();
			// Codes other than 1 all show the same generic message.
			if (result == 1) {
				setPointListView();
				showErrorDialog("Data synchronized.");
			} else {
				showErrorDialog(R.string._M0002);
			}
		}
	}
}
