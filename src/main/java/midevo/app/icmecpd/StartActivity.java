package midevo.app.icmecpd;

import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher, and the screen a push notification opens: routes to the terms on the first run, to the
 * home of whoever is logged in, or to the mode choice.
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent;
		// The terms are checked first, so no one reaches a home before agreeing.
		if (!myPreferences().getBoolean("AgreedTermsAndCondition", false)) {
			intent = new Intent(getApplicationContext(), FirstLaunchActivity.class);
			intent.putExtra("allowBack", false);
		} else if (currentRegistrant() != null) {
			intent = new Intent(getApplicationContext(), FellowContentActivity.class);
			intent.putExtra("title", "");
			intent.putExtra("leftButtonTitle", "");
			intent.putExtra("allowBack", false);
		} else if (currentUser() != null) {
			intent = new Intent(getApplicationContext(), OrganizerContentActivity.class);
			intent.putExtra("title", "");
			intent.putExtra("leftButtonTitle", "");
			intent.putExtra("allowBack", false);
		} else {
			intent = new Intent(getApplicationContext(), SelectModeActivity.class);
			intent.putExtra("title", "Select Mode");
			intent.putExtra("leftButtonTitle", "");
			intent.putExtra("allowBack", false);
		}
		intent.putExtra("showAppTitle", true);
		startActivity(intent);
		// Finished so that Back from the next screen does not return to this router.
		finish();
	}
}
