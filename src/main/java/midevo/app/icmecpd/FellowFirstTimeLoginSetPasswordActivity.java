/*
 * Collects a login name and a new password for a first-time fellow login, checks them locally, and
 * submits them with the registrant data to the firstTimeLoginInStep2 web service. Values from the
 * launching intent, including a JSON-encoded registrant object, are read again on every resume,
 * and the login name and email fields are filled from them. A tap on the right bar button runs
 * validation, copies the entered values into fields, and starts a background request. That
 * request's result code picks either an error message or a success dialog that leads to the login
 * screen. Going back rebuilds the validation screen from the same intent values and closes this
 * one.
 */
package midevo.app.icmecpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import obj.FirLoginRegistrantObj;

import utils.ForgotPasswordInterface;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

public class FellowFirstTimeLoginSetPasswordActivity extends BaseActivity implements ForgotPasswordInterface {
	String email;
	String surname;
	String loginname;
	
	boolean isFirstTimeLogin = false;
	String FuncName;
	String hkamid;
	/**
	 * Set only after validation passes, so go2login can pass it on; it stays null until the finish
	 * button succeeds.
	 */
	private String password;
	/**
	 * Birthday day and month are read only when both keys are present and otherwise stay 0; they
	 * are passed back unchanged to the validation screen.
	 */
	int selectedDay;
	int selectedMonth;

	EditText loginName_edt;
	EditText email_edt;
	EditText password_edt;
	EditText confirm_pwd_edt;
	/**
	 * Defaults to None when the intent carries no validatetype, so goBack2Validation always has a
	 * value to pass.
	 */
	FellowForgotPasswordValidateEmailActivity.ValidateType validatetype = FellowForgotPasswordValidateEmailActivity.ValidateType.None;

	/**
	 * Kept between taps so a second tap while a request is still running does not start another
	 * one.
	 */
	WebServiceAsyncTask asyncTask;
	/**
	 * Replaced on each submission and read by the background task, so doInBackground uses the
	 * connection built in the latest callWebService call.
	 */
	WebServiceUtil webUtil1;
	
