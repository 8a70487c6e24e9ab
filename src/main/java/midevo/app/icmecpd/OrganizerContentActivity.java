/*
 * Organizer home screen with a three-row function list: open the accredited events list, download
 * today's event data, or synchronize attendance. Each sync sets the shared FuncName, then a worker
 * thread sends the offline attendance records as XML to the web service while a second thread
 * ticks a percentage in the progress dialog. A connected response goes through WebServiceAsyncTask
 * to SyncDbTask, which parses it and writes the lists to the local database. handleResult then
 * stops the progress loop and, on success, saves the last-sync stamps that getView shows on each
 * row.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.OrganizerAttendanceObj;
import obj.OrganizerCollegeObj;
import obj.OrganizerEventObj;
import obj.OrganizerEventSectionObj;
import obj.OrganizerRegCollegeObj;
import obj.OrganizerRegistrantObj;
import obj.UserObj;

import org.xml.sax.SAXException;

import utils.OrganizerDBUtil;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

/**
 * currentUser, myPreferences, myAlertDialog, mProgressDialog and the dialog helpers used below are
 * not declared here, so they come from BaseActivity.
 */
public class OrganizerContentActivity extends BaseActivity {
	private MyFuncAdapter mFuncAdapter;
	private UserObj userObj;
	/**
	 * Web service function name for the current sync. handleResponse also uses it to pick which
	 * tables to update, and handleResult uses it to pick which preference keys to stamp, so it
	 * must not change between the request and its result.
	 */
	private String FuncName = "SyncOrganizerData";
	/**
	 * Both dialogs are kept in fields so the nested Cancel listeners can dismiss the logout
	 * confirm and the non-cancelable mode chooser together.
	 */
	AlertDialog logoutDialog;
	AlertDialog dialogVerify;
	
