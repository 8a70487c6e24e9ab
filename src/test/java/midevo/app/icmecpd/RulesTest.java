/*
 * Checks, without the web service, the helper rules the app relies on: XML escaping, password
 * digests, reading the first-login status, birthday spinner defaults, the per-activity event
 * remark store, copying the database file and database version upgrades. Each test builds what it
 * needs in the Robolectric application context. The version test puts AppInfo.DB_version back in a
 * finally block so later tests see the real value.
 */
package midevo.app.icmecpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import obj.AppInfo;
import obj.EventRemarkObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.FellowDBUtil;
import utils.OrganizerDBUtil;
import utils.PullDataFromDatabase;
import utils.ToolUtil;
import utils.XMLUtil;

/** The rules the jobs rest on that need no web service. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void xmlEscapingCoversAllFiveCharactersAndNull() {
		// Each of the five special characters becomes its entity, and & is turned into &amp; only
		// once, with no entity escaped a second time.
		assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&apos;s&lt;/a&gt;",
				ToolUtil.escapeSpecCharToXMLStr("<a href=\"x\">Tom & Jerry's</a>"));
		// Null yields an empty string rather than an exception.
		assertEquals("", ToolUtil.escapeSpecCharToXMLStr(null));
	}

	@Test
	public void passwordDigestIsStableAndDiffersPerInput() {
		// Only determinism, a different digest for a different input and a digest unlike the plain
		// text are checked. The algorithm itself is not pinned.
		assertEquals(ToolUtil.encryption("secret1"), ToolUtil.encryption("secret1"));
		assertNotEquals(ToolUtil.encryption("secret1"), ToolUtil.encryption("secret2"));
		assertNotEquals("secret1", ToolUtil.encryption("secret1"));
	}

	@Test
	public void firstLoginStatusIsReadWholeAndWithoutItsSign() {
		assertEquals("2", XMLUtil.FirLoginExtractResponse("<firstTimeLoginInStep1Result>2</firstTimeLoginInStep1Result>", "firstTimeLoginInStep1"));
		// A leading minus is dropped, so both -2 and 2 read as 2.
		assertEquals("2", XMLUtil.FirLoginExtractResponse("<firstTimeLoginInStep1Result>-2</firstTimeLoginInStep1Result>", "firstTimeLoginInStep1"));
	}

	@Test
	public void birthdaySpinnersStartUnchosenAndPreselectDayAndMonth() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FellowForgotPasswordFindHKAMIDActivity.class);
		intent.putExtra("selectedDay", 29);
		intent.putExtra("selectedMonth", 2);
		FellowForgotPasswordFindHKAMIDActivity find = Robolectric.buildActivity(FellowForgotPasswordFindHKAMIDActivity.class, intent).setup().get();
		Spinner day = find.findViewById(R.id.enterBirthDay_1);
		Spinner month = find.findViewById(R.id.enterBirthMonth_1);
		assertEquals("29", day.getSelectedItem());
		// Item ids equal positions for these adapters. Day 29 sitting at position 29 therefore
		// means position 0 holds a placeholder, and month 2 sits at position 2 for the same
		// reason.
		assertEquals(29, day.getSelectedItemId());
		assertEquals(2, month.getSelectedItemId());

		FellowForgotPasswordValidationActivity validation = Robolectric.buildActivity(FellowForgotPasswordValidationActivity.class).setup().get();
		assertEquals(0, ((Spinner) validation.findViewById(R.id.enterBirthDay)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) validation.findViewById(R.id.enterBirthMonth)).getSelectedItemPosition());
		// 32 is one placeholder plus 31 days, and 13 is one placeholder plus 12 months. Position 0
		// is the unchosen start.
		assertEquals(32, ((Spinner) validation.findViewById(R.id.enterBirthDay)).getCount());
		assertEquals(13, ((Spinner) validation.findViewById(R.id.enterBirthMonth)).getCount());
	}

	@Test
	public void eventRemarkIsReplacedNotDuplicated() {
		BaseActivity activity = Robolectric.buildActivity(SelectModeActivity.class).setup().get();
		EventRemarkObj remark = new EventRemarkObj();
		remark.setSectionId(7);
		remark.setSectionName("S7");
		remark.setAnnotation("first\n");
		activity.addEventRemark(remark);

		// As OrganizerTakeAttendanceActivity.Reactivate does it: take out, extend, add back.
		EventRemarkObj taken = activity.getAndRemoveEventRemark(7);
		taken.setAnnotation(taken.getAnnotation() + "second\n");
		activity.addEventRemark(taken);

		// The text holds each part once and the lookup finds one entry, so adding it back replaced
		// the entry for section 7 rather than adding a second one.
		assertEquals("first\nsecond\n", activity.getEventRemark(7).getAnnotation());
		activity.getAndRemoveEventRemark(7);
		// After a removal, the lookup for the same section returns null.
		assertNull(activity.getEventRemark(7));
	}

	@Test
	public void databaseFileIsCopiedToExternalStorage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FellowDBUtil dbUtil = new FellowDBUtil(context, 42);
		// This call opens the helper, which creates the file db42 on disk. Closing it before the
		// copy lets the whole file be read.
		dbUtil.getUpdateDBVersion();
		dbUtil.close();

		PullDataFromDatabase pull = new PullDataFromDatabase();
		String dbPath = pull.getDBPath(context);
		// The arguments are the file name inside dbPath, the directory it sits in, and the name of
		// the copy in external storage.
		pull.Write2ExternalStorage("db42", dbPath, "db42.backup");

		File copy = new File(Environment.getExternalStorageDirectory(), "db42.backup");
		assertTrue(copy.exists());
		// Equal bytes show the copy is complete, not just present.
		assertArrayEquals(Files.readAllBytes(new File(dbPath, "db42").toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void aNewVersionIsReportedOnceEvenWhenItSortsLowerAsText() {
		Context context = RuntimeEnvironment.getApplication();
		OrganizerDBUtil organizer = new OrganizerDBUtil(context);
		FellowDBUtil fellow = new FellowDBUtil(context, 42);
		String version = AppInfo.DB_version;
		try {
			// These first calls store the current version for each database, so the change below
			// is measured against it.
			organizer.getUpdateDBVersion();
			fellow.getUpdateDBVersion();
			AppInfo.DB_version = "2.10"; // a later version than "2.2" that sorts before it as text
			// Each helper reports the changed version once and then remembers it. The same holds
			// for the organizer and the fellow database.
			assertTrue(organizer.getUpdateDBVersion());
			assertFalse(organizer.getUpdateDBVersion());
			assertTrue(fellow.getUpdateDBVersion());
			assertFalse(fellow.getUpdateDBVersion());
		} finally {
			AppInfo.DB_version = version;
		}
	}

	@Test
	public void aVersionOneEventTableGainsTheCollegeScoreColumn() {
		Context context = RuntimeEnvironment.getApplication();
		for (String name : new String[] {AppInfo.OrganizerDatabaseName, "db42"}) {
			// Each database is created at schema version 1 with a tb_event that has only event_id,
			// so opening it through a helper must upgrade it.
			SQLiteDatabase old = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			old.execSQL("CREATE TABLE tb_event (event_id INT NOT NULL)");
			old.setVersion(1);
			old.close();
		}
		OrganizerDBUtil organizer = new OrganizerDBUtil(context);
		// getWritableDatabase runs the upgrade from version 1, and after that tb_event must have
		// collage_score_status_json.
		assertTrue(organizer.isFieldExist(organizer.getWritableDatabase(), "tb_event", "collage_score_status_json"));
		FellowDBUtil fellow = new FellowDBUtil(context, 42);
		assertTrue(fellow.isFieldExist(fellow.getWritableDatabase(), "tb_event", "collage_score_status_json"));
	}
}
