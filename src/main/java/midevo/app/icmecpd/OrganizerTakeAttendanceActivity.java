/*
 * Runs an organizer's attendance screen for one event section, where a fellow is found by scanning
 * a QR code, typing an ID or tapping a row in a searchable, college-filtered list, and each path
 * ends in takeAttendance. takeAttendance looks the fellow up through OrganizerDBUtil. For typed or
 * tapped entries on a locked screen, it asks for a birth month and day before handing the record
 * to OrganizerConfirmActivity as Gson JSON. Three failed birth-date tries in a row for one
 * registrant open a name and contact form, whose entry is appended to the section's event remark.
 * The lock flag travels to and from the confirm screen as an intent extra, and a side index of
 * first letters, rebuilt whenever the list or its filter changes, jumps the list to a letter's
 * first row.
 */
package midevo.app.icmecpd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderviewfront.QRCodeReaderView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import obj.AppInfo;
import obj.AutoResizeTextView;
import obj.EventRemarkObj;
import obj.OrganizerCollegeObj;
import obj.OrganizerEventCellObj;
import obj.OrganizerRegistrantObj;
import obj.TakeAttendanceObj;

import utils.OrganizerDBUtil;
import utils.ToolUtil;

public class OrganizerTakeAttendanceActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener
{
	public LinearLayout inputAssistView;
	public Button btnScan;
	public Button btnInput;
	public Button btnSearch;
	public Button btnLock;
	public Button btnBack;
	public TextView lblDate;
	public TextView lblEvent;
	public EditText txtHkamId;
	public RelativeLayout layoutScan;
	public RelativeLayout layoutInput;
	public RelativeLayout layoutSearch;

	public EditText search_etx;

	private InputMethodManager imm;

	/**
	 * Tab button colors: the selected mode button gets white text and the other two the tint
	 * color.
	 */
	private int blueColor;
	private int whiteColor;

	/**
	 * Set once a QR code is taken, so the decoder's repeated callbacks for the same code are
	 * ignored; cleared by onResume and by the OK button of the scan error dialog.
	 */
	private boolean scanned = false;
	/**
	 * True while the screen is locked, which disallows Back and hides the Back button. Starts true
	 * in onCreate and may be replaced by the "isLocked" extra.
	 */
	private boolean isLocked;

	private QRCodeReaderView mydecoderview;
	private ImageView line_image;

	private OrganizerEventCellObj currentEvent;

	/**
	 * College id used when setRegListView reads the fellow list; 0 means all colleges, matching
	 * the "ALL" entry of the college picker.
	 */
	private int filterCollegeId = 0;

	/**
	 * Birth-date tries left for the registrant in tmpTrialRegId; a miss for a different registrant
	 * resets the count to 3 before decrementing it.
	 */
	private int tmpTrialCnt = 3;
	private int tmpTrialRegId = 0;

	private MyFellowAdapter mFellowAdapter;
	private MyCollegeAdapter mCollegeAdapter;

	private ArrayList<OrganizerCollegeObj> collegeList;

	/**
	 * Fellow list for the section and college filter; replaced by GetFellowListTask and by
	 * setRegListView, and the list a new adapter's filter is built from.
	 */
	private ArrayList<OrganizerRegistrantObj> regList;

	// List View
	private Parcelable state;
	private GestureDetector mGestureDetector;
	/**
	 * Side bar height captured when the index was last built; displayListItem divides it by the
	 * entry count, and a touch that finds another height rebuilds the index first.
	 */
	private int sideIndexHeight;
	/**
	 * Last touch position on the side bar; static, so shared by every instance of this activity.
	 * Set by the side bar touch listener and moved by scroll distances in
	 * SideIndexGestureListener.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	/**
	 * One entry per run of names sharing a first character, holding {letter, first row, last row}
	 * as built by createIndex.
	 */
	private ArrayList<Object[]> indexList = null;
	private int indexListSize;
	// List View

	private boolean first_time = true;

	/**
	 * Copy of the "has_confirm" preference read in onResume; go2ConfirmActivityPage stores false
	 * there before opening the confirm screen.
	 */
	private boolean has_confirm = false;

	/**
	 * Birth-date dialog of the latest takeAttendance call, kept in a field so Reactivate and the
	 * form's Cancel button can close it.
	 */
	AlertDialog dialogVerify;


