/*
 * Shows the "More" screen: three buttons open policy pages in a web view screen through
 * IntentManager.webViewIntent, and one opens a feedback form in place. Opening feedback hides the
 * scroll view, shows the fragment container and adds the feedback fragment under APPBOY_TAG.
 * handleBack looks that tag up to decide whether back closes the form or the whole activity. The
 * toolbar home item, the back key and a sent form all route through handleBack, so the tag lookup
 * is the only record of whether the form is open.
 */
package talnenix.crafts.diyprojects.more;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.appboy.ui.AppboyFeedbackFragment;
import com.google.analytics.tracking.android.MapBuilder;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public class MoreActivity extends TalnenixToolbarActivity implements OnClickListener {

    private Button mAcceptableUseButton;
    private Button mFeedbackButton;
    private Button mPrivacyButton;
    private Button mTermsButton;

    /**
     * Visible only while the feedback fragment is in it; handleFeedback and handleFeedbackFinished
     * toggle it opposite to the scroll view.
     */
    private FrameLayout mFragmentContainer;

    private final String URL_ACCEPTABLE_USE = "http://www.howto-site.example/acceptable-use";
    private final String URL_PRIVACY = "http://www.howto-site.example/privacy";
    private final String URL_TERMS = "http://www.howto-site.example/terms";

    /**
     * The same tag must be used when adding the fragment and when looking it up in handleBack.
     */
    private final String APPBOY_TAG = "appboyFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        initializeToolbarWithTitle(getString(R.string.screen_title_more));
        sendAnalyticsScreen(getString(R.string.analytics_more));

        initializeView();
    }

    private void initializeView() {
        mTermsButton = (Button) findViewById(R.id.button_terms);
        mTermsButton.setTypeface(FontManager.mMediumTypeface);
        mTermsButton.setOnClickListener(this);

        mAcceptableUseButton = (Button) findViewById(R.id.button_use);
        mAcceptableUseButton.setTypeface(FontManager.mMediumTypeface);
        mAcceptableUseButton.setOnClickListener(this);

        mPrivacyButton = (Button) findViewById(R.id.button_policy);
        mPrivacyButton.setTypeface(FontManager.mMediumTypeface);
        mPrivacyButton.setOnClickListener(this);

        mFeedbackButton = (Button) findViewById(R.id.button_feedback);
        mFeedbackButton.setTypeface(FontManager.mMediumTypeface);
        mFeedbackButton.setOnClickListener(this);

        mFragmentContainer = (FrameLayout) findViewById(R.id.layout_fragment_container);
    }

    @Override
    public void onClick(View view) {
        if (view == mFeedbackButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_More_Feedback", null, null).build());
            handleFeedback();

        } else if (view == mAcceptableUseButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_More_Acceptable", null, null).build());
            // Each page button passes a title string resource and a fixed page address to the web
            // view intent.
            IntentManager.webViewIntent(this, getString(R.string.screen_title_more_acceptable_use), URL_ACCEPTABLE_USE);

        } else if (view == mPrivacyButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_More_Privacy", null, null).build());
            IntentManager.webViewIntent(this, getString(R.string.screen_title_more_policy), URL_PRIVACY);

        } else if (view == mTermsButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_More_Terms", null, null).build());
            IntentManager.webViewIntent(this, getString(R.string.screen_title_more_terms), URL_TERMS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled, yet every item returns true and so counts as
        // consumed.
        int itemID = item.getItemId();

        switch (itemID) {
            case android.R.id.home:
                handleBack();

                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; handleBack alone decides between closing the form and
        // finishing.
        handleBack();
    }

    private void handleBack() {
        Fragment appboyFragment = getSupportFragmentManager().findFragmentByTag(APPBOY_TAG);

        if (appboyFragment == null) {
            // The transition override comes after finish so it applies to this exit.
            finish();
            overrideFinishActivityTransition();
        } else {
            // Removing the fragment and then restoring the layout returns the screen to its button
            // list without leaving the activity.
            getSupportFragmentManager().beginTransaction().remove(appboyFragment).commit();

            handleFeedbackFinished();
        }
    }

    private void handleFeedback() {
        // The layout is swapped before the fragment is added, so the container is visible when the
        // form appears.
        mFragmentContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.scrollview).setVisibility(View.GONE);
        AppboyFeedbackFragment appboyFeedbackFragment = new AppboyFeedbackFragment();
        // Sending closes the form as back does: the fragment is removed and the layout restored.
        appboyFeedbackFragment.setFeedbackFinishedListener(new AppboyFeedbackFragment.FeedbackFinishedListener() {
            @Override
            public void onFeedbackFinished() {
                handleBack();
            }
        });
        // Uses add rather than replace, with the tag that handleBack later searches for.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_container, appboyFeedbackFragment, APPBOY_TAG).commit();
    }

    /**
     * Called from handleBack, also when feedback is sent. It reverses handleFeedback's visibility
     * changes and hides a soft keyboard the form may have opened.
     */
    private void handleFeedbackFinished() {
        mFragmentContainer.setVisibility(View.GONE);
        findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
        // The service can be null, hence the check before hiding the keyboard.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token comes from the window's root view, so any keyboard open in this window is
            // hidden; flag 0 means no extra conditions.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }
}
