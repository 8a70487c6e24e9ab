/*
 * Asks for an email, surname and birthday day and month, then sends them to the findMyHKAMID web
 * service so the user's HKAM ID is emailed to them. Intent extras fill the fields and spinners
 * once in onCreate. The continue button reads the inputs back into fields and starts a background
 * request, whose result code picks either an error or a success dialog. Both back actions and the
 * success dialog open the validation screen with the current values, titled by whether this is a
 * first-time login.
 */
package midevo.app.icmecpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import utils.ForgotPasswordInterface;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

public class FellowForgotPasswordFindHKAMIDActivity extends BaseActivity implements ForgotPasswordInterface {
	EditText email_edtxt;
	EditText surname_edtxt;
	Spinner day_spinner;
	Spinner month_spinner;
	boolean isFirstTimeLogin = false;
	String email;
	String surname;
	int selectedDay;
	int selectedMonth;
	/**
	 * Operation name used both to build the request and to read the reply.
	 */
	String FuncName = "findMyHKAMID";
	String hkamid;
	WebServiceAsyncTask asyncTask;
	WebServiceUtil webUtil1;

	FellowForgotPasswordValidateEmailActivity.ValidateType validatetype = FellowForgotPasswordValidateEmailActivity.ValidateType.None;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_forgotpwd_find_hkamid);
		// Setup runs only here, not in onResume, so values typed before leaving and returning stay
		// in the fields.
		setup();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setup() {
		setupVariables();
		setupItems();
		setupButtons();
	}

	protected void setupVariables() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey("email")) {
			email = bundle.getString("email");
		}

		if (bundle.containsKey("isFirstTimeLogin")) {
			isFirstTimeLogin = bundle.getBoolean("isFirstTimeLogin");
		}

		if (bundle.containsKey("surname")) {
			surname = bundle.getString("surname");
		}

		// Day and month are taken only as a pair and stay 0 otherwise.
		if (bundle.containsKey("selectedDay") && bundle.containsKey("selectedMonth")) {
			selectedDay = bundle.getInt("selectedDay");
			selectedMonth = bundle.getInt("selectedMonth");
		}

		if (bundle.containsKey("validatetype")) {
			validatetype = (FellowForgotPasswordValidateEmailActivity.ValidateType) bundle.get("validatetype");
		}
	}

	protected void setupItems() {
		email_edtxt = (EditText) findViewById(R.id.enterEmaildtxt_1);
		surname_edtxt = (EditText) findViewById(R.id.enterSurnameEdtxt_1);
		ToolUtil.setupEditText(email_edtxt);
		ToolUtil.setupEditText(surname_edtxt);
		day_spinner = (Spinner) findViewById(R.id.enterBirthDay_1);
		month_spinner = (Spinner) findViewById(R.id.enterBirthMonth_1);

		email_edtxt.setText(email);
		surname_edtxt.setText(surname);
		// ToolUtil.setupSpinner receives the month before the day, unlike the field order above.
		ToolUtil.setupSpinner(R.id.enterBirthDay_1, R.id.enterBirthMonth_1, this, selectedMonth, selectedDay);
	}

	protected void setupButtons() {
		Button btn = (Button) findViewById(R.id.continueButton_1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				email = email_edtxt.getText().toString();
				surname = surname_edtxt.getText().toString();
				// Selected item ids are cast to int and sent as strings; the same ints are kept
				// for goBack2Validation.
				selectedDay = (int) day_spinner.getSelectedItemId();
				selectedMonth = (int) month_spinner.getSelectedItemId();
				callWebService(email, surname, "" + selectedDay, "" + selectedMonth);
			}
		});
		setBackButton();
	}

	@Override
	public void onBackPressed() {
		goBack2Validation();
	}

	public void setBackButton() {
		Button btn = (Button) findViewById(R.id.leftBarButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack2Validation();
			}
		});
	}

	private boolean callWebService(String email, String surname, String selectedDay, String selectedMonth) {

		// Assign values to string array
		final String[] keys = { "email", "surname", "day", "month" };
		// Keys and values are matched by position, so both arrays must keep the same order and
		// length.
		final String[] values = { email, surname, selectedDay, selectedMonth };

		try {
			showProgressDialog();

			// Create connection
			webUtil1 = new WebServiceUtil();
			Object[] result = webUtil1.CreateConnection(getApplicationContext(), FuncName, keys, values);
			String request = result[1].toString();

			// if webUtil1.CreateConnection success
			if ((int) result[0] == WebServiceUtil.CONNECTED) {
				// if asyncTask not created
				if (asyncTask == null) {
					execAsyncTask(request);

					// if asyncTask created
				} else {
					// if asyncTask not running
					if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
						// A new request starts only when no earlier task is running; otherwise the
						// tap does nothing.
						execAsyncTask(request);
					}
				}
			} else if ((int) result[0] == WebServiceUtil.NOT_CONNECTED) {
				// Both failure outcomes show the same message and hide the progress dialog.
				showErrorDialog(R.string._M0003);
				hideProgressDialog();
			} else {
				showErrorDialog(R.string._M0003);
				hideProgressDialog();
			}
		} catch (Exception e) {
			// Any exception gets a general message and hides the progress dialog.
			showErrorDialog(R.string._M0001);
			hideProgressDialog();
		}
		return true;
	}

	private void execAsyncTask(String request) {
		asyncTask = new WebServiceAsyncTask();
		// Execute the asynchronous task
		asyncTask.execute(request);
	}

	private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return webUtil1.ConnectWebService(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// Codes 1, 0, -1 and -2 are handled; any other code leaves the screen without a
			// message.
			switch (XMLUtil.SimpleResult(result, FuncName)) {
			case -2:
				showErrorDialog(R.string._M7008);
				break;
			case -1:
				showErrorDialog(R.string._M7007);
				break;
			case 0:
				showErrorDialog(R.string._M7009);
				break;
			case 1:
				showMsgDialog(true);
				break;
			}
		}
	}

	protected void showMsgDialog(boolean showSuccessMsg) {
		if (showSuccessMsg) {
			showAlertDialog(null, "Your HKAM ID has been sent to your own email.", null, null, "Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After success the user returns to the validation screen with the values just
					// sent.
					goBack2Validation();
				}
			});
		}
	}

	protected void goBack2Validation() {
		Intent intent = new Intent(getApplicationContext(), FellowForgotPasswordValidationActivity.class);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Next");
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		// The title follows the flow this screen was opened from.
		if (isFirstTimeLogin) {
			intent.putExtra("title", "First Time Login");
		} else {
			intent.putExtra("title", "Forgot Password");
		}
		intent.putExtra("surname", surname);
		intent.putExtra("selectedDay", selectedDay);
		intent.putExtra("selectedMonth", selectedMonth);
		intent.putExtra("email", email);
		intent.putExtra("validatetype", validatetype);
		// This activity is not finished, so it stays in the back stack below the validation
		// screen.
		startActivity(intent);
	}
}
