/*
 * Activity base class that gives subclasses shared slide and fade transitions, an optional
 * portrait lock, toolbar setup, Google Analytics screen views and Appboy sessions opened in
 * onStart and closed in onStop. onCreate fetches the tracker from the application's tag manager,
 * so sendAnalyticsScreen works only after super.onCreate has run. startActivity and
 * startActivityForResult raise mIsStarting, which onPause reads and then clears to tell leaving
 * the app apart from moving between its own screens.
 */
package talnenix.crafts.diyprojects;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.appboy.Appboy;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import talnenix.crafts.diyprojects.util.Preferences;

import java.util.List;

public class TalnenixToolbarActivity extends ActionBarActivity {

	protected Tracker mAnalytics;
	private boolean mIsStarting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overrideStartActivityTransition();

		mAnalytics = TalnenixCraftsApplication.getInstance().getTagManager().getGaTracker();

		// A class whose name contains GCCameraActivity keeps free orientation even when the
		// portrait_only resource is true, while every other subclass is locked to portrait.
		if (getResources().getBoolean(R.bool.portrait_only)
				&& !getClass().toString().contains("GCCameraActivity")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overrideFinishActivityTransition();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the home/up item finishes the activity, but true is returned for every item, so
		// each selection is reported as handled.
		if (id == android.R.id.home) {
			finish();
			overrideFinishActivityTransition();
		}

		return true;
	}

	public void overrideStartActivityTransition() {
		overridePendingTransition(R.anim.slide_in_activity, R.anim.fade_out_activity);

	}

	public void overrideFinishActivityTransition() {
		overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_out_activity);
	}

	protected void initializeToolbarWithTitle(String title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		setTitle(title);
	}

	public void updateTitle(String title) {
		setTitle(title);
	}

	public boolean isEmptyTitle() {
		// A null title counts as empty, as does a zero-length one.
		return getTitle() != null ? getTitle().equals("") : true;
	}

	protected void sendAnalyticsScreen(String screenName) {
		// The screen name goes into the &cd field of an app-view hit; mAnalytics is null until
		// onCreate has run.
		mAnalytics.send(MapBuilder.createAppView().set("&cd", screenName).build());
	}

	@Override
	public void onStart() {
		super.onStart();
		Appboy.getInstance(this).openSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Appboy.getInstance(this).closeSession(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Marks that this activity is leaving for another of its screens, so the next onPause does
		// not treat the pause as the app being left.
		mIsStarting = true;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		mIsStarting = true;
		super.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		final ActivityManager activityManager    = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Scans running tasks for the first whose top activity has this app's package prefix;
		// numRunning of 1 means only one activity is running in that task, and the component check
		// tells whether this activity is on top.
		final List<ActivityManager.RunningTaskInfo> runningTaskInfos    = activityManager.getRunningTasks(Integer.MAX_VALUE);
		final boolean               isFinishing             = isFinishing();

		boolean                     isTopmost;
		boolean                     isLast;

		isLast                      = false;
		isTopmost                   = false;

		for (final ActivityManager.RunningTaskInfo task : runningTaskInfos) {
			if (task.topActivity.getPackageName().startsWith("talnenix.crafts.diyprojects")) {
				isLast                  = task.numRunning == 1;
				isTopmost               = task.topActivity.equals(getComponentName());
				break;
			}
		}
		// Refresh the home feed when the app is left, not when moving between its own screens
		if ((isFinishing == true) && (isLast == true)
				|| (isFinishing == false) && (isTopmost == true) && (mIsStarting == false)) {
			Preferences.getInstance().setRefreshHomeFeed(true);
		}	
		// Cleared on every pause so a later pause not caused by startActivity is judged afresh.
		mIsStarting = false;
	}
}
