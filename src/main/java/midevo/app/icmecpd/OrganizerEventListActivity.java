/*
 * Lists the locally stored events for the current user's organisation, rebuilding them on every
 * resume so changes made elsewhere appear. Each row shows date, time span, section code and
 * programme name. A tap opens a two-item dialog that sends the chosen event, as JSON, either to
 * capture attendance unlocked or to its attendance records.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;

import obj.AppInfo;
import obj.CommonEnum;
import obj.OrganizerEventCellObj;

import utils.OrganizerDBUtil;

/**
 * The downloaded accredited events of the organizer's organisation. A tap offers taking attendance
 * or viewing the attendance records of that event section.
 */
public class OrganizerEventListActivity extends BaseActivity {
	/**
	 * Kept in the same order as the rows, so a tapped position maps straight to its event.
	 */
	private ArrayList<OrganizerEventCellObj> eventList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizer_event_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume and filtered by the logged-in user's organisation
		// id.
		eventList = new OrganizerDBUtil(getApplicationContext()).getOrganizerEventList(currentUser().getOrgId());

		ArrayList<String> rows = new ArrayList<String>();
		for (OrganizerEventCellObj event : eventList) {
			rows.add(AppInfo.LocalDateFormat.format(event.getEventDate()) + " "
					+ AppInfo.LocalTimeFormat2.format(event.getStartTime()) + " - "
					+ AppInfo.LocalTimeFormat2.format(event.getEndTime()) + "\n"
					+ event.getSectionCode() + "\n" + event.getProgrammeName());
		}
		ListView lv = (ListView) findViewById(R.id.listViewEvent);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter rows come from eventList in the same order, so the position indexes
				// it directly.
				chooseAction(eventList.get(position));
			}
		});
	}

	private void chooseAction(final OrganizerEventCellObj event) {
		// The item order follows CommonEnum.OrganizerAction.
		CharSequence[] actions = { "Take Attendance", "View Attendance Records" };
		new AlertDialog.Builder(this).setTitle(event.getSectionCode())
				.setItems(actions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// The index of the tapped item is compared with the enum constant. Any
						// other index opens the records screen.
						if (which == CommonEnum.OrganizerAction.TakeAttendance) {
							intent = new Intent(getApplicationContext(), OrganizerTakeAttendanceActivity.class);
							intent.putExtra("title", "Capture Attendance");
							intent.putExtra("rightButtonTitle", "Lock");
							// Capture always starts unlocked, and the right button offers Lock.
							intent.putExtra("isLocked", false);
						} else {
							intent = new Intent(getApplicationContext(), OrganizerAttendanceRecordsActivity.class);
							intent.putExtra("title", "Attendance Records");
							intent.putExtra("allowBack", true);
						}
						intent.putExtra("showAppTitle", false);
						intent.putExtra("leftButtonTitle", "Back");
						// The whole event is passed as JSON, so the next screen needs no database
						// lookup.
						intent.putExtra("currentEvent", new Gson().toJson(event, OrganizerEventCellObj.class));
						startActivity(intent);
					}
				}).setNegativeButton(R.string._4002, null).create().show();
	}
}
