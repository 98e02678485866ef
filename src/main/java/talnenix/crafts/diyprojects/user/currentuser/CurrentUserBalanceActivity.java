/*
 * Shows the signed-in user's cashout details page inside a WebView, with a progress dialog until
 * the page has loaded. onCreate builds the page address from the host string, the current Parse
 * user's object id and the stored access token. It starts the load and then opens the dialog, and
 * the WebViewClient closes the dialog once loading finishes.
 */
package talnenix.crafts.diyprojects.user.currentuser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;

@SuppressLint("SetJavaScriptEnabled")
public class CurrentUserBalanceActivity extends TalnenixToolbarActivity {
	private WebView mWebView;
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		initializeToolbarWithTitle(getString(R.string.user_profile_screen_earnings));
		sendAnalyticsScreen(getString(R.string.analytics_me));

		mWebView = (WebView) findViewById(R.id.web_webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport plus overview mode makes the page's width fit the screen instead of
		// opening zoomed in.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		mWebView.requestFocusFromTouch();
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// mLoadingDialog is assigned only after loadUrl in onCreate, so this callback
				// relies on running after onCreate returns; the isShowing check stops a second
				// page-finished event from dismissing it again.
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient());
		// For object id "abc" and token "t" this gives the host string followed by
		// "me-abc/cashout-details?access_token=t"; a null current user would throw here.
		String url = getString(R.string.url_host) + "me-" + ParseUser.getCurrentUser().getObjectId()
				+ "/cashout-details?access_token=" + Preferences.getInstance().getAccessToken();
		mWebView.loadUrl(url);
		mLoadingDialog = CustomProgressDialog.show(this, "", "");
	}
}