	/**
	 * Builds the screen in scan mode, reads the event from the intent, fills the header and starts
	 * loading the fellow list. btnScan_Click runs before getBundleData, so the camera starts
	 * whatever the extras hold, and isLocked set just before is only a default that the "isLocked"
	 * extra can replace.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizer_take_attendance);

		btnScan = (Button) findViewById(R.id.btnScan);
		btnInput = (Button) findViewById(R.id.btnInput);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnLock = (Button) findViewById(R.id.rightBarButton);
		btnBack = (Button) findViewById(R.id.leftBarButton);
		lblDate = (TextView) findViewById(R.id.lblDate);
		lblEvent = (TextView) findViewById(R.id.lblEvent);
		layoutScan = (RelativeLayout) findViewById(R.id.scanLayout);
		layoutInput = (RelativeLayout) findViewById(R.id.inputLayout);
		layoutSearch = (RelativeLayout) findViewById(R.id.searchLayout);
		inputAssistView = (LinearLayout) findViewById(R.id.inputAssistView);
		txtHkamId = (EditText) findViewById(R.id.txtHkamId);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		blueColor = getResources().getColor(R.color.ios_tint);
		whiteColor = getResources().getColor(R.color.White);

		mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview2);
		// No listener until btnScan_Click attaches this activity a few lines below.
		mydecoderview.setOnQRCodeReadListener(null);
		line_image = (ImageView) findViewById(R.id.red_line_image);
		// The scan line slides from the top to the bottom of its parent (0 to 1 of parent height)
		// over 1000 ms, then reverses, with no end.
		TranslateAnimation mAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 1f);
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
		mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		line_image.setAnimation(mAnimation);

		isLocked = true;

		btnScan_Click(null);

		getBundleData();

		SimpleDateFormat df1 = AppInfo.LocalDateFormat;
		SimpleDateFormat df2 = AppInfo.LocalTimeFormat2;
		// Header shows the start date, start time and end time, with the section code on a second
		// line when it is not null.
		String strDate = df1.format(currentEvent.getStartTime()) + " " + df2.format(currentEvent.getStartTime()) + " - " + df2.format(currentEvent.getEndTime());
		if (currentEvent.getSectionCode() != null) {
			strDate += "\n(" + currentEvent.getSectionCode() + ")";
		}
		String strEvent = currentEvent.getProgrammeName();
		lblDate.setText(strDate);
		lblEvent.setText(strEvent);

		// Loads all colleges (id 0) for this section; the list view is built when the task
		// finishes.
		new GetFellowListTask().execute(0, currentEvent.getSectionId());

		search_etx = (EditText) findViewById(R.id.searchCollegeEtx);

		ToolUtil.setupEditText(txtHkamId);
		ToolUtil.setupEditText(search_etx);

		// Every change of the search text refilters the adapter and jumps to the first row;
		// nothing happens before the first list load creates the adapter.
		search_etx.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mFellowAdapter != null) {
					mFellowAdapter.getFilter().filter(s);
					scrollToTableTop();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		search_etx.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The Back key on the search field rebuilds the side index for the rows now shown
				// and is consumed here by returning true.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BACK) {
					setupSidebarByCondition();
					return true;

				}
				return false;
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack2EventList();
			}
		});
	}
	/**
	 * Reads the fellow list off the main thread while a progress dialog shows; the arguments are
	 * the college id and the section id.
	 */
	private class GetFellowListTask extends AsyncTask<Integer, Void, Void>
	{
		protected Void doInBackground (Integer... args)
		{
			OrganizerDBUtil dbUtil = new OrganizerDBUtil(OrganizerTakeAttendanceActivity.this);
			regList = dbUtil.getOrganizerFellowList(args[0], args[1]);
			return null;
		}

		@Override
		protected void onPreExecute ()
		{
			super.onPreExecute();
			showProgressDialog();
		}

		/**
		 * setRegListView reads the list again on the main thread using filterCollegeId, so callers
		 * must set that field before starting the task for the shown rows to match their college.
		 */
		@Override
		protected void onPostExecute (Void result)
		{
			super.onPostExecute(result);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			setRegListView();
			hideProgressDialog();
		}
	}

	/**
	 * Restores the lock state on the bar buttons and re-arms scanning. When the "has_confirm"
	 * preference is true on any resume after the first, the search text is cleared, the list is
	 * reloaded from the database and the keyboard is hidden.
	 */
	protected void onResume ()
	{
		super.onResume();
		scanned = false;
		if (isLocked)
		{
			setAllowBack(false);
			btnLock.setText("Unlock");
			btnBack.setVisibility(View.INVISIBLE);
		}
		else
		{
			setAllowBack(true);
			btnLock.setText("Lock");
			btnBack.setVisibility(View.VISIBLE);
		}
		SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		has_confirm = pref.getBoolean("has_confirm", false);
		if (!first_time && has_confirm)
		{
			search_etx.setText("");
			setRegListView();
			// Only the field is cleared; the stored preference keeps its value until
			// go2ConfirmActivityPage writes false.
			has_confirm = false;
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		first_time = false;
		// onPause stops the camera; scan mode starts it again here.
		if (layoutScan.getVisibility() == View.VISIBLE)
			mydecoderview.startCamera();
	}

	/**
	 * Hides the keyboard and the digit assist row so they are not left open on return.
	 */
	protected void onPause ()
	{
		imm.hideSoftInputFromWindow(txtHkamId.getWindowToken(), 0);
		inputAssistView.setVisibility(View.INVISIBLE);
		// Stops the camera whenever the screen leaves the foreground; onResume starts it again in
		// scan mode.
		mydecoderview.stopCamera();
		super.onPause();
	}

	/**
	 * The right bar button toggles the lock after the base class handles the click.
	 */
	public void rightBarButtonClick (View view)
	{
		super.rightBarButtonClick(view);
		doLock();
	}

	/**
	 * Reads the event, stored as Gson JSON under "currentEvent", and an optional "isLocked" flag
	 * from the launch intent; without "currentEvent" the activity is finished.
	 */
	private void getBundleData ()
	{
		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			return;
		}
		Gson gson = new Gson();
		if (extras.containsKey("currentEvent"))
		{
			String strEvent = extras.getString("currentEvent");
			currentEvent = gson.fromJson(strEvent, OrganizerEventCellObj.class);
		}
		else
		{
			finish();
		}
		if (extras.containsKey("isLocked"))
		{
			isLocked = extras.getBoolean("isLocked");
		}
	}

