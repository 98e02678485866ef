/*
 * Last step of the draft-creation flow: the user names the draft, picks a cover step and opens the
 * supplies screen, and all of it is stored in the shared CreateDraftItem singleton. Typing in the
 * title schedules sendTitle one second later, which saves a changed title of at least six
 * characters through an UpdateDraftRequest that has no callback. The submit action validates the
 * draft, shows a progress dialog and sends an UpdateDraftRequest with this activity as callback.
 * onUpdateResult then either opens the submitted screen for a draft already in review or chains a
 * SubmitDraftRequest, whose onSubmitResult closes the dialog and opens CreateSubmitedActivity on
 * success.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.submit;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateDraftItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.SubmitDraftRequest;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.UpdateDraftRequest;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.supplies.CreateSuppliesActivity;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public class CreateSubmitActivity extends CreateActivity implements View.OnClickListener, UpdateDraftRequest.UpdateDraftCallback, SubmitDraftRequest.SubmitDraftCallback {

	private EditText mEditTitle;
	private TextView mErrorText;
	private GridView mCovers;
	/**
	 * Progress dialog created on each submit tap; both request callbacks dismiss it, so it has to
	 * be set before the first UpdateDraftRequest is executed.
	 */
	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_submit);
		initializeToolbarWithTitle(getString(R.string.screen_title_create));
		sendAnalyticsScreen(getString(R.string.analytics_create));
		initializeView();
	}

	private void initializeView() {

		mEditTitle = (EditText) findViewById(R.id.edit_title);
		// Prefills the field from the draft, so a reopened screen shows the last stored title.
		mEditTitle.setText(CreateDraftItem.getInstance().getTitle());
		mErrorText = (TextView) findViewById(R.id.textview_error);

		findViewById(R.id.layout_supplies).setOnClickListener(this);

		((TextView) findViewById(R.id.textview_supplies)).setTypeface(FontManager.mLightTypeface);
		((TextView) findViewById(R.id.textview_supplies_number)).setTypeface(FontManager.mLightTypeface);
		((TextView) findViewById(R.id.textview_cover)).setTypeface(FontManager.mRegularTypeface);
		((TextView) findViewById(R.id.textview_title)).setTypeface(FontManager.mRegularTypeface);
		mEditTitle.setTypeface(FontManager.mLightTypeface);
		mErrorText.setTypeface(FontManager.mRegularTypeface);

		mCovers = (GridView) findViewById(R.id.layout_covers);

		// The adapter sets isCover on the step items from getSteps, the same flag that
		// isValidDraft checks before submitting.
		mCovers.setAdapter(new CreateSubmitCoversAdapter(CreateSubmitActivity.this, CreateDraftItem.getInstance().getSteps()));

		mEditTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Every text change posts its own delayed call, so a burst of typing gives one
				// sendTitle run a second after each keystroke; sendTitle's comparison with the
				// stored title keeps the later runs from resending an unchanged title.
				mEditTitle.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendTitle();
					}
				}, 1000);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Moves focus to the cover grid so the title field is not focused when the screen comes
		// back.
		mCovers.requestFocus();
		// Rebuilt on every resume, which also picks up changes made in the supplies screen: 0
		// hides the count and shows the add prompt, 1 uses the singular label, and 3 shows "3"
		// with the plural label.
		int suppliesCount = CreateDraftItem.getInstance().getSupplies().size();
		if (suppliesCount > 0) {
			((TextView) findViewById(R.id.textview_supplies_number)).setText(Integer.toString(suppliesCount));
			findViewById(R.id.textview_supplies_number).setVisibility(View.VISIBLE);
			// *************** CHECK FOR SINGLE SUPPLY VS SUPPLIES
			if (suppliesCount == 1)
				((TextView) findViewById(R.id.textview_supplies)).setText(getString(R.string.create_submit_supply));
			else {
				((TextView) findViewById(R.id.textview_supplies)).setTypeface(FontManager.mLightTypeface);
				((TextView) findViewById(R.id.textview_supplies)).setText(getString(R.string.create_submit_supplies));
			}
		} else {
			findViewById(R.id.textview_supplies_number).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textview_supplies)).setText(getString(R.string.create_submit_add_supplies));
		}

		checkUploadingStatus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_submit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId == R.id.action_submit) {
			if (isValidDraft()) {

				mAnalytics.send(MapBuilder.createEvent("ui_action",               // category
						"Android_Create_Submit",     // action
						null,   // label
						null)            // value
						.build());
				// Blank title and message; the dialog stays up until one of the request callbacks
				// dismisses it.
				mLoadingDialog = CustomProgressDialog.show(this, "", "");

				mSentTitle = mEditTitle.getText().toString();
				// isValidDraft has just stored the title, so it is always saved here before the submit (in the
				// callback): comparing it with the draft's title would skip an edit made in the last second.
				new UpdateDraftRequest(CreateSubmitActivity.this).execute();

			}
			// The submit item counts as handled even when validation fails and only an error is
			// shown.
			handled = true;
		} else
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Checks run in a fixed order and report only the first failure: the title must be 6 to 50
	 * characters ("Lamp", 4 characters, gets the too-short message), then some step must be marked
	 * as cover, then the draft needs at least one supply.
	 */
	private boolean isValidDraft() {
		boolean isValid = false;
		String title = mEditTitle.getText().toString();
		if (title.equals("")) {
			showErrorMessage(getString(R.string.create_submit_error_title_empty));
		} else if (title.length() < 6) {
			showErrorMessage(getString(R.string.create_submit_error_title_short));
		} else if (title.length() > 50) {
			showErrorMessage(getString(R.string.create_submit_error_title_long));
		} else {
			// A title in range is stored in the draft before the cover and supply checks, so it is
			// kept even if one of them fails.
			CreateDraftItem.getInstance().setTitle(title);

			// ************* CHECK FOR OTHER CONDITIONS
			boolean hasCover = false;
			// The loop does not stop at the first match; any step with isCover set makes the check
			// pass.
			for (CreateStepsItem stepsItem : CreateDraftItem.getInstance().getSteps()) {
				if (stepsItem.isCover())
					hasCover = true;
			}
			if (!hasCover) {
				showErrorMessage(getString(R.string.create_submit_error_cover));
				return isValid;
			}

			if (CreateDraftItem.getInstance().getSupplies().size() == 0) {
				showErrorMessage(getString(R.string.create_submit_error_supplies));
				return isValid;
			}

			isValid = true;
		}

		return isValid;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_supplies) {
			// save the title first
			CreateDraftItem.getInstance().setTitle(mEditTitle.getText().toString());
			// onResume refreshes the supply count when the user comes back from the supplies
			// screen.
			startActivity(new Intent(CreateSubmitActivity.this, CreateSuppliesActivity.class));
		}
	}

	/**
	 * The message appears at once and is hidden 2500 ms later through the text view's own message
	 * queue.
	 */
	public void showErrorMessage(String message) {

		mErrorText.setText(message);
		mErrorText.setVisibility(View.VISIBLE);

		mErrorText.postDelayed(new Runnable() {
			@Override
			public void run() {
				mErrorText.setVisibility(View.GONE);
			}
		}, 2500);
	}

	@Override
	public void onUpdateResult(boolean success) {
		// On failure only the dialog is closed, and the user stays on this screen without a
		// message and can tap submit again.
		if (success) {
			if (CreateDraftItem.getInstance().isInReview()) { // IF ALREADY
																												// SUBMITTED, SIMPLY GO
																												// TO SUCCESS PAGE
				startActivity(new Intent(CreateSubmitActivity.this, CreateSubmitedActivity.class));
			} else {
				// CALL SUBMIT
				new SubmitDraftRequest(CreateSubmitActivity.this).execute();
			}
		} else {
			if (mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onSubmitResult(boolean success) {
		// The dialog closes whatever the outcome; on failure the user stays here and can retry.
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
		if (success) {
			startActivity(new Intent(CreateSubmitActivity.this, CreateSubmitedActivity.class));
		}
	}

	/**
	 * Last title read from the field, written both by the submit action and by sendTitle.
	 */
	private String mSentTitle = "";

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels mHandlerTask on mHandler, both inherited from CreateActivity, while the screen
		// is not in the foreground.
		mHandler.removeCallbacks(mHandlerTask);
	}

	private void sendTitle() {

		mSentTitle = mEditTitle.getText().toString();
		// Only a title that differs from the stored one and has at least 6 characters is saved:
		// "Paper" (5) is held back, "Papers" (6) is sent.
		if (!mSentTitle.equals(CreateDraftItem.getInstance().getTitle())) {
			if (mSentTitle.length() > 5) {

				// Newlines are replaced with spaces before storing, so the draft's title stays on
				// one line.
				CreateDraftItem.getInstance().setTitle(mSentTitle.replace('\n', ' '));

				// Passes no callback, unlike the submit path, so this save cannot reach
				// onUpdateResult, chain a submit or touch the progress dialog.
				new UpdateDraftRequest(null).execute();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Pushes the current title at once on a configuration change instead of waiting for the
		// delayed call.
		sendTitle();
	}
}
