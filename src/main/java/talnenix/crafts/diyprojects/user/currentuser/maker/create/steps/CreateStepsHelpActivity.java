/*
 * Shows the maker-program guidelines web page in a toolbar screen, with a progress dialog up while
 * it loads. onCreate sets up the WebView, starts the load and then opens the dialog. The
 * page-finished callback closes the dialog if it is still showing, and onDestroy dismisses it in
 * any case.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.steps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;

@SuppressLint("SetJavaScriptEnabled")
public class CreateStepsHelpActivity  extends TalnenixToolbarActivity {
	
	private WebView mWebView;
	private Dialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initializeToolbarWithTitle(getString(R.string.screen_title_create));
		sendAnalyticsScreen(getString(R.string.analytics_create));
		
		mWebView = (WebView)findViewById(R.id.web_webview);
		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport with overview mode lays the page out at its own viewport width and then
		// zooms out so the whole width fits the screen.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.requestFocusFromTouch();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire more than once, for example on redirects or later link
				// clicks, so the dialog is only dismissed while it is still showing.
				if(mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl("https://www.crafts-app.example/maker-program/guidelines");

		
		// show the loading view 
		mLoadingDialog = CustomProgressDialog.show(this, "", "");
		
	}

	@Override
	protected void onDestroy() {
		// A page left before it finished still has the dialog up.
		mLoadingDialog.dismiss();
		super.onDestroy();
	}

}
