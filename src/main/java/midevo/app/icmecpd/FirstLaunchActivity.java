package midevo.app.icmecpd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class FirstLaunchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_launch);
		
		setText();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout and text are rebuilt on every resume, so the terms are laid out afresh after
		// returning.
		setContentView(R.layout.activity_first_launch);
		setText();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.first_launch, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setText() {
		TextView txtTermsTitle = (TextView) findViewById(R.id.txtTermsTitle);
		txtTermsTitle.setText(Html.fromHtml(getString(R.string._0103)));

		TextView txtTerms = (TextView) findViewById(R.id.txtTerms);
		txtTerms.setText(Html.fromHtml(getString(R.string._0104)));
		txtTerms.setClickable(true);
		// Needed so links inside the HTML terms text respond to taps.
		txtTerms.setMovementMethod(LinkMovementMethod.getInstance());

	}

	

	public void btnAgree_Click(View view) {
		SharedPreferences.Editor editor = myPreferencesEditor();
		editor.putBoolean("AgreedTermsAndCondition", true);
		// The flag is written synchronously before leaving, so the agreement is stored even if the
		// app stops right after.
		editor.commit();

		Intent intent = new Intent(getApplicationContext(),
				SelectModeActivity.class);

		intent.putExtra("title", "Select Mode");
		intent.putExtra("leftButtonTitle", "");
		intent.putExtra("allowBack", false);
		intent.putExtra("showAppTitle", true);
		startActivity(intent);

	}
}
