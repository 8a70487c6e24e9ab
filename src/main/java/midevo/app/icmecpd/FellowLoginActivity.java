/*
 * Fellow login. The two fields may be prefilled from the first-time login flow. Empty input is
 * rejected before any network call. The name is trimmed, the password is sent through
 * ToolUtil.encryption, and a fresh push token goes with the request. The background task passes
 * the reply to handleResponse on the main thread. Result 1 stores the registrant, records the
 * token as current, refreshes the fellow's database and opens the home. Any other code goes to
 * showLoginErrorDialog.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import obj.AppInfo;
import obj.RegistrantObj;

import utils.FellowDBUtil;
import utils.ForgotPasswordInterface;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

/**
 * Fellow login by login name or HKAM ID. On success the registrant is stored as "Registrant", the
 * push token is taken over and the fellow's local database is checked before the home opens.
 */
public class FellowLoginActivity extends BaseActivity implements ForgotPasswordInterface {
	private String FuncName = "FellowLogin";
	private EditText txtLoginName;
	private EditText txtPassword;
	private WebServiceUtil webUtil;
	private WebServiceAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_login);

		txtLoginName = (EditText) findViewById(R.id.txtLoginName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		ToolUtil.setupEditText(txtLoginName);
		ToolUtil.setupEditText(txtPassword);

		// The first-time login screen hands over the HKAM ID and the password just chosen.
		Bundle extras = getIntent().getExtras();
		// The extras may be null, for example when this screen is started without any.
		if (extras != null) {
			if (extras.containsKey("hkamid")) {
				txtLoginName.setText(extras.getString("hkamid"));
			}
			if (extras.containsKey(PASSWORD_TAG)) {
				txtPassword.setText(extras.getString(PASSWORD_TAG));
			}
		}
	}

	public void btnLogin_Click(View view) {
		String loginName = txtLoginName.getText().toString().trim();
		// Unlike the login name, the password is not trimmed, so spaces at either end count.
		String password = txtPassword.getText().toString();
		if (loginName.length() == 0) {
			showErrorDialog("Please enter your login name or HKAM ID.");
			return;
		}
		if (password.length() == 0) {
			showErrorDialog(PASSWORD_NOT_NULL);
			return;
		}

		String[] paramName = { LOGIN_NAME_TAG, PASSWORD_TAG, "mobileToken", "checkCode" };
		// The token sent here is read again in handleResponse and stored as current only after a
		// successful login.
		String[] paramValue = { loginName, ToolUtil.encryption(password), newFCMToken(), AppInfo.WebServiceCheckCode };
		try {
			webUtil = new WebServiceUtil();
			Object[] result = webUtil.CreateConnection(getApplicationContext(), FuncName, paramName, paramValue);
			if ((Integer) result[0] == WebServiceUtil.CONNECTED) {
				// A tap while a login request is running is ignored.
				if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
					showProgressDialog();
					asyncTask = new WebServiceAsyncTask();
					asyncTask.execute(result[1].toString());
				}
			} else {
				showErrorDialog(R.string._M0003);
			}
		} catch (Exception e) {
			showErrorDialog(R.string._M0001);
		}
	}

	public void linkFirstTimeLogin_Click(View view) {
		go2validateEmail(LOGIN_FIRST_TIME);
	}

	public void linkForgotPassword_Click(View view) {
		go2validateEmail(FORGOT_PASSWORD);
	}

	private void go2validateEmail(String title) {
		Intent intent = new Intent(getApplicationContext(), FellowForgotPasswordValidateEmailActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("leftButtonTitle", BACK);
		intent.putExtra("rightButtonTitle", NEXT);
		intent.putExtra("allowBack", false);
		startActivity(intent);
	}

	private void handleResponse(String response) {
		XMLUtil.myRegistrantHandler handler = new XMLUtil.myRegistrantHandler();
		XMLUtil.ParseResult(response, FuncName, handler);

		switch (handler.getResult()) {
		case 1:
			RegistrantObj registrant = handler.getRegistrantObj();
			// commit() writes synchronously, so the home screen, which reads the registrant, sees
			// it as soon as it starts.
			myPreferencesEditor().putString("Registrant", new Gson().toJson(registrant)).commit();
			setCurrentFCMToken(newFCMToken());

			FellowDBUtil dbUtil = new FellowDBUtil(getApplicationContext(), registrant.getRegId());
			// The database is keyed by regId and is brought up to the version that
			// getUpdateDBVersion reports before the home reads it.
			dbUtil.refreshDB(dbUtil.getUpdateDBVersion());

			Intent intent = new Intent(getApplicationContext(), FellowContentActivity.class);
			intent.putExtra("title", "");
			intent.putExtra("leftButtonTitle", "");
			intent.putExtra("allowBack", false);
			intent.putExtra("showAppTitle", true);
			startActivity(intent);
			// Finishing means Back from the home does not return to this login.
			finish();
			break;
		default:
			// The raw result code is passed on, and the error dialog chooses its message from it.
			showLoginErrorDialog(handler.getResult());
			break;
		}
	}

	private class WebServiceAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... request) {
			return webUtil.ConnectWebService(request[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			hideProgressDialog();
			handleResponse(response);
		}
	}
}
