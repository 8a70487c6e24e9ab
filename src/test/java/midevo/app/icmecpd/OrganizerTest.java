/*
 * Exercises the organizer side end to end against the test server: login, downloading events and
 * fellows, taking attendance by typed ID, QR read or list row, the lock and birthday checks, the
 * records screen, and uploading or deleting attendance by sync. The helpers chain the screens in
 * the order a user would meet them. login() feeds downloaded(), which must run before the event
 * list has sections. openEvent() then finds today's section and waits for the opened screen to
 * finish loading. Attendance taken on the device stays local until syncAttendance() runs, and
 * several tests check the server before and after that step.
 */
package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** Organizer login, download and sync, the event list, taking attendance and the records. */
public class OrganizerTest extends AppTestSupport {
	/**
	 * The section code the test server is expected to schedule for today. openEvent searches the
	 * list rows for it, so its position in the list does not matter.
	 */
	private static final String TODAY_SECTION = "EV24001-02";

	private OrganizerContentActivity login() {
		Intent intent = new Intent(context, OrganizerLoginActivity.class);
		intent.putExtra("title", "Organizer Login");
		// The test server accepts these credentials. loginStoresTheUserAndLogoutClearsIt shows
		// that a different password is refused.
		OrganizerLoginActivity login = launch(OrganizerLoginActivity.class, intent);
		type(login, R.id.txtLoginName, "organizer1");
		type(login, R.id.txtPassword, "org12345");
		click(login, R.id.btnLogin);
		return next(login, OrganizerContentActivity.class);
	}

	private OrganizerContentActivity downloaded() {
		OrganizerContentActivity home = login();
		// On the function list, row 0 opens the event list, row 1 downloads events and fellows,
		// and row 2 synchronizes attendance.
		clickRow(home, R.id.listViewFunc2, 1);
		press(awaitDialog("synchronize event and fellow data"), AlertDialog.BUTTON_POSITIVE);
		// Waiting for the done message keeps callers from reading the local data before the
		// download has written it.
		dismiss(awaitDialog("Data synchronized."));
		return home;
	}

	private void syncAttendance(OrganizerContentActivity home) {
		clickRow(home, R.id.listViewFunc2, 2);
		press(awaitDialog("synchronize attendance"), AlertDialog.BUTTON_POSITIVE);
		dismiss(awaitDialog("Data synchronized."));
	}

	/** Opens today's section from the event list with the given action. */
	private BaseActivity openEvent(OrganizerContentActivity home, int action, Class<? extends BaseActivity> screen) {
		clickRow(home, R.id.listViewFunc2, 0);
		OrganizerEventListActivity events = next(home, OrganizerEventListActivity.class);
		ListView list = events.findViewById(R.id.listViewEvent);
		int position = 0;
		// Steps through the adapter until a row's text contains today's section, so the click
		// lands on that row whatever order the list uses.
		while (!((String) list.getAdapter().getItem(position)).contains(TODAY_SECTION)) {
			position++;
		}
		clickRow(events, R.id.listViewEvent, position);
		// In the action dialog, item 0 opens attendance taking and item 1 opens the records, as
		// takeAttendance and records pass in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		BaseActivity opened = next(events, screen);
		// The opened screen loads behind a progress dialog. Waiting for it to close keeps the test
		// from acting on a half-loaded screen.
		await(() -> !opened.mProgressDialog.isShowing());
		return opened;
	}

	private OrganizerTakeAttendanceActivity takeAttendance(OrganizerContentActivity home) {
		return (OrganizerTakeAttendanceActivity) openEvent(home, 0, OrganizerTakeAttendanceActivity.class);
	}

	private OrganizerAttendanceRecordsActivity records(OrganizerContentActivity home) {
		return (OrganizerAttendanceRecordsActivity) openEvent(home, 1, OrganizerAttendanceRecordsActivity.class);
	}

