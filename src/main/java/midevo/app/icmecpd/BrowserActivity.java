package midevo.app.icmecpd;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a portal page: loads extra "URL", posting extra "postData" when given, after clearing
 * cookies when extra "clearCookies" is true.
 */
public class BrowserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		Bundle extras = getIntent().getExtras();
		WebView webView = (WebView) findViewById(R.id.webView);
		// Links open inside this screen rather than in another browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		// Cookies are cleared before the page loads. The removal is asynchronous, and this code
		// does not wait for it to finish.
		if (extras.getBoolean("clearCookies", false)) {
			CookieManager.getInstance().removeAllCookies(null);
		}

		String url = extras.getString("URL");
		byte[] postData = extras.getByteArray("postData");
		// With postData the URL is requested by POST, otherwise by GET.
		if (postData != null) {
			webView.postUrl(url, postData);
		} else {
			webView.loadUrl(url);
		}
	}
}
