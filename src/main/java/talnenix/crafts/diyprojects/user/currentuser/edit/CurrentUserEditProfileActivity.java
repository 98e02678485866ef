/*
 * Lets the signed-in user edit their profile fields and picture, or remove their account, and
 * reports the outcome to the calling screen through result codes. onCreate shows a loading dialog
 * and starts a user refresh, whose callback stores the server values as a baseline, fills the text
 * boxes and dismisses the dialog. On save, the fields are validated and only the changed ones are
 * sent through CurrentUserEditProfileRequest, while a new picture goes through a separate upload
 * request. Edit and removal results both return through onEditProfileResult, and mIsRemoveAccount
 * tells them apart. A picture taken with the camera or picked from the gallery comes back through
 * onActivityResult, is decoded at reduced size and is flagged for upload on the next save.
 */
package talnenix.crafts.diyprojects.user.currentuser.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.RefreshCallback;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserHelpers;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserUploadPictureRequest;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.request.CommonResult;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.image.RoundAvatarDrawable;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;
import talnenix.crafts.diyprojects.util.view.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Acts as its own click listener for the password, remove-account and picture views, and as the
 * callback for both the edit and the removal requests.
 */
public class CurrentUserEditProfileActivity extends TalnenixToolbarActivity implements View.OnClickListener,
		CurrentUserEditProfileRequest.EditProfileCallback {

	/**
	 * Result code set when the account removal succeeds, so the caller can tell a deleted account
	 * from a plain save or cancel.
	 */
	public static final int RESULT_DELETE = -2;
	public static final int REQUEST_EDIT = 201;
	/**
	 * Request codes passed with the camera and gallery intents and matched again in
	 * handleActivityResult.
	 */
	public static final int REQUEST_CAMERA = 202;
	public static final int REQUEST_SELECT_FILE = 203;

	/**
	 * Progress dialog that is shown again for each network step and dismissed by whichever handler
	 * ends that step.
	 */
	private Dialog mLoadingDialog;

	private EditText mEditFullname;
	private EditText mEditUsername;
	private EditText mEditEmail;
	private EditText mEditWebsite;
	private EditText mEditBio;
	private EditText mEditLocation;

	private View mPasswordButton;
	private View mRemoveAccountButton;

	private TextView mErrorText;
	private ParseUser mCurrentUser;

	private ImageView mProfilePicture;

	/**
	 * File path of the picked or captured photo. It is kept across recreation in
	 * onSaveInstanceState and cleared when decoding fails.
	 */
	private String mPath;
	/**
	 * Set only after a photo decodes and is shown. It tells handleSaveProfile to upload the
	 * picture even when no text field changed.
	 */
	private boolean mHasChangedPicture = false;

	/**
	 * Set by the removal dialog just before its request is sent, so the shared result callback
	 * takes the removal path.
	 */
	private boolean mIsRemoveAccount = false;

	/** Keys */
	private final String KEY_USERNAME = "username";
	private final String KEY_FULLNAME = "fullName";
	private final String KEY_WEBSITE = "website";
	private final String KEY_BIO = "bio";
	private final String KEY_EMAIL = "email";
	private final String KEY_LOCATION = "location";

	/**
	 * Server values loaded by getProfileInfo. handleSaveProfile compares each text box against
	 * these to decide which fields to send.
	 */
	private String mPreviousUsername = "";
	private String mPreviousFullname = "";
	private String mPreviousEmail = "";
	private String mPreviousWebsite = "";
	private String mPreviousLocation = "";
	private String mPreviousBio = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera's result may reach a new instance of this screen, which needs the photo's path.
		if (savedInstanceState != null) {
			mPath = savedInstanceState.getString("path");
		}

		setContentView(R.layout.activity_current_user_edit_profile);

		initializeToolbarWithTitle(getString(R.string.screen_title_edit_profile));

		// Keeps the soft keyboard closed when the screen opens, even though it is full of text
		// boxes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		sendAnalyticsScreen(getString(R.string.analytics_me));

		// This dialog stays up until the refresh callback reaches updateView, so the user cannot
		// edit boxes that are still empty.
		mLoadingDialog = CustomProgressDialog.show(this, "", "");

		initializeView();

		getProfileInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a camera result delivered to a recreated screen would have no file to
		// decode.
		outState.putString("path", mPath);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.create_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The toolbar's up arrow discards edits and finishes the screen with RESULT_CANCELED.
			handleResultCancel();
		} else if (item.getItemId() == R.id.action_save) {
			// The keyboard is closed first so it does not cover the progress dialog or the error
			// text.
			hideKeyBoard();
			handleSaveProfile();
		}
		// Every item is reported as handled, including ones matched by neither branch.
		return true;
	}

	/**
	 * Finds the views and sets their listeners, fonts and the profile picture
	 */
	private void initializeView() {
		/** Views ids */
		mEditFullname = (EditText) findViewById(R.id.edit_fullname);
		mEditUsername = (EditText) findViewById(R.id.edit_username);
		mEditEmail = (EditText) findViewById(R.id.edit_email);
		mEditWebsite = (EditText) findViewById(R.id.edit_website);
		mEditBio = (EditText) findViewById(R.id.edit_bio);
		mEditLocation = (EditText) findViewById(R.id.edit_location);
		mPasswordButton = findViewById(R.id.layout_password);
		mRemoveAccountButton = findViewById(R.id.layout_remove_account);
		mErrorText = (TextView) findViewById(R.id.textview_error);
		mProfilePicture = (ImageView) findViewById(R.id.image_profile_picture);

		/** Set on click listener */
		mPasswordButton.setOnClickListener(this);
		mRemoveAccountButton.setOnClickListener(this);
		mProfilePicture.setOnClickListener(this);

		/** Font */
		Typeface tf = FontManager.mRegularTypeface;
		mEditFullname.setTypeface(tf);
		mEditUsername.setTypeface(tf);
		mEditEmail.setTypeface(tf);
		mEditWebsite.setTypeface(tf);
		mEditBio.setTypeface(tf);
		mEditLocation.setTypeface(tf);
		((TextView) findViewById(R.id.textview_password)).setTypeface(tf);
		((TextView) findViewById(R.id.textview_remove_account)).setTypeface(tf);
		mErrorText.setTypeface(tf);

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// The picture URL is built from the user id and the view's layout width, so the server can
		// return an image sized for this view.
		UsersImageLoader.getInstance().loadImage(
				UrlHelper.getUserPictureUrl(ParseUser.getCurrentUser().getObjectId(),
						mProfilePicture.getLayoutParams().width), options, new SimpleImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The loaded bitmap is shown through a round drawable. A photo picked
						// later replaces it with a plain bitmap.
						mProfilePicture.setImageDrawable(new RoundAvatarDrawable(loadedImage));
					}
				});
	}

	/**
	 * Refreshes the current user from the server and records its profile fields as the baseline
	 * for change detection.
	 */
	public void getProfileInfo() {
		mCurrentUser = ParseUser.getCurrentUser();

		mCurrentUser.refreshInBackground(new RefreshCallback() {

			@Override
			public void done(ParseObject object, ParseException e) {

				// The username is read without a has() check, while the optional fields are read
				// only when present, so absent fields keep their initial values.
				mPreviousUsername = mCurrentUser.getUsername();

				if (mCurrentUser.has(KEY_BIO)) {
					mPreviousBio = mCurrentUser.getString(KEY_BIO);
				}
				if (mCurrentUser.has(KEY_FULLNAME)) {
					mPreviousFullname = mCurrentUser.getString(KEY_FULLNAME);
				}
				if (mCurrentUser.has(KEY_WEBSITE)) {
					mPreviousWebsite = mCurrentUser.getString(KEY_WEBSITE);
				}
				if (mCurrentUser.has(KEY_EMAIL)) {
					mPreviousEmail = mCurrentUser.getString(KEY_EMAIL);
				}
				if (mCurrentUser.has(KEY_LOCATION)) {
					mPreviousLocation = mCurrentUser.getString(KEY_LOCATION);
				}

				// Fills the boxes only after the refresh returns, so the baseline and the shown
				// text start out the same.
				updateView();
			}
		});

	}

	/**
	 * Copies the baseline values into the text boxes and ends the initial loading state.
	 */
	public void updateView() {

		mEditUsername.setText(mPreviousUsername);
		mEditFullname.setText(mPreviousFullname);
		mEditWebsite.setText(mPreviousWebsite);
		mEditBio.setText(mPreviousBio);
		mEditLocation.setText(mPreviousLocation);
		mEditEmail.setText(mPreviousEmail);

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		// The remove-account row and its separator are revealed only for users who are not makers.
		if (!CurrentUserHelpers.isMaker()) {
			mRemoveAccountButton.setVisibility(View.VISIBLE);
			findViewById(R.id.remove_account_bottom_separator).setVisibility(View.VISIBLE);
			
		}

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initializeView.
		if (v == mPasswordButton) {
			Intent intent = new Intent(this, CurrentUserEditPasswordActivity.class);
			startActivity(intent);

		} else if (v == mProfilePicture) {

			handleChangePicture();
		} else if (v == mRemoveAccountButton) {
			showRemoveAccountDialog();
		}
	}

	/**
	 * Asks for confirmation before removing the account. Only the confirm button sends the
	 * request.
	 */
	private void showRemoveAccountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);

		builder.setMessage(R.string.dialog_remove_text);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Profile_Signout", null, null).build());
				// The flag must be set before the request starts so that its result is routed to
				// handleRemoveAccountResult.
				mIsRemoveAccount = true;
				mLoadingDialog = CustomProgressDialog.show(CurrentUserEditProfileActivity.this, "", "");
				// The removal request is built with just the user id, while the edit request in
				// handleSaveProfile also passes a map of fields.
				new CurrentUserEditProfileRequest(CurrentUserEditProfileActivity.this, mCurrentUser.getObjectId())
						.execute();

			}

		});
		builder.setNegativeButton(R.string.edit_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled camera or gallery, are dropped and the
		// current picture stays.
		if (resultCode == Activity.RESULT_OK)
			handleActivityResult(requestCode, data);
	}

	/********************************************************************************************
	 *************************************** Layout Methods ************************************
	 ********************************************************************************************/

	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// getCurrentFocus returns null when no view has focus, and in that case there is no
		// keyboard to hide.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Shows the message in the error row, then hides the row again after 2500 ms.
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

	/********************************************************************************************
	 *************************************** Action Methods ************************************
	 ********************************************************************************************/

	public void handleSaveProfile() {
		mLoadingDialog = CustomProgressDialog.show(this, "", "");

		boolean hasUserChanges = false;

		String username = mEditUsername.getText().toString();
		String fullName = mEditFullname.getText().toString();
		String website = mEditWebsite.getText().toString();
		String bio = mEditBio.getText().toString();
		String location = mEditLocation.getText().toString();
		String email = mEditEmail.getText().toString();

		if (checkFields(username, fullName, email, website, bio)) {

			HashMap<String, String> fields = new HashMap<String, String>();

			// The username is transformed before the comparison, and the box is updated so the
			// user sees the exact value that will be saved.
			username = CurrentUserHelpers.transformUsername(username);
			mEditUsername.setText(username);

			if (!username.equals(mPreviousUsername)) {
				hasUserChanges = true;
				fields.put(KEY_USERNAME, username);
				// Each changed value goes into the request map and is also set locally on
				// mCurrentUser. For example, editing only the bio sends a map with just the bio
				// key.
				mCurrentUser.setUsername(username);
			}
			if (!bio.equals(mPreviousBio)) {
				hasUserChanges = true;
				fields.put(KEY_BIO, bio);
				mCurrentUser.put(KEY_BIO, bio);
			}
			if (!website.equals(mPreviousWebsite)) {
				hasUserChanges = true;
				fields.put(KEY_WEBSITE, website);
				mCurrentUser.put(KEY_WEBSITE, website);
			}
			if (!fullName.equals(mPreviousFullname)) {
				hasUserChanges = true;
				fields.put(KEY_FULLNAME, fullName);
				mCurrentUser.put(KEY_FULLNAME, fullName);
			}

			if (!email.equals(mPreviousEmail)) {
				hasUserChanges = true;
				fields.put(KEY_EMAIL, email);
				mCurrentUser.put(KEY_EMAIL, email);
			}
			if (!location.equals(mPreviousLocation)) {
				hasUserChanges = true;
				fields.put(KEY_LOCATION, location);
				mCurrentUser.put(KEY_LOCATION, location);
			}

			// With text changes, the screen waits for onEditProfileResult to finish. With only a
			// new picture, it finishes at once without waiting for the upload. With neither, it
			// finishes as cancelled.
			if (hasUserChanges || mHasChangedPicture) {
				if (hasUserChanges) {
					new CurrentUserEditProfileRequest(this, mCurrentUser.getObjectId(), fields).execute();
				}

				if (mHasChangedPicture) {
					// When both changed, the upload and the edit request run together, and the
					// screen's result comes from the edit request alone.
					new CurrentUserUploadPictureRequest(getB64String(), "1").execute();
					if (!hasUserChanges) {
						handleResultOk();
					}
				}
			} else {
				handleResultCancel();
			}

		} else {
			// checkFields has already shown the reason, so only the progress dialog needs closing
			// here.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * Shared callback for the edit and removal requests. The progress dialog is closed before
	 * either handler runs.
	 */
	@Override
	public void onEditProfileResult(CommonResult result) {

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// Removal and edit requests share this callback. mIsRemoveAccount is set by the removal
		// dialog and cleared by the removal's result, so a later edit's result goes to the edit handler.
		if (mIsRemoveAccount) {
			mIsRemoveAccount = false;
			handleRemoveAccountResult(result);
		} else {
			handleEditAccountResult(result);
		}

	}

	private void handleRemoveAccountResult(CommonResult result) {

		// On failure the screen stays open with an error. On success it returns RESULT_DELETE to
		// the caller.
		if (result.isError()) {
			showErrorMessage(getString(R.string.edit_profile_error_remove_account));

		} else {
			setResult(RESULT_DELETE);
			finish();
			overrideFinishActivityTransition();
		}
	}

	private void handleEditAccountResult(CommonResult result) {
		if (result.isError()) {
			// A failed edit without a message only closes the dialog and leaves the screen open
			// with no visible feedback.
			if (result.getErrorMessage() != null && !result.getErrorMessage().equalsIgnoreCase("")) {
				showErrorMessage(result.getErrorMessage());
			}
		} else {
			handleResultOk();
		}
	}

	/********************************************************************************************
	 *************************************** Helper Methods ************************************
	 ********************************************************************************************/

	private void handleResultCancel() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		setResult(Activity.RESULT_CANCELED);
		finish();
		overrideFinishActivityTransition();
	}

	private void handleResultOk() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		setResult(Activity.RESULT_OK);
		finish();

		overrideFinishActivityTransition();
	}

	/**
	 * Checks if the profile fields are valid, showing an error message otherwise
	 *
	 * @param username
	 * @param fullName
	 * @param email
	 * @param website
	 * @param bio
	 * @return true if all the fields are valid
	 */
	private boolean checkFields(String username, String fullName, String email, String website, String bio) {

		// Checks if fullname is not empty
		if (TextUtils.isEmpty(fullName)) {
			showErrorMessage(getString(R.string.edit_profile_error_no_valid_name));
		}
		// Checks if fullname is not larger than 28
		else if (fullName.length() > 28) {
			showErrorMessage(getString(R.string.edit_profile_error_fullname_length));
		}
		// Checks if username is not empty
		else if (TextUtils.isEmpty(username)) {
			showErrorMessage(getString(R.string.edit_profile_error_no_valid_username));
		}
		// Checks if username is no larger than 20
		else if (username.length() > 20) {
			showErrorMessage(getString(R.string.edit_profile_error_username_length));
		}
		// Checks if website is valid
		else if (!TextUtils.isEmpty(website) && !TextUtils.isValidWebsite(website)) {
			showErrorMessage(getString(R.string.edit_profile_error_no_valid_website));
		}
		// Checks if bio is not larger than 140 chars
		else if (bio.length() > 140) {
			showErrorMessage(getString(R.string.edit_profile_error_bio_length));
		}

		// The email is only validated if the user already had one
		else if (!TextUtils.isEmpty(mPreviousEmail) && !TextUtils.isValidEmail(mEditEmail.getText().toString())) {
			showErrorMessage(getString(R.string.edit_profile_error_no_valid_email));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Offers camera, gallery or cancel. The choice is found by comparing the tapped label with the
	 * same string resources.
	 */
	private void handleChangePicture() {

		final CharSequence[] items = { getResources().getString(R.string.dialog_take_photo),
				getResources().getString(R.string.dialog_gallery), getResources().getString(R.string.edit_cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(CurrentUserEditProfileActivity.this);
		builder.setTitle(getResources().getString(R.string.edit_profile_picture));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(getResources().getString(R.string.dialog_take_photo))) {
					// The camera writes to a fixed file on external storage. Its path is kept in
					// mPath so handleActivityResult can read it back.
					mPath = Environment.getExternalStorageDirectory() + File.separator + "guidecentraltemp.jpg";
					File f = new File(mPath);
					IntentManager.editPhotoFromCameraIntent(CurrentUserEditProfileActivity.this, Uri.fromFile(f),
							REQUEST_CAMERA);
				} else if (items[item].equals(getResources().getString(R.string.dialog_gallery))) {
					IntentManager.editPhotoFromGalleryIntent(CurrentUserEditProfileActivity.this, REQUEST_SELECT_FILE);
				} else if (items[item].equals(getResources().getString(R.string.edit_cancel))) {
					dialog.dismiss();
				}
			}

		});
		builder.show();
	}

	/**
	 * Decodes the captured or selected photo at a reduced size, shows it and flags it for upload.
	 * If anything throws, the chooser opens again.
	 */
	private void handleActivityResult(int requestCode, Intent data) {

		if (requestCode == REQUEST_CAMERA) {
			File f = new File(mPath);

			try {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// A bounds-only decode reads the image's width and height without loading its
				// pixels. The sample size is then derived from them.
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
				int width = bitmapOptions.outWidth;
				int height = bitmapOptions.outHeight;

				Bitmap bm;

				if (height > width) {
					float aspectRatio = (float) height / (float) width;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The aspect ratio cancels out, so the sample size is roughly the shorter side
					// divided by the view's width. For example, with a 3000x4000 photo and a 200
					// px view, aspectRatio is 1.333, (int)(200 * 1.333) is 266, and 4000 / 266 gives 15.
					// The decoder rounds that down to a power of two, 8.
					opts.inSampleSize = height / (int) (mProfilePicture.getLayoutParams().width * aspectRatio);
					bm = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
				} else {
					// Landscape and square photos take this branch and use the view's height. For
					// a 1000x1000 photo and a 200 px view, aspectRatio is 1 and the sample size is
					// 1000 / 200 = 5, which the decoder treats as 4.
					float aspectRatio = (float) width / (float) height;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = width / (int) (mProfilePicture.getLayoutParams().height * aspectRatio);
					bm = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
				}

				// A photo that does not decode fails as below, and the picture and flag stay as they were.
				if (bm == null) {
					throw new IOException("No picture decodes from " + f);
				}
				mProfilePicture.setImageBitmap(bm);
				mHasChangedPicture = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing the path and reopening the chooser lets the user pick again, while
				// mHasChangedPicture keeps its earlier value.
				mPath = "";
				handleChangePicture();
			}
		} else if (requestCode == REQUEST_SELECT_FILE) {
			try {
				// The gallery returns a content URI, which getPath turns into a file path for
				// BitmapFactory.
				Uri selectedImageUri = data.getData();
				mPath = getPath(selectedImageUri);

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mPath, bitmapOptions);

				int width = bitmapOptions.outWidth;
				int height = bitmapOptions.outHeight;

				Bitmap bm;

				if (height > width) {
					float aspectRatio = (float) height / (float) width;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = height / (int) (mProfilePicture.getLayoutParams().width * aspectRatio);
					bm = BitmapFactory.decodeFile(mPath, opts);
				} else {
					float aspectRatio = (float) width / (float) height;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = width / (int) (mProfilePicture.getLayoutParams().height * aspectRatio);
					bm = BitmapFactory.decodeFile(mPath, opts);
				}
				if (bm == null) {
					throw new IOException("No picture decodes from " + mPath);
				}
				mProfilePicture.setImageBitmap(bm);
				mHasChangedPicture = true;
			} catch (Exception e) {
				e.printStackTrace();
				mPath = "";
				handleChangePicture();
			}
		}
	}

	/**
	 * Resolves a media URI to a file path by reading the DATA column of the first row that
	 * MediaStore returns. managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Encodes the shown picture as JPEG at quality 100 for the upload request. The cast works only
	 * while the view holds the bitmap set by handleActivityResult, since setImageBitmap wraps it
	 * in a BitmapDrawable.
	 */
	private String getB64String() {
		Bitmap bm = ((BitmapDrawable) mProfilePicture.getDrawable()).getBitmap();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// Base64.DEFAULT wraps the output with line breaks.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

}
