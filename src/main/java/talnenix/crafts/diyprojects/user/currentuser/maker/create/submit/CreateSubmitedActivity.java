/*
 * Confirmation screen shown after a draft is submitted, which waits for its upload to finish
 * before the user leaves through the done action. It reads the progress from CreateManager. Below
 * 100 it shows a progress bar and runs mHandlerTask, which repeats once a second until the value
 * reaches 100. At 100 the thanks and review texts appear and the first menu item is enabled. Done
 * and back both open HomeActivity with CLEAR_TOP and a "rate" extra.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.submit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateManager;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public class CreateSubmitedActivity extends TalnenixToolbarActivity {

	/**
	 * Polling period of mHandlerTask, in milliseconds.
	 */
	private static final int INTERVAL = 1000;
	private Handler mHandler = new Handler();
	private ProgressBar mProgressBar;
	/**
	 * Kept from onCreateOptionsMenu so the done item can be enabled later; it is null until the
	 * menu has been created.
	 */
	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_submited);
		sendAnalyticsScreen(getString(R.string.analytics_create));

		((TextView) findViewById(R.id.textview_thanks)).setTypeface(FontManager.mSemiboldTypeface);
		((TextView) findViewById(R.id.textview_review)).setTypeface(FontManager.mLightTypeface);

		int progress = CreateManager.getInstance().getGuideProgress();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// An upload already at 100 skips the progress bar and polling entirely.
		if (progress == 100)
			showUploadedView();
		else {
			showUploadingView(progress);
		}

	}

	private void showUploadingView(int progress) {
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressBar.setVisibility(View.VISIBLE);
		findViewById(R.id.dropshadow).setVisibility(View.GONE);
		// Runs the first check at once on the UI thread, so the bar shows the current value before
		// the first delay.
		mHandlerTask.run();
	}

	private void showUploadedView() {

		findViewById(R.id.textview_thanks).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.textview_review)).setText(getString(R.string.create_submited_review));

		// mProgressBar is only set on the uploading path, so it is null when the screen opens at
		// 100.
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		findViewById(R.id.dropshadow).setVisibility(View.VISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the first menu item's enabled state in step with the upload on each resume; the
		// null checks cover a resume before the menu exists.
		if (CreateManager.getInstance().getGuideProgress() == 100 && mMenu != null) {
			mMenu.getItem(0).setEnabled(true);
		} else if (mMenu != null)
			mMenu.getItem(0).setEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.create_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.action_done) {
			handleFinish();
		}

		// Every item is reported as handled, so none is passed to the superclass.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Home is opened after the default back handling has closed this screen.
		super.onBackPressed();
		handleFinish();
	}

	private void handleFinish() {
		Intent intent = new Intent(CreateSubmitedActivity.this, HomeActivity.class);
		// CLEAR_TOP removes the activities above an existing HomeActivity in the task, so the
		// creation screens are dropped when Home is already below them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("rate", true);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Stops polling the upload when the screen is left before it reaches 100.
		mHandler.removeCallbacks(mHandlerTask);
		super.onDestroy();
	}

	Runnable mHandlerTask = new Runnable() {
		@Override
		public void run() {
			// At 100 the screen switches to its finished state and the task does not repost
			// itself. Otherwise the bar shows the value and the check repeats after INTERVAL; for
			// example, 40 is shown now and checked again one second later.
			int progress = CreateManager.getInstance().getGuideProgress();
			if (progress == 100) { // ONCE IT'S UPLOADED, CHECK THE STATUS AND THE SUBMIT BUTTON
				showUploadedView();
				mMenu.getItem(0).setEnabled(true);
				setTitle("");
				mHandler.removeCallbacks(mHandlerTask);
			} else { //IF NOT, KEEP TRYING UNTIL IT UPLOADS
				mProgressBar.setProgress(progress);
				mHandler.postDelayed(mHandlerTask, INTERVAL);
			}
		}
	};

}
