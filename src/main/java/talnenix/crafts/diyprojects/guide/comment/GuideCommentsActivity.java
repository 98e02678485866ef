/*
 * Shows the comments of one guide and lets the signed-in user add comments or delete their own.
 * onCreate reads the guide id, title and cover from the intent, builds the view, and starts a
 * background request behind a loading dialog. The response either fills a list adapter or opens a
 * retry dialog. New comments go into the adapter at once and are sent through the social layer,
 * while deletions pass through a confirmation dialog. Adds and deletes both change a running
 * count, which is returned to the caller as the "comments" extra when the screen closes.
 */
package talnenix.crafts.diyprojects.guide.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.guide.list.GuideItem;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;
import talnenix.crafts.diyprojects.util.view.floatingbutton.FloatingActionButton;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

public class GuideCommentsActivity extends TalnenixToolbarActivity implements View.OnClickListener, TextView.OnEditorActionListener,
		GuideCommentsRequest.GuideCommentCallback, GuideCommentsAdapter.RemoveCommentCallback {

	private EditText mCommentEdit;
	private View mCommentEditLayout;
	private GuideCommentsAdapter mCommentsAdapter;
	private FloatingActionButton mCommentButton;
	private String mGuideId, mGuideTitle;
	private String mGuideCover;
	private ListView mCommentsList;
	private TextView mNoCommentsText;
	/**
	 * This is the net change during this visit, not the total: +1 per send and -1 per confirmed
	 * delete.
	 */
	private int mNumberComments = 0;
	/**
	 * Set by the first add or delete, so that handleBack reports RESULT_OK with the count instead
	 * of RESULT_CANCELED.
	 */
	private boolean hasResult = false;
	/**
	 * Created once on the first error and reused for later errors and retries.
	 */
	private ErrorDialog mErrorDialog;
	private Dialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_comments);
		initializeToolbarWithTitle(getString(R.string.screen_title_guide_comments));
		sendAnalyticsScreen(getString(R.string.analytics_guide_comments));
		
		// The guide id is appended to the request URL. The title and cover are only passed on when
		// a new comment is posted.
		mGuideId = getIntent().getStringExtra("guideId");
		mGuideTitle = getIntent().getStringExtra("guideTitle");
		mGuideCover = getIntent().getStringExtra("guideCover");
		initializeView();
		handleCommentsRequest();
	}

	/**
	 * onPostExecute is delivered on the main thread, so the callback cannot run until this method
	 * returns and the dialog exists. A retry calls this again and shows a new loading dialog.
	 */
	private void handleCommentsRequest() {
		new GuideCommentsRequest(this, mGuideId).execute();
		mLoadingDialog = CustomProgressDialog.show(this, "", "");
	}

	private void initializeView() {
		mCommentsList = (ListView) findViewById(R.id.list_guide_comment);
		mCommentEditLayout = findViewById(R.id.layout_comment);
		mCommentEdit = (EditText) findViewById(R.id.edit_comment);
		mCommentEdit.setTypeface(FontManager.mRegularTypeface);
		mCommentEdit.setOnEditorActionListener(this);
		mNoCommentsText = (TextView) findViewById(R.id.textview_no_comments);
		mNoCommentsText.setTypeface(FontManager.mSemiboldTypeface);
		findViewById(R.id.image_send_comment).setOnClickListener(this);
	}

	/**
	 * Builds a new adapter on each successful response. The floating button gets its click
	 * listener only here, so the comment box cannot be opened before the comments have loaded.
	 */
	private void updateView(List<GuideCommentItem> list) {
		mCommentsAdapter = new GuideCommentsAdapter(this, list);
		mCommentsList.setAdapter(mCommentsAdapter);
		if (mCommentsAdapter.isEmpty()) {
			showEmptyView();
		} else {
			showListView();
		}
		mCommentButton = (FloatingActionButton) findViewById(R.id.floating_button);
		mCommentButton.setOnClickListener(this);
	}

	/**
	 * Adds the overscroll footer after a 500 ms delay.
	 */
	private void showListView() {
		mCommentsList.postDelayed(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View overscrollFooterView = inflater.inflate(R.layout.layout_overscroll, null, false);
				mCommentsList.addFooterView(overscrollFooterView);
			}
		}, 500);
	}

	/**
	 * Reveals the no-comments text with a grow-and-fade animation after 250 ms. It is also used
	 * when the last comment is deleted.
	 */
	private void showEmptyView() {
		mNoCommentsText.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation mGrowFadeIn = AnimationUtils.loadAnimation(GuideCommentsActivity.this, R.anim.grow_and_fade_in);
				mNoCommentsText.setVisibility(View.VISIBLE);
				mNoCommentsText.startAnimation(mGrowFadeIn);
			}
		}, 250);
	}

	@Override
	public void onClick(View v) {
		// Guests are sent to sign-up instead of getting the input box. The floating button stays
		// hidden while the box is open and reappears in hideCommentView.
		if (v == mCommentButton) {
			if (ParseUser.getCurrentUser() != null) {
				mCommentButton.setVisibility(View.GONE);
				showCommentView();
			} else {
				IntentManager.signUpIntent(this);
			}
		} else if (v.getId() == R.id.image_send_comment) {
			handleSend(mCommentEdit.getText().toString());
		}
	}

	/**
	 * Hides the empty-state text while the input is open, then focuses the field and forces the
	 * soft keyboard open.
	 */
	private void showCommentView() {
		if (mNoCommentsText.getVisibility() == View.VISIBLE) {
			mNoCommentsText.setVisibility(View.GONE);
		}
		mCommentEditLayout.setVisibility(View.VISIBLE);
		mCommentEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mCommentEdit, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Clearing the text means the next comment starts from an empty field. The posted runnable
	 * runs after the current event. Selecting getCount() - 1 scrolls to the newest comment, which
	 * add() placed at the end, and then shows the floating button again.
	 */
	private void hideCommentView() {
		mCommentEditLayout.setVisibility(View.GONE);
		mCommentEdit.setText("");
		mCommentsList.post(new Runnable() {
			@Override
			public void run() {
				mCommentsList.setSelection(mCommentsAdapter.getCount() - 1);
				mCommentButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Also hides the input layout, which hideCommentView then hides again before resetting the
	 * field.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
		mCommentEditLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBack();
		}
		// Returns true for every item, so no menu selection reaches the superclass.
		return true;
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	/**
	 * The toolbar home button and the back key both end here, so the result is set before finish()
	 * on either path.
	 */
	private void handleBack() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
		}
		// For example, one send and one delete leave mNumberComments at 0 but hasResult true, so
		// the caller gets RESULT_OK with comments = 0.
		if (hasResult) {
			Intent intent = new Intent();
			intent.putExtra("comments", mNumberComments);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
		overrideFinishActivityTransition();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns false even after sending, so the action is not reported as consumed.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			handleSend(mCommentEdit.getText().toString());
		}
		return false;
	}

	/**
	 * An empty string is ignored; any other text, including spaces, is sent. currentUser is
	 * dereferenced, so this depends on onClick opening the input only for a signed-in user. The
	 * comment is added to the adapter before the social-layer call.
	 */
	private void handleSend(String comment) {
		if (comment == null || comment.equals("")) {
			return;
		}

		hideKeyboard();
		ParseUser currentUser = ParseUser.getCurrentUser();
		mCommentsAdapter.add(new GuideCommentItem(currentUser, comment));

		GuideItem guide = new GuideItem(mGuideId, mGuideTitle, mGuideCover);
		SocialLayerHelper.handleGuideComment(this, currentUser.getObjectId(), guide, comment);
		hideCommentView();
		hasResult = true;
		mNumberComments++;
	}

	@Override
	public void onRemovePressed(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(R.string.dialog_comments);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				hasResult = true;
				// The count also drops for comments that existed before this visit, so deleting
				// one such comment returns -1.
				mNumberComments--;
				GuideCommentItem item = mCommentsAdapter.getItem(position);
				SocialLayerHelper.handleRemoveGuideComment(ParseUser.getCurrentUser().getObjectId(), mGuideId, item.getComment());
				mCommentsAdapter.remove(item);
				if (mCommentsAdapter.isEmpty()) {
					showEmptyView();
				}

			}
		});
		builder.setNegativeButton(R.string.edit_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onGuideCommentResponse(GuideCommentsResult result) {
		// The loading dialog is closed for either outcome. On success, an error dialog still open
		// from an earlier failure is closed too.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (!result.isError()) {
			if (mErrorDialog != null && mErrorDialog.isShowing()) {
				mErrorDialog.dismiss();
			}
			updateView(result.getCommentsList());
		} else {
			handleCommentErrorDialog(result.getErrorMessage());
		}
	}

	/**
	 * The dialog is built with the first error message, and later calls do not pass it their
	 * message. If the dialog is already showing, clearAnimation is called instead of show. Retry
	 * starts a fresh request together with a new loading dialog.
	 */
	private void handleCommentErrorDialog(String error) {
		if (mErrorDialog == null) {
			mErrorDialog = new ErrorDialog(this, error) {
				@Override
				public void onRetryPressed(ErrorDialog dialog) {
					handleCommentsRequest();
				}
			};
		}
		if (mErrorDialog.isShowing()) {
			mErrorDialog.clearAnimation();
		} else {
			mErrorDialog.show();
		}
	}
}