	/**
	 * Locking takes effect at once. Unlocking needs the signed-in organizer's password in a dialog
	 * that shows the login name partly masked.
	 */
	private void doLock ()
	{
		if (!isLocked)
		{
			isLocked = true;
			setAllowBack(false);
			btnLock.setText("Unlock");
			btnBack.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Unlock by login info
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final RelativeLayout loginLayout = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_org_unlock, null);
			String strLoginName = currentUser().getLoginName();
			int len = strLoginName.length();
			String strMaskedHead = "";
			String strLastChar = "";
			// Keeps the first three characters and the last one, with '*' for each character
			// between: "ORGADMIN" (8) becomes "ORG" + "****" + "N" = "ORG****N". Names of 4 or
			// fewer characters show in full, e.g. "ABCD" stays "ABCD", as the star loop runs from
			// 3 to len - 2.
			if (len > 3)
			{
				strMaskedHead = strLoginName.substring(0, 3);
				strLastChar = "" + strLoginName.charAt(len - 1);
			}
			else
			{
				strMaskedHead = strLoginName;
			}
			for (int i = 3; i < len - 1; i++)
			{
				strMaskedHead = strMaskedHead + "*";
			}
			String strMaskedName = strMaskedHead + strLastChar;

			final EditText txtUserName = (EditText) loginLayout.findViewById(R.id.txtUserName);
			txtUserName.setText(strMaskedName);

			final EditText txtPassword = (EditText) loginLayout.findViewById(R.id.txtPassword);
			txtPassword.requestFocus();

			// The positive button gets no listener here; its handler is set in onShow, so an empty
			// or wrong entry leaves the dialog open.
			final AlertDialog loginDialog = new AlertDialog.Builder(this)
					.setView(loginLayout)
					.setCancelable(false)
					.setPositiveButton("Continue", null)
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick (DialogInterface dialog, int whichButton)
						{
							imm.hideSoftInputFromWindow(txtUserName.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
							dialog.dismiss();
						}
					})
					.create();
			loginDialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow (DialogInterface dialog)
				{
					Button b = loginDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick (View view)
						{
							// Both fields must be non-empty, else _M5003 is shown. The typed
							// password is trimmed, passed through ToolUtil.encryption and compared
							// with the user's stored login password; a mismatch shows _M5004 and
							// keeps the dialog open.
							if (txtUserName.length() > 0 && txtPassword.length() > 0)
							{
								String strUserName = strLoginName.trim().toUpperCase(Locale.ENGLISH);
								String strPassword = ToolUtil.encryption(txtPassword.getText().toString().trim());
								if (strUserName.equals(currentUser().getLoginName().toUpperCase(Locale.ENGLISH)) &&
										strPassword.equals(currentUser().getLoginPwd()))
								{
									imm.hideSoftInputFromWindow(txtUserName.getWindowToken(), 0);
									imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
									loginDialog.dismiss();
									isLocked = false;
									setAllowBack(true);
									btnLock.setText("Lock");
									btnBack.setVisibility(View.VISIBLE);

								}
								else
								{
									showErrorDialog(R.string._M5004);
								}
							}
							else
							{
								showErrorDialog(R.string._M5003);
							}
						}
					});
				}
			});
			loginDialog.show();
		}
	}

	/**
	 * Scan mode shows only the camera layout, attaches this activity as the QR listener, starts
	 * the camera, and hides the keyboard and digit row. Each of the three mode handlers sets all
	 * three buttons and layouts, so exactly one mode shows after any of them.
	 */
	public void btnScan_Click (View view)
	{
		btnInput.setSelected(false);
		btnInput.setTextColor(blueColor);
		layoutInput.setVisibility(View.INVISIBLE);
		btnSearch.setSelected(false);
		btnSearch.setTextColor(blueColor);
		layoutSearch.setVisibility(View.INVISIBLE);
		btnScan.setSelected(true);
		btnScan.setTextColor(whiteColor);
		layoutScan.setVisibility(View.VISIBLE);
		mydecoderview.setOnQRCodeReadListener(this);
		mydecoderview.startCamera();
		imm.hideSoftInputFromWindow(txtHkamId.getWindowToken(), 0);
		inputAssistView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Input mode stops the camera and removes its listener so no scan arrives while typing; the
	 * keyboard is forced open together with the digit assist row.
	 */
	public void btnInput_Click (View view)
	{
		mydecoderview.setOnQRCodeReadListener(null);
		mydecoderview.stopCamera();
		btnScan.setSelected(false);
		btnScan.setTextColor(blueColor);
		layoutScan.setVisibility(View.INVISIBLE);
		btnSearch.setSelected(false);
		btnSearch.setTextColor(blueColor);
		layoutSearch.setVisibility(View.INVISIBLE);
		btnInput.setSelected(true);
		btnInput.setTextColor(whiteColor);
		layoutInput.setVisibility(View.VISIBLE);
		imm.toggleSoftInputFromWindow(txtHkamId.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		inputAssistView.setVisibility(View.VISIBLE);
	}

	/**
	 * Search mode stops the camera as input mode does, but keeps the keyboard hidden.
	 */
	public void btnSearch_Click (View view)
	{

		mydecoderview.setOnQRCodeReadListener(null);
		mydecoderview.stopCamera();
		imm.hideSoftInputFromWindow(txtHkamId.getWindowToken(), 0);
		inputAssistView.setVisibility(View.INVISIBLE);
		btnScan.setSelected(false);
		btnScan.setTextColor(blueColor);
		layoutScan.setVisibility(View.INVISIBLE);
		btnInput.setSelected(false);
		btnInput.setTextColor(blueColor);
		layoutInput.setVisibility(View.INVISIBLE);
		btnSearch.setSelected(true);
		btnSearch.setTextColor(whiteColor);
		layoutSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * The typed ID is trimmed and the field cleared before the lookup; the birth-date check
	 * applies when the screen is locked.
	 */
	public void btnConfirm_Click (View view)
	{
		String strHkamId = txtHkamId.getText().toString().trim();
		txtHkamId.setText("");
		takeAttendance(strHkamId, true);
	}

	/**
	 * Appends the pressed assist button's label to the ID field and moves the cursor to the end,
	 * e.g. "12" plus a "3" button gives "123".
	 */
	public void btnInputAssist_Click (View view)
	{
		Button b = (Button) view;
		txtHkamId.setText(txtHkamId.getText().toString() + b.getText());
		txtHkamId.setSelection(txtHkamId.getText().length());
	}

	/**
	 * myAlertDialog is cleared first and read after showAlertDialog to centre the message text, so
	 * this relies on showAlertDialog setting it.
	 */
	private void showScanErrorDialog (String msg) {
		myAlertDialog = null;
		showAlertDialog(null, msg, null, null, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				myAlertDialog = null;
				// Re-arms the scanner only once the error is acknowledged.
				scanned = false;
			}
		});
		TextView txtInfo = (TextView) myAlertDialog.findViewById(android.R.id.message);
		txtInfo.setGravity(Gravity.CENTER);
	}

	/**
	 * Accepts two formats. With a '|' anywhere, the text before the first one is the ID, e.g.
	 * "12345|..." gives "12345". Otherwise the text must hold the three labels on exactly three
	 * lines, and each label is cut off by its length: "HKAM ID: " is 9 characters, "Name: " 6 and
	 * "Fellow Since: " 14. Scans never ask for the birth date; any other text, or any exception,
	 * shows _M5001.
	 */
	@Override
	public void onQRCodeRead (String text, PointF[] points)
	{
		if (!scanned)
		{
			try {

				// Set before parsing, so a code read again while a dialog is open is ignored;
				// after a successful lookup it stays set until onResume or the error dialog's OK.
				scanned = true;
				if ((text.contains("HKAM ID: ") && text.contains("Name: ") && text.contains("Fellow Since: ")) || text.contains("|")) {
					if (text.contains("|")) {
						String[] split = text.split("\\|");
						takeAttendance(split[0], false);
					} else {
						String[] info = text.split("\n");
						if (info.length == 3) {
							String hkamID = info[0].substring(9);
							String name = info[1].substring(6);
							String fellow_since = info[2].substring(14);
							takeAttendance(hkamID, false);
						} else {
							showScanErrorDialog(getString(R.string._M5001));
						}
					}
				} else {
					showScanErrorDialog(getString(R.string._M5001));
				}
			} catch (Exception e) {
				showScanErrorDialog(getString(R.string._M5001));
			}

		}
	}

	/**
	 * Replaces the list's adapter with one holding the fellows of filterCollegeId for this
	 * section, then reapplies the search text. Tapping a row takes attendance only for fellows not
	 * yet recorded (attend id below 0), passing the registration id as the lookup string with the
	 * birth-date check. It also creates the gesture detector that onTouchEvent uses.
	 */
	private void setRegListView ()
	{
		mFellowAdapter = new MyFellowAdapter();
		OrganizerDBUtil dbUtil = new OrganizerDBUtil(this);
		regList = dbUtil.getOrganizerFellowList(filterCollegeId, currentEvent.getSectionId());
		for (OrganizerRegistrantObj reg : regList)
		{
			mFellowAdapter.addItem(reg);
		}
		ListView listFellow = (ListView) findViewById(R.id.listFellow);
		listFellow.setAdapter(mFellowAdapter);
		listFellow.setFocusable(true);
		listFellow.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				OrganizerRegistrantObj reg = (OrganizerRegistrantObj) parent.getAdapter().getItem(position);
				if (reg.getAttendId() < 0)
				{
					takeAttendance(String.valueOf(reg.getRegId()), true);
				}
			}
		});

		if (mFellowAdapter != null) {
			// The filter is built at this first getFilter call, so it holds the regList just read;
			// its publishResults also rebuilds the side index for the rows shown.
			mFellowAdapter.getFilter().filter(search_etx.getText().toString());
		}
		mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
	}

	/**
	 * Caches a row's label view in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder
	{
		public TextView txtLabel;
	}

	/**
	 * Builds the college picker data from the database colleges, with an "ALL" entry of id 0 put
	 * first, so a picker position is also the index into collegeList.
	 */
	private MyCollegeAdapter getCollegeAdapter ()
	{
		mCollegeAdapter = new MyCollegeAdapter();
		OrganizerDBUtil dbUtil = new OrganizerDBUtil(this);
		collegeList = dbUtil.getOrganizerCollegeList();
		OrganizerCollegeObj allCollegesItem = new OrganizerCollegeObj();
		allCollegesItem.setCollegeId(0);
		allCollegesItem.setCollegeCode("ALL");
		allCollegesItem.setCollegeNameEng("");
		collegeList.add(0, allCollegesItem);
		for (OrganizerCollegeObj college : collegeList)
		{
			mCollegeAdapter.addItem(college);
		}
		return mCollegeAdapter;
	}

	/**
	 * List adapter for the college picker; items are only ever added.
	 */
	private class MyCollegeAdapter extends BaseAdapter
	{
		private ArrayList<OrganizerCollegeObj> mData = new ArrayList<OrganizerCollegeObj>();
		private LayoutInflater mInflater;

		public MyCollegeAdapter ()
		{
			this.mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public void addItem (OrganizerCollegeObj item)
		{
			mData.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount ()
		{
			return mData.size();
		}

		@Override
		public OrganizerCollegeObj getItem (int i)
		{
			return mData.get(i);
		}

		@Override
		public long getItemId (int i)
		{
			return i;
		}

		/**
		 * Real colleges (id above 0) show "code - English name"; the "ALL" entry shows only its
		 * code.
		 */
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cell_org_college, null);
				holder.txtLabel = (AutoResizeTextView) convertView.findViewById(R.id.txtCollege);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			OrganizerCollegeObj college = mData.get(position);
			if (college.getCollegeId() > 0)
			{
				holder.txtLabel.setText(college.getCollegeCode() + " - " +
						college.getCollegeNameEng());
			}
			else
			{
				holder.txtLabel.setText(college.getCollegeCode());
			}
			return convertView;
		}
	}

	/**
	 * Opens the college picker. Choosing an item shows its code, stores its id in filterCollegeId
	 * before the reload task starts, and jumps the list to the top.
	 */
	public void btnSearchCollege_Click (View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Filter Fellow by College..");
		builder.setCancelable(false);
		builder.setNegativeButton(R.string._4002, new DialogInterface.OnClickListener()
		{
			public void onClick (DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.setAdapter(getCollegeAdapter(), new DialogInterface.OnClickListener()
		{
			public void onClick (DialogInterface dialog, int which)
			{
				OrganizerCollegeObj college = collegeList.get(which);
				TextView lblCollege = (TextView) findViewById(R.id.lblCollege);
				lblCollege.setText(college.getCollegeCode());
				filterCollegeId = college.getCollegeId();
				GetFellowListTask task = new GetFellowListTask();
				task.execute(college.getCollegeId(), currentEvent.getSectionId());
				scrollToTableTop();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Fellow list adapter; mData starts as the rows added by setRegListView and is replaced by
	 * each filter result.
	 */
	private class MyFellowAdapter extends BaseAdapter implements Filterable
	{
		private ArrayList<OrganizerRegistrantObj> mData = new ArrayList<OrganizerRegistrantObj>();
		private LayoutInflater mInflater;
		private RegisterFilter filter;

		public MyFellowAdapter ()
		{
			this.mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public void addItem (OrganizerRegistrantObj item)
		{
			mData.add(item);
			notifyDataSetChanged();
		}

		protected ArrayList<OrganizerRegistrantObj> getDataList()
		{
			return mData;
		}

		@Override
		public int getCount ()
		{
			return mData.size();
		}

		@Override
		public OrganizerRegistrantObj getItem (int i)
		{
			return mData.get(i);
		}

		@Override
		public long getItemId (int i)
		{
			return i;
		}

		/**
		 * Two row layouts: recorded fellows (attend id 0 or more) get type 1 and the disabled
		 * cell, all others type 0.
		 */
		@Override
		public int getViewTypeCount ()
		{
			return 2;
		}

		@Override
		public int getItemViewType (int i)
		{
			return mData.get(i).getAttendId() >= 0 ? 1 : 0;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			OrganizerRegistrantObj reg = mData.get(position);
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				// Rows are inflated as the recorded or unrecorded layout; getItemViewType has a
				// row recycled only for an item of the same status.
				if (reg.getAttendId() >= 0)
				{
					convertView = mInflater.inflate(R.layout.cell_org_reg_disabled, null);
				}
				else
				{
					convertView = mInflater.inflate(R.layout.cell_org_reg, null);
				}
				holder.txtLabel = (AutoResizeTextView) convertView.findViewById(R.id.txtRegInfo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Two lines: the English and Chinese names, then the getMchkNo value. Recorded fellows
			// add " (Already recorded)" and get green text, others black.
			holder.txtLabel.setText(reg.getNameEng() + " " + reg.getNameChn() + "\n"
					+ reg.getMchkNo() + (reg.getAttendId() >= 0 ? " (Already recorded)" : ""));
			if (reg.getAttendId() >= 0)
			{
				holder.txtLabel.setTextColor(getResources().getColor(R.color.Green));
			}
			else
			{
				holder.txtLabel.setTextColor(getResources().getColor(R.color.Black));
			}
			return convertView;
		}

		/**
		 * Created once per adapter on first use and bound to regList as it is then; a later
		 * reassignment of the regList field does not reach it.
		 */
		@Override
		public Filter getFilter()
		{
			if (filter == null)
				filter = new RegisterFilter(regList);
			return filter;
		}


		private class RegisterFilter extends Filter
		{
			private List<OrganizerRegistrantObj> original;

			public RegisterFilter(ArrayList<OrganizerRegistrantObj> register)
			{
				original = register;
			}

			/**
			 * An empty or null query returns the whole original list. Otherwise a fellow matches
			 * when the trimmed query is contained in the English name with commas removed,
			 * compared in upper case, so "chan " finds "Chan, Tai Man". It also matches,
			 * case-sensitively, the title or Chinese name with commas removed.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence charSequence)
			{
				FilterResults results = new FilterResults();
				if (charSequence != null && charSequence.length() != 0)
				{
					List<OrganizerRegistrantObj> filterList = new ArrayList<OrganizerRegistrantObj>();
					for (OrganizerRegistrantObj registrant : original)
					{
						String strName = registrant.getNameEng().toUpperCase(Locale.ENGLISH).replace(",","");
						if (strName.contains(charSequence.toString().toUpperCase(Locale.ENGLISH).trim()) ||
								registrant.getTitle().replace(",","").contains(charSequence.toString().trim()) ||
								registrant.getNameChn().replace(",","").contains(charSequence.toString().trim()))
						{
							filterList.add(registrant);
						}
					}
					results.values = filterList;
					results.count = filterList.size();
				}
				else
				{
					results.values = original;
					results.count = original.size();
				}
				return results;
			}

			/**
			 * Runs on the main thread, and the result list becomes the adapter's data, so for an
			 * empty query mData is the filter's original list itself. The side index is rebuilt
			 * from the same list.
			 */
			@Override
			protected void publishResults(CharSequence charSequence,
										  FilterResults filterResults) {
				mData = (ArrayList<OrganizerRegistrantObj>) filterResults.values;
				setupSideIndex((ArrayList<OrganizerRegistrantObj>) filterResults.values);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Looks the fellow up by the given ID string and shows _M5002 when there is no record or
	 * getRegCollegeArray is empty. Without checkBirthday the confirm screen opens directly. With
	 * it, a confirm dialog names the fellow; on accept, an unlocked screen opens the confirm
	 * screen, while a locked one first asks for a birth month and day.
	 */
	public void takeAttendance (String uID, boolean checkBirthday)
	{
		OrganizerDBUtil dbUtil = new OrganizerDBUtil(this);
		final TakeAttendanceObj attendanceObj = dbUtil.searchFellowForAttendance(uID);
		if (attendanceObj != null)
		{
			// Built before the confirm dialog so every listener below reads the same spinners.
			final RelativeLayout layoutVerify = getDatePickerLayout();

			dialogVerify = new AlertDialog.Builder(this)
					.setView(layoutVerify)
					.setPositiveButton("OK", null)
					.setCancelable(false)
					.setNegativeButton("Cancel", null).create();

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The name and contact form is inflated once per call and reused by whichever form
			// dialog opens below.
			final RelativeLayout layoutReg = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_org_manual, null);

			if (attendanceObj.getRegCollegeArray().size() > 0)
			{
				if (checkBirthday)
				{
					showConfirmDialog(null, "Dear " + attendanceObj.getFellowTitle() + " " + attendanceObj.getFellowName() + "\n[" +
							attendanceObj.getFellowHkamId() + " " + attendanceObj.getStrCollegeCode() + "]" +
							"\n\nAre you sure to take attendance for this fellow?", new DialogInterface.OnClickListener()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							if (isLocked)
							{
								// Only the first entry of getRegCollegeArray is used for the
								// birth-date check and for suspension.
								final int regId = attendanceObj.getRegCollegeArray().get(0).getRegId();
								// Handlers are attached in onShow so a wrong date leaves the
								// dialog open; AlertDialog's own button handling would close it.
								dialogVerify.setOnShowListener(new DialogInterface.OnShowListener()
								{
									@Override
									public void onShow(DialogInterface dialog) {
										Button b = dialogVerify.getButton(AlertDialog.BUTTON_POSITIVE);
										b.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View view) {
												// verify birth date

												Spinner spinnerMonth = (Spinner) layoutVerify.findViewById(R.id.spinner1);
												Spinner spinnerDay = (Spinner) layoutVerify.findViewById(R.id.spinner2);
												// Spinner positions are zero-based, as is
												// Calendar.MONTH, hence +1 on both sides. A birth
												// date of 5 March gives month 2 + 1 = 3 and date 5,
												// matching the third month and the fifth day.
												int selectedMonth = spinnerMonth.getSelectedItemPosition() + 1;
												int selectedDay = spinnerDay.getSelectedItemPosition() + 1;

												OrganizerDBUtil dbUtil = new OrganizerDBUtil(OrganizerTakeAttendanceActivity.this);
												OrganizerRegistrantObj registrantObj = dbUtil.getRegistrantObj(regId);
												Calendar c = Calendar.getInstance();
												c.setTime(registrantObj.getBirthDate());

												if ((c.get(Calendar.MONTH) + 1) == selectedMonth && c.get(Calendar.DATE) == selectedDay) {
													dialog.dismiss();
													go2ConfirmActivityPage(attendanceObj);
												} else {
													// Counts misses per registrant: a miss for a
													// different regId restarts at 3, so three misses
													// leave 2, 1 and 0, and the third opens the form.
													// Further misses for the same regId go below 0 and
													// open the form again.
													if (regId != tmpTrialRegId) {
														tmpTrialRegId = regId;
														tmpTrialCnt = 3;
													}
													tmpTrialCnt--;
													if (tmpTrialCnt > 0) {
														//show how many retries remain
														String strMsg = "Incorrect birth date. You have " + tmpTrialCnt + " more chance(s) to enter.";
														new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
																.setTitle(null)
																.setMessage(strMsg)
																.setPositiveButton("OK", null)
																.setNegativeButton("Cancel", null)
																.setCancelable(false).create().show();
													} else {

														//launch a dialog to get name, contact
														//record in event remark, prohibit this fellow for 15 mins

														AddSuspendedFollow(regId);

														// Calls RemoveSuspendedFollow for this regId after
														// 15 * 60 * 1000 = 900000 ms; java.util.Timer runs
														// it on its own thread, not the main thread.
														Timer timer = new Timer();
														timer.schedule(new TimerTask() {
															@Override
															public void run() {
																//end this follows prohibited status
																Log.i("debug","timer kicked! remove suspended follow!");
																RemoveSuspendedFollow(regId);
															}
														}, 15 * 60 * 1000);

														// Buttons are rebound in onShow: OK passes the typed
														// name and contact to Reactivate, and Cancel closes
														// the form and the birth-date dialog.
														AlertDialog regDialog = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
																.setTitle(null)
																.setView(layoutReg)
																.setCancelable(false)
																.setPositiveButton("OK", null)
																.setNegativeButton("Cancel", null)
																.create();

														regDialog.setOnShowListener(new DialogInterface.OnShowListener() {
															@Override
															public void onShow(DialogInterface dialog) {
																Button b = regDialog.getButton(AlertDialog.BUTTON_POSITIVE);
																b.setOnClickListener(new View.OnClickListener() {
																	@Override
																	public void onClick(View view) {
																		// show thank you message

																		EditText editName = (EditText)layoutReg.findViewById(R.id.txtName);
																		String name = editName.getText().toString().trim();
																		EditText edttxtContactTel = (EditText)layoutReg.findViewById(R.id.txtContactTel);
																		String contact = edttxtContactTel.getText().toString().trim();

																		Reactivate(name,contact,regId,regDialog);
																	}
																});

																Button btnCancel = regDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
																btnCancel.setOnClickListener(new View.OnClickListener() {
																	@Override
																	public void onClick(View view) {
																		dialog.dismiss();
																		dialogVerify.dismiss();
																	}
																});
															}
														});
														regDialog.show();
													}
												}
											}
										});

										// Each time the birth-date dialog shows, a regId for which
										// doesContainSuspendedFollow is true gets the form at once
										// on top, before any birth-date try.
										boolean isSuspended = doesContainSuspendedFollow(regId);
										if(isSuspended){
											AlertDialog regDialog = new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
													.setTitle(null)
													.setView(layoutReg)
													.setCancelable(false)
													.setPositiveButton("OK", null)
													.setNegativeButton("Cancel", null)
													.create();

											regDialog.setOnShowListener(new DialogInterface.OnShowListener()
											{
												@Override
												public void onShow(DialogInterface dialog) {
													Button b = regDialog.getButton(AlertDialog.BUTTON_POSITIVE);
													b.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															// show thank you message

															EditText editName = (EditText) layoutReg.findViewById(R.id.txtName);
															String name = editName.getText().toString().trim();
															EditText edttxtContactTel = (EditText) layoutReg.findViewById(R.id.txtContactTel);
															String contact = edttxtContactTel.getText().toString().trim();

															Reactivate(name, contact, regId, regDialog);
														}
													});

													Button btnCancel = regDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
													btnCancel.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															dialog.dismiss();
															dialogVerify.dismiss();
														}
													});
												}
											});
											regDialog.show();
										}
									}
								});
								dialogVerify.show();
							}
							else
							{
								dialog.dismiss();
								go2ConfirmActivityPage(attendanceObj);
							}
						}
					}, 5000);
					// Centres the confirm message; relies on showConfirmDialog having set
					// myAlertDialog.
					TextView txtInfo = (TextView) myAlertDialog.findViewById(android.R.id.message);
					txtInfo.setGravity(Gravity.CENTER);
				}
				else
				{
					go2ConfirmActivityPage(attendanceObj);
				}
			}
			else
			{
				showScanErrorDialog(getString(R.string._M5002));
			}
		}
		else
		{
			showScanErrorDialog(getString(R.string._M5002));
		}
	}

	/**
	 * Needs both a name and a contact, else _M5003 is shown over the open dialogs. The section's
	 * remark is taken with getAndRemoveEventRemark, or created with an empty annotation when there
	 * is none. The entry is appended, the remark stored again with addEventRemark,
	 * RemoveSuspendedFollow called for regId, and a thank-you message naming the contact and event
	 * date shown.
	 */
	private void Reactivate(String name, String contact, int regId, AlertDialog regDialog) {
		if(name.length() > 0 && contact.length() > 0){
			// The form and the birth date dialog close only once both are given.
			regDialog.dismiss();
			dialogVerify.dismiss();
			EventRemarkObj evtRemarkObj = getAndRemoveEventRemark(currentEvent.getSectionId());
			if(evtRemarkObj == null){
				evtRemarkObj = new EventRemarkObj();
				evtRemarkObj.setSectionId(currentEvent.getSectionId());
				evtRemarkObj.setSectionName(currentEvent.getSectionCode() + " " + currentEvent.getProgrammeName());
				evtRemarkObj.setAnnotation("");
			}

			// Appends name and contact on separate lines with a blank line after, e.g. "" becomes
			// "Lee\n5550100\n\n", so entries from several fellows stack in one annotation.
			evtRemarkObj.setAnnotation(evtRemarkObj.getAnnotation() + name + "\n" + contact + "\n\n");

			addEventRemark(evtRemarkObj);

			RemoveSuspendedFollow(regId);

			String strMsg = "Thank you " + name + ". The Academy will contact you via " + contact + " regarding your attendance at this event " + currentEvent.getSectionCode() + " held on " + AppInfo.LocalDateFormat.format(currentEvent.getEventDate()) + ".";
			new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
					.setTitle(null)
					.setCancelable(false)
					.setMessage(strMsg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							regDialog.dismiss();
						}
					}).create().show();


		}else {
			new AlertDialog.Builder(OrganizerTakeAttendanceActivity.this)
					.setTitle(null)
					.setCancelable(false)
					.setMessage(getString(R.string._M5003))
					.setPositiveButton("OK",null).create().show();
		}
	}

	/**
	 * Fills the month spinner with twelve months; picking one refills the day spinner with 1 up to
	 * that month's day count.
	 */
	private RelativeLayout getDatePickerLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final RelativeLayout layoutVerify = (RelativeLayout) layoutInflater.inflate(R.layout.dialog_org_verify_dob, null);
		final Spinner spinnerMonth = (Spinner) layoutVerify.findViewById(R.id.spinner1);
		ArrayList<String> months = new ArrayList<String>();
		months.add("January");
		months.add("Feburary");
		months.add("March");
		months.add("April");
		months.add("May");
		months.add("June");
		months.add("July");
		months.add("August");
		months.add("September");
		months.add("October");
		months.add("November");
		months.add("December");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, months);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerMonth.setAdapter(adapter);

		// February has 29 days so a 29 February birth date can be entered; picking April gives
		// days 1 to 30. Each new day adapter starts again at day 1.
		final int dayInMonth[] = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

		spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> days = new ArrayList<String>();

				for (int i = 1; i <= dayInMonth[position]; i++) {
					days.add(String.valueOf(i));
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(OrganizerTakeAttendanceActivity.this, android.R.layout.simple_spinner_item, days);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				Spinner spinner = (Spinner) layoutVerify.findViewById(R.id.spinner2);
				spinner.setAdapter(adapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		return layoutVerify;
	}

	/**
	 * Activity touch events that no view consumed go to the side-index gesture detector created in
	 * setRegListView.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event)
	{
		if (mGestureDetector.onTouchEvent(event))
			return true;
		else
			return false;
	};

	/**
	 * Moves the stored side bar position by each scroll step. While both coordinates stay at 0 or
	 * above, it jumps the list to the entry under that position.
	 */
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			if (sideIndexX >= 0 && sideIndexY >= 0)
			{
				displayListItem();
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Walks the list once, opening an entry {letter, first row, last row} whenever a name's first
	 * character differs from the previous one. Names starting A, A, A, B, C give {A,0,2}, {B,3,3},
	 * {C,4,4}. A placeholder for the empty start letter is added at the first name and removed at
	 * the end, so an empty list gives no entries; a letter that recurs later opens a second entry.
	 */
	private ArrayList<Object[]> createIndex(ArrayList<OrganizerRegistrantObj> regArrayList) {

		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();

		String tmpIndexChar = "";
		int n = 0;
		for (int i = 0; i < regArrayList.size(); i++) {
			String indexChar = regArrayList.get(i).getNameEng().substring(0, 1);
			if (!indexChar.equals(tmpIndexChar)) {
				Object obj[] = new Object[3];
				obj[0] = tmpIndexChar;
				obj[1] = n - 1;
				obj[2] = i - 1;
				tmpIndexList.add(obj);

				tmpIndexChar = indexChar;

				n = i + 1;
			}

		}

		Object obj[] = new Object[3];
		obj[0] = tmpIndexChar;
		obj[1] = n - 1;
		obj[2] = regArrayList.size() - 1;
		tmpIndexList.add(obj);

		if (tmpIndexList.size() > 0)
			tmpIndexList.remove(0);

		return tmpIndexList;
	}

	/**
	 * Rebuilds the side index from the full list once the window has focus and no search text is
	 * set; before layout the side bar height that setupSideIndex reads is 0.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasfocus) {
		super.onWindowFocusChanged(hasfocus);
		if((search_etx.getText().toString()).length() <= 0)
			setupSideIndex(regList);
	}

	/**
	 * Clears the side bar and refills it with letters from createIndex for the given rows, then
	 * installs the touch handler that jumps the list.
	 */
	void setupSideIndex(ArrayList<OrganizerRegistrantObj> adptedArrayList) {

		LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);

		sideIndexHeight = sideIndex.getHeight();

		sideIndex.removeAllViews();
		// TextView for consist alphabet
		TextView textView;

		indexList = createIndex(adptedArrayList);

		indexListSize = indexList.size();

		// Letters are given 20 px each, so a 300 px bar fits 15, and 26 entries halve to 13. Then
		// delta = 26 / 13 = 2, and positions 1, 3, ..., 25 are shown. A 100 px bar fits 5, so 26
		// halves to 13, 6, 3, and delta = 26 / 3 = 8 in integer division, showing positions 1, 9,
		// 17, 25.
		if (indexListSize > 0) {
			double delta;

			int itemHeight = 20;
			int tmpindexListSize = (int) Math.floor(sideIndex.getHeight() / itemHeight);

			// halve the number of shown letters until they fit the side bar
			int shownIndexCount = indexListSize;
			// At least one letter stays, even when the bar has no height yet.
			while (shownIndexCount > 1 && shownIndexCount > tmpindexListSize) {
				shownIndexCount = shownIndexCount / 2;
			}

			delta = indexListSize / shownIndexCount;

			for (double i = 1; i <= indexList.size(); i += delta) {
				String currentIndex;
				currentIndex = indexList.get((int) i - 1)[0].toString();

				textView = new TextView(this);
				textView.setText(currentIndex);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(8);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1.0f;
				textView.setLayoutParams(params);
				sideIndex.addView(textView);
			}

			sideIndex.setOnTouchListener(new View.OnTouchListener()
			{
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// A side bar whose height changed since the index was built is rebuilt first,
					// so touch positions map onto the current entries.
					if (sideIndex.getHeight() - sideIndexHeight != 0) {
						setupSidebarByCondition();
					}

					sideIndexX = event.getX();
					sideIndexY = event.getY();
					displayListItem();
					// Returning false leaves the touch to other handlers.
					return false;
				}
			});
		}
	}

	/**
	 * Maps the touch y onto an index entry by equal slices of the side bar height, one per entry
	 * whether or not its letter is shown. With 400 px and 20 entries each slice is 20 px, so y =
	 * 130 picks entry 6, and the list jumps to that entry's first row; a y past the last entry is
	 * ignored.
	 */
	public void displayListItem()
	{
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

		if (indexList.size() > itemPosition) {
			Object obj[] = indexList.get(itemPosition);

			int distance = Integer.parseInt(obj[1].toString());
			int totalLength = Integer.parseInt(obj[2].toString());

			int sectionLength = Math.max(1, totalLength - distance);

			((ListView) findViewById(R.id.listFellow)).setSelection(distance);
		}

	}

	/**
	 * Stores false for "has_confirm" with commit, which writes synchronously before the confirm
	 * screen starts. Then passes the lock state and both objects as Gson JSON; the event uses the
	 * same "currentEvent" key that getBundleData reads.
	 */
	public void go2ConfirmActivityPage(TakeAttendanceObj attendanceObj) {

		SharedPreferences.Editor editor = myPreferencesEditor();
		editor.putBoolean("has_confirm", false);
		editor.commit();

		Intent intent = new Intent(getApplicationContext(), OrganizerConfirmActivity.class);
		intent.putExtra("title", "Confirm");
		intent.putExtra("showAppTitle", false);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("allowBack", true);
		intent.putExtra("isLocked", isLocked);
		Gson gson = new Gson();
		String currentEventGson = gson.toJson(currentEvent,OrganizerEventCellObj.class);
		intent.putExtra("currentEvent",currentEventGson);
		String attendanceObjGson = gson.toJson(attendanceObj,TakeAttendanceObj.class);
		intent.putExtra("attendanceObj",attendanceObjGson);
		startActivity(intent);
	}

	/**
	 * Starts the event list screen with intCurrentAction 1; this activity is not finished here.
	 */
	private void goBack2EventList(){
		Intent intent = new Intent(getApplicationContext(), OrganizerEventListActivity.class);
		intent.putExtra("title", "Accredited Events");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "");
		intent.putExtra("allowBack", true);
		intent.putExtra("showAppTitle", true);
		intent.putExtra("intCurrentAction", 1);
		startActivity(intent);
	}

	/**
	 * Back opens the event list; while the screen is locked it is ignored, as the hidden Back
	 * button is.
	 */
	public void onBackPressed() {
		if (!isLocked)
			goBack2EventList();
	}

	public boolean isHas_confirm() {
		return has_confirm;
	}

	public void setHas_confirm(boolean has_confirm) {
		this.has_confirm = has_confirm;
	}

	public void scrollToTableTop(){
		ListView listFellow = (ListView) findViewById(R.id.listFellow);
		listFellow.setSelection(0);
	}

	/**
	 * Keeps the list's scroll state in state for restoreListViewState to apply later.
	 */
	public void saveListviewState() {
		ListView listFellow = (ListView) findViewById(R.id.listFellow);
		state = listFellow.onSaveInstanceState();
	}

	public void restoreListViewState(){
		ListView listFellow = (ListView) findViewById(R.id.listFellow);
		listFellow.onRestoreInstanceState(state);
	}

	/**
	 * Rebuilds the side index from the rows the adapter shows now, or from regList before any
	 * adapter exists.
	 */
	public void setupSidebarByCondition()
	{

		if (mFellowAdapter == null) {
			setupSideIndex(regList);
		}else{
			ArrayList<OrganizerRegistrantObj> obj = mFellowAdapter.getDataList();
			setupSideIndex(obj);
		}
	}

}
