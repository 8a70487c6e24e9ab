/*
 * Drives the app from its start screen under Robolectric and checks where each launch leads on a
 * first run and on later runs. It also checks that a newer version on the server brings up an
 * update dialog, and that the messaging service stores its token and posts notifications. The
 * tests set preferences through one activity's editor and then relaunch, so what one step writes
 * decides the screen the next launch reaches. The order of writes and launches inside each test
 * therefore matters.
 */
package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import obj.AppInfo;
import obj.RegistrantObj;
import obj.UserObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Launch, mode choice, the version check and push messages. */
public class LaunchTest extends AppTestSupport {

	/**
	 * Builds a fresh StartActivity on each call, so each call reads the stored preferences again
	 * and routes from them.
	 */
	private BaseActivity start() {
		return launch(StartActivity.class, new Intent(context, StartActivity.class));
	}

	@Test
	public void firstRunShowsTermsThenModeChoiceThenLogin() {
		// With no agreement stored yet, the start screen is expected to open the terms screen
		// before anything else.
		FirstLaunchActivity terms = next(start(), FirstLaunchActivity.class);
		assertEquals("Terms of Use", ((TextView) terms.findViewById(R.id.txtTermsTitle)).getText().toString());
		clickText(terms, "Agree");

		SelectModeActivity mode = next(terms, SelectModeActivity.class);
		assertEquals("Select Mode", ((TextView) mode.findViewById(R.id.textViewTitle)).getText().toString());
		clickText(mode, "Organizer");
		// Choosing Organizer is expected to lead to the organizer login screen.
		OrganizerLoginActivity login = next(mode, OrganizerLoginActivity.class);
		assertEquals("Organizer Login", ((TextView) login.findViewById(R.id.textViewTitle)).getText().toString());

		// The agreement is kept, so the next run goes straight to the mode choice.
		next(start(), SelectModeActivity.class);
	}

	@Test
	public void laterRunsGoToTheHomeOfWhoeverIsLoggedIn() {
		BaseActivity any = start();
		// This launch only supplies a preferences editor. Taking its started intent off the queue
		// keeps the route of this first run from being read as the route of a later start.
		shadowOf(any).getNextStartedActivity();
		RegistrantObj registrant = new RegistrantObj();
		registrant.setRegId(1);
		// Storing the agreement together with a registrant sends the next start to the fellow
		// home.
		any.myPreferencesEditor().putBoolean("AgreedTermsAndCondition", true)
				.putString("Registrant", new Gson().toJson(registrant)).commit();
		next(start(), FellowContentActivity.class);

		// Clearing removes the registrant and the agreement as well, so only the stored user
		// decides the route. A stored user alone, without the agreement, reaches the organizer
		// home.
		any.ClearMyPreferences();
		any.myPreferencesEditor().putString("User", new Gson().toJson(new UserObj())).commit();
		next(start(), OrganizerContentActivity.class);
	}

	@Test
	public void newerVersionOnTheServerOffersTheUpdate() throws IOException {
		// A reply cut short before its closing tag offers nothing and leaves the screen running.
		String stub = AppInfo.ServerURL;
		// Every VersionInfo request now gets this truncated reply.
		answerEveryRequest("VersionInfo", "<result>1");
		SelectModeActivity cut = launch(SelectModeActivity.class, new Intent(context, SelectModeActivity.class));
		// The screen is expected to set asyncTaskUpdate back to null when its check ends. Waiting
		// for null makes sure the check has finished before the test asserts that no dialog
		// appeared.
		await(() -> ReflectionHelpers.getField(cut, "asyncTaskUpdate") == null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Putting the saved server URL back sends the next launch's check to the test server
		// again.
		AppInfo.ServerURL = stub;
		// 4.1 is higher than the app's own 4.0, which the organizer menu shows, so this check
		// offers the update.
		server.addVersion(2, "4.1");
		SelectModeActivity mode = launch(SelectModeActivity.class, new Intent(context, SelectModeActivity.class));
		AlertDialog dialog = awaitDialog(text(R.string._M8001));

		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// The positive button is expected to start a view intent whose data is AppInfo.UpdateURL.
		Intent store = nextIntent(mode);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(AppInfo.UpdateURL, store.getDataString());
	}

	@Test
	public void pushMessagesStoreTheTokenAndPostNotificationsThatOpenTheRightScreen() throws Exception {
		// setupService creates the service and runs its onCreate, so its preferences can be used
		// straight away.
		eFirebaseMessagingService service = Robolectric.setupService(eFirebaseMessagingService.class);
		service.onNewToken("token-1");
		assertEquals("token-1", service.myPreferences().getString("newFCMToken", null));

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("title", "Wrong QR code");
		data.put("body", "Please scan the code of your own college.");
		data.put("type", "ScanWrongQRCode");
		// The messages are one of type ScanWrongQRCode, then two identical ones with an empty
		// type. The two identical messages still count as two posts, which is why three
		// notifications are expected below.
		service.onMessageReceived(new RemoteMessage(data));
		data.put("type", "");
		data.put("title", "Reminder");
		service.onMessageReceived(new RemoteMessage(data));
		service.onMessageReceived(new RemoteMessage(data));

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(3, posted.size());
		// getNotification takes a notification id, so the service is expected to number its
		// notifications 0, 1 and 2 in the order the messages arrived.
		Notification scan = shadowOf(manager).getNotification(0);
		assertEquals("Wrong QR code", scan.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Please scan the code of your own college.", scan.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(FellowScanActivity.class.getName(),
				shadowOf(scan.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent()
				.getComponent().getClassName().equals(StartActivity.class.getName()));
		// Each notification has its own one-shot intent: opening one leaves the other working.
		shadowOf(manager).getNotification(1).contentIntent.send();
		// Notification 2 is sent after notification 1 has already been used. This send would fail
		// with a cancelled PendingIntent if the two shared a single one-shot intent.
		shadowOf(manager).getNotification(2).contentIntent.send();
	}
}