	FirLoginRegistrantObj firLoginRegistrantObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_first_time_login);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setup runs on every resume, so the login name and email fields are refilled from the
		// intent each time the screen returns, and the button listeners are set again.
		setup();
	}

	private void setup() {
		setupVariables();
		setupItems();
	}

	protected void setupVariables() {
		loginName_edt = (EditText) findViewById(R.id.enterloginName);
		email_edt = (EditText) findViewById(R.id.enterEmaildtxt_2);
		password_edt = (EditText) findViewById(R.id.titleEnterPassword_2_2);
		confirm_pwd_edt = (EditText) findViewById(R.id.titleEnterPassword_2_4);

		// Operation name sent to the service and also used by onPostExecute to read the reply.
		FuncName = "firstTimeLoginInStep2";
		
		ToolUtil.setupEditText(loginName_edt);
		ToolUtil.setupEditText(email_edt);
		ToolUtil.setupEditText(password_edt);
		ToolUtil.setupEditText(confirm_pwd_edt);

		// With no extras the method returns early, leaving email, login name and the registrant
		// object null and the birthday at 0.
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

		if (bundle.containsKey("selectedDay") && bundle.containsKey("selectedMonth")) {
			selectedDay = bundle.getInt("selectedDay");
			selectedMonth = bundle.getInt("selectedMonth");
		}

		if (bundle.containsKey("hkamid")) {
			hkamid = bundle.getString("hkamid");
		}

		if (bundle.containsKey("validatetype")) {
			validatetype = (FellowForgotPasswordValidateEmailActivity.ValidateType) bundle.get("validatetype");
		}

		if (bundle.containsKey("loginname")) {
			loginname = bundle.getString("loginname");
		}
		
		if(bundle.containsKey("firLoginRegistrantObj")){
			String json = bundle.getString("firLoginRegistrantObj");
			// The registrant arrives as a JSON string and is rebuilt with Gson; the finish button
			// later writes the login name into it.
			firLoginRegistrantObj = new Gson().fromJson(json, FirLoginRegistrantObj.class);
		}
	}

	protected void setupItems() {
		loginName_edt.setText(loginname);
		email_edt.setText(email);
		setfinishButton();
		setBackButton();
	}

	protected void setfinishButton() {
		Button btn = (Button) findViewById(R.id.rightBarButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if (!validation()) {
					return;
				}
				// Values are copied only after validation passes, so a rejected input leaves the
				// previous field values in place.
				email = email_edt.getText().toString();
				password = password_edt.getText().toString();
				firLoginRegistrantObj.setLogin_name(loginName_edt.getText().toString());
				loginname = loginName_edt.getText().toString();
				
				// The login name travels twice: inside the registrant object and as its own
				// element of the request.
				callWebService(firLoginRegistrantObj, loginname,email, password);
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		// System back acts like the left bar button and opens the validation screen instead of the
		// default back behaviour.
		goBack2Validation();
	}

	protected void setBackButton() {
		Button btn = (Button) findViewById(R.id.leftBarButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack2Validation();
			}
		});
	}

	protected boolean validation() {
		// Checks stop at the first failure, so only one error dialog is shown. They run in this
		// order: login name format, both passwords present, passwords equal, then password format.
		EditText pwd_edt_firstEntry = (EditText) findViewById(R.id.titleEnterPassword_2_2);
		EditText pwd_edt_sencondEntry = (EditText) findViewById(R.id.titleEnterPassword_2_4);
		
		String pwd_firstEntry = pwd_edt_firstEntry.getText().toString();
		String pwd_secondEntry = pwd_edt_sencondEntry.getText().toString();
		
		/** login name validation */
		if (!checkStringHasNumAndLetter(loginName_edt.getText().toString(), true)){
			
			showErrorDialog("Login name is in invalid format.");
			return false;
		}
		
		/** Password empty validation */
		if (pwd_firstEntry == null || pwd_firstEntry == "" || pwd_firstEntry.equals("")) {
			
			showErrorDialog("Passwords should be provided.");
			return false;
		}

		if (pwd_secondEntry == null || pwd_secondEntry == "" || pwd_secondEntry.equals("")) {
			
			showErrorDialog("Passwords should be provided.");
			return false;
		}

		/** Password equal validation */
		if (!pwd_firstEntry.equals(pwd_secondEntry)) {
			
			showErrorDialog("Passwords are not the same.");
			return false;
		}

		/** Password contains number and letter validation */
		if (!checkStringHasNumAndLetter(pwd_firstEntry, false)){
			showErrorDialog("Password is in invalid format.");
			return false;
		}
		
		return true;
	}

	/**
	 * Login name must contain at least one letter and only letters or digits. Password needs at
	 * least one digit and one letter. Both must be 6 to 20 characters, e.g. "abc12" fails on
	 * length and "abc123" passes.
	 */
	private boolean checkStringHasNumAndLetter(String s, boolean isLoginNameChecking){
		
		boolean conditionPass = false;
		
		if(isLoginNameChecking){//login name checking
			// Optional leading digits, at least one letter, then any letters or digits; for
			// example "123abc" matches, "123456" fails for lack of a letter and "ab_cd1" fails on
			// the underscore.
			conditionPass = s.matches("^([0-9]*[a-zA-Z]+[a-zA-Z0-9]*)$");
		}else{//password checking
			// Two separate searches over the whole string, so digits and letters may come in any
			// order and other characters are allowed; "pass-1" passes this step and "password"
			// fails it.
			conditionPass = s.matches(".*[0-9]+.*") && s.matches(".*[a-zA-Z]+.*");
		}
		
		// Length bounds apply in both modes after the pattern test and are inclusive: 6 and 20
		// characters pass, 5 or 21 fail.
		conditionPass = conditionPass & s.length() >=6;
		conditionPass = conditionPass & s.length() <=20;
		
		return conditionPass;
	}

	protected void showMsgDialog(boolean showSuccessMsg) {
		if (showSuccessMsg) {
			// Only the success case shows anything; tapping Ok opens the login screen.
			showAlertDialog(null, "You have successfully created the account.", null, null, "Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					go2login();
				}
			});
		}
	}

	protected void go2login() {
		Intent intent = new Intent(getApplicationContext(), FellowLoginActivity.class);

		intent.putExtra("title", "Fellow Login");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("allowBack", false);
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		intent.putExtra("hkamid", hkamid);
		// Hands the new password and the intent's hkamid on to the login screen; this activity is
		// not finished here.
		intent.putExtra("password", password);
		startActivity(intent);
	}

	// back to validation activity
	protected void goBack2Validation() {
		Intent intent = new Intent(getApplicationContext(), FellowForgotPasswordValidationActivity.class);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Next");
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		intent.putExtra("title", "First Time Login");
		intent.putExtra("surname", surname);
		intent.putExtra("selectedDay", selectedDay);
		intent.putExtra("selectedMonth", selectedMonth);
		intent.putExtra("email", email);
		intent.putExtra("hkamid", hkamid);
		intent.putExtra("validatetype", validatetype);

		startActivity(intent);
		// Finishing removes this screen, so leaving the validation screen does not return here.
		finish();
	}

	private boolean callWebService(FirLoginRegistrantObj firLoginRegistrantObj, String loginname, String email, String password) {
		try {
			// The progress dialog stays up until onPostExecute, or is hidden below on a connection
			// failure or exception.
			showProgressDialog();

			webUtil1 = new WebServiceUtil();

			XMLUtil x = new XMLUtil();
			String params = x.firLoginRegistrantToXML(firLoginRegistrantObj);
			// Each user value goes through ToolUtil.escapeSpecCharToXMLStr before being wrapped in
			// its element and appended after the registrant XML.
			params += "<loginName>" + ToolUtil.escapeSpecCharToXMLStr(loginname) + "</loginName>";
			params += "<email>" + ToolUtil.escapeSpecCharToXMLStr(email) + "</email>";
			params += "<password>" + ToolUtil.escapeSpecCharToXMLStr(password) + "</password>";

			// result[0] is a status (CONNECTED when the connection was created) and result[1] is
			// the request handed to the background task.
			Object[] result = webUtil1.CreateConnection(getApplicationContext(), FuncName, params);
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
						// A pending or finished earlier task is replaced by a new one; while one
						// is running the tap does nothing and the progress dialog stays until that
						// task completes.
						execAsyncTask(request);
					}
				}
			} else if ((int) result[0] == WebServiceUtil.NOT_CONNECTED) {
				// Both outcomes other than CONNECTED show the same message and hide the progress
				// dialog.
				showErrorDialog(R.string._M0003);
				hideProgressDialog();
			} else {
				showErrorDialog(R.string._M0003);
				hideProgressDialog();
			}
		} catch (Exception e) {
			// Any exception, for example while building the XML or reading result, gets a general
			// message and closes the progress dialog.
			showErrorDialog(R.string._M0001);
			hideProgressDialog();
		}
		return true;
	}

	private void execAsyncTask(String request) {
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(request);
	}

	private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread with the WebServiceUtil from the latest callWebService
			// call; the reply string is handed to onPostExecute.
			return webUtil1.ConnectWebService(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			
			// SimpleResult reduces the reply to a code for this operation: 1 shows success, 0 and
			// -1 to -5 each pick a message, and any other code shows nothing because the progress
			// dialog is already gone.
			switch (XMLUtil.SimpleResult(result, FuncName)) {
			
			case -5:
				showErrorDialog(R.string._M7015);
				break;
			case -4:
				showErrorDialog(R.string._M7014);
				break;
			case -3:
				showErrorDialog(R.string._M7013);
				break;
			case -2:
				showErrorDialog(R.string._M7012);
				break;
			case -1:
				showErrorDialog(R.string._M7011);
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
}
