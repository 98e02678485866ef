/*
 * Shows a caption editor with one pager page per step of the shared draft, and a progress bar that
 * follows the selected page. Every step caption is copied on entry so that leaving by back or home
 * restores them. onCreate reads the step count first, then builds the pager at the step passed in
 * EXTRA_STEP_NUMBER, then takes the caption copy. Picking the save menu item starts an
 * UpdateStepRequest. Every exit hides the keyboard where needed and closes the screen with the
 * custom transition.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.caption;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateDraftItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.UpdateStepRequest;

public class CreateCaptionActivity extends CreateActivity {
	private ProgressBar			mCaptionProgress;
	private ViewPager			mCaptionPager;
	private CreateCaptionAdapter	mCaptionAdapter;
	private int					mSteps;
	private String[]			mPrevCaptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_caption);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		initializeToolbarWithTitle(getString(R.string.screen_title_caption));
		sendAnalyticsScreen(getString(R.string.analytics_create));
		// Read once and relied on by updateProgress, the caption copy and the restore loop, so it
		// must be set before initializeView and must still match the step list when captions are
		// restored.
		mSteps = CreateDraftItem.getInstance().getSteps().size();
		initializeView();
		// Taken before the user can type, because the caption fragments write edits straight into
		// the draft's steps.
		getPrevCaptions();
		checkUploadingStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		hideKeyboard();
		// The home arrow restores the saved captions, and any other item sends the step update; in
		// both cases the activity then finishes without waiting for the request.
		if (item.getItemId() == android.R.id.home) {//On back pressed
			handleBack();
		} else {
			new UpdateStepRequest().execute();
		}
		finishActivity();
		return true;
	}

	private void initializeView() {
		mCaptionProgress = (ProgressBar) findViewById(R.id.progress_caption_steps);
		setUpCaptionPager();
		mCaptionProgress.setProgressDrawable(getResources().getDrawable(R.drawable.caption_progress));
		updateProgress(getIntent().getIntExtra("EXTRA_STEP_NUMBER", 0));
	}

	/**
	 * The position is zero-based. With 3 steps each page is worth 100/3 = 33, so pages 0 and 1
	 * show 33 and 66. The last page is set to 100 explicitly, because integer division would
	 * otherwise leave it at 99.
	 */
	private void updateProgress(int position) {
		if (position + 1 == mSteps) {
			mCaptionProgress.setProgress(100);
		} else {
			int imagePercent = 100 / mSteps;
			mCaptionProgress.setProgress((position + 1) * imagePercent);
		}
	}

	private void setUpCaptionPager() {
		mCaptionPager = (ViewPager) findViewById(R.id.viewpager_caption);
		mCaptionAdapter = new CreateCaptionAdapter(getSupportFragmentManager());
		mCaptionPager.setAdapter(mCaptionAdapter);
		// Uses the same extra and the same default of 0 as the progress bar, so the pager and the
		// bar start on the same step.
		mCaptionPager.setCurrentItem(getIntent().getIntExtra("EXTRA_STEP_NUMBER", 0));
		mCaptionPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateProgress(position);
			}
		});		
	}
	/**
	 * Stores each step's caption at that step's index, for handleBack to restore.
	 */
	private void getPrevCaptions(){
		mPrevCaptions = new String[mSteps];
		for(int i=0; i<mSteps; i++){
			mPrevCaptions[i] = CreateDraftItem.getInstance().getSteps().get(i).getStepCaption();
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
		finishActivity();
	}

	/**
	 * Writes the saved captions back by index, throwing away any edits made on the pages.
	 */
	private void handleBack(){
		for(int i =0; i<mSteps; i++){
			CreateDraftItem.getInstance().getSteps().get(i).setStepCaption(mPrevCaptions[i]);
		}
	}
	/**
	 * Only acts when some view has focus, since the focused view's window token is needed.
	 */
	private void hideKeyboard(){
		if (getCurrentFocus() != null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	
	/**
	 * The transition override is applied right after finish so that it affects this exit.
	 */
	private void finishActivity(){
		finish();
		overrideFinishActivityTransition();
	}
}
