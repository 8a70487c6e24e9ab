/*
 * Shows one event's attendance records to an organizer and lets a record be deleted with a long
 * press. onCreate reads the event passed as JSON under "currentEvent", fills the date, name and
 * remark labels, then loads the records from local storage through OrganizerDBUtil into a list
 * adapter. Each row looks up its registrant when it is bound. Deleting marks the record through
 * OrganizerDBUtil and rebuilds the list from storage, which also refreshes the total.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import obj.AppInfo;
import obj.CommonEnum;
import obj.EventRemarkObj;
import obj.OrganizerAttendanceObj;
import obj.OrganizerEventCellObj;
import obj.OrganizerRegistrantObj;

import utils.OrganizerDBUtil;

public class OrganizerAttendanceRecordsActivity extends BaseActivity {

    private OrganizerEventCellObj currentEvent;
    private TextView lblDate;
    private TextView lblEvent;
    private TextView lblTotal;
    private TextView lblEventRemarks;
    private ArrayList<OrganizerAttendanceObj> attendanceList;
    private MyAttendanceAdapter mAttendanceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_attendance_records);

        lblDate = (TextView) findViewById(R.id.lblDate);
        lblEvent = (TextView) findViewById(R.id.lblEvent);
        lblTotal = (TextView) findViewById(R.id.lblTotal);
        lblEventRemarks = (TextView) findViewById(R.id.lblEventRemarks);

        // Order matters: setLabel and setAttendanceListView both read currentEvent, which only
        // getBundleData assigns.
        getBundleData();
        setLabel();
        setAttendanceListView();
    }

    private void getBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("currentEvent")) {
            String strEvent = bundle.getString("currentEvent");
            currentEvent = new Gson().fromJson(strEvent, OrganizerEventCellObj.class);
        } else {
            finish();
        }
    }

    private void setLabel() {
        SimpleDateFormat df = AppInfo.LocalDateFormat;
        SimpleDateFormat sf = AppInfo.LocalTimeFormat2;

        // Builds "<date> <start> - <end>" from the shared app formats; a non-empty section code is
        // appended as " (<code>)".
        String lblOfDate = df.format(currentEvent.getEventDate()) + " " + sf.format(currentEvent.getStartTime()) + " - " + sf.format(currentEvent.getEndTime());

        if (currentEvent.getSectionCode() != null && !currentEvent.getSectionCode().isEmpty())
            lblOfDate += " (" + currentEvent.getSectionCode() + ")";

            String lblOfEvent = currentEvent.getProgrammeName();

        lblDate.setText(lblOfDate);
        lblEvent.setText(lblOfEvent);
        setEventRemarks();
    }

    private void setAttendanceListView() {
        mAttendanceAdapter = new MyAttendanceAdapter();

        // Every call makes a fresh adapter and reloads from storage, so after a delete the list
        // and total both match what storage now returns.
        attendanceList = new OrganizerDBUtil(getApplicationContext()).getAttendanceRecordsList(currentEvent.getSectionId());
        for (OrganizerAttendanceObj att : attendanceList) {
            mAttendanceAdapter.addItem(att);
        }
        mAttendanceAdapter.notifyDataSetChanged();
        ListView listView = (ListView) findViewById(R.id.attendanceList);
        listView.setAdapter(mAttendanceAdapter);

        // The total shown is the number of records loaded, e.g. three records give "3".
        lblTotal.setText(String.valueOf(attendanceList.size()));
    }

    private void setEventRemarks() {
        lblEventRemarks.setMovementMethod(new ScrollingMovementMethod());
        // When no remark is found the label is cleared, so text from an earlier call does not
        // linger.
        EventRemarkObj remark = getEventRemark(currentEvent.getSectionId());

        if (remark != null) {
            lblEventRemarks.setText("Event Section: " + remark.getSectionName() + "\n\n" + remark.getAnnotation());
        } else {
            lblEventRemarks.setText("");
        }
    }

    /**
     * Caches a row's three text views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView lblName;
        public TextView lblInfo;
        public TextView lblStatus;
    }

    private class MyAttendanceAdapter extends BaseAdapter {

        /**
         * Rows stay in the order addItem received them; getItemId returns the position, so ids
         * shift whenever the list is rebuilt.
         */
        private ArrayList<OrganizerAttendanceObj> mData = new ArrayList<OrganizerAttendanceObj>();
        private LayoutInflater mInflater;

        public MyAttendanceAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final OrganizerAttendanceObj item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public OrganizerAttendanceObj getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A null convertView means no recycled row is available, so one is inflated and its
            // holder attached; otherwise the stored holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cell_org_attendance, null);

                holder.lblName = (TextView) convertView.findViewById(R.id.lblRegName);
                holder.lblInfo = (TextView) convertView.findViewById(R.id.lblInfo);
                holder.lblStatus = (TextView) convertView.findViewById(R.id.lblStatus);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SimpleDateFormat df = AppInfo.LocalDateFormat;
            SimpleDateFormat sf = AppInfo.LocalTimeFormat2;

            final OrganizerAttendanceObj attendanceObj = mData.get(position);
            // One helper per bound row, captured by the delete callback below so it outlives this
            // call.
            final OrganizerDBUtil dbUtil = new OrganizerDBUtil(OrganizerAttendanceRecordsActivity.this);

            // The row's name comes from the registrant record, while the delete prompt uses the
            // name stored on the attendance record itself.
            OrganizerRegistrantObj reg = dbUtil.getRegistrantObj(attendanceObj.getRegId());

            holder.lblName.setText(reg.getTitle() + " " + reg.getNameEng());
            holder.lblInfo.setText("HKAM ID: " + reg.getRegId() + "\n" + "College: " + attendanceObj.getCollegeCode());

            // The attend date is shown as date, then time, then the status text, each on its own
            // line.
            holder.lblStatus.setText(df.format(attendanceObj.getAttendDate()) + "\n" + sf.format(attendanceObj.getAttendDate()) + "\n" + CommonEnum.AttendStatus.AttendStatusString(attendanceObj.getAttendStatus()));

            // The listener is replaced on every bind so a recycled row acts on the record it now
            // shows, not on an earlier one.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(OrganizerAttendanceRecordsActivity.this)
                            .setTitle("Please Select Action")
                            .setItems(new CharSequence[] {"Delete"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deleting takes two steps, an action list whose only choice
                                    // is Delete and then a confirmation; Cancel closes it with no
                                    // change.
                                    new AlertDialog.Builder(OrganizerAttendanceRecordsActivity.this)
                                            .setTitle(null)
                                            .setMessage("Are you sure to delete the attendance of " + attendanceObj.getRegTitle() + " " + attendanceObj.getRegNameEng() + "?")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dbUtil.markDeleteAttendanceRecord(attendanceObj);
                                                    // Reloads the list and total from storage after
                                                    // marking, not just removing the row from the
                                                    // adapter.
                                                    setAttendanceListView();
                                                }
                                            })
                                            .setNegativeButton("Cancel", null)
                                            .create()
                                            .show();
                                }
                            })
                            .create()
                            .show();

                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

            return convertView;
        }
    }
}
