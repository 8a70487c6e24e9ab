/*
 * Lists the current registrant's attendance records from the local database and opens a detail
 * screen for a tapped row. onResume fetches the registrant and rebuilds the list each time the
 * screen comes to the front, so records added elsewhere show up on return. MyAttendanceAdapter
 * keeps its own list, and getView formats each row with section code, programme name, date, first
 * and last times and upload state, colouring today's rows blue. A tap serializes the chosen record
 * to JSON for FellowAttendanceDetailActivity. ViewProfileClick posts the registrant's id and
 * mobile token to a web profile page.
 */
package midevo.app.icmecpd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.CommonEnum;
import obj.RegistrantObj;

import utils.FellowDBUtil;

public class FellowAttendanceRecordsActivity extends BaseActivity {
	/**
	 * Stored as each row view's tag, so a recycled row reuses its two text views without looking
	 * them up again.
	 */
	public static class ViewHolder {
		public TextView txtEventInfo;
		public TextView txtEventStatus;
		
	}

	/**
	 * Filled in onResume; setAttendanceList and ViewProfileClick both read it, so they rely on
	 * onResume having run first.
	 */
	private RegistrantObj regObj;
	
	private class MyAttendanceAdapter extends BaseAdapter {
		private ArrayList<AttendanceObj> mData = new ArrayList<AttendanceObj>();
		private LayoutInflater mInflater;

		public MyAttendanceAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Each add notifies observers; setAttendanceList adds every item before the adapter is
		 * attached to the ListView.
		 */
		public void addItem(AttendanceObj item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, and the click listener uses it as an index into
			// attendanceList, which holds the same items in the same order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_attendance, null);

				holder.txtEventInfo = (TextView) convertView
						.findViewById(R.id.txtEventInfo);
				holder.txtEventStatus = (TextView) convertView
						.findViewById(R.id.txtEventStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AttendanceObj aObj = mData.get(position);

			String info = aObj.getSection_code();
			
			// The programme name goes on a second line only when non-empty, so a blank name adds
			// no empty line.
			if(!aObj.getProgrammeName().isEmpty())
				info+="\n"+aObj.getProgrammeName();
			holder.txtEventInfo.setText(info);

			String eventStatus = "";
			Date emptyDate=null;
			try{
				// The database value 0001-01-01 00:00:00 marks a missing last attendance; the Last
				// time is blank when the stored date equals it, or when parsing fails or the date
				// is null, since empty starts as true.
				emptyDate=AppInfo.DBDateTimeFormat.parse("0001-01-01 00:00:00");
			}catch(Exception ex){}
			Boolean empty=true;
			if(emptyDate!=null && aObj.getLastAttendDate()!=null)
				empty=aObj.getLastAttendDate().equals(emptyDate);
			
			// Each row status has three lines: the attend date, "First: " with its time, and
			// "Last: " with the last time or nothing.
			eventStatus =AppInfo.LocalDateFormat.format(aObj.getAttendDate())+"\n"
					+ "First: "+ AppInfo.LocalTimeFormat.format(aObj.getAttendDate())+"\n"
					+ "Last: "+(empty?"": AppInfo.LocalTimeFormat.format(aObj.getLastAttendDate()));
			
			String uploadStatus="";
			// A submit status other than Offline or Submitted adds no upload line.
			if (aObj.getSubmitStatus() == CommonEnum.SubmitStatus.Submitted)
				uploadStatus = "\nRecord uploaded";
			else if (aObj.getSubmitStatus() == CommonEnum.SubmitStatus.Offline)
				uploadStatus = "\nRecord not uploaded";

			holder.txtEventStatus.setText(eventStatus + uploadStatus);
			
			// Today's rows are blue; others are set back to black, as a recycled view may be blue.
			if(isToday(aObj.getAttendDate())){
				holder.txtEventInfo.setTextColor(Color.BLUE);
				holder.txtEventStatus.setTextColor(Color.BLUE);
			} else {
				holder.txtEventInfo.setTextColor(Color.BLACK);
				holder.txtEventStatus.setTextColor(Color.BLACK);
			}
			return convertView;
		}

	}

	private MyAttendanceAdapter mAttendanceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fellow_attendance_records);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fellow_attendance_records, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		regObj=currentRegistrant();
		setAttendanceList();
	}
	
	//Load attendance and populate ListView
	private void setAttendanceList(){
		// Final so the click listener can index it; it is a fresh query for the registrant's id on
		// each resume.
		final ArrayList<AttendanceObj> attendanceList=new FellowDBUtil(getApplicationContext(), regObj.getRegId()).getAttendanceList();
		ListView lvAttendance = (ListView) findViewById(R.id.listViewAttendance);
		// A new adapter replaces the old one on every resume, so rows are never added twice.
		mAttendanceAdapter = new MyAttendanceAdapter();
		for (AttendanceObj item : attendanceList)
			mAttendanceAdapter.addItem(item);

		lvAttendance.setAdapter(mAttendanceAdapter);
		lvAttendance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getApplicationContext(), FellowAttendanceDetailActivity.class);

				intent.putExtra("title", "Attendance Records");
				intent.putExtra("leftButtonTitle", "Back");
				intent.putExtra("allowBack", true);
				intent.putExtra("showAppTitle", true);	
				AttendanceObj sItem=attendanceList.get((int)id);
				intent.putExtra("selectedAttendance", new Gson().toJson(sItem));
				startActivity(intent);
			}
		});	
	}
	
	public void ViewProfileClick(View v){
		Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
		intent.putExtra("title", "iCMECPD Profile");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("allowBack", true);
		intent.putExtra("showAppTitle", false);
		intent.putExtra("URL", AppInfo.BroswerURL+"ICSMobileProfile.aspx");
		// Sent as a form-style POST body, e.g. reg id 7 and token abc give "reg_id=7&t=abc".
		String inputString="reg_id="+regObj.getRegId()
				+"&"+"t="+regObj.getMobileToken();
		byte[] postData = null;
		try {
			// getBytes with a charset name declares a checked exception, so the catch falls back
			// to the platform's default encoding.
			postData = inputString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			postData=inputString.getBytes();
		}

		intent.putExtra("postData", postData);
	
		startActivity(intent);
	}
   
	/**
	 * Compares the target date and now as yyyyMMdd strings in the default time zone, so the time
	 * of day is ignored: 00:01 and 23:59 on the same day both count as today.
	 */
	public boolean isToday(Date targetDate) {
	    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    String todayString = sdf.format(new Date());
	    String targetString = sdf.format(targetDate);

	    return todayString.equals(targetString);
	}
	
}
