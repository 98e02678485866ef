/*
 * Shows one web page in a WebView, with the address and toolbar title read from the "url" and
 * "collectionTitle" intent extras, each left at its default when missing. The load starts first,
 * then a progress dialog is shown. The dialog is dismissed when the page finishes loading or when
 * the activity is destroyed.
 */
package talnenix.crafts.diyprojects.more;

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
public class WebActivity extends TalnenixToolbarActivity {

    private Dialog mLoadingDialog;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Stays at this default unless the intent carries a "url" extra.
        String pageURL = "";

        if (getIntent().hasExtra("url")) {
            pageURL = getIntent().getStringExtra("url");
        }

        String pageTitle = "";

        if (getIntent().hasExtra("collectionTitle")) {
            pageTitle = getIntent().getStringExtra("collectionTitle");
        }

        initializeToolbarWithTitle(pageTitle);
        sendAnalyticsScreen(getString(R.string.analytics_more));

        mWebView = (WebView)findViewById(R.id.web_webview);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled on purpose, which is why the class suppresses the lint warning;
        // the wide viewport and overview mode zoom the page out to fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.requestFocusFromTouch();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once for one load, for example across
                // redirects, so the dialog is dismissed only while it is showing.
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                super.onPageFinished(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.loadUrl(pageURL);

        // Created after loadUrl, which is safe because WebViewClient callbacks run on the main
        // thread after onCreate returns, when this field is already set.
        mLoadingDialog = CustomProgressDialog.show(this, "", "");
    }

    @Override
    protected void onDestroy() {
        // A page left before it finished still has the dialog up.
        mLoadingDialog.dismiss();
        super.onDestroy();
    }

}