	/** Types an HKAM ID on the input tab, agrees to take it and returns the confirm screen. */
	private OrganizerConfirmActivity typeId(OrganizerTakeAttendanceActivity take, String id) {
		click(take, R.id.btnInput);
		type(take, R.id.txtHkamId, id);
		clickText(take, "Confirm");
		// This question appears only for an ID found in the downloaded data.
		// knownFellowsAreTakenOnceAndUnknownIdsAreRefused shows an unknown ID refused instead.
		press(awaitDialog("Are you sure to take attendance for this fellow?"), AlertDialog.BUTTON_POSITIVE);
		return next(take, OrganizerConfirmActivity.class);
	}

	private AlertDialog confirmRoles(OrganizerConfirmActivity confirm, String outcome) {
		// Confirm asks once more before saving. The caller names the message it expects, and
		// waiting for that message also waits for the save to finish.
		click(confirm, R.id.BtnConfirm);
		press(awaitDialog("Are you sure?"), AlertDialog.BUTTON_POSITIVE);
		return awaitDialog(outcome);
	}

	@Test
	public void loginStoresTheUserAndLogoutClearsIt() {
		Intent intent = new Intent(context, OrganizerLoginActivity.class);
		OrganizerLoginActivity wrong = launch(OrganizerLoginActivity.class, intent);
		// An empty login name gets its own prompt rather than the wrong-password message shown
		// below.
		click(wrong, R.id.btnLogin);
		dismiss(awaitDialog("Please enter your login name."));
		type(wrong, R.id.txtLoginName, "organizer1");
		type(wrong, R.id.txtPassword, "org00000");
		click(wrong, R.id.btnLogin);
		dismiss(awaitDialog(text(R.string._M1003)));

		OrganizerContentActivity home = login();
		// 31 is the organisation id the test server returns for organizer1. The download later
		// keeps only this organisation's sections.
		assertEquals(31, home.currentUser().getOrgId());

		// A cancelled logout keeps the user for the next download.
		logout(home);
		press(awaitDialog("Are you sure to log out?"), AlertDialog.BUTTON_NEGATIVE);
		clickRow(home, R.id.listViewFunc2, 1);
		press(awaitDialog("synchronize event and fellow data"), AlertDialog.BUTTON_POSITIVE);
		dismiss(awaitDialog("Data synchronized."));

		logout(home);
		press(awaitDialog("Are you sure to log out?"), AlertDialog.BUTTON_POSITIVE);
		next(home, OrganizerLoginActivity.class);
		// After the confirmed logout the stored user is gone, so currentUser() returns null.
		assertNull(home.currentUser());
	}

