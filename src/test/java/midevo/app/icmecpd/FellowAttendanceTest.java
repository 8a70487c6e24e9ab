package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import obj.AppInfo;
import obj.AttendanceObj;
import obj.RegistrantObj;

import org.junit.Test;

import utils.FellowDBUtil;

/** The fellow home, synchronization, recording own attendance and the attendance records. */
public class FellowAttendanceTest extends AppTestSupport {
	/**
	 * The tests vary the second part (section 3001 against 3999) and the last (*HKAM* against
	 * *HKCEM*). This reaches the unknown-section and other-college refusals.
	 */
	private static final String OWN_COLLEGE_CODE = "2001 3001 EV24001-02 *HKAM*";

	private FellowContentActivity syncedHome() {
		FellowContentActivity home = loginFellow("chantaiman", "abc12345");
		// Home list rows used here are 0 record attendance, 1 records, 2 change password and 3
		// synchronize.
		clickRow(home, R.id.listViewFunc, 3);
		dismiss(awaitDialog("Data synchronized."));
		return home;
	}

	private static String row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		shadowOf(list).populateItems();
		// getChildAt takes the on-screen child index, which equals the position only while the
		// list starts at row 0.
		return ((TextView) list.getChildAt(position)).getText().toString();
	}

	private FellowScanActivity scanScreen(FellowContentActivity home) {
		// Camera permission is granted first so the scan screen can open.
		shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
		clickRow(home, R.id.listViewFunc, 0);
		CaptureOptionActivity option = next(home, CaptureOptionActivity.class);
		click(option, R.id.QRCodeBtn);
		return next(option, FellowScanActivity.class);
	}

	/** Confirms on the confirm screen and returns the outcome's text after going back home. */
	private String confirm(FellowConfirmAttendanceActivity confirm) {
		click(confirm, R.id.rightBarButton);
		// Any alert containing "attendance" counts, so this helper serves the first, repeat and
		// offline outcomes.
		AlertDialog outcome = awaitDialog("attendance");
		String message = String.valueOf(shadowOf(outcome).getMessage());
		press(outcome, AlertDialog.BUTTON_POSITIVE);
		// The intent is only checked, not launched, so the caller's home screen stays the one in
		// use.
		assertEquals(FellowContentActivity.class.getName(), nextIntent(confirm).getComponent().getClassName());
		return message;
	}

	@Test
	public void synchronizeFillsThePointsOfEachCollegeAndCycle() {
		FellowContentActivity home = syncedHome();
		ListView points = home.findViewById(R.id.listViewPoints);
		assertEquals(2, points.getAdapter().getCount());
		// Points show two decimals, one row per college and cycle.
		assertEquals("SU - College of Surgeons of Hong Kong\n2024-2026: 20.50 points", row(home, R.id.listViewPoints, 0));
		assertEquals("FP - Hong Kong College of Family Physicians\n2023-2025: 37.50 points", row(home, R.id.listViewPoints, 1));
	}

	@Test
	public void scanningAnOwnCollegeCodeRecordsAttendanceOnlineAndShowsItInTheRecords() {
		FellowContentActivity home = syncedHome();
		FellowScanActivity scan = scanScreen(home);
		// The code text is passed straight to onQRCodeRead instead of coming from a camera frame.
		scan.onQRCodeRead(OWN_COLLEGE_CODE, null);
		FellowConfirmAttendanceActivity confirm = next(scan, FellowConfirmAttendanceActivity.class);
		assertEquals("Update on Primary Care and Surgery", ((TextView) confirm.findViewById(R.id.txtEventName)).getText().toString());
		assertEquals("Role: Attendee", ((TextView) confirm.findViewById(R.id.btnRole)).getText().toString());

		assertEquals("Your attendance has been recorded.", confirm(confirm));
		assertTrue(server.hasAttendance(10001, 3001));

		// A repeat scan keeps one record and moves its last attendance time.
		FellowScanActivity again = scanScreen(home);
		again.onQRCodeRead(OWN_COLLEGE_CODE, null);
		assertTrue(confirm(next(again, FellowConfirmAttendanceActivity.class)).contains("last attendance time has been updated"));

		clickRow(home, R.id.listViewFunc, 1);
		FellowAttendanceRecordsActivity records = next(home, FellowAttendanceRecordsActivity.class);
		ListView list = records.findViewById(R.id.listViewAttendance);
		assertEquals(3, list.getAdapter().getCount());
		TextView info = list.getChildAt(0).findViewById(R.id.txtEventInfo);
		TextView status = list.getChildAt(0).findViewById(R.id.txtEventStatus);
		assertEquals("EV24001-02\nUpdate on Primary Care and Surgery", info.getText().toString());
		assertTrue(status.getText().toString().endsWith("Record uploaded"));
		// An uploaded record is drawn in Color.BLUE.
		assertEquals(Color.BLUE, info.getCurrentTextColor());

		clickRow(records, R.id.listViewAttendance, 0);
		FellowAttendanceDetailActivity detail = next(records, FellowAttendanceDetailActivity.class);
		assertEquals("EV24001-02", ((TextView) detail.findViewById(R.id.txtEventId)).getText().toString());
		assertEquals("Yes", ((TextView) detail.findViewById(R.id.txtSubmitStatus)).getText().toString());
		clickText(detail, "View Event Details");
		BrowserActivity page = next(detail, BrowserActivity.class);
		// The event page is addressed by the scanned section, 3001.
		assertEquals(AppInfo.BroswerURL + "event_calendar_view_details.aspx?SectionId=3001",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		clickText(records, "View My iCMECPD Profile");
		Intent profile = nextIntent(records);
		assertEquals(AppInfo.BroswerURL + "ICSMobileProfile.aspx", profile.getStringExtra("URL"));
		// The profile page is opened by POST with reg_id first, followed by a t value.
		assertTrue(new String(profile.getByteArrayExtra("postData")).startsWith("reg_id=10001&t="));
	}

	@Test
	public void unknownSectionsAndOtherCollegesCodesAreRefused() {
		FellowScanActivity scan = scanScreen(syncedHome());
		// Section 3999 is not among the synced sections, so the code is refused with _M3002.
		scan.onQRCodeRead("2001 3999 EV24001-09 *HKAM*", null);
		dismiss(awaitDialog(text(R.string._M3002)));

		scan.onQRCodeRead("2001 3001 EV24001-02 *HKCEM*", null);
		awaitDialog(text(R.string._M9001));
		// Neither refusal records any attendance.
		assertFalse(server.hasAttendance(10001, 3001));
	}

	@Test
	public void withoutNetworkTheRecordIsKeptOfflineAndTheNextSyncUploadsIt() {
		FellowContentActivity home = syncedHome();
		FellowScanActivity scan = scanScreen(home);
		// The network goes off only after login, sync and the scan screen, so those ran online.
		setNetwork(false);
		scan.onQRCodeRead(OWN_COLLEGE_CODE, null);
		assertTrue(confirm(next(scan, FellowConfirmAttendanceActivity.class)).endsWith("It will be uploaded at the next synchronization."));
		assertFalse(server.hasAttendance(10001, 3001));

		setNetwork(true);
		clickRow(home, R.id.listViewFunc, 3);
		dismiss(awaitDialog("Data synchronized."));
		assertTrue(server.hasAttendance(10001, 3001));
	}

	@Test
	public void aSyncKeepsARecordSavedOfflineBeforeAnySyncAsItWas() {
		FellowDBUtil dbUtil = new FellowDBUtil(context, 10001);
		AttendanceObj pending = new AttendanceObj();
		pending.setSectionId(3001);
		pending.setRegId(10001);
		pending.setAttendDate(new Date());
		pending.setEventCode("EV24001");
		pending.setSection_code("EV24001-02");
		pending.setEvent_role("Attendee");
		pending.setProgrammeName("Update on Primary Care and Surgery");
		// The record is saved for 10001 before any sync has ever run.
		assertEquals(FellowDBUtil.OfflineInserted, dbUtil.addLocalAttendance(0, pending));

		// A sync with empty lists must leave the offline record's role and programme name as they
		// were.
		dbUtil.doSync(dbUtil.getWritableDatabase(), new RegistrantObj(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		AttendanceObj kept = dbUtil.getOfflineAttendanceList().get(0);
		assertEquals("Attendee", kept.getEvent_role());
		assertEquals("Update on Primary Care and Surgery", kept.getProgrammeName());
	}

	@Test
	public void aDigitCodeOfTodaysEventRecordsAttendance() {
		FellowContentActivity home = syncedHome();
		clickRow(home, R.id.listViewFunc, 0);
		CaptureOptionActivity option = next(home, CaptureOptionActivity.class);
		click(option, R.id.DigitCodeBtn);
		NumericDigitActivity digits = next(option, NumericDigitActivity.class);

		// 555123 matches no event and is refused.
		type(digits, R.id.pinEntry, "555123");
		click(digits, R.id.submit);
		dismiss(awaitDialog(text(R.string.event_not_found_by_digit)));

		// 482915 leads to section 3001.
		type(digits, R.id.pinEntry, "482915");
		click(digits, R.id.submit);
		assertEquals("Your attendance has been recorded.", confirm(next(digits, FellowConfirmAttendanceActivity.class)));
		assertTrue(server.hasAttendance(10001, 3001));
	}

	@Test
	public void aDigitCodeReplyWithoutAStatusOrAResultShowsAMessage() throws IOException {
		NumericDigitActivity digits = launch(NumericDigitActivity.class, new Intent(context, NumericDigitActivity.class));
		// This reply carries a sectionID but no status or result, and must end as "not found".
		answerEveryRequest("GetSectionIDByRandomNumber", "{\"sectionID\":\"3001\"}");
		type(digits, R.id.pinEntry, "482915");
		click(digits, R.id.submit);
		dismiss(awaitDialog(text(R.string.event_not_found_by_digit)));

		// A reply without the function's result, such as a fault, is not a lookup's answer.
		answerEveryRequest("Fault", "");
		click(digits, R.id.submit);
		awaitDialog(text(R.string._M0001));
	}

	@Test
	public void roleSelectionNeedsADurationForASpeakerAndCarriesRoleDurationAndRemarkBack() {
		FellowScanActivity scan = scanScreen(syncedHome());
		scan.onQRCodeRead(OWN_COLLEGE_CODE, null);
		FellowConfirmAttendanceActivity confirm = next(scan, FellowConfirmAttendanceActivity.class);
		click(confirm, R.id.btnRole);

		FellowSelectRoleActivity role = next(confirm, FellowSelectRoleActivity.class);
		// Row 2 of the role list is Speaker, which needs a duration before it is accepted.
		clickRow(role, R.id.listView1, 2);
		click(role, R.id.rightBarButton);
		dismiss(awaitDialog(text(R.string._M6020).trim()));

		// 1 hour and 30 minutes show as "1 hr(s) 30 min(s)", with the remark on its own line.
		type(role, R.id.duration_hour_edt, "1");
		type(role, R.id.duration_min_edt, "30");
		type(role, R.id.remark_edittxt, "Panel talk");
		click(role, R.id.rightBarButton);

		FellowConfirmAttendanceActivity chosen = next(role, FellowConfirmAttendanceActivity.class);
		assertEquals("Role: Speaker, Duration: 1 hr(s) 30 min(s)\nRemark: Panel talk",
				((TextView) chosen.findViewById(R.id.btnRole)).getText().toString());
		assertEquals("Your attendance has been recorded.", confirm(chosen));
	}
}
