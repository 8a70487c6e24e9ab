/*
 * Shows one attendance record, passed in as Gson JSON under the "selectedAttendance" extra, in six
 * text views, and can open that record's event page in BrowserActivity. setData runs from onCreate
 * after setContentView, because the view lookups need the layout. It also stores the parsed record
 * in aObj, which btnViewEventDetail_Click later reads for the section id.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.CommonEnum;

public class FellowAttendanceDetailActivity extends BaseActivity {
	/**
	 * Set once in setData; the button handler depends on it, so it must be filled before any
	 * click.
	 */
	private AttendanceObj aObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_attendance_detail);

		setData();
	}

	private void setData() {
		Bundle extras = getIntent().getExtras();
		// FellowAttendanceRecordsActivity writes this extra with Gson's toJson, so reading it back
		// with Gson keeps both sides on the same field mapping.
		aObj=new Gson().fromJson(extras.getString("selectedAttendance"), AttendanceObj.class);
		
		TextView txtTime=(TextView) findViewById(R.id.txtTime);
		TextView txtEventId=(TextView) findViewById(R.id.txtEventId);
		TextView txtEventName=(TextView) findViewById(R.id.txtEventName);
		TextView txtSubmitStatus=(TextView) findViewById(R.id.txtSubmitStatus);
		TextView txtConfirmStatus=(TextView) findViewById(R.id.txtConfirmStatus);
		TextView txtRemark=(TextView)findViewById(R.id.txtRemark);
		
		txtRemark.setText(aObj.getRemark());
		txtTime.setText(AppInfo.LocalDateTimeFormat.format(aObj.getAttendDate()));
		txtEventId.setText(aObj.getSection_code());
		txtEventName.setText(aObj.getProgrammeName());
		txtSubmitStatus.setText(aObj.getSubmitStatus()==CommonEnum.SubmitStatus.Submitted?"Yes":"No");
		// Any attend status other than Pending reads as confirmed, while submit status must be
		// exactly Submitted to read as submitted.
		txtConfirmStatus.setText(aObj.getAttendStatus()==CommonEnum.AttendStatus.Pending?"No":"Yes");
	}

	public void btnViewEventDetail_Click(View v){
		Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
		intent.putExtra("title", "View Event Details");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("allowBack", true);
		intent.putExtra("showAppTitle", false);
		// The page is keyed only by section id, e.g. id 42 gives BroswerURL +
		// "event_calendar_view_details.aspx?SectionId=42".
		intent.putExtra("URL", AppInfo.BroswerURL+"event_calendar_view_details.aspx?SectionId=" + aObj.getSectionId());
		intent.putExtra("clearCookies", true);

		startActivity(intent);		
	}
}
