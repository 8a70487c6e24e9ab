/*
 * Lets a fellow identify an account by either an email address or an HKAM ID, before a password
 * reset or a first-time login. The radio buttons and field focus set validatetype, and focusing
 * one field clears the other, so only one identifier is sent. The Next button reads the chosen
 * field and rejects it if empty. It then builds a one-parameter web service request and runs it on
 * WebServiceAsyncTask. The reply code either opens the next validation screen, carrying the
 * identifier, the type and the first-time-login flag, or shows an error message that depends on
 * the type.
 */
package midevo.app.icmecpd;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Date;

import utils.ForgotPasswordInterface;
import utils.ToolUtil;
import utils.WebServiceUtil;
import utils.XMLUtil;

public class FellowForgotPasswordValidateEmailActivity extends BaseActivity implements ForgotPasswordInterface {
	/**
	 * Set in callWebService and passed again to XMLUtil.SimpleResult in onPostExecute, so it must
	 * still name the function of the request whose reply is being read.
	 */
	String FuncName;
	EditText email_edtxt, hkamid_edtxt;
	String email, hkamid;
	WebServiceAsyncTask asyncTask;
	Button btnLeftBarButton, btnRightBarButton;
	boolean isFirstTimeLogin = false;
	Date dateOfBirth;
	String surname;
	RadioButton radio_email, radio_hkamid;
	/**
	 * Created anew for each request in callWebService and used again by the background task to
	 * send the request it prepared.
	 */
	WebServiceUtil webUtil;
	/**
	 * Stays None until a radio button is clicked or a field gains focus; while it is None,
	 * validation does nothing and callWebService returns false.
	 */
	private ValidateType validatetype = ValidateType.None;
	public enum ValidateType{
		None,
		Email,
		Hkamid
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fellow_forgotpwd_validate_email);		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen checks the email radio again, hides
		// the HKAM ID field and installs the listeners again.
		setupEditText();

	}
	@Override
    public void setActionBar() {
    	super.setActionBar();
    	btnLeftBarButton = (Button) findViewById(R.id.leftBarButton);
    	btnRightBarButton = (Button) findViewById(R.id.rightBarButton);    	
    	
       // Next runs validation, and Back opens the fellow login screen rather than finishing this
       // one.
       btnRightBarButton.setOnClickListener(new View.OnClickListener() {
        	@Override
    		public void onClick(View v) {
        		validation();
    		}
    	});
    	btnLeftBarButton.setOnClickListener(new View.OnClickListener() {
        	@Override
    		public void onClick(View v) {
        		go2login();
    		}
    	});
    }
	private void setupEditText(){
		email_edtxt =(EditText)findViewById(R.id.enterEmailEdtxt);
		hkamid_edtxt = (EditText)findViewById(R.id.enterHkamidEdtxt);
		ToolUtil.setupEditText(email_edtxt);
		ToolUtil.setupEditText(hkamid_edtxt);
		
        radio_email = (RadioButton) findViewById(R.id.radio_email);
        radio_hkamid = (RadioButton) findViewById(R.id.radio_hkamid);    
        radio_email.setChecked(true);
        radio_hkamid.setChecked(false);
        email_edtxt.setVisibility(View.VISIBLE);
        hkamid_edtxt.setVisibility(View.GONE);
	    
        radio_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setValidatetype(ValidateType.Email);
				email_edtxt.setVisibility(View.VISIBLE);
				hkamid_edtxt.setVisibility(View.GONE);
				radio_email.setChecked(true);
				radio_hkamid.setChecked(false);
			}
		});
        radio_hkamid	.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setValidatetype(ValidateType.Hkamid);
				email_edtxt.setVisibility(View.GONE);
				hkamid_edtxt.setVisibility(View.VISIBLE);
				radio_email.setChecked(false);
				radio_hkamid.setChecked(true);
			}
		});

        // Focusing a field selects its type and empties the other field and its cached value, so
        // an identifier of the other kind is not carried on to the next screen.
        email_edtxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setValidatetype(ValidateType.Email);
					clearText(ValidateType.Email);
				}
			}
		});
        hkamid_edtxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					setValidatetype(ValidateType.Hkamid);
					clearText(ValidateType.Hkamid);
				}
			}
		});
	}
	
	/**
	 * Clears the field that does not belong to type: Email empties the HKAM ID text and hkamid,
	 * Hkamid empties the email text and email, and None changes nothing.
	 */
	synchronized private void clearText(ValidateType type) {
		switch (type) {
		case Email:
			hkamid_edtxt.getText().clear();
			hkamid = "";
			break;
		case Hkamid:
			email_edtxt.getText().clear();
			email = "";
			break;
		}
	}  
	
	@SuppressLint("ResourceAsColor")
	synchronized private void changeColorText(ValidateType type){
		switch (type) {
		case Email:
			email_edtxt.setTextColor(Color.BLACK);
			hkamid_edtxt.setTextColor(Color.LTGRAY);
			break;
		case Hkamid:
			hkamid_edtxt.setTextColor(Color.BLACK);
			email_edtxt.setTextColor(Color.LTGRAY);
			break;
		}
	}
	
	/**
	 * Copies only the field that matches validatetype into its cached value; callWebService sends
	 * that cached value, so this copy must happen before toNext.
	 */
	synchronized protected void validation() {
		switch (validatetype) {
		case Email:
			email = email_edtxt.getText().toString();
			if(checktext(email)){
				toNext(email);
			}
			break;
		case Hkamid:
			hkamid = hkamid_edtxt.getText().toString();
			if(checktext(hkamid)){
				toNext(hkamid);
			}
			break;
		}
	}

	private void toNext(String text){
		callWebService(text);
	}
	
	/**
	 * Fills one name/value pair from the cached field for the current type. For example, Email
	 * gives param {"email"} with the typed address and the function checkFirstTimeLoginStatus.
	 * Returns true even when the connection fails.
	 */
	private boolean callWebService(String text){
		String[] param = null;String[] value = null;
		if(validatetype.equals(ValidateType.Email)){
    		param = new String[1];value = new String[1];
    		param[0] = "email";value[0] = email;
    		FuncName = "checkFirstTimeLoginStatus";
    	}else if(validatetype.equals(ValidateType.Hkamid)){
    		param = new String[1];value = new String[1];
    		param[0] = "HkamId";value[0] = hkamid;
    		FuncName = "checkFirstTimeLoginStatusByHkamId";
    	}else{
    		return false;
    	}		
		// The progress dialog is hidden by onPostExecute, by the error branches or in the catch
		// block.
		showProgressDialog();
		webUtil = new WebServiceUtil();
		try {
			Object[] result = webUtil.CreateConnection(getApplicationContext(),FuncName,param,value);
			// result[0] holds the connection status and result[1] the prepared request; a failed
			// Integer cast or any other exception ends in the catch with _M0001.
			int status = (Integer) result[0];
			String request = result[1].toString();
			if (status == WebServiceUtil.CONNECTED) {
				// A tap while the previous task is still RUNNING sends nothing new; a finished
				// task is replaced, because an AsyncTask instance can execute only once.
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
			// Runs off the UI thread with the webUtil of the latest callWebService.
			return webUtil.ConnectWebService(request[0]);
		}
		@Override
		protected void onPostExecute(String response) {
			hideProgressDialog();
			// A positive code means the account was found: 2 marks a first-time login, and any
			// other positive value, such as 1, opens the next screen titled "Forgot Password".
			// Negative codes map to messages per type, and codes not listed for the type,
			// including 0, show no dialog.
			int result = XMLUtil.SimpleResult(response, FuncName);
			if (result > 0) {
				isFirstTimeLogin  = result == 2;
				go2next(result);
			} else {
				if(validatetype.equals(ValidateType.Email)){
					switch (result) {
					case -1:
						showErrorDialog(R.string._M7001);
						break;
					case -2:
						showErrorDialog(R.string._M7002);
						break;
					case -3:
						showErrorDialog(R.string._M7003);
						break;
					}
				}else if(validatetype.equals(ValidateType.Hkamid)){
					switch (result) {
					case -1:
						showErrorDialog(R.string._M7004);
						break;
					case -2:
						showErrorDialog(R.string._M7016);
						break;
					}
				}				
			}
		}
	}
	
	/**
	 * Both identifiers are passed; the one not chosen holds whatever clearText or the initial
	 * state left, which is empty or null.
	 */
	private void go2next(int result){
		Intent intent = new Intent(getApplicationContext(),FellowForgotPasswordValidationActivity.class);
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("rightButtonTitle", "Next");
		intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
		intent.putExtra("email", email);
		intent.putExtra("hkamid", hkamid);
		intent.putExtra("validatetype", validatetype);
		intent.putExtra("title", isFirstTimeLogin?"First Time Login":"Forgot Password");
		startActivity(intent);
	}

	protected void go2login(){
		Intent intent = new Intent(getApplicationContext(),FellowLoginActivity.class) ;
		intent.putExtra("title", "Fellow Login");
		intent.putExtra("leftButtonTitle", "Back");
		intent.putExtra("allowBack", false);
		startActivity(intent);
	}

	/**
	 * The message depends on validatetype, and OK dismisses the dialog and clears the shared
	 * myAlertDialog reference.
	 */
	protected void showErrorDialog() {	
		switch (validatetype) {
		case Email:
			showAlertDialog(null, "Invalid email.", null, null, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					myAlertDialog = null;
				}
			});
			break;
		case Hkamid:
			showAlertDialog(null, "Please enter your HKAM ID.", null, null, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					myAlertDialog = null;
				}
			});
			break;
		}
		
		
	}
	/**
	 * Only a zero-length string is rejected, with the message for the current type.
	 */
	private boolean checktext(String str){
		if(str.length() <= 0){
			showErrorDialog();
			return false;
		}
		return true;
	}

	public ValidateType getValidatetype() {
		return validatetype;
	}

	/**
	 * In this file only the radio and focus listeners change the type.
	 */
	synchronized public void setValidatetype(ValidateType validatetype) {
		this.validatetype = validatetype;
	}



	
}
