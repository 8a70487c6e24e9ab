package utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small static helpers shared by the screens: XML escaping, the password digest, the app
 * version, entry field and birthday spinner setup, and screen size conversions.
 */
public class ToolUtil {

	private static final String TAG = "ToolUtil";

	/**
	 * The class holds static helpers only, and the private constructor prevents instances.
	 */
	private ToolUtil() {
	}

	/**
	 * Escapes the five XML special characters so the value can sit inside an element of a SOAP
	 * body; null gives "".
	 */
	public static String escapeSpecCharToXMLStr(String str) {
		if (str == null)
			return "";

		// The builder is sized to the input and grows as entities are added. For example, "a&b" (3
		// characters) becomes "a&amp;b" (7).
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				// A single pass over characters means the '&' inside an added entity is never
				// escaped a second time.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Apostrophes are escaped too, so the value can also sit inside a single-quoted
				// attribute.
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The password digest sent to and stored by the web service: SHA-256 of the UTF-8 bytes as 64
	 * lowercase hex characters. A null password is digested as "".
	 */
	public static String encryption(String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// UTF-8 fixes the bytes of non-ASCII passwords whatever the device charset is.
			// Changing it changes every digest the service compares against.
			byte[] digest = md.digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
			// SHA-256 gives 32 bytes, which become 64 hex characters.
			StringBuilder sb = new StringBuilder(digest.length * 2);
			// b & 0xff turns the signed byte into 0..255, so -1 prints as "ff". %02x keeps the
			// leading zero, so 10 prints as "0a".
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform must provide SHA-256
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The versionName of this package, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the manifest sets none. Callers then get "".
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Package not found: " + context.getPackageName());
			return "";
		}
	}

	/**
	 * Makes the field a single-line entry whose Done action (or Enter key) hides the soft
	 * keyboard. The input type keeps its class and variation, so password fields stay masked.
	 */
	public static void setupEditText(final EditText editText) {
		int inputType = editText.getInputType();
		// With the multi-line flag set, Enter inserts a line break instead of sending the Done
		// action.
		if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0)
			editText.setInputType(inputType & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setMaxLines(1);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null for the soft keyboard's Done button. A hardware Enter counts only
				// on key-down, so one press acts once, not on both down and up.
				boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN;
				if (actionId == EditorInfo.IME_ACTION_DONE || enterKey) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The service can come back null. The action still counts as handled.
					if (imm != null)
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Returning true consumes the action, so the default handling does not run as
					// well.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Fills the day spinner with "Day", "1".."31" and the month spinner with "Month", "January"..;
	 * position 0 means not chosen, so a selected position (and item id) is the day or month
	 * number.
	 */
	public static void setupSpinner(int dayId, int monthId, Activity activity) {
		ArrayList<String> days = new ArrayList<String>();
		// The prompt takes position 0, so day d sits at position d. For example, day 23 is at
		// position 23.
		days.add(ForgotPasswordInterface.DAY);
		// All 31 days are offered for every month. A date such as 31 February is not ruled out
		// here.
		for (int d = 1; d <= 31; d++)
			days.add(String.valueOf(d));

		ArrayList<String> months = new ArrayList<String>();
		months.add(ForgotPasswordInterface.MONTH);
		// MONTH_IN_YEAR must list the months in calendar order for position n to be month n.
		months.addAll(Arrays.asList(ForgotPasswordInterface.MONTH_IN_YEAR));

		// The ids must name Spinners, or the cast throws ClassCastException.
		fillSpinner((Spinner) activity.findViewById(dayId), days, activity);
		fillSpinner((Spinner) activity.findViewById(monthId), months, activity);
	}

	/**
	 * As above, then selects the given month and day numbers; a value out of range leaves that
	 * spinner at "not chosen".
	 */
	public static void setupSpinner(int dayId, int monthId, Activity activity, int selectedMonth, int selectedDay) {
		setupSpinner(dayId, monthId, activity);

		Spinner daySpinner = (Spinner) activity.findViewById(dayId);
		Spinner monthSpinner = (Spinner) activity.findViewById(monthId);
		// After filling, the day spinner has 32 entries. So selectedDay 32 fails the bound and 31
		// passes, while 0 or less leaves the prompt selected.
		if (selectedDay > 0 && selectedDay < daySpinner.getCount())
			daySpinner.setSelection(selectedDay);
		if (selectedMonth > 0 && selectedMonth < monthSpinner.getCount())
			monthSpinner.setSelection(selectedMonth);
	}

	private static void fillSpinner(Spinner spinner, ArrayList<String> items, Activity activity) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * The display size in pixels: {width, height}.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	public static int px2dip(Context context, float pxValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative values. At density 3,
		// 100 px gives 33.83, so 33, and 101 px gives 34.17, so 34. Negative values are not
		// rounded this way: -100 px gives -32.83, so -32.
		return (int) (pxValue / density + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2.75, 30 dp gives 82.5 + 0.5 = 83 px.
		return (int) (dpValue * density + 0.5f);
	}
}
