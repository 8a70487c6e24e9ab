/*
 * Shows a confirmation that the HKAM ID was emailed and offers a single button back to the fellow
 * login screen. The button listener is set once in onCreate, while the message is rebuilt on each
 * resume from the "succ_email" extra.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import utils.ForgotPasswordInterface;

public class FellowForgotPasswordSendEmailActivity extends BaseActivity implements ForgotPasswordInterface {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fellow_forgotpwd_send_email);
		setButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupTextView();
	}

	protected void setupTextView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}

		// Without this extra the text view is left as the layout defines it.
		if (bundle.containsKey("succ_email")) {
			String succ_message = "Your HKAM ID has been sent to your own email address : " + bundle.getString("succ_email");
			TextView txtView = (TextView) findViewById(R.id.send_email_succ_msg);
			txtView.setText(succ_message);
			
		}
	}

	protected void setButton() {
		final Button btn = (Button) findViewById(R.id.send_email_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				go2login();
			}
		});
	}

	protected void go2login() {
		Intent intent = new Intent(getApplicationContext(), FellowLoginActivity.class);

		intent.putExtra("title", "Fellow Login");
		intent.putExtra("leftButtonTitle", "Back");
		// Only title, button text and allowBack are passed, with no first-time flag or ID, and
		// this screen is not finished.
		intent.putExtra("allowBack", false);
		
		startActivity(intent);
	}

}
