/*
 * Second step of the fellow forgot-password and first-time-login flow: it collects an HKAM ID, a
 * surname and a birth day and month, and sends them to a remote function. The isFirstTimeLogin
 * extra chooses that function, either resetPassword or firstTimeLoginInStep1. Extras from the
 * previous screen prefill the fields, and for an HKAM ID chosen earlier they lock that field. Each
 * click copies the views into fields, checks them and starts WebServiceAsyncTask, which shares
 * FuncName and webUtil1 with callWebService. A reset reply opens the sent-email screen with a
 * masked address. A first-time reply is parsed into a registrant object and handed to the
 * set-password screen, and an error code in either reply shows a message.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import obj.FirLoginRegistrantObj;

import utils.ForgotPasswordInterface;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

public class FellowForgotPasswordValidationActivity extends BaseActivity
		implements ForgotPasswordInterface {
	EditText surname_edtxt, hkamid_edtxt;
	TextView findhkamid_txv;
	Spinner spinner_day, spinner_month;
	String FuncName;
	WebServiceAsyncTask asyncTask;
	WebServiceUtil webUtil1;
	int attempt_times = 4;
	String hkamid, surname;
	/**
	 * Spinner positions rather than the day and month values; they travel through extras to and
	 * from the find-HKAMID screen so the selections survive.
	 */
	int selectedDay, selectedMonth;
	boolean isFirstTimeLogin = false;
	String email;
	/**
	 * Copied from the extras; Hkamid locks the HKAM ID field, and the value is passed on to each
	 * next screen.
	 */
	FellowForgotPasswordValidateEmailActivity.ValidateType validatetype = FellowForgotPasswordValidateEmailActivity.ValidateType.None;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_forgotpwd_validation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setup runs on every resume, so the extras are applied again and the listeners installed
		// again each time.
		setup();
	}

	private void setup() {
		ToolUtil.setupSpinner(R.id.enterBirthDay, R.id.enterBirthMonth, this);
		setupVariables();
		setButtons();
	}

	protected void setupVariables() {
		surname_edtxt = (EditText) findViewById(R.id.enterSurnameEdtxt);
		hkamid_edtxt = (EditText) findViewById(R.id.enterHKAMIDEdtxt);
		spinner_day = (Spinner) findViewById(R.id.enterBirthDay);
		spinner_month = (Spinner) findViewById(R.id.enterBirthMonth);
		findhkamid_txv = (TextView) findViewById(R.id.linkToFindID);
		ToolUtil.setupEditText(surname_edtxt);
		ToolUtil.setupEditText(hkamid_edtxt);

		Bundle extras = getIntent().getExtras();
		// Without extras the fields stay empty, and FuncName, the flags and the type keep their
		// defaults.
		if (extras == null) {
			return;
		}
		if (extras.containsKey("email")) {
			email = extras.getString("email");
		}
		if (extras.containsKey("hkamid")) {
			hkamid = extras.getString("hkamid");
			hkamid_edtxt.setText(hkamid);
		}

		if (extras.containsKey("selectedDay")
				&& extras.containsKey("selectedMonth")) {
			selectedDay = extras.getInt("selectedDay");
			selectedMonth = extras.getInt("selectedMonth");
			// Positions from the extras restore the spinners as the user left them.
			spinner_day.setSelection(selectedDay);
			spinner_month.setSelection(selectedMonth);
		}

		if (extras.containsKey("isFirstTimeLogin")) {
			isFirstTimeLogin = extras.getBoolean("isFirstTimeLogin");
		}
		if (extras.containsKey("validatetype")) {
			validatetype = (FellowForgotPasswordValidateEmailActivity.ValidateType) extras.get("validatetype");
		}
		// The flag picks the remote function and, for a first-time login, the hint text;
		// callWebService and the reply handling both read FuncName.
		if (isFirstTimeLogin) {
			((TextView) findViewById(R.id.titleEnterHKAMID_hint)).setText("The iCMECPD account is not activated. Please provide your HKAM ID, Surname and Date of Birth. Please note that if you enter incorrectly more than 4 times, your account will be temporarily locked.");
			FuncName = "firstTimeLoginInStep1";
		} else {
			FuncName = "resetPassword";
		}

		if (extras.containsKey("surname")) {
			surname = extras.getString("surname");
			surname_edtxt.setText(surname);
		}
		
		// An HKAM ID chosen on the email screen is shown read-only and the find link is hidden, so
		// that ID can be neither edited nor looked up again.
		if(validatetype != null){
			switch (validatetype) {
			case Hkamid:
				hkamid_edtxt.setEnabled(false);
				hkamid_edtxt.setText(hkamid);
				findhkamid_txv.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/**
	 * validation reads these fields rather than the views, so every click must call this first.
	 */
	protected void setValue2Variables() {
		surname = surname_edtxt.getText().toString();
		hkamid = hkamid_edtxt.getText().toString();
		selectedDay = spinner_day.getSelectedItemPosition();
		selectedMonth = spinner_month.getSelectedItemPosition();
	}

	protected void setButtons() {
		((Button) findViewById(R.id.rightBarButton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setValue2Variables();
						validation();
					}
				});

		((Button) findViewById(R.id.leftBarButton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						go2validateEmail();
					}
				});

		setFindMyHKAMID_btn();
	}

	/**
	 * The checks run in the order HKAM ID, surname, date, and only the first missing item is
	 * reported. An item id of 0 on either spinner counts as no date. When all are present the item
	 * ids go out as decimal strings, so 7 becomes "7".
	 */
	synchronized protected void validation() {

		if (hkamid == "" || hkamid == null || hkamid.equals("")
				|| hkamid.length() <= 0) {
			showErrorDialog("Please enter your HKAM ID.");
		} else {
			if (surname == "" || surname == null || surname.length() <= 0) {
				showErrorDialog("Please enter your surname.");
			} else {
				if (spinner_day.getSelectedItemId() == 0
						|| spinner_month.getSelectedItemId() == 0) {
					showErrorDialog("Please enter your date of birth.");
				} else {
					callWebService(hkamid, surname, spinner_day.getSelectedItemId()+"", spinner_month.getSelectedItemId()+"");
				}
			}
		}
	}

	/**
	 * Sends the four values under the names hkamId, surname, day and month to FuncName. A tap
	 * while a task is RUNNING sends nothing, and the progress dialog is hidden here on failure or
	 * later in onPostExecute.
	 */
	private boolean callWebService(String mhkamid,String msurname,String mday,String mmonth) {
		showProgressDialog();
		String[] param = new String[] { "hkamId", "surname", "day", "month" };
		String[] value = new String[] { mhkamid, msurname, mday, mmonth };
		try {
			webUtil1 = new WebServiceUtil();
			Object[] result = webUtil1.CreateConnection(getApplicationContext(),FuncName, param, value);
			int status = (Integer) result[0];
			String request = result[1].toString();
			if (status == WebServiceUtil.CONNECTED) {
				if (asyncTask == null) {
					execAsyncTask(request);
				} else {
					if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
						execAsyncTask(request);
					}
				}
			} else if (status == WebServiceUtil.NOT_CONNECTED) {
				showErrorDialog(R.string._M0003);
				hideProgressDialog();
			} else {
				showErrorDialog(R.string._M0003);
				hideProgressDialog();
			}

		} catch (Exception e) {
			showErrorDialog(R.string._M0001);
			hideProgressDialog();
		}
		return true;
	}

	private void execAsyncTask(String request) {
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(new String[] { request });
	}

	private class WebServiceAsyncTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... request) {
			// Uses the webUtil1 created by the latest callWebService.
			return webUtil1.ConnectWebService(request[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			hideProgressDialog();
			// For a reset, a reply containing '@' is taken as the account's email and shown masked
			// on the next screen. Any other reply is read again as an integer code, and codes not
			// listed show no dialog.
			if (!isFirstTimeLogin) {
				String result = XMLUtil.SimpleResult_String(response, FuncName);
				if (result.contains("@")) {// result is email
					go2forgotPasswordSendEmail(result);
				} else {// result is  String(digital)
					int intresult = XMLUtil.SimpleResult(response, FuncName);
					if (intresult == -99) {
						showErrorDialog(R.string._M0001);
					} else if (intresult == 0) {
						showErrorDialog(R.string._M7009);
					} else if (intresult == -1) {
						showErrorDialog(R.string._M7007);
					} else if (intresult == -2) {
						showErrorDialog(R.string._M7008);
					} else if (intresult == -3) {// -3 This account has been locked.
						showErrorDialog("This account has been locked.");						
					}
				}
			} else {
				handleFirstTimeLoginResponse(response);
			}
		}
	}

	/**
	 * The extracted reply is either a bare number, handled as an error code, or XML that holds the
	 * registrant, which a second SAX pass reads.
	 */
	private void handleFirstTimeLoginResponse(String response) {
		String result = XMLUtil.FirLoginExtractResponse(response, FuncName);
		{// a numeric result is an error code
			// A reply of digits only is an error code, so it is negated before the switch: for
			// example "2" or "2.0" becomes -2.
			if (result.matches("\\d+(?:\\.\\d+)?")) {
				switch (-((int) Double.parseDouble(result))) {
				case -1:
					showErrorDialog(R.string._M7007);
					break;
				case -2:
					showErrorDialog(R.string._M7008);
					break;
				case -3:// -3 This account has been locked.
					showErrorDialog("This account has been locked.");
					break;
				}
				return;
			}
		}
		{// otherwise parse the registrant object
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = null;
			try {
				sp = spf.newSAXParser();
				XMLUtil.myFirLoginRegistrantHandler handler = new XMLUtil.myFirLoginRegistrantHandler();
				sp.parse(new ByteArrayInputStream(result.getBytes("UTF-8")),handler);
				// A positive handler result opens the set-password screen, and -1 and -2 share one
				// message. Parse exceptions are only printed, so the user sees no dialog after the
				// progress dialog closes.
				int extractResult = handler.getResult();
				if (extractResult > 0) {
					go2FirstLogin(handler.getFirLoginRegistrantObj());
				} else {
					if (extractResult == -1) {
						showErrorDialog(R.string._M1003);
					} else if (extractResult == -2) {
						showErrorDialog(R.string._M1003);
					} else if (extractResult == -3) {
						showErrorDialog(R.string._M1005);
					} else if (extractResult == -4) {
						showErrorDialog(R.string._M1006);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void setFindMyHKAMID_btn() {
		((TextView) findViewById(R.id.linkToFindID)).setPaintFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.linkToFindID)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The typed values are saved first so that they are passed to the find
						// screen.
						setValue2Variables();
						go2HKAMID();
					}
				});
	}

	protected void go2HKAMID() {
		Intent intent = new Intent(getApplicationContext(),
				FellowForgotPasswordFindHKAMIDActivity.class);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		intent.putExtra("title", "Find My HKAM ID");
		intent.putExtra("surname", surname);
		intent.putExtra("selectedDay", selectedDay);
		intent.putExtra("selectedMonth", selectedMonth);
		intent.putExtra("email", email);
		intent.putExtra("validatetype", validatetype);
		startActivity(intent);
	}

	protected void go2FirstLogin(FirLoginRegistrantObj firLoginRegistrantObj) {
		Intent intent = new Intent(getApplicationContext(), FellowFirstTimeLoginSetPasswordActivity.class);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Finish");
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		intent.putExtra("title", "First Time Login");

		// The HKAM ID comes from this screen and the other fields from the server's record;
		// parseInt needs the birth day and month to be numeric strings.
		intent.putExtra("hkamid", hkamid);

		intent.putExtra("surname", firLoginRegistrantObj.getSurname());
		intent.putExtra("selectedDay",Integer.parseInt(firLoginRegistrantObj.getBirth_dd()));
		intent.putExtra("selectedMonth",Integer.parseInt(firLoginRegistrantObj.getBirth_mm()));
		intent.putExtra("loginname", firLoginRegistrantObj.getLogin_name());
		intent.putExtra("email", firLoginRegistrantObj.getContact_email());
		intent.putExtra("validatetype", validatetype);

		// The whole registrant is also sent as Gson JSON, so it fits in one string extra.
		String myjson = new Gson().toJson(firLoginRegistrantObj);
		intent.putExtra("firLoginRegistrantObj", myjson);
		startActivity(intent);
	}

	protected void go2forgotPasswordSendEmail(String email) {
		Intent intent = new Intent(getApplicationContext(),FellowForgotPasswordSendEmailActivity.class);
		intent.putExtra("title", "Forgot Password");
		// Only the masked address is passed on.
		intent.putExtra("succ_email", getMaskedEmail(email));
		intent.putExtra("allowBack", false);
		startActivity(intent);
	}

	protected void go2validateEmail() {
		Intent intent = new Intent(getApplicationContext(),FellowForgotPasswordValidateEmailActivity.class);
		intent.putExtra("title", "Forgot Password");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Next");
		intent.putExtra("allowBack", false);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back returns to the email screen instead of finishing, the same as the left bar button.
		go2validateEmail();
	}

	// masks every character before the first '@'
	protected String getMaskedEmail(String email) {
		int length = email.length();
		String result = "";
		boolean pastAtSign = false;
		for (int i = 0; i < length; i++) {
			if (!pastAtSign && email.charAt(i) == '@') {
				pastAtSign = true;
			}
			if (pastAtSign) {
				result += email.charAt(i);
			} else {
				result += "*";
			}
		}
		return result;
	}
}
