/*
 * Shows a confirmation screen for one fellow's attendance at an event, then records it. The event
 * and the attendance record arrive as JSON extras, which Gson parses and which fill the header.
 * The role checkboxes then decide which duration panels and which remark box are shown. Pressing
 * Confirm validates the inputs, builds the role list and a summary, and adds a note about colleges
 * missing from the event's point list. On acceptance it writes the record through OrganizerDBUtil
 * and shows a result dialog, which leaves through onBackPressed when OK is pressed or after a
 * countdown.
 */
package midevo.app.icmecpd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import obj.AppInfo;
import obj.AutoResizeTextView;
import obj.OrganizerEventCellObj;
import obj.OrganizerRegCollegeObj;
import obj.TakeAttendanceObj;

import utils.OrganizerDBUtil;
import utils.ToolUtil;

public class OrganizerConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before either setup step, because both look up views by id in it.
        setContentView(R.layout.activity_fellow_confirm_attendance);
        setupVariables();
        setupItems();
    }

    /**
     * Setup runs once on create, so the ticked roles and their durations survive a pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parsed from the "attendanceObj" JSON extra; it receives the chosen role and remark just
     * before the insert dialog opens.
     */
    private TakeAttendanceObj attendanceObj;
    /**
     * Parsed from the "currentEvent" JSON extra; it supplies venue, programme, section code, the
     * point college list and per-college status.
     */
    private OrganizerEventCellObj currentEvent;
    /**
     * Defaults to false when the extra is absent; it is passed unchanged to the database insert
     * and to the next screen's intent.
     */
    private boolean isLocked;

    protected void setupVariables() {
        // With no extras at all, the header is left unfilled, but onCreate still goes on to set up
        // the checkboxes and button.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;

        if (bundle.containsKey("currentEvent")) {
            String currentEventInfo = bundle.getString("currentEvent");
            Gson gson = new Gson();
            currentEvent = gson.fromJson(currentEventInfo, OrganizerEventCellObj.class);
        } else {
            finish();
        }

        if (bundle.containsKey("attendanceObj")) {
            String attendanceObjInfo = bundle.getString("attendanceObj");
            Gson gson = new Gson();
            attendanceObj = gson.fromJson(attendanceObjInfo, TakeAttendanceObj.class);
        } else {
            finish();
        }
        if (bundle.containsKey("isLocked")) {
            isLocked = bundle.getBoolean("isLocked");
        }

        AutoResizeTextView ConfirmRegName = (AutoResizeTextView) findViewById(R.id.ConfirmRegName);
        AutoResizeTextView ConfirmEventDateTime = (AutoResizeTextView) findViewById(R.id.ConfirmEventDateTime);
        AutoResizeTextView ConfirmEventCourse = (AutoResizeTextView) findViewById(R.id.ConfirmEventCourse);
        AutoResizeTextView ConfirmVenue = (AutoResizeTextView) findViewById(R.id.ConfirmVenue);
        AutoResizeTextView ConfirmCourseTitle = (AutoResizeTextView) findViewById(R.id.ConfirmCourseTitle);


        // Title and name are joined with no separator, so any spacing must already be part of the
        // title string.
        ConfirmRegName.setText(attendanceObj.getFellowTitle() + attendanceObj.getFellowName());
        ConfirmEventCourse.setText(currentEvent.getProgrammeName());
        ConfirmVenue.setText(currentEvent.getVenueDesc());
        // Shows the device's current date and time when the screen opens, formatted with the
        // app-wide pattern, not a time taken from the event.
        ConfirmEventDateTime.setText(AppInfo.LocalDateTimeFormat.format(new Date()));
        ConfirmCourseTitle.setText("Course/Activity:\n" + currentEvent.getSectionCode());
    }

    protected void setupItems() {
        init_checkbox_panel();
        init_confirm_button();
    }

    Button btnConfirm;
    EditText edt_others;
    CheckBox checkbox_attendee, checkbox_speaker, checkbox_chairman, checkbox_others;
    EditText hr_speaker, min_speaker, hr_chairman, min_chairman;
    RelativeLayout speaker_panel, chairman_panel;
    AutoResizeTextView tv_duration_speaker, tv_duration_chairman, tv_hr_speaker, tv_min_speaker, tv_hr_chairman, tv_min_chairman;
    AutoResizeTextView txtRegName, txtRegCourse, txtCourseTitle, txtRegDate, txtVenue;


    //-----------------------------Begin checkbox_panel-------------------------
    private void init_checkbox_panel() {
        speaker_panel = (RelativeLayout) findViewById(R.id.checkbox_duration_speaker);
        chairman_panel = (RelativeLayout) findViewById(R.id.checkbox_duration_chairman);
        edt_others = (EditText) findViewById(R.id.etx_others);

        checkbox_attendee = (CheckBox) findViewById(R.id.checkbox_attendee);
        checkbox_speaker = (CheckBox) findViewById(R.id.checkbox_speaker);
        checkbox_chairman = (CheckBox) findViewById(R.id.checkbox_chairman);
        checkbox_others = (CheckBox) findViewById(R.id.checkbox_others);

        hr_speaker = (EditText) findViewById(R.id.hr_speaker);
        min_speaker = (EditText) findViewById(R.id.min_speaker);
        hr_chairman = (EditText) findViewById(R.id.hr_chairman);
        min_chairman = (EditText) findViewById(R.id.min_chairman);

        tv_duration_speaker = (AutoResizeTextView) findViewById(R.id.lbl_duration_speaker);
        tv_duration_chairman = (AutoResizeTextView) findViewById(R.id.lbl_duration_chairman);
        tv_hr_speaker = (AutoResizeTextView) findViewById(R.id.lbl_hr_speaker);
        tv_min_speaker = (AutoResizeTextView) findViewById(R.id.lbl_min_speaker);
        tv_hr_chairman = (AutoResizeTextView) findViewById(R.id.lbl_hr_chairman);
        tv_min_chairman = (AutoResizeTextView) findViewById(R.id.lbl_min_chairman);

        // Every optional panel starts hidden and only Attendee is ticked, so the defaults stored
        // below match what the screen shows.
        speaker_panel.setVisibility(View.GONE);
        chairman_panel.setVisibility(View.GONE);
        edt_others.setVisibility(View.GONE);
        // Seeds the role with Attendee; setEventRole overwrites it with the real comma list once
        // Confirm passes validation.
        setEvent_role("Attendee");
        setEvent_remark("");

        ToolUtil.setupEditText(edt_others);
        ToolUtil.setupEditText(hr_speaker);
        ToolUtil.setupEditText(min_speaker);
        ToolUtil.setupEditText(hr_chairman);
        ToolUtil.setupEditText(min_chairman);

        checkbox_attendee.setChecked(true);
        final int[] screenSize = ToolUtil.getScreenSize(getApplicationContext());
        // The screen width is turned from pixels into dp, so the 540 and 380 thresholds below do
        // not depend on pixel density.
        int displayWidthDp = ToolUtil.px2dip(getApplicationContext(), screenSize[0]);

        if (displayWidthDp < 540) {
            // Only narrow layouts are changed; on screens 540 dp and wider the arrangement from
            // the XML layout stays as it is.
            setDurationOrRemarkbox(false, displayWidthDp);
        }

        // Ticking a duration role shows its panel and moves focus to the hours field; unticking
        // hides the panel, but the typed values are kept.
        checkbox_speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    speaker_panel.setVisibility(View.VISIBLE);
                    hr_speaker.requestFocus();
                } else {
                    speaker_panel.setVisibility(View.GONE);
                }
            }
        });

        checkbox_chairman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    chairman_panel.setVisibility(View.VISIBLE);
                    hr_chairman.requestFocus();
                } else {
                    chairman_panel.setVisibility(View.GONE);

                }
            }
        });

        // The remark box follows the Others checkbox the same way; any hidden text is still
        // length-checked only while Others is ticked.
        checkbox_others.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edt_others.setVisibility(View.VISIBLE);
                    edt_others.requestFocus();
                } else {
                    edt_others.setVisibility(View.GONE);
                }
            }
        });

        // checkDurationInput writes "0" into empty fields, so a focused field holding "0" or "00"
        // is cleared and the user can type without deleting the zero first.
        hr_speaker.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (hr_speaker.getText().toString().trim().equals("0") || hr_speaker.getText().toString().trim().equals("00"))) {
                    hr_speaker.setText("");
                }
            }
        });

        hr_chairman.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (hr_chairman.getText().toString().trim().equals("0") || hr_chairman.getText().toString().trim().equals("00"))) {
                    hr_chairman.setText("");
                }

            }
        });

        min_speaker.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (min_speaker.getText().toString().trim().equals("0") || min_speaker.getText().toString().trim().equals("00"))) {
                    min_speaker.setText("");
                }
            }
        });

        min_chairman.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (min_chairman.getText().toString().trim().equals("0") || min_chairman.getText().toString().trim().equals("00"))) {
                    min_chairman.setText("");
                }
            }
        });
    }

    // Stacks the duration panels and remark box vertically on narrow screens
    private void setDurationOrRemarkbox(boolean isLand, int displayWidth) {
        if (!isLand) {
            // The 28 dp indent is turned into pixels, because LayoutParams margins are in pixels;
            // it lines the panels up under the checkbox labels.
            final int leftIndentPx = ToolUtil.dip2px(getApplicationContext(), 28);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Each view is placed BELOW the one before it, giving the order speaker box, speaker
            // panel, chairman box, chairman panel, others box, remark field. Changing one rule
            // breaks the chain that follows it.
            p.addRule(RelativeLayout.BELOW, R.id.checkbox_speaker);
            p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            p.setMargins(leftIndentPx, 0, 0, 0);
            // Below 380 dp, the speaker labels and fields drop to text size 12 so the hours and
            // minutes row still fits; the chairman row gets the same change below.
            if (displayWidth < 380) {
                tv_duration_speaker.setTextSize(12);
                tv_hr_speaker.setTextSize(12);
                tv_min_speaker.setTextSize(12);
                hr_speaker.setTextSize(12);
                min_speaker.setTextSize(12);
            }

            speaker_panel.setLayoutParams(p);
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p1.addRule(RelativeLayout.BELOW, R.id.checkbox_duration_speaker);
            p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            checkbox_chairman.setLayoutParams(p1);

            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p2.addRule(RelativeLayout.BELOW, R.id.checkbox_chairman);
            p2.setMargins(leftIndentPx, 0, 0, 0);
            if (displayWidth < 380) {
                tv_duration_chairman.setTextSize(12);
                tv_hr_chairman.setTextSize(12);
                tv_min_chairman.setTextSize(12);
                hr_chairman.setTextSize(12);
                min_chairman.setTextSize(12);
            }

            p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            chairman_panel.setLayoutParams(p2);
            RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p3.addRule(RelativeLayout.BELOW, R.id.checkbox_duration_chairman);
            p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            checkbox_others.setLayoutParams(p3);

            RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p4.addRule(RelativeLayout.BELOW, R.id.checkbox_others);
            p4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            edt_others.setLayoutParams(p4);
        }
    }

    /**
     * Collects one line per failed rule, each ending in a newline, so several problems show in one
     * dialog; an empty result means all rules passed.
     */
    private String validation() {
        String msg = "";
        if (!checkbox_attendee.isChecked() && !checkbox_speaker.isChecked() && !checkbox_chairman.isChecked() &&
                !checkbox_others.isChecked()) {
            msg += getString(R.string._M6023) + "\n";
        }
        // The duration check runs only for ticked roles, so a hidden panel with leftover values
        // never blocks confirmation.
        if (checkbox_speaker.isChecked() && !checkDurationInput(hr_speaker, min_speaker)) {
            msg += getString(R.string._M6024) + "\n";
        }
        if (checkbox_chairman.isChecked() && !checkDurationInput(hr_chairman, min_chairman)) {
            msg += getString(R.string._M6025) + "\n";
        }
        // The remark limit is 100 characters. Text of exactly 100 passes, and 101 fails.
        if (checkbox_others.isChecked() && edt_others.getText().toString().length() > 100) {
            msg += getString(R.string._M6021) + "\n";
        }
        return msg;
    }

    /**
     * Has a side effect: empty fields are filled with "0", and getConfirmboxMsg relies on this,
     * because it parses the same fields with no empty check. Hours must be 0–23 and minutes 0–59,
     * and they may not both be zero. For example, blank hours and "30" minutes become 0 and 30 and
     * pass; "24" hours fails, and so does "0" with a blank.
     */
    private boolean checkDurationInput(EditText hrs, EditText mins) {
        if (hrs.getText().toString().length() == 0) hrs.setText("0");
        if (mins.getText().toString().length() == 0) mins.setText("0");
        int hr = Integer.parseInt(hrs.getText().toString());
        int min = Integer.parseInt(mins.getText().toString());
        if (hr == 0 && min == 0)
            return false;
        return hr < 24 && min < 60;
    }

    private void showConfirmDialog() {
        String msg = validation();
        // The role, remark and summary are built only after validation passes, so getConfirmboxMsg
        // can parse the duration fields safely.
        if (msg != null && msg.length() > 0) {
            showErrorDialog(msg);
        } else {
            setEventRole();
            String EventhavPointMsg = getEventHavPointMsg();
            // The point note is placed between the role summary and the final question only when
            // it is not empty, so no blank section is left.
            String str = EventhavPointMsg.equals("") ?
                    getConfirmboxMsg() + "\n\nAre you sure?" :
                    getConfirmboxMsg() + "\n\n" + EventhavPointMsg + "\n\nAre you sure?";

            // These are copied onto the record before the dialog opens, so they are set on the
            // object even if the user then declines.
            attendanceObj.setEvent_role(event_role);
            attendanceObj.setRemark(event_remark);
            showConfirmDialog("", str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // isConfirmed is always true from this path; isLocked is the value from the
                    // launching intent.
                    insertAttendance(attendanceObj, true, isLocked);
                }
            });
        }
    }

    /**
     * Builds a note listing the fellow's registered colleges whose id is not in the event's point
     * list. The lookup matches the whole id between commas. Codes are joined as "A, B, C, ",
     * trimmed to "A, B, C", then turned into "A, B and C". With more than one college, "{s}"
     * becomes "s"; with one, it is removed. Returns "" when every college matches or the college
     * array is null.
     */
    private String getEventHavPointMsg() {
        String returnMsg = "";
        String acreditedCollegeName = "";

        String EventCollegeList = currentEvent.getHavPointCollegeIdListStr();
        String fellowRegCollege = "";
        if (attendanceObj.getRegCollegeArray() != null) {
            for (OrganizerRegCollegeObj obj : attendanceObj.getRegCollegeArray()) {
                // A comma is put in front of the list, and the id is searched with commas on both
                // sides, so only whole ids match. For example, in "3,7," id 7 is found as ",7,"
                // while id 77 is not, and id 1 is not found inside ",3,7,".
                if (("," + EventCollegeList).indexOf("," + obj.getCollegeId() + ",") < 0) {
                    fellowRegCollege += obj.getCollegeCode() + ", ";
                }
            }
        }

        if (!fellowRegCollege.equals("")) {
            String EventWetherHavPointMsg = currentEvent.getEventWetherHavPointMsg();
            // Cuts at the last comma, which removes the trailing ", " left by the loop.
            acreditedCollegeName = fellowRegCollege.substring(0, fellowRegCollege.lastIndexOf(","));

            if (acreditedCollegeName.contains(",")) {
                EventWetherHavPointMsg = EventWetherHavPointMsg.replace("{s}", "s");
                // The +2 skips the comma and the space after it, so only the final code is kept
                // before " and " is put in.
                String lastCollage = acreditedCollegeName.substring(acreditedCollegeName.lastIndexOf(",") + 2,
                        acreditedCollegeName.length());
                acreditedCollegeName = acreditedCollegeName.substring(0,
                        acreditedCollegeName.lastIndexOf(",")) + " and " + lastCollage;
            } else {
                EventWetherHavPointMsg = EventWetherHavPointMsg.replace("{s}", "");
            }

            returnMsg = EventWetherHavPointMsg.replace("{college}", acreditedCollegeName);
        }

        return returnMsg;
    }

    /**
     * The ticked roles as a comma-separated list; it is filled by setEventRole and written to the
     * record before insert.
     */
    private String event_role;
    /**
     * The full numbered role summary from getConfirmboxMsg, durations included, not only the
     * Others text; it is written to the record as its remark.
     */
    private String event_remark;

    /**
     * Builds the list in the order Attendee, Chairman, Speaker, Others/Remarks and drops the last
     * comma. Ticking Speaker and Others gives "Speaker,Others/Remarks". With nothing ticked, the
     * earlier value stays, but validation rejects that case before this runs.
     */
    private void setEventRole() {
        String eventRole = "";
        if (checkbox_attendee.isChecked()) {
            eventRole += "Attendee" + ",";
        }
        if (checkbox_chairman.isChecked()) {
            eventRole += "Chairman" + ",";
        }
        if (checkbox_speaker.isChecked()) {
            eventRole += "Speaker" + ",";
        }
        if (checkbox_others.isChecked()) {
            eventRole += "Others/Remarks" + ",";
        }
        if (eventRole.length() > 0)
            event_role = eventRole.substring(0, eventRole.length() - 1);
    }

    /**
     * Numbers each ticked role from 1 in the order Attendee, Speaker, Chairman, Others. Attendee
     * with a 1 hr 5 min speaker duration gives "Roles:\n1) Attendee\n2) Speaker, Duration: 1 hr(s)
     * 5 min(s)". Parsing turns "05" into 5.
     */
    private String getConfirmboxMsg() {
        String roleName = "";
        int role_line = 1;
        String roles = "Roles:";
        String remarks = "";
        if (checkbox_attendee.isChecked()) {
            roleName = "Attendee";
            roles += "\n" + role_line + ") " + roleName;
            role_line++;
        }
        if (checkbox_speaker.isChecked()) {
            roleName = "Speaker";
            int hr = Integer.parseInt(hr_speaker.getText().toString());
            int min = Integer.parseInt(min_speaker.getText().toString());
            roles += "\n" + role_line + ") " + roleName + ", Duration: " + hr + " hr(s) " + min + " min(s)";
            role_line++;
        }
        if (checkbox_chairman.isChecked()) {
            roleName = "Chairman";
            int hr = Integer.parseInt(hr_chairman.getText().toString());
            int min = Integer.parseInt(min_chairman.getText().toString());
            roles += "\n" + role_line + ") " + roleName + ", Duration: " + hr + " hr(s) " + min + " min(s)";
            role_line++;
        }
        if (checkbox_others.isChecked()) {
            roleName = "Others/Remarks";
            remarks = edt_others.getText().toString();
            roles += "\n" + role_line + ") " + roleName + ": " + remarks;
            role_line++;
        }

        // This is stored as a side effect, so it must run before showConfirmDialog copies
        // event_remark onto the record.
        event_remark = roles;
        return roles;
    }

    private void init_confirm_button() {
        Button confirm = (Button) findViewById(R.id.BtnConfirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                showConfirmDialog();
            }
        });
    }

    /**
     * A positive result from the database insert counts as success. -1 selects one failure
     * message, and zero or any other negative value selects the general one.
     */
    public void insertAttendance(TakeAttendanceObj obj, boolean isConfirmed, boolean isLocked) {
        OrganizerDBUtil db = new OrganizerDBUtil(getApplicationContext());
        int insertResult = db.insertAttendance(obj, currentEvent, isConfirmed, isLocked);

        if (insertResult > 0) {
            showConfirmSuccessOrFailDialog(true, insertResult);
        } else {
            showConfirmSuccessOrFailDialog(false, insertResult);
        }
    }

    /**
     * Returns to the capture screen with the same event and lock state; the event is serialized
     * back to JSON, as it was received.
     */
    public void go2OrganizerTakeAttendanceActivity() {
        Intent intent = new Intent(getApplicationContext(), OrganizerTakeAttendanceActivity.class);
        intent.putExtra("title", "Capture Attendance");
        intent.putExtra("showAppTitle", false);
        intent.putExtra("rightButtonTitle", "Lock");
        intent.putExtra("leftButtonTitle", "Back");

        intent.putExtra("isLocked", isLocked);
        intent.putExtra("currentEvent", new Gson().toJson(currentEvent, OrganizerEventCellObj.class));
        startActivity(intent);
    }

    /**
     * Gives each registered college the event's score status for its code. When every status
     * matches, it builds one summary line. When they differ, it groups the codes by status and
     * writes one block for each status from 1 to 4. The college array must be non-null here,
     * because the loop reads it directly.
     */
    protected String getAttendanceStatusResult() {
        String msg = "";

        String fellow_info = attendanceObj.getFellowTitle() + attendanceObj.getFellowName();
        String fellowInfoLine = String.format("Dear %s\n", fellow_info);
        msg += fellowInfoLine;
        HashMap<String, Integer> collegeStatusMap = new HashMap<String, Integer>();
        ArrayList<OrganizerRegCollegeObj> attendanceCollegeArray = attendanceObj.getRegCollegeArray();

        boolean likeToCheck = false;
        int preStatus = 0;
        HashMap<Integer, List<String>> statusCollegeMap = new HashMap<Integer, List<String>>();
        for (OrganizerRegCollegeObj obj : attendanceCollegeArray) {
            String collegeCode = obj.getCollegeCode();
            int status = currentEvent.getCollageScoreStatus(collegeCode);
            // preStatus takes the first nonzero status and keeps it. likeToCheck becomes true once
            // a later status differs. For example, statuses 1,1 keep it false, and 1,3 set it to
            // true. A zero status that comes before any nonzero one is never counted as a
            // difference.
            preStatus = preStatus == 0 ? status : preStatus;
            likeToCheck = likeToCheck || preStatus != status;
            collegeStatusMap.put(collegeCode, status);

            List<String> codeList = statusCollegeMap.get(status);
            if (codeList == null) {
                codeList = new ArrayList<String>();
                statusCollegeMap.put(status, codeList);
            }
            codeList.add(collegeCode);
        }

        if (likeToCheck) {
            String info = "[" + attendanceObj.getFellowHkamId() + "]\n\n";
            msg += info;
            info = attendanceObj.getStrCollegeCode() + "\n";
            msg += info;
            info = getString(R.string._M4005) + " " + getString(R.string._M4006);
            msg += info;

            // Only statuses 1 to 4 are written out, so colleges grouped under any other status do
            // not appear in the grouped message.
            for (int status = 1; status <= 4; status++) {
                List<String> codeList = statusCollegeMap.get(status);
                if (codeList != null && codeList.size() > 0) {
                    msg += "\n\n";
                    info = "";
                    for (String collegeCode : codeList) {
                        info += collegeCode + "/";
                    }

                    // Drops the trailing slash. Codes X and Z that share status 1 become "X/Z",
                    // followed by the status-1 message for that same joined string.
                    info = info.substring(0, info.length() - 1);
                    msg += info + "\n";

                    info = AttendanceCollagesMsg(status, info);
                    msg += info;
                }
            }

        } else {
            String info = "[" + attendanceObj.getFellowHkamId() + " " + attendanceObj.getStrCollegeCode() + "]\n\n";
            msg += info;

            info = getString(R.string._M4005) + " " + getString(R.string._M4006) + "\n\n";
            msg += info;

            // With an empty college array, preStatus stays 0, and AttendanceCollagesMsg returns an
            // empty string for it.
            info = AttendanceCollagesMsg(preStatus, attendanceObj.getStrCollegeCode());
            msg += info;
        }

        return msg;
    }

    public String AttendanceCollagesMsg(int status, String strCollegeCode) {
        return AttendanceCollagesMsg(status, strCollegeCode, false);
    }

    /**
     * Picks one format string per status. Statuses 2 and 3 also fill in the event's section code
     * after the college codes. Any status outside 1 to 4 returns an empty string.
     */
    public String AttendanceCollagesMsg(int status, String strCollegeCode, boolean likeToCheck) {
        String msg = "";

        switch (status) {
            case 1:
                msg = String.format(getString(R.string._M4110), strCollegeCode);
                break;

            case 2:
                msg = String.format(getString(R.string._M4120), strCollegeCode, currentEvent.getSectionCode());
                break;

            case 3:
                msg = String.format(getString(R.string._M4130), strCollegeCode, currentEvent.getSectionCode());
                break;

            case 4:
                msg = String.format(getString(R.string._M4140), strCollegeCode);
                break;
        }

        return msg;
    }

    @Override
    public void onBackPressed() {
        // commit writes the has_confirm flag synchronously, so it is stored before the activity
        // leaves.
        SharedPreferences.Editor editor = myPreferencesEditor();
        editor.putBoolean("has_confirm", true);
        editor.commit();

        // The soft keyboard is hidden through the focused view's window token; when nothing has
        // focus, this step is skipped.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    static final int MSG_COMPLETE_DIALOG = 0;
    /**
     * Five seconds, in milliseconds.
     */
    static final int TIME_OUT = 1000 * 5;
    private AlertDialog completeDialog;

    public void showConfirmSuccessOrFailDialog(boolean isSuccess, int insertResult) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            // Dismissing here and then calling onBackPressed means that leaving by OK also stores
            // the has_confirm flag.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        };


        String msg;
        if (isSuccess) {
            msg = getAttendanceStatusResult();
        } else {
            // record insertion failure
            if (insertResult == -1) {
                msg = getString(R.string._M3001);
            } else {
                msg = getString(R.string._M0001);
            }

        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setMessage(msg);
        // The dialog cannot be cancelled, so it closes only through OK or the countdown.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", listener);
        completeDialog = alertDialog.create();
        completeDialog.show();
        // Counts down about 12 seconds, updating the OK label each second (for example "OK (11)").
        // When it finishes, it closes the dialog and goes back, but only if the dialog is still
        // showing. This check keeps it from going back a second time after the user has already
        // pressed OK.
        CountDownTimer countDownTimer = new CountDownTimer(12000, 1000) {
            public void onTick(long millisUntilFinished) {
                completeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("OK (" + millisUntilFinished / 1000 + ")");
            }

            public void onFinish() {
                if (completeDialog != null && completeDialog.isShowing()) {
                    completeDialog.dismiss();
                    onBackPressed();
                }
            }
        }.start();
    }

    /**
     * Handles MSG_COMPLETE_DIALOG with the same guarded dismiss and go back as the countdown's
     * finish, so it never closes a dialog that is already gone.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMPLETE_DIALOG:
                    if (completeDialog != null && completeDialog.isShowing()) {
                        completeDialog.dismiss();
                        onBackPressed();
                    }
                    break;
            }
        }
    };

    public String getEvent_role() {
        return event_role;
    }

    /**
     * Sets the initial role at setup; setEventRole later writes the field directly.
     */
    public void setEvent_role(String event_role) {
        this.event_role = event_role;
    }

    public String getEvent_remark() {
        return event_remark;
    }

    /**
     * Clears the remark at setup; getConfirmboxMsg later overwrites it with the role summary.
     */
    public void setEvent_remark(String event_remark) {
        this.event_remark = event_remark;
    }

}
