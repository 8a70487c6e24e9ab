/*
 * Entry choice between the fellow and organizer login, opening either one with the same navigation
 * extras and its own title. This screen stays in the stack, so leaving a login returns here.
 */
package midevo.app.icmecpd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Lets the user choose between the fellow (attendee) and the organizer login.
 */
public class SelectModeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode);
	}

	public void btnFellow_Click(View view) {
		go2login(FellowLoginActivity.class, "Fellow Login");
	}

	public void btnOrganizer_Click(View view) {
		go2login(OrganizerLoginActivity.class, "Organizer Login");
	}

	private void go2login(Class<?> loginActivity, String title) {
		Intent intent = new Intent(getApplicationContext(), loginActivity);
		intent.putExtra("title", title);
		intent.putExtra("leftButtonTitle", "Back");
		// Both login screens receive allowBack as false, whichever button was used.
		intent.putExtra("allowBack", false);
		startActivity(intent);
	}
}
