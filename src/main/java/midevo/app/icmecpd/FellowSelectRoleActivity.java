/*
 * Lets a fellow pick a role for a scanned attendance from a fixed list of six (Attendee, Chairman,
 * Speaker, Moderator, Instructor, Others), type a custom role in the Others row, and enter a
 * duration and a remark. onResume builds the list through MyFellowAdapter and, when the intent
 * says a role was entered before, restores the earlier role, duration and remark. Row taps record
 * selectedRow and repaint the highlights. The right bar button runs validation, which on success
 * calls back with the chosen role. back always returns to FellowConfirmAttendanceActivity,
 * forwarding the scanned event with the role, duration and remark held in the fields.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FellowSelectRoleActivity extends BaseActivity {
	public EditText txtEditId;
	private MyFellowAdapter mFellowAdapter;
	AlertDialog dialogVerify;
	/**
	 * Index of the highlighted row, or -1 while none is chosen; row 5 is Others, whose role text
	 * comes from its edit field.
	 */
	private int selectedRow = -1;
	private boolean flag = false;
	/**
	 * Set while the Others row is the tapped row, so getView keeps its edit field visible when
	 * rows are rebound.
	 */
	private boolean flagOthers = false;
	/**
	 * Last accepted duration. back sends these as strings, and onResume parses them again when the
	 * screen is reopened.
	 */
	private  int duration_hour = 0;
	private  int duration_minute = 0;
	private String remark = "";
	/**
	 * Role received from the confirm screen; getView writes it into the Others field when row 5 is
	 * selected.
	 */
	private String role_before = "";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_select_role);
		Button leftButton = (Button) findViewById(R.id.leftBarButton);
		Button rightButton = (Button) findViewById(R.id.rightBarButton);	
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		
	}
	public void onPause(){
		super.onPause();
		// Hides the soft keyboard on leaving, since the Others field may have opened it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
		
	public void onResume() {
		super.onResume();
		// A new adapter is made on each resume, so the list is rebuilt from scratch each time the
		// screen returns.
		mFellowAdapter = new MyFellowAdapter();
		
		ArrayList<String> roles = new ArrayList<String>();
		roles.add("Attendee");
		roles.add("Chairman");
		roles.add("Speaker");
		roles.add("Moderator");
		roles.add("Instructor");
		roles.add("Others");			
		
		for (String str : roles) {
			mFellowAdapter.addItem(str);
		}
		final ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(mFellowAdapter);
		
		Bundle bundle = getIntent().getExtras();
		// Taken only when coming back from the confirm screen with a role already entered; the
		// roleBefore, duration and remark extras are then read.
		if(bundle.containsKey("has_enter_role_mode") && bundle.getBoolean("has_enter_role_mode")) {
			this.role_before = bundle.getString("roleBefore");
			int i=0;
			// Matches the earlier role against the first five labels. With no match the loop ends
			// at 5, which selects Others. For example, "Speaker" gives 2, while a typed "Judge"
			// gives 5, and getView then shows "Judge" in the Others field.
			for(;i<=4;i++) {
				String content = roles.get(i);
				if(content.equals(role_before))
					break;				
			}
			selectedRow = i;
			listView.setSelection(i);
			EditText duration_hour_edt = (EditText)findViewById(R.id.duration_hour_edt);
			EditText duration_min_edt = (EditText)findViewById(R.id.duration_min_edt);
			String[] duration = bundle.getStringArray("duration");
			duration_hour_edt.setText(duration[0]);
			duration_min_edt.setText(duration[1]);
			// These strings come from back, which builds them from ints.
			this.duration_hour = Integer.parseInt(duration[0]);
			this.duration_minute = Integer.parseInt(duration[1]);
			EditText remarkText = (EditText)findViewById(R.id.remark_edittxt);
			remarkText.setText(bundle.getString("remark"));
			this.remark = bundle.getString("remark");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				ViewHolder tmpViewHolder = (ViewHolder) view.getTag();
				// getItemId returns the position, so id 5 is the Others row. The other five rows
				// are unhighlighted, and its edit field is shown with the keyboard.
				if (id == 5) {
					flagOthers = true;
					ListView tmpListView = (ListView) findViewById(R.id.listView1);
					for (int i = 0; i < 5; i++) {
						tmpListView.getChildAt(i).setBackgroundColor(
								Color.rgb(217, 217, 217));
						tmpListView.getChildAt(i).getBackground().setAlpha(0);

					}
					tmpViewHolder.edttxt.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getBaseContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(tmpViewHolder.edttxt, 0);
					}

					view.setBackgroundColor(Color.rgb(123, 125, 131));
					EditText edt = new EditText(FellowSelectRoleActivity.this);
					if (tmpViewHolder.edttxt.getText().toString().length() != 0) {
						edt.setText(tmpViewHolder.edttxt.getText().toString());
					}
					
					tmpViewHolder.edttxt.requestFocus();
				}

				else {
					flagOthers = false;
					ListView tmpListView = (ListView) findViewById(R.id.listView1);
					// Any other row clears all six highlights, hides the keyboard and hides the
					// Others field before highlighting the tapped row.
					for (int i = 0; i <= 5; i++) {
						tmpListView.getChildAt(i).setBackgroundColor(
								Color.rgb(217, 217, 217));
						tmpListView.getChildAt(i).getBackground().setAlpha(0);
						ViewHolder tmpViewOthers = (ViewHolder) tmpListView
								.getChildAt(5).getTag();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(tmpListView.getWindowToken(),
								0);
						tmpViewOthers.edttxt.setVisibility(View.INVISIBLE);
					}
					view.setBackgroundColor(Color.rgb(123, 125, 131));

				}

				// Moving from one row to another repaints all six rows plain and then highlights
				// only the tapped one.
				if (selectedRow != -1 && selectedRow != position) {
					ListView tmpListView = (ListView) findViewById(R.id.listView1);
					for (int i = 0; i < 6; i++) {
						tmpListView.getChildAt(i).setBackgroundColor(
								Color.rgb(217, 217, 217));
						tmpListView.getChildAt(i).getBackground().setAlpha(0);

					}
					view.setBackgroundColor(Color.rgb(123, 125, 131));				
				}
				selectedRow = position;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fellow_select_role, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void rightBarButtonClick(View view) {

		validation();

	}

	public void leftBarButtonClick(View view) {

		back("");

	}

	public void back(String role) {
		Intent intent = new Intent(getApplicationContext(),
				FellowConfirmAttendanceActivity.class);
		intent.putExtra("title", "Scan QR Code");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Confirm");
		intent.putExtra("allowBack", true);
		intent.putExtra("showAppTitle", true);
		Bundle bundle = getIntent().getExtras();
        // The scanned event is passed on only when it is present and non-empty.
        if(bundle.containsKey("scannedEvent")) {
    	String eventDetail =  bundle.getString("scannedEvent");
        	if(!eventDetail.equals("")){
            	intent.putExtra("scannedEvent", eventDetail);        		
          }
        }   
        // An empty role comes from the Back button, so the earlier role and entry flag are passed
        // through unchanged. A chosen role also marks that a role was entered.
        if(!role.equals("")) {
			intent.putExtra("role", role);
			intent.putExtra("has_enter_role_mode", true);
        }
		else {
			intent.putExtra("role", bundle.getString("roleBefore"));
			intent.putExtra("has_enter_role_mode", bundle.getBoolean("has_enter_role_mode"));
		}
		// Sends the last accepted duration, which validation updates only when the duration check
		// passes.
		intent.putExtra("duration", new String[] { "" + duration_hour , "" + duration_minute });
		intent.putExtra("remark", remark);
		startActivity(intent);
	}
	private void validation() {
		String role = "";
		int pass = 0;
		int durationOk = 1;
		int remarkOk = 1;
		ListView tmpListView = (ListView) findViewById(R.id.listView1);		
		View tmpRow = null;
		
		if (flag) {
			tmpRow = tmpListView.getChildAt(5);
		} else if (selectedRow != -1) {
			tmpRow = tmpListView.getChildAt(selectedRow);

		}

		// When nothing is chosen, _M6022 is shown and the screen stays open.
		if (tmpRow == null) {
			showErrorDialog(R.string._M6022);
			return;
		}

		ViewHolder holder = (ViewHolder) tmpRow.getTag();
		String strContent = holder.edttxt.getText().toString();

		// Rows 0 to 4 take their label as the role. For Others the role stays empty here and is
		// taken from the typed text below.
		if (selectedRow != -1) {
			if (selectedRow != 5) {
				role = holder.txtview.getText().toString();
				pass = 1;

			} else {
				for (int i = 0; i <= 4; i++) {
					tmpListView.getChildAt(i).setBackgroundColor(
							Color.rgb(217, 217, 217));
					tmpListView.getChildAt(i).getBackground().setAlpha(0);
				}
			}
		}
		if (flag) {
			role = strContent;
			pass = 1;

		}

		// Others with an empty text field is rejected here.
		if (strContent.equals("") && role.equals("")) {
			showErrorDialog("Please input the Role.");
			return;
		}

		if (role.equals("")) {
			role = strContent;
			pass = 1;
		}
		if (pass != 0) {
			EditText duration_hour_edt = (EditText)findViewById(R.id.duration_hour_edt);
			EditText duration_min_edt = (EditText)findViewById(R.id.duration_min_edt);
			int min = 0,hour=0;
			if(duration_min_edt.getText().toString().length() != 0) {
				min =  Integer.parseInt(duration_min_edt.getText().toString());
				}
			if(duration_hour_edt.getText().toString().length() != 0)  {
				hour =  Integer.parseInt(duration_hour_edt.getText().toString());
				}
			// Attendee needs no duration. Any other role needs at least one field filled, minutes
			// under 60, hours under 24, and not both zero. For example, hour 1 with blank minutes
			// passes as 1:00; 0 and 0 fails; 2 and 75 fails.
			if(role.equals("Attendee"))
				durationOk = 1;
			else {
				if(duration_hour_edt.getText().toString().length() == 0 && duration_min_edt.getText().toString().length() == 0) {
					durationOk = 0; // leave hour and minute blank is not allowed
				}
				else {
				  if(min >=60) durationOk = 0; // if minute >= 60 then it's not acceptable
				  else durationOk = 1;
				  if(hour >= 24) durationOk = 0; // if hour >=24,it's not acceptable
				  if(min == 0 && hour == 0) durationOk = 0; // if hour == 0 and min ==0, it's not acceptable
				}
			}
			// The duration is kept even if the remark check below fails, so a later Back still
			// carries it.
			if(durationOk != 0) {
				duration_hour = hour; // pass hour
				duration_minute = min; // and minutes back to lastpage
			}
			EditText remark_edt = (EditText)findViewById(R.id.remark_edittxt);
			// Remarks over 1000 characters are rejected and not kept; an empty field keeps the
			// earlier remark.
			if(remark_edt.getText().toString().length()>1000) // max length = 1000 characters
				remarkOk = 0;
			if(remarkOk != 0 && remark_edt.getText().toString().length() != 0)
				this.remark = remark_edt.getText().toString();
			// Both failures add their messages to one dialog; only a fully valid form returns with
			// the role.
			if(durationOk == 0 || remarkOk == 0) {
				String errorMessage = "";
				if(durationOk == 0)
					errorMessage += getResources().getString(R.string._M6020);
				if(remarkOk == 0) 
					errorMessage += getResources().getString(R.string._M6021);
				showErrorDialog(errorMessage);
				return; 
			}
			else back(role);
			return;
		}
	}

	/**
	 * Each row view caches its label and edit field here through setTag, so the click handler and
	 * validation read a row's widgets from getChildAt(i).getTag().
	 */
	public static class ViewHolder {
		public EditText edttxt;
		public TextView txtview;
	}

	private class MyFellowAdapter extends BaseAdapter {

		private ArrayList<String> strLst = new ArrayList<String>();
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MyFellowAdapter() {
		}

		public void addItem(final String item) {
			strLst.add(item);
			// Notifies after each add, so the list redraws once per role as onResume adds all six.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return strLst.size();
		}

		@Override
		public String getItem(int position) {
			return strLst.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.cell_fellow_role, null);

				viewHolder.edttxt = (EditText) view.findViewById(R.id.edttxt);
				viewHolder.txtview = (TextView) view.findViewById(R.id.txtview);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			// Recycled rows may still show an edit field from another position, so it is hidden
			// first. It is shown again only for row 5, when Others is active or selected.
			viewHolder.edttxt.setVisibility(View.INVISIBLE);

			if (position != 5) {
				flag = false;
			}

			else if (flagOthers) {
				viewHolder.edttxt.setVisibility(View.VISIBLE);
				viewHolder.edttxt.requestFocus();
				InputMethodManager imm = (InputMethodManager) getBaseContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm != null) {
					imm.showSoftInput(viewHolder.edttxt, 0);
				}
			}

			String item = strLst.get(position);
			viewHolder.txtview.setText(item);

			// Re-applies the highlight when a row is rebound; a selected Others row is filled with
			// the earlier role and focused.
			if (selectedRow == position) {
				view.setBackgroundColor(Color.rgb(123, 125, 131));
				
				if (position == 5) {
					viewHolder.edttxt.setText(role_before);
					viewHolder.edttxt.setVisibility(View.VISIBLE);
					viewHolder.edttxt.setFocusable(true);
					viewHolder.edttxt.requestFocus();
				}

			}

			return view;
		}

	}
}
