package midevo.app.icmecpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import obj.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.WebServiceStub;

/**
 * Runs each test against a fresh web service stand-in with a connected network, and walks the app
 * from screen to screen the way the app itself starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected WebServiceStub server;
	protected Context context;

	@Before
	public void startServer() {
		context = RuntimeEnvironment.getApplication();
		server = WebServiceStub.start();
		// This needs the context set above, since the ConnectivityManager is read from it.
		setNetwork(true);
	}

	@After
	public void stopServer() {
		server.stop();
		// fixedServer exists only after answerEveryRequest, so most tests have none to stop.
		if (fixedServer != null) {
			fixedServer.stop(0);
		}
	}

	private HttpServer fixedServer;

	/** Points the app at a server that answers every request with the given function's result. */
	protected void answerEveryRequest(String function, String result) throws IOException {
		// A second call replaces the first server instead of leaving it bound.
		if (fixedServer != null) {
			fixedServer.stop(0);
		}
		fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		fixedServer.createContext("/", exchange -> {
			// The result is inserted without escaping, so it must already be valid XML text. The
			// reply wraps it as <fnResult> inside <fnResponse> within a SOAP 1.2 envelope. A
			// function name such as "Fault" therefore gives a reply without the result the app
			// asked for.
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
					+ "<soap12:Body><" + function + "Response xmlns=\"http://tempuri.org/\"><" + function + "Result>" + result
					+ "</" + function + "Result></" + function + "Response></soap12:Body></soap12:Envelope>").getBytes(StandardCharsets.UTF_8);
			// The declared length must equal the bytes written next.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fixedServer.start();
		// From here on, every request the app sends goes to this server, whatever function it
		// calls.
		AppInfo.ServerURL = "http://127.0.0.1:" + fixedServer.getAddress().getPort() + "/";
	}

	protected void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow reports a null active network as having no connection.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	protected static void await(BooleanSupplier condition) {
		// The wait allows 15 seconds overall, polling every 10 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs what background tasks have posted to the main thread before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// On timeout, the latest showing alert's message goes into the failure to show
				// where the flow stopped.
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				fail("timed out" + (dialog != null && dialog.isShowing() ? ", showing: " + shadowOf(dialog).getMessage() : ""));
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start and resume. The idle then runs anything
		// those steps posted.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits for the screen that {@code from} starts, checks its class and opens it. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent started = nextIntent(from);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return launch(cls, started);
	}

	protected static Intent nextIntent(Activity from) {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in the array. A second call
		// would return the next intent or null.
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for a shown alert whose message contains the text, and returns it. */
	protected static AlertDialog awaitDialog(String text) {
		await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null" instead of throwing.
			return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button once the dialog's show listeners have run, as a person would. */
	protected static void press(AlertDialog dialog, int which) {
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(which).performClick();
	}

	/** Closes an alert; its dismiss listener lets the screen show the next one. */
	protected static void dismiss(AlertDialog dialog) {
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected FellowLoginActivity fellowLoginScreen() {
		Intent intent = new Intent(context, FellowLoginActivity.class);
		intent.putExtra("title", "Fellow Login");
		intent.putExtra("leftButtonTitle", "Back");
		return launch(FellowLoginActivity.class, intent);
	}

	/** Logs in through the login screen and returns the fellow home it opens. */
	protected FellowContentActivity loginFellow(String loginName, String password) {
		FellowLoginActivity login = fellowLoginScreen();
		type(login, R.id.txtLoginName, loginName);
		type(login, R.id.txtPassword, password);
		click(login, R.id.btnLogin);
		return next(login, FellowContentActivity.class);
	}

	protected String text(int resId) {
		return context.getString(resId);
	}

	protected static void type(Activity activity, int id, String text) {
		EditText field = activity.findViewById(id);
		assertNotNull(field);
		field.setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Clicks the view whose text is exactly the given one, as a person taps a labelled control. */
	protected static void clickText(Activity activity, String text) {
		View view = findText(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	private static View findText(View view, String text) {
		// The search is depth-first and the first exact match wins, so case and spacing must match
		// the label.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void clickRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		shadowOf(list).populateItems();
		// getChildAt counts from the first visible row, hence the offset. A row not laid out is
		// built from the adapter instead.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			row = list.getAdapter().getView(position, null, list);
		}
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
