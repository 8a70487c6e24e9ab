/*
 * Lets the signed-in registrant change their password through a web service. onResume binds the
 * three fields and wires the right bar button; a tap reads the fields, validates them, then calls
 * callWebService with the registrant id as both user and updater. callWebService builds the
 * request with WebServiceUtil and, if connected, sends it on WebServiceAsyncTask, whose
 * onPostExecute reads the reply with XMLUtil.SimpleResult and shows success or a coded error.
 * webUtil1 and FuncName are shared between request building and the task, so they must be set
 * before the task runs.
 */
package midevo.app.icmecpd;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import utils.ForgotPasswordInterface;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

public class FellowChangePassword extends BaseActivity implements ForgotPasswordInterface{
    EditText new_password_edt;
    EditText confirm_pwd_edt;
    private String new_password;
    private String confirm_password;

    EditText old_password_edt;
    private String old_password;
	/**
	 * Replaced on each call to callWebService and read later by doInBackground to send the request
	 * it built.
	 */
	WebServiceUtil webUtil1;
    String FuncName;
	WebServiceAsyncTask asyncTask;

	String hkamid;
	String loginname;
	String surname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; setOnClickListener replaces any earlier listener, so repeated
        // resumes do not stack handlers.
        setup();
    }


	private void setup() {
        setupVariables();
        setupItems();
    }

    protected void setupVariables() {
        old_password_edt = (EditText) findViewById(R.id.enterChangePwdOriginal);
        new_password_edt = (EditText) findViewById(R.id.enterChangePwdNew);
        confirm_pwd_edt = (EditText) findViewById(R.id.enterChangePwdConfirm);
		// Names the remote method and is also passed to XMLUtil.SimpleResult to read the matching
		// reply.
		FuncName="changePassword";
		
		ToolUtil.setupEditText(old_password_edt);
		ToolUtil.setupEditText(new_password_edt);
		ToolUtil.setupEditText(confirm_pwd_edt);
    }

    protected void setupItems(){
        setfinishButton();
    }

    protected void setfinishButton() {
        final Button next_btn = (Button) findViewById(R.id.rightBarButton);

        next_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	old_password=old_password_edt.getText().toString();
                new_password=new_password_edt.getText().toString();
                confirm_password=confirm_pwd_edt.getText().toString();

                // validation shows its own error dialog, so a failure just stops here.
                if(!validation(old_password,new_password,confirm_password))
                    return;

                hkamid=""+currentRegistrant().getRegId();
                callWebService(hkamid, old_password, new_password, hkamid);

            }
        });
    }

    /**
     * Checks in order: all three fields non-empty, confirmation equal to the new password, then
     * the new password's format; the first failure shows its dialog and returns false. For example
     * "abc123" passes, while "abcdef" fails as invalid format. The old password's format is not
     * checked.
     */
    protected boolean validation(String old_password, String new_password, String confirm_password){
        if (old_password == null || old_password == "" ||  old_password.equals("")) {
            showErrorDialog("Passwords should be provided.");
            return false;
        }
        else if (new_password == null || new_password == "" ||  new_password.equals("")) {
            showErrorDialog("Passwords should be provided.");
            return false;
        }
        else if (confirm_password == null || confirm_password == "" ||  confirm_password.equals("")) {
            showErrorDialog("Passwords should be provided.");
            return false;
        }
        else if(!confirm_password.equals(new_password)) {
            showErrorDialog("Passwords are not the same.");
            return false;
        }

        else if(!checkStringHasNumAndLetter(new_password, false)){
            showErrorDialog("Password is in invalid format.");
            return false;
        }
        return true;
    }

    /**
     * With onlyNumAndLetter false, as in its only call, the string needs at least one digit and
     * one ASCII letter anywhere, other characters allowed, and a length of 6 to 20 inclusive. For
     * example "Ab1!xy" passes, but "a1b2" is too short.
     */
    private boolean checkStringHasNumAndLetter(String str, boolean onlyNumAndLetter){
        boolean flag = true;

        if(onlyNumAndLetter)
            flag &= str.matches("^([0-9]*[a-zA-Z+]+[a-zA-Z0-9]*)$"); // at least one alphabet and contains number or alphabet only
        else{
            flag &= str.matches(".*[0-9]+.*");
            flag &= str.matches(".*[a-zA-Z]+.*");
        }

        flag &= str.length() >= 6;

        flag &= str.length() <= 20;

        return flag;
    }

    /**
     * Only the success case shows a dialog; its Ok button leaves the screen through onBackPressed.
     */
    protected void showMsgDialog(boolean isSuccess) {
        if (isSuccess) {
            showAlertDialog(null,
                    "You have successfully changed the password.", null,null, "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
        }
    }
    
	private boolean callWebService(String hkamid,String oldPwd,String newPwd,String updateby) {
		Toast.makeText(getApplicationContext(), hkamid+"",Toast.LENGTH_LONG).show();
		
		try {
			showProgressDialog();

			String[] ParamName = {"userId","oldPassword","newPasswrod","updateUserId"};
			// Both passwords pass through ToolUtil.encryption before sending, and updateUserId
			// receives the same registrant id as userId.
			String[] ParamValue = {hkamid,ToolUtil.encryption(oldPwd),ToolUtil.encryption(newPwd),updateby};	  
		
			webUtil1 = new WebServiceUtil();
			Object[] rst = webUtil1.CreateConnection(getApplicationContext(), FuncName,
					ParamName, ParamValue);
			// rst[0] is the connection status and rst[1] the built request text that the async
			// task sends.
			int statusNum = (Integer) rst[0];
			String request = rst[1].toString();
			
			if (statusNum == WebServiceUtil.CONNECTED) {
				// A new task starts only if none exists or the last one is not RUNNING; a tap
				// during a running task builds a request but sends nothing.
				if (asyncTask == null) {
					execAsyncTask(request);
				} else {
					if (asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
						execAsyncTask(request);
					}
				}

			} else if (statusNum == WebServiceUtil.NOT_CONNECTED) {
				showErrorDialog(R.string._M0003);
				hideProgressDialog();
			} else {
				showErrorDialog(R.string._M0003);
				hideProgressDialog();
			}
		} catch (Exception ex) {
			// Any exception while building the request, including from encryption or the casts,
			// shows _M0001 and closes the progress dialog.
			showErrorDialog(R.string._M0001);
			hideProgressDialog();

		}
		return true;
	}


	private void execAsyncTask(String request) {
		asyncTask = new WebServiceAsyncTask();
		asyncTask.execute(request);
	}

	private class WebServiceAsyncTask extends
			AsyncTask<String, Integer, String> {

		/**
		 * Runs off the main thread and returns the raw reply for onPostExecute.
		 */
		protected String doInBackground(String... request) {

			return webUtil1.ConnectWebService(request[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread; the progress dialog closes before any result dialog appears.
			hideProgressDialog();

			int updResult = XMLUtil.SimpleResult(result, FuncName);

			// A positive result means success; -1, -2 and -3 map to their own messages, while 0 or
			// any other value shows nothing.
			if (updResult > 0) {
				showMsgDialog(true);
			} else {
				switch (updResult) {
				case -3:
					showErrorDialog(R.string._M6032);
					break;
				case -2:
					showErrorDialog(R.string._M6031);
					break;
				case -1:
					showErrorDialog(R.string._M6030);
					break;
				default:
					break;
				}
			}

		}

	}
}
