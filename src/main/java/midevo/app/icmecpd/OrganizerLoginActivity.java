package midevo.app.icmecpd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import obj.AppInfo;

import utils.OrganizerDBUtil;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

/**
 * Organizer login. On success the user is stored as "User" and the organizer database is checked
 * before the organizer home opens.
 */
public class OrganizerLoginActivity extends BaseActivity {
	/**
	 * Organizer login, run like the fellow login. Empty fields are rejected, the password goes
	 * through ToolUtil.encryption, and the request runs in a background task. Result 1 stores the
	 * user as JSON, refreshes the organizer database and opens the organizer home with
	 * "hv_refresh_table" set. Any other code shows the login error.
	 */
	private String FuncName = "OrganizerLogin";
	private EditText txtLoginName;
	private EditText txtPassword;
	private WebServiceUtil webUtil;
	private WebServiceAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizer_login);

		txtLoginName = (EditText) findViewById(R.id.txtLoginName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		ToolUtil.setupEditText(txtLoginName);
		ToolUtil.setupEditText(txtPassword);
	}

	public void btnLogin_Click(View view) {
		String loginName = txtLoginName.getText().toString().trim();
		String password = txtPassword.getText().toString();
		if (loginName.length() == 0) {
			showErrorDialog("Please enter your login name.");
			return;
		}
		if (password.length() == 0) {
			showErrorDialog("Passwords should be provided.");
			return;
		}

		// No push token is sent here, unlike the fellow login.
		String[] paramName = { "loginName", "password", "checkCode" };
		String[] paramValue = { loginName, ToolUtil.encryption(password), AppInfo.WebServiceCheckCode };
		try {
			webUtil = new WebServiceUtil();
			Object[] result = webUtil.CreateConnection(getApplicationContext(), FuncName, paramName, paramValue);
			if ((Integer) result[0] == WebServiceUtil.CONNECTED) {
				// A tap while a request is running is ignored.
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

	private void handleResponse(String response) {
		XMLUtil.myUserHandler handler = new XMLUtil.myUserHandler();
		XMLUtil.ParseResult(response, FuncName, handler);

		switch (handler.getResult()) {
		case 1:
			// commit() writes synchronously, so the organizer home sees the stored user as soon as
			// it starts.
			myPreferencesEditor().putString("User", new Gson().toJson(handler.getUserObj())).commit();

			OrganizerDBUtil dbUtil = new OrganizerDBUtil(getApplicationContext());
			// The organizer tables are refreshed to the version that getUpdateDBVersion reports
			// before the home is opened.
			dbUtil.refreshDBTable(dbUtil.getUpdateDBVersion());

			Intent intent = new Intent(getApplicationContext(), OrganizerContentActivity.class);
			intent.putExtra("title", "");
			intent.putExtra("leftButtonTitle", "");
			intent.putExtra("allowBack", false);
			intent.putExtra("showAppTitle", true);
			// Tells the organizer home to refresh its table after this login.
			intent.putExtra("hv_refresh_table", true);
			startActivity(intent);
			finish();
			break;
		default:
			// The raw result code is passed on, and the dialog chooses its message from it.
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