	private void logout(OrganizerContentActivity home) {
		click(home, R.id.imageButton1);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("Version Number : 4.0", menu.getMenu().getItem(0).getTitle().toString());
		MenuItem logout = menu.getMenu().getItem(1);
		assertEquals(text(R.string._3001), logout.getTitle().toString());
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(logout);
		// The logout choice opens a second list, and item 1 of that list leads to the log-out
		// question the caller answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}

	@Test
	public void downloadStoresTheOrganisationsEventsAndKeepsTheSyncTime() {
		OrganizerContentActivity home = downloaded();
		// The download keeps its time in preferences and shows it on function row 1 after the
		// prefix last sync:.
		assertTrue(home.myPreferences().contains("LastSyncEventDate"));
		ListView functions = home.findViewById(R.id.listViewFunc2);
		assertTrue(((TextView) functions.getChildAt(1).findViewById(R.id.textViewCellTime)).getText().toString().startsWith("last sync:"));

		clickRow(home, R.id.listViewFunc2, 0);
		OrganizerEventListActivity events = next(home, OrganizerEventListActivity.class);
		ListView list = events.findViewById(R.id.listViewEvent);
		// Sections of organisation 31 from 14 days back to 5 days ahead, the latest first.
		assertEquals(4, list.getAdapter().getCount());
		// Index 0 holds -03 and index 3 holds -01, which matches the latest-first order.
		assertTrue(((String) list.getAdapter().getItem(0)).contains("EV24001-03\nUpdate on Primary Care and Surgery"));
		assertTrue(((String) list.getAdapter().getItem(3)).contains("EV24001-01"));
	}

	@Test
	public void takingAttendanceByIdOrCardRecordsItAndTheSyncUploadsIt() {
		// Registers a front camera so the scan view has a camera it can open.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		OrganizerContentActivity home = downloaded();
		OrganizerTakeAttendanceActivity take = takeAttendance(home);
		// Scan mode keeps its camera across a pause, such as a visit to the confirm page.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(take);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(take);
		// Reads the decoder view's mOpenCamera field directly, to show a camera is still held
		// after the resume.
		assertNotNull(ReflectionHelpers.getField(take.findViewById(R.id.qrdecoderview2), "mOpenCamera"));

		// typeId reaches the confirm screen for 10001, and confirmRoles saves the take and returns
		// the outcome dialog. The dialog message is then checked for one phrase per role.
		AlertDialog done = confirmRoles(typeId(take, "10001"), text(R.string._M4005));
		String message = String.valueOf(shadowOf(done).getMessage());
		// FP gives points (status 1), SU waits for accreditation (status 2).
		assertTrue(message.contains(String.format(text(R.string._M4110), "FP")));
		assertTrue(message.contains(String.format(text(R.string._M4120), "SU", TODAY_SECTION)));
		press(done, AlertDialog.BUTTON_POSITIVE);

		// A QR payload of ID, a bar and the English name goes straight to the confirm screen, with
		// no typed ID and no question.
		take.onQRCodeRead("10002|WONG Mei Ling", null);
		OrganizerConfirmActivity card = next(take, OrganizerConfirmActivity.class);
		confirmRoles(card, text(R.string._M4005));
		// Even after two confirmed takes, nothing has reached the server before a sync.
		assertFalse(server.hasAttendance(10001, 3001));

		syncAttendance(home);
		// The sync uploads both takes, which the server holds keyed by fellow ID and 3001.
		assertTrue(server.hasAttendance(10001, 3001));
		assertTrue(server.hasAttendance(10002, 3001));
	}

	@Test
	public void aSyncWithNoNetworkShowsTheMessageAndALaterSyncUploads() {
		OrganizerContentActivity home = downloaded();
		press(confirmRoles(typeId(takeAttendance(home), "10001"), text(R.string._M4005)), AlertDialog.BUTTON_POSITIVE);
		// Exceptions thrown on any thread are collected here instead of ending the run. A
		// background crash during the offline sync then shows up as a failed assertion below.
		List<Throwable> failures = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
		try {
			setNetwork(false);
			clickRow(home, R.id.listViewFunc2, 2);
			press(awaitDialog("synchronize attendance"), AlertDialog.BUTTON_POSITIVE);
			dismiss(awaitDialog(text(R.string._M0001)));
			// Once the network error is shown, the progress dialog is expected to be closed.
			assertFalse(home.mProgressDialog.isShowing());
			assertEquals(Collections.emptyList(), failures);
		} finally {
			// The previous handler is put back even when an assertion fails, so later tests keep
			// their normal handling.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		setNetwork(true);
		// The take made before the outage is still stored locally and goes up with this sync.
		syncAttendance(home);
		assertTrue(server.hasAttendance(10001, 3001));
	}

	@Test
	public void theFellowListFiltersByNameAndCollegeAndARowTakesAttendance() {
		OrganizerTakeAttendanceActivity take = takeAttendance(downloaded());
		click(take, R.id.btnSearch);
		ListView fellows = take.findViewById(R.id.listFellow);
		// The search tab is expected to start by listing five fellows.
		assertEquals(5, fellows.getAdapter().getCount());

		// The side index still works when the keyboard leaves it under 20 pixels.
		take.findViewById(R.id.sideIndex).getLayoutParams().height = 10;
		// requestLayout applies the shrunken height of 10 pixels. Idling 100 ms lets the layout
		// pass and any delayed index work run before the search.
		take.findViewById(R.id.sideIndex).requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The college search box is expected to match names too: wong leaves only WONG Mei Ling.
		type(take, R.id.searchCollegeEtx, "wong");
		await(() -> fellows.getAdapter().getCount() == 1);
		assertEquals("WONG Mei Ling", ((obj.OrganizerRegistrantObj) fellows.getAdapter().getItem(0)).getNameEng());

		// Emptying the box first brings back the full list, so the college filter starts from all
		// five fellows.
		type(take, R.id.searchCollegeEtx, "");
		clickText(take, "College");
		AlertDialog colleges = ShadowAlertDialog.getLatestAlertDialog();
		// Row 0 is ALL; the colleges follow in the downloaded order: AM, EM, FP, ...
		shadowOf(colleges).clickOnItem(3);
		// The college filter also runs behind a progress dialog. Choosing FP leaves two fellows.
		await(() -> !take.mProgressDialog.isShowing() && fellows.getAdapter().getCount() == 2);
		assertEquals("FP", ((TextView) take.findViewById(R.id.lblCollege)).getText().toString());

		clickRow(take, R.id.listFellow, 0);
		// Tapping the first FP row opens a prompt addressed to that fellow by name.
		awaitDialog("Dear Dr. CHAN Tai Man");
	}

	@Test
	public void knownFellowsAreTakenOnceAndUnknownIdsAreRefused() {
		OrganizerContentActivity home = downloaded();
		// The synchronization brings the attendance already on the server.
		syncAttendance(home);
		OrganizerTakeAttendanceActivity take = takeAttendance(home);
		// The sync brought down 10004's attendance, so confirming 10004 again ends in a different
		// message from a first take.
		confirmRoles(typeId(take, "10004"), text(R.string._M3001));

		click(take, R.id.btnInput);
		// 99999 is not among the downloaded fellows, so Confirm refuses it without asking the take
		// question.
		type(take, R.id.txtHkamId, "99999");
		clickText(take, "Confirm");
		awaitDialog(text(R.string._M5002));
	}

	@Test
	public void aSpeakerNeedsADuration() {
		OrganizerConfirmActivity confirm = typeId(takeAttendance(downloaded()), "10001");
		click(confirm, R.id.checkbox_speaker);
		// With speaker ticked and no duration entered, the confirm step refuses before its
		// question.
		click(confirm, R.id.BtnConfirm);
		awaitDialog(text(R.string._M6024));
	}

	@Test
	public void unlockingNeedsTheOrganizersPassword() {
		OrganizerTakeAttendanceActivity take = takeAttendance(downloaded());
		Button lock = take.findViewById(R.id.rightBarButton);
		lock.performClick();
		// Locking turns the button label into Unlock. While the screen is locked, Back starts
		// nothing.
		assertEquals("Unlock", lock.getText().toString());
		take.onBackPressed();
		assertNull(shadowOf(take).getNextStartedActivity());

		lock.performClick();
		AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
		// The login name is prefilled in masked form. organizer1 has 10 characters, and it keeps
		// its first three and its last, with six stars in between.
		assertEquals("org******1", ((EditText) unlock.findViewById(R.id.txtUserName)).getText().toString());
		((EditText) unlock.findViewById(R.id.txtPassword)).setText("wrong");
		press(unlock, AlertDialog.BUTTON_POSITIVE);
		dismiss(awaitDialog(text(R.string._M5004)));
		// A wrong password leaves the screen locked, and the same dialog object takes the next
		// attempt.
		assertEquals("Unlock", lock.getText().toString());

		((EditText) unlock.findViewById(R.id.txtPassword)).setText("org12345");
		press(unlock, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Lock", lock.getText().toString());
		take.onBackPressed();
		// Once the screen is unlocked, Back returns to the event list.
		next(take, OrganizerEventListActivity.class);
	}

	/** Answers the birthday check of a locked screen with the given month and day. */
	private void answerBirthday(AlertDialog verify, int month, int day) {
		((Spinner) verify.findViewById(R.id.spinner1)).setSelection(month - 1);
		// The spinners here have no blank entry, so month m sits at position m - 1. Idling runs
		// the month's selection handling before the day is picked.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) verify.findViewById(R.id.spinner2)).setSelection(day - 1);
		press(verify, AlertDialog.BUTTON_POSITIVE);
	}

	private AlertDialog askBirthday(OrganizerTakeAttendanceActivity take, String id) {
		click(take, R.id.btnInput);
		type(take, R.id.txtHkamId, id);
		clickText(take, "Confirm");
		press(awaitDialog("Are you sure to take attendance for this fellow?"), AlertDialog.BUTTON_POSITIVE);
		// The birthday dialog is the one that holds spinner1. Waiting for it passes over the
		// question dialog shown just before.
		await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner1) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aLockedScreenChecksTheBirthdayAndThreeMissesAskForAContact() {
		OrganizerContentActivity home = downloaded();
		OrganizerTakeAttendanceActivity take = takeAttendance(home);
		// Locks the screen, so each take must first pass the fellow's birthday check.
		click(take, R.id.rightBarButton);

		AlertDialog verify = askBirthday(take, "10002");
		// A wrong date for 10002 leaves two more tries, and 8 July then opens the confirm screen.
		answerBirthday(verify, 1, 1);
		dismiss(awaitDialog("Incorrect birth date. You have 2 more chance(s) to enter."));
		answerBirthday(verify, 7, 8);
		next(take, OrganizerConfirmActivity.class);

		verify = askBirthday(take, "10001");
		// Each of the first two misses counts the chances down from 2 to 1. The third miss, after
		// the loop, suspends 10001 and opens the contact form.
		for (int miss = 2; miss >= 1; miss--) {
			answerBirthday(verify, 1, 1);
			dismiss(awaitDialog("You have " + miss + " more chance(s) to enter."));
		}
		answerBirthday(verify, 1, 1);
		assertTrue(take.doesContainSuspendedFollow(10001));
		AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
		press(contact, AlertDialog.BUTTON_POSITIVE);
		// An empty contact form is refused with _M5003, and the form stays open with the fellow
		// still suspended.
		dismiss(awaitDialog(text(R.string._M5003)));
		assertTrue(contact.isShowing());
		assertTrue(take.doesContainSuspendedFollow(10001));
		((EditText) contact.findViewById(R.id.txtName)).setText("Tai Man");
		((EditText) contact.findViewById(R.id.txtContactTel)).setText("91234501");
		press(contact, AlertDialog.BUTTON_POSITIVE);
		// A filled form lifts the suspension, and the reply repeats the name and phone number.
		awaitDialog("Thank you Tai Man. The Academy will contact you via 91234501");
		assertFalse(take.doesContainSuspendedFollow(10001));

		OrganizerAttendanceRecordsActivity records = records(home);
		// The contact is written into today's event remark and shown on the records screen in
		// exactly this layout.
		assertEquals("Event Section: " + TODAY_SECTION + " Update on Primary Care and Surgery\n\nTai Man\n91234501\n\n",
				((TextView) records.findViewById(R.id.lblEventRemarks)).getText().toString());
	}

	@Test
	public void recordsAreTotalledAndALongPressDeletesLocalAndUploadedRows() {
		OrganizerContentActivity home = downloaded();
		// The sync brings down 10004's attendance from the server. With the new take of 10001, the
		// total is 2.
		syncAttendance(home);
		OrganizerTakeAttendanceActivity take = takeAttendance(home);
		press(confirmRoles(typeId(take, "10001"), text(R.string._M4005)), AlertDialog.BUTTON_POSITIVE);

		OrganizerAttendanceRecordsActivity records = records(home);
		TextView total = records.findViewById(R.id.lblTotal);
		assertEquals("2", total.getText().toString());
		for (int left = 1; left >= 0; left--) {
			ListView list = records.findViewById(R.id.attendanceList);
			// populateItems lays out the list rows, so getChildAt(0) has a view to long-press.
			shadowOf(list).populateItems();
			list.getChildAt(0).performLongClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			press(awaitDialog("Are you sure to delete the attendance of"), AlertDialog.BUTTON_POSITIVE);
			shadowOf(Looper.getMainLooper()).idle();
			// Each pass deletes the top row, so the total falls from 2 to 1 and then to 0.
			assertEquals(String.valueOf(left), total.getText().toString());
		}

		// Deleting the downloaded row is local only until the next sync, which also removes it
		// from the server.
		assertTrue(server.hasAttendance(10004, 3001));
		syncAttendance(home);
		assertFalse(server.hasAttendance(10004, 3001));
		assertFalse(server.hasAttendance(10001, 3001));
	}
}