	/**
	 * Holds the pending web task and is reset to null in its onPostExecute; a sync only starts a
	 * new task when this is null or not RUNNING.
	 */
	WebServiceAsyncTask asyncTask;
	/**
	 * Created afresh by each sync's worker thread and then read by
	 * WebServiceAsyncTask.doInBackground, so it must be set before execAsyncTask runs.
	 */
	WebServiceUtil webUtil1;
	/**
	 * Text shown after "last sync:" on the download and attendance rows. An empty string means no
	 * stamp is known yet, and getView then falls back to the stored preference.
	 */
	private String downloadDate = "";
	private String synDate = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizer_content);
	}

	@Override
	protected void onResume() {
		// The user and the function list are rebuilt on every resume, so the row stamps follow any
		// change made to preferences while the screen was away.
		super.onResume();
		//check current login info
		userObj = currentUser();

		setFuncListView();
		Bundle b = getIntent().getExtras();
		if (b.containsKey("hv_refresh_table")) {
			b.getBoolean("hv_refresh_table");
		}
		try {
			// Function of last download
			if (myPreferences().contains("LastSyncEventDate")) {
				// The stored stamp is parsed and then re-formatted with the same pattern, so text
				// that does not parse raises ParseException and leaves downloadDate unchanged.
				Date convertedDate = AppInfo.LocalDateTimeFormat
						.parse(myPreferences().getString("LastSyncEventDate", null));
				downloadDate = AppInfo.LocalDateTimeFormat.format(convertedDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			// Function of last synchronization
			if (myPreferences().contains("LastSyncAttDate")) {
				// Same round trip for the attendance stamp, but a parse failure here is ignored
				// without logging.
				Date convertedDate = AppInfo.LocalDateTimeFormat
						.parse(myPreferences().getString("LastSyncAttDate", null));
				synDate = AppInfo.LocalDateTimeFormat.format(convertedDate);
			}
		} catch (ParseException e) {
		}
	}

	/**
	 * Row order matters: positions 0, 1 and 2 must match both the switch in onItemClick and the
	 * position checks in getView.
	 */
	private void setFuncListView() {
		TextView funcHeader2 = (TextView) findViewById(R.id.funcHeader2);
		
		funcHeader2.setVisibility(View.VISIBLE);
		ListView lv = (ListView) findViewById(R.id.listViewFunc2);
		mFuncAdapter = new MyFuncAdapter();
		mFuncAdapter.addItem(new funcObject("Accredited Events", R.drawable.icon_list));
		mFuncAdapter.addItem(new funcObject("Download Event Data (Today)", R.drawable.icon_down));
		mFuncAdapter.addItem(new funcObject("Synchronize Attendance", R.drawable.icon_sync));
		lv.setAdapter(mFuncAdapter);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String listTitle = "";
				Intent intent;
				// getItemId returns the position, so id is the row index here.
				switch ((int) id) {
				case 0:
					intent = new Intent(getApplicationContext(), OrganizerEventListActivity.class);
					listTitle = "Accredited Events";
					intent.putExtra("title", listTitle);
					intent.putExtra("leftButtonTitle", "Back");
					intent.putExtra("rightButtonTitle", "");
					intent.putExtra("allowBack", true);
					intent.putExtra("showAppTitle", true);
					intent.putExtra("intCurrentAction", 1);
					startActivity(intent);
					break;
				case 1:
					String msg = "Are you sure to synchronize event and fellow data with server?";
					showConfirmDialog(msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							myAlertDialog = null;

							// The clicked row's tag is the ViewHolder set in getView, so the stamp
							// can be updated in place without waiting for the list to redraw.
							ViewHolder holder = (ViewHolder) view.getTag();
							Date date = new Date();
							// This stamp is later saved under LastSyncEventDate and parsed with
							// AppInfo.LocalDateTimeFormat in onResume and getView, so the two
							// patterns must agree for the stamp to survive a reload.
							SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss",
									Locale.ENGLISH);
							holder.textViewTitle.setText("Download Event Data (Today)");
							// The stamp records when the user confirmed, not when the download
							// finished, and it is only persisted if handleResult gets a result
							// above zero.
							downloadDate = formatter.format(date);
							holder.textViewCellTime.setText("last sync:" + downloadDate);

							// Returns at once because the network work runs on its own threads, so
							// the colors below are reset before the result arrives.
							SyncOrganizerEventFellowData();
							// Clears the red highlight that getView applies when the last download
							// is a day or more old.
							holder.textViewTitle.setTextColor(Color.BLACK);
							holder.textViewCellTime.setTextColor(Color.BLACK);
						}
					});
					break;
				case 2:
					msg = "Are you sure to synchronize attendance with server?";
					showConfirmDialog(msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							myAlertDialog = null;


							ViewHolder holder = (ViewHolder) view.getTag();

							Date date = new Date();
							SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss",
									Locale.ENGLISH);
							holder.textViewTitle.setText("Synchronize Attendance");
							// As with downloadDate, this stamp is saved under LastSyncAttDate only
							// when the attendance sync succeeds.
							synDate = formatter.format(date);
							holder.textViewCellTime.setText("last sync:" + synDate);
							SyncOrganizerAttendanceData();


						}
					});
					break;

				}
			}
		});
	}

	public void OnOptionClick(View v) {
		// The popup is anchored to imageButton1, whatever view was clicked. The first menu entry
		// is retitled to show the app version, and a logout entry titled with _3001 is appended.
		PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.imageButton1));
		popupMenu.inflate(R.menu.setting_popup_menu);
		String versionName = ToolUtil.getVersionName(getApplicationContext());
		popupMenu.getMenu().getItem(0).setTitle("Version Number : " + versionName);
		popupMenu.getMenu().add(getString(R.string._3001));
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The appended logout item was added with a title only, so it is matched by its
				// title text.
				if (getString(R.string._3001).equals(item.getTitle().toString())) {
					// Logout
					CharSequence[] userMode = { "Attendee(Fellow)", "Organizer" };
					dialogVerify = new AlertDialog.Builder(OrganizerContentActivity.this).setTitle("Select User Mode")
							.setCancelable(false).setItems(userMode, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										// Register/Login (attendee)
										logoutDialog = new AlertDialog.Builder(OrganizerContentActivity.this)
												.setMessage("Are you sure to log out?").setTitle("Logout")
												.setCancelable(false)
												.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(final DialogInterface dialog, int id) {
														// The current user and stored preferences are
														// cleared before the login screen opens; the two
														// branches differ only in the target activity and
														// its title.
														userObj = null;
														ClearMyPreferences();
														Intent i = new Intent(getApplicationContext(), FellowLoginActivity.class);
														i.putExtra("title", "Fellow Login");
														i.putExtra("leftButtonTitle", "Back");
														i.putExtra("allowBack", false);
														startActivity(i);
													}
												}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														// Both dialogs are closed because the mode chooser
														// was built as non-cancelable.
														logoutDialog.dismiss();
														dialogVerify.dismiss();
													}
												}).create();
										logoutDialog.show();
									} else {
										// Organizer
										logoutDialog = new AlertDialog.Builder(OrganizerContentActivity.this)
												.setMessage("Are you sure to log out?").setTitle("Logout")
												.setCancelable(false)
												.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(final DialogInterface dialog, int id) {
														userObj = null;
														ClearMyPreferences();
														Intent i = new Intent(getApplicationContext(), OrganizerLoginActivity.class);
														i.putExtra("title", "Organizer Login");
														i.putExtra("leftButtonTitle", "Back");
														i.putExtra("allowBack", false);
														startActivity(i);
													}
												}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														logoutDialog.dismiss();
														dialogVerify.dismiss();
													}
												}).create();
										logoutDialog.show();
									}
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialogVerify.dismiss();
								}
							}).create();
					dialogVerify.show();
				}
				return false;
			}
		});
		popupMenu.show();
	}

	/**
	 * One list row: its label and the drawable resource used for its icon.
	 */
	private static class funcObject {
		public String title;
		public int imgResId;

		public funcObject(String title, int imgResId) {
			this.title = title;
			this.imgResId = imgResId;
		}
	}

	/**
	 * Stored as the tag of each row view and read back by both getView and the click handlers.
	 */
	public static class ViewHolder {
		public TextView textViewTitle;
		public TextView textViewCellTime;
		public ImageView imgViewIcon;
	}

	// A custom adapter used by the function list view
	private class MyFuncAdapter extends BaseAdapter {
		/**
		 * Insertion order is the display order and, through getItemId, the id passed to
		 * onItemClick.
		 */
		private ArrayList<funcObject> mData = new ArrayList<funcObject>();
		private LayoutInflater mInflater;

		public MyFuncAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(funcObject item) {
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
			// Using the position as the id is what lets onItemClick switch on id.
			return position;
		}

		/**
		 * Each call re-reads both last-sync preferences, so row colors and stamps reflect the
		 * latest stored values whenever the list redraws.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Date lastDateEvent =null;
			Date lastDateAtt =null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.view_cell4, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The child views are looked up on every call, for recycled rows as well as new ones.
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewCell);
			holder.imgViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			holder.textViewCellTime = (TextView) convertView.findViewById(R.id.textViewCellTime);

			funcObject obj = mData.get(position);

			holder.imgViewIcon.setImageResource(obj.imgResId);
			// If either stamp fails to parse, both are treated as absent, so neither row gets the
			// stale coloring or the preference fallback.
			try {
				// Function of last download				
				if(myPreferences().contains("LastSyncEventDate")){
					lastDateEvent = AppInfo.LocalDateTimeFormat.parse(myPreferences().getString("LastSyncEventDate", null));
				}
				if(myPreferences().contains("LastSyncAttDate")){
					lastDateAtt = AppInfo.LocalDateTimeFormat.parse(myPreferences().getString("LastSyncAttDate", null));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				lastDateEvent = null;
				lastDateAtt = null;
			}

			if (position == 0) {
				holder.textViewTitle.setText(obj.title);
				holder.textViewTitle.setTextColor(Color.BLACK);
				holder.textViewCellTime.setText("");
			} else if(position == 1){
				// Download
				if (lastDateEvent != null) {
					Date nowDate = new Date();
					// Counts whole 24-hour periods, truncated by integer division. A download 30
					// hours ago gives 108,000,000 / 86,400,000 = 1, so the row turns red; one 9
					// hours ago gives 0, so it stays black even across midnight.
					int diff = (int) ((nowDate.getTime() - lastDateEvent.getTime()) / (1000 * 60 * 60 * 24));
					if (diff > 0) {
						holder.textViewTitle.setTextColor(Color.RED);
						holder.textViewCellTime.setTextColor(Color.RED);
					} else {
						holder.textViewTitle.setTextColor(Color.BLACK);
						holder.textViewCellTime.setTextColor(Color.BLACK);
					}
				}

				String listTitle = obj.title;
				// The in-memory stamp takes priority. Otherwise the raw preference string is shown
				// and cached in downloadDate.
				if (!downloadDate.equals(""))
					holder.textViewCellTime.setText("last sync:" + downloadDate);
				else {
					if (lastDateEvent != null) {
						downloadDate = myPreferences().getString("LastSyncEventDate", null);
						holder.textViewCellTime.setText("last sync:" + downloadDate);
					}
				}
				holder.textViewTitle.setText(listTitle);
				
			}
			else if(position == 2){
				// The attendance row uses the same stamp fallback as the download row, but its
				// colors are never changed by stamp age.
				if (!synDate.equals(""))
					holder.textViewCellTime.setText("last sync:" + synDate);
				else {
					if (lastDateAtt != null) {
						synDate = myPreferences().getString("LastSyncAttDate", null);
						holder.textViewCellTime.setText("last sync:" + synDate);
					}
				}
				holder.textViewTitle.setText(obj.title);
			}

			return convertView;
		}
	}

	/**
	 * Runs ConnectWebService on the webUtil1 created by the sync worker, passing the response text
	 * the worker received, and hands a non-empty result to SyncDbTask.
	 */
	private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {		
		@Override
		protected String doInBackground(String... params) {		
			return webUtil1.ConnectWebService(params[0]);
		}
		
		@Override
		protected void onPostExecute(String response){
			Log.i("http reponse", response);
			Log.i("http resposne length", String.valueOf(response.length()) );
			
			// Clearing the field lets the next sync start a new task.
			asyncTask = null;
			// An empty result ends the sync with error M0002; nothing is written to the database
			// and no stamp is saved.
			if (response.length() > 0){		
				SyncDbTask syncDbTask = new SyncDbTask();
				syncDbTask.execute(response);
			}
			else{
				
				hideProgressDialog();
				showErrorDialog(R.string._M0002);			
				
			}
			
		}		
	}
	
	/**
	 * Parses the response and writes the database off the UI thread, then reports the row result
	 * back on the UI thread through handleResult.
	 */
	private class SyncDbTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return handleResponse(params[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);			
			handleResult(result);			
		}	
		
	}
	/**
	 * Builds a namespace-aware SAX parser and uses XMLUtil.ExtractResponse to cut the payload for
	 * FuncName out of the response. It parses that payload into myOrganizerSyncHandler, then
	 * passes the handler's lists to the OrganizerDBUtil update that matches FuncName. The returned
	 * count is what handleResult treats as success when above zero.
	 */
	private int handleResponse(String response){
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser saxParser = null;
		
		// external entities in the server response are never resolved
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		
		XMLUtil.myOrganizerSyncHandler syncHandler = new XMLUtil.myOrganizerSyncHandler();

		String correctedResponse = XMLUtil.ExtractResponse(response, FuncName);
		Log.d("debug", "000");
		
		try {
			// Parse errors are only logged; the database update below still runs with whatever the
			// handler holds.
			saxParser.parse(new ByteArrayInputStream(correctedResponse.getBytes("UTF-8")), syncHandler);
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
			
		} catch (SAXException e) {			
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// An attendance sync writes back only the attendance list.
		if(FuncName.equals("SyncOrganizerAttendanceData")){
			ArrayList<OrganizerAttendanceObj> gArrayAtt =syncHandler.getAttendanceList();
			
			OrganizerDBUtil organizerDBUtil = new OrganizerDBUtil(getApplicationContext());
			return organizerDBUtil.updateLocalAttendance(gArrayAtt);
		}else {
			
			// A download writes events, event sections, registrants, registrant colleges and
			// colleges, but not attendance.
			if(FuncName.equals("SyncOrganizerEventFellowDataByNewVersion")){
				ArrayList<OrganizerEventObj> gArrayE = syncHandler.getEventList();
				ArrayList<OrganizerEventSectionObj> gArrayES = syncHandler.getEventSectionList();			
				ArrayList<OrganizerRegistrantObj> gArrayR = syncHandler.getRegistrantList();
				ArrayList<OrganizerRegCollegeObj> gArrayRC = syncHandler.getRegCollegeList();
				ArrayList<OrganizerCollegeObj> gArrayC = syncHandler.getCollegeList();
				
				OrganizerDBUtil organizerDBUtil = new OrganizerDBUtil(getApplicationContext());
				return organizerDBUtil.updateLocalDownload(gArrayE, gArrayES, gArrayR, gArrayRC, gArrayC);
			}else{												
				// Any other FuncName, such as SyncOrganizerData, writes all six lists in one
				// update.
				ArrayList<OrganizerEventObj> gArrayE = syncHandler.getEventList();
				ArrayList<OrganizerEventSectionObj> gArrayES = syncHandler.getEventSectionList();			
				ArrayList<OrganizerRegistrantObj> gArrayR = syncHandler.getRegistrantList();
				ArrayList<OrganizerRegCollegeObj> gArrayRC = syncHandler.getRegCollegeList();
				ArrayList<OrganizerCollegeObj> gArrayC = syncHandler.getCollegeList();
				ArrayList<OrganizerAttendanceObj> gArrayAtt =syncHandler.getAttendanceList();
				
				OrganizerDBUtil organizerDBUtil = new OrganizerDBUtil(getApplicationContext());
				return organizerDBUtil.updateLocalDataBase(gArrayE, gArrayES  ,gArrayR,gArrayRC,gArrayC,gArrayAtt);
			}
		}
	}
	
	/**
	 * Runs on the UI thread after SyncDbTask. It first stops the progress loop, then saves stamps
	 * only when result is above zero.
	 */
	private void handleResult(int result){
		stop_show_dialog = true;
		showProgressDialogSucc();
		
		if(result > 0){
			Date date = new Date();
			
			String dateUpdate = AppInfo.LocalDateTimeFormat.format(date);
			
			SharedPreferences.Editor myPref = myPreferencesEditor();					
			// A download saves the confirmation-time downloadDate and an attendance sync saves
			// synDate. SyncOrganizerData stamps both keys with the current time in
			// LocalDateTimeFormat.
			if(FuncName.equals("SyncOrganizerEventFellowDataByNewVersion")){
					myPref.putString("LastSyncEventDate", downloadDate);
					
				}
				else {
					if(FuncName.equals("SyncOrganizerAttendanceData")){
						
						myPref.putString("LastSyncAttDate", synDate);						
					}
					else{
						if(FuncName.equals("SyncOrganizerData")){
							myPref.putString("LastSyncAttDate", dateUpdate);
							myPref.putString("LastSyncEventDate", dateUpdate);
						}
					}
				
				}
			// commit writes synchronously, so the stamps are stored before the success dialog
			// shows.
			myPref.commit();
			
			hideProgressDialog();
			this.showErrorDialog("Data synchronized.");
		}
		else{
			hideProgressDialog();
			this.showErrorDialog("Data sychronization error.");
		}
		
	}
	/**
	 * Set by handleResult so that progressThreadLoop ends early; each sync clears it before it
	 * starts its progress thread.
	 */
	private volatile boolean stop_show_dialog = false;
    /**
     * Created on the activity's thread when the activity is constructed, so handleMessage updates
     * the dialog there. msg.what carries the percentage sent from progressThreadLoop.
     */
    private Handler progressHandler = new Handler(){
    	public void handleMessage(Message msg){
    		mProgressDialog.setMessage("Loading.. "+msg.what+"%");
    	}
    };
    
	/**
	 * One Runnable instance is shared by every sync, and each sync starts it on a fresh thread.
	 */
	private Runnable progressThread = new Runnable(){
		@Override
		public void run() {
			progressThreadLoop();
		}
	};
	// Advances the displayed percentage until the sync result arrives
	private synchronized void progressThreadLoop(){
		for(int i=0;i<=100;i++){
    		try {
        		if(stop_show_dialog) {
    				stop_show_dialog = false;
    				break;
    			}
    				progressHandler.sendEmptyMessage(i);
            		if(i<25){
            			Thread.sleep(200);
            		}
            		else if(i<50){
            			Thread.sleep(200);
            		}
                	else if(i<75){
                		Thread.sleep(400);
                	}
                	else if(i<99) {
                		Thread.sleep(1500);
                	}
                	
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	        
	}
	
	/**
	 * FuncName is set on the UI thread before the worker starts, so the request, handleResponse
	 * and handleResult all use the download variant. The request body is the offline attendance
	 * XML followed by eventDayRange, checkCode and userId elements.
	 */
	private void SyncOrganizerEventFellowData(){
		showProgressDialog();
		FuncName = "SyncOrganizerEventFellowDataByNewVersion";
			new Thread(new Runnable() {
				@Override
				public void run() {
					
						OrganizerDBUtil organizerDBUtil = new OrganizerDBUtil(getApplicationContext());
						ArrayList<AttendanceObj> GArrayAtt = organizerDBUtil.getOrganizerOfflineAttendanceArray();

						XMLUtil xmlUtil = new XMLUtil();
						String sATT = xmlUtil.AttendanceListToXML(GArrayAtt);
						
						Log.i("debug", sATT);
												
						sATT += "<eventDayRange>" + AppInfo.OrganizerEventListDayRange + "</eventDayRange>";
						
						// Only the check code is escaped for XML special characters; the day range
						// and user id are appended as they are.
						sATT += "<checkCode>" + ToolUtil.escapeSpecCharToXMLStr(AppInfo.WebServiceCheckCode) + "</checkCode>";
						sATT += "<userId>" + userObj.getUserId() + "</userId>";
						
						webUtil1 = new WebServiceUtil();
						// If CreateConnection throws, the error is shown here and then num is -1,
						// so the -1 branch below asks for a second message, dropped while the first shows.
						Object[] result = null;					
						
						try {						
							result = webUtil1.CreateConnection(getApplicationContext(), FuncName, sATT);															
						} catch (Exception e) {
							result = new Object[2];
							result[0] = -1;
							result[1] = "";
							e.printStackTrace();
							hideProgressDialog();
							showErrorDialog(R.string._M0002);
						}
						Log.i("debug", "a");
						// result holds the connection status at index 0 and the response text at
						// index 1.
						int num = (Integer) result[0];
						String responseString = result[1].toString();

						
						// If an earlier task is still RUNNING, this response is not passed on and
						// the progress dialog is left as it is.
						if (num == WebServiceUtil.CONNECTED) {
							if (asyncTask == null) {
								execAsyncTask(responseString, 1);
								Log.i("debug", responseString);
							} else if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
								execAsyncTask(responseString, 1);
								Log.i("debug", "c");
							 }
						} else if (num == WebServiceUtil.NOT_CONNECTED){
							hideProgressDialog();
							showErrorDialog(R.string._M0001);	
							Log.i("debug", "d");
						} else {
							hideProgressDialog();
							showErrorDialog(R.string._M0002);
							Log.i("debug", "e");
						}
						
					}
				}).start();	
				
			stop_show_dialog = false;
			new Thread(progressThread).start();
			
		  
	}
	
	/**
	 * Sends the same request body as the download. Only FuncName differs, which limits the
	 * database write to attendance and saves only LastSyncAttDate.
	 */
	private void SyncOrganizerAttendanceData(){
	
				showProgressDialog();
				FuncName = "SyncOrganizerAttendanceData";
				new Thread(new Runnable() {
				@Override
				public void run() {
					
						OrganizerDBUtil organizerDBUtil = new OrganizerDBUtil(getApplicationContext());
						ArrayList<AttendanceObj> GArrayAtt = organizerDBUtil.getOrganizerOfflineAttendanceArray();
				
						XMLUtil xmlUtil = new XMLUtil();
						String sATT = xmlUtil.AttendanceListToXML(GArrayAtt);
						
						Log.i("debug", sATT);
												
						sATT += "<eventDayRange>" + AppInfo.OrganizerEventListDayRange + "</eventDayRange>";
						sATT += "<checkCode>" + ToolUtil.escapeSpecCharToXMLStr(AppInfo.WebServiceCheckCode) + "</checkCode>";
						sATT += "<userId>" + userObj.getUserId() + "</userId>";
									
						webUtil1 = new WebServiceUtil();
						Object[] result = null;
						
						
						try {						
							result = webUtil1.CreateConnection(getApplicationContext(), FuncName, sATT);															
						} catch (Exception e) {
							result = new Object[2];
							result[0] = -1;
							result[1] = "";
							e.printStackTrace();
							hideProgressDialog();
							showErrorDialog(R.string._M0002);
						}
						Log.i("debug", "a");
						int num = (Integer) result[0];
						String responseString = result[1].toString();

						
						if (num == WebServiceUtil.CONNECTED) {
							if (asyncTask == null) {
								execAsyncTask(responseString, 1);
								Log.i("debug", responseString);
							} else if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
								execAsyncTask(responseString, 1);
								Log.i("debug", "c");
							 }
						} else if (num == WebServiceUtil.NOT_CONNECTED){
							hideProgressDialog();
							showErrorDialog(R.string._M0001);	
							Log.i("debug", "d");
						} else {
							hideProgressDialog();
							showErrorDialog(R.string._M0002);
							Log.i("debug", "e");
						}
						
					}
				}).start();	
				
				 stop_show_dialog = false;
				 new Thread(progressThread).start();    
			
	}
	
	/**
	 * With FuncName set to SyncOrganizerData, handleResponse writes all six lists and handleResult
	 * stamps both sync keys with the current time.
	 */
	private void  SyncOrganizerData(){
		
				showProgressDialog();
				FuncName = "SyncOrganizerData";				
				new Thread(new Runnable() {
				@Override
				public void run() {
					
						OrganizerDBUtil organizerDBUtil = new OrganizerDBUtil(getApplicationContext());					
						ArrayList<AttendanceObj> GArrayAtt = organizerDBUtil.getOrganizerOfflineAttendanceArray();
						
						XMLUtil xmlUtil = new XMLUtil();
						String sATT = xmlUtil.AttendanceListToXML(GArrayAtt);
						
						Log.i("debug", sATT);
								
						sATT += "<eventDayRange>" + AppInfo.OrganizerEventListDayRange + "</eventDayRange>";
						sATT += "<checkCode>" + ToolUtil.escapeSpecCharToXMLStr(AppInfo.WebServiceCheckCode) + "</checkCode>";
						sATT += "<userId>" + userObj.getUserId() + "</userId>";
						
						webUtil1 = new WebServiceUtil();
						Object[] result = null;
						
						
						try {						
							result = webUtil1.CreateConnection(getApplicationContext(), FuncName, sATT);															
						} catch (Exception e) {
							result = new Object[2];
							result[0] = -1;
							result[1] = "";
							e.printStackTrace();
							hideProgressDialog();
							showErrorDialog(R.string._M0002);
						}
						Log.i("debug", "a");
						int num = (Integer) result[0];
						String responseString = result[1].toString();

						
						if (num == WebServiceUtil.CONNECTED) {
							if (asyncTask == null) {
								execAsyncTask(responseString, 1);
								Log.i("debug", responseString);
							} else if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
								execAsyncTask(responseString, 1);
								Log.i("debug", "c");
							 }
						} else if (num == WebServiceUtil.NOT_CONNECTED){
							hideProgressDialog();
							showErrorDialog(R.string._M0001);	
							Log.i("debug", "d");
						} else {
							hideProgressDialog();
							showErrorDialog(R.string._M0002);
							Log.i("debug", "e");
						}
						
					}
				}).start();	
				
				
				
				//thread for changing the progress value shown in the progress dialog
		        
			stop_show_dialog = false;
			new Thread(progressThread).start();
	}
	
	/**
	 * An AsyncTask runs only once, so each response gets a new WebServiceAsyncTask stored in
	 * asyncTask.
	 */
	private void execAsyncTask(String data, int type){
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(data);
	}
}
