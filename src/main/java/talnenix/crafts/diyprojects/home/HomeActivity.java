/*
 * Hosts the home screen: a three-tab ViewPager with a sliding tab strip, a toolbar title that
 * follows the selected tab, and an options menu whose items log an analytics event and then open
 * another screen. On resume, when Preferences asks for a refresh, it clears the flag, shows a
 * progress dialog and runs HomeFeedRequest. Success stores the feed in Preferences and rebuilds
 * the pager adapter so the tabs read the new feed. Both success and error dismiss the dialog and
 * show the tabs.
 */
package talnenix.crafts.diyprojects.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixCraftsApplication;
import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserHelpers;
import talnenix.crafts.diyprojects.util.AppiraterManager;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.SlidingTabLayout;

public class HomeActivity extends TalnenixToolbarActivity implements ViewPager.OnPageChangeListener,
        HomeFeedRequest.HomeFeedCallback {

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Every tab change and menu choice sends a "ui_action" event through this tracker.
     */
    protected Tracker mAnalytics;
    /**
     * Set only when a refresh starts, so it stays null if no refresh has run.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_feed);

        // Crash reporting starts with the key taken from string resources.
        Crittercism.initialize(getApplicationContext(), getResources().getString(R.string.crittercism));

        mAnalytics = TalnenixCraftsApplication.getInstance().getTagManager().getGaTracker();
        // "&cd" carries the screen name for this app-view hit.
        mAnalytics.send(MapBuilder.createAppView().set("&cd", getString(R.string.analytics_home)).build());

        initializeToolbarWithTitle("Guides");

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The activity is passed as the context so the adapter can load tab icons.
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), this));

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.layout_custom_tab, 0);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(this);

        // Counts app launches in Preferences.
        Preferences.getInstance().incrementTimesOpened();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the menu makes onPrepareOptionsMenu re-check sign-in state after returning
        // from other screens.
        invalidateOptionsMenu();
        // The flag is set when the app was left, so coming back reloads the home feed.
        if (Preferences.getInstance().shouldRefreshHomeFeed()) {
            // The flag is cleared before the request, so another resume while loading doesn't
            // start a second request.
            Preferences.getInstance().setRefreshHomeFeed(false);
            mLoadingDialog = CustomProgressDialog.show(this, "", "");
            new HomeFeedRequest(this).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch sends an event whose action starts with "Android_Home_" and then navigates.
        if (item.getItemId() == R.id.action_notifications) {
            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_Notifications",
                    null,
                    null).build());

            //select next screen
            IntentManager.settingsNotificationsIntent(this);

        } else if (item.getItemId() == R.id.action_more) {
            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_More",
                    null,
                    null).build());

            //select next screen
            IntentManager.moreIntent(this);

        } else if (item.getItemId() == R.id.action_makers) {
            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_Makers",
                    null,
                    null).build());

            //select next screen
            IntentManager.userListIntent(this, getString(R.string.screen_title_makers), 0);

        } else if (item.getItemId() == R.id.action_apps) {
            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_Apps",
                    null,
                    null).build());

            //select next screen
            IntentManager.appsListIntent(this);

        } else if (item.getItemId() == R.id.action_rate_us) {
            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_Rate",
                    null,
                    null).build());

            //ask to rate
            AppiraterManager.rateApp(this);

        } else if (item.getItemId() == R.id.action_maker_program) {
            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_MakerProgram",
                    null,
                    null).build());

            //select next screen
            IntentManager.ctaMakerProgram(this);

        } else if (item.getItemId() == R.id.action_faq) {
            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_FAQ",
                    null,
                    null).build());

            //select next screen
            IntentManager.webViewIntent(this, getString(R.string.screen_title_more_faq),
                    "http://www.diyguides.example/faqs");

        } else if (item.getItemId() == R.id.action_profile) {
            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_Profile",
                    null,
                    null).build());

            // The profile needs a signed-in user, so anyone else is sent to sign-up instead.
            if (ParseUser.getCurrentUser() != null) {
                IntentManager.currentUserProfileIntent(this);
            } else {
                IntentManager.signUpIntent(this);
            }

        }
        // Returns true for every item id, including ones no branch handles.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are addressed by position in R.menu.home: index 2 shows only for a signed-in user,
        // and index 1 shows only when the maker program banner is available. Reordering the menu
        // resource would toggle the wrong items.
        if (ParseUser.getCurrentUser() != null) {
            menu.getItem(2).setVisible(true);
        } else {
            menu.getItem(2).setVisible(false);
        }

        if (CurrentUserHelpers.isMakerProgramBannerAvailable()) {
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The positions match the HomePagerAdapter constants, and any other position does nothing.
        if (position == HomePagerAdapter.GUIDES) {

            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_Guides",
                    null,
                    null).build());

            updateTitle("Guides");

        } else if (position == HomePagerAdapter.TOPICS) {

            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_Topics",
                    null,
                    null).build());

            updateTitle("Topics");

        } else if (position == HomePagerAdapter.SHOP) {

            mAnalytics.send(MapBuilder.createEvent("ui_action",
                    "Android_Home_Shop",
                    null,
                    null).build());

            updateTitle("Shop");

        }
    }


    @Override
    public void onHomeFeedSuccess(String result) {
        // The feed is stored before the adapter rebuild, so fresh fragments and
        // GuideListRequest.isSeasonality read the new feed.
        Preferences.getInstance().setHomeFeed(result);
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);

        // The current tab is saved because setting a new adapter resets the pager; it is restored
        // just below.
        int position = mViewPager.getCurrentItem();

        // The new adapter creates new fragment instances, so GuidesFragment parses its cache
        // again.
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), this));

        mViewPager.setCurrentItem(position);

        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onHomeFeedError(String error) {
        // On error the previously stored feed is kept and the pager is not rebuilt.
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);

        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }
}
