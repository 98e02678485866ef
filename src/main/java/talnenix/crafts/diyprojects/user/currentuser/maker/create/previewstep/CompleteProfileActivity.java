/*
 * Lets the signed-in Parse user fill in their profile. onCreate shows a loading dialog and
 * refreshes the user from the server; the callback copies the stored values into the baseline
 * fields and the edit texts, then dismisses the dialog. Saving validates the inputs and sends only
 * the fields that differ from the baseline through CurrentUserEditProfileRequest, whose callback
 * is onEditProfileResult. When a camera or gallery image has been loaded, it is uploaded
 * separately as a Base64 JPEG. On success the activity opens the guide named by the launching
 * intent's guideUid extra and finishes.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.previewstep;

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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import talnenix.crafts.diyprojects.user.currentuser.edit.CurrentUserEditProfileRequest;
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
import java.util.HashMap;

public class CompleteProfileActivity extends TalnenixToolbarActivity implements View.OnClickListener, CurrentUserEditProfileRequest.EditProfileCallback {

  public static final int REQUEST_EDIT = 201;
  /**
   * Passed with the camera and gallery intents in handleChangePicture and matched in
   * handleActivityResult to tell which source a result came from.
   */
  public static final int REQUEST_CAMERA = 202;
  public static final int REQUEST_SELECT_FILE = 203;

  private EditText mEditUsername;
  private EditText mEditFullname;
  private EditText mEditWebsite;
  private EditText mEditBio;
  private EditText mEditLocation;
  private EditText mEditEmail;
  private TextView mErrorText;
  private ParseUser mCurrentUser;
  private Dialog mLoadingDialog;
  private ImageView mProfilePicture;
  /**
   * File path of the chosen image. Camera captures go to a fixed file on external storage; gallery
   * picks are resolved through getPath. It is reset to an empty string when decoding fails.
   */
  private String mPath;
  /**
   * Set once a camera or gallery result with RESULT_OK is handled, and decides whether
   * handleSaveProfile also uploads the picture.
   */
  private boolean mHasChangedPicture = false;
  private TextView mInstructionsButton;

  // Keys
  private final String KEY_USERNAME = "username";
  private final String KEY_FULLNAME = "fullName";
  private final String KEY_WEBSITE = "website";
  private final String KEY_BIO = "bio";
  private final String KEY_EMAIL = "email";
  private final String KEY_LOCATION = "location";

  // Previous Info
  private String mPreviousUsername = "";
  private String mPreviousFullname = "";
  private String mPreviousEmail = "";
  private String mPreviousWebsite = "";
  private String mPreviousLocation = "";
  private String mPreviousBio = "";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_complete_profile);
    mCurrentUser = ParseUser.getCurrentUser();
    initializeToolbarWithTitle(getString(R.string.screen_title_complete_profile));
    // Keeps the keyboard closed when the screen opens even though it holds several edit texts.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    sendAnalyticsScreen(getString(R.string.analytics_me));
    // This dialog stays up until the refresh callback reaches updateView, which is the only place
    // that dismisses it on the load path.
    mLoadingDialog = CustomProgressDialog.show(this, "", "");
    initializeView();
    getProfileInfo();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.create_save, menu);
    return true;
   }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Runs before any menu action, including ones handed to the superclass.
    hideKeyBoard();
    boolean handled;
    if (item.getItemId() == R.id.action_save) {
      handleSaveProfile();
      handled = true;
    } else {
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  private void initializeView() {
    mEditFullname = (EditText) findViewById(R.id.edit_fullname);
    mEditUsername = (EditText) findViewById(R.id.edit_username);
    mEditEmail = (EditText) findViewById(R.id.edit_email);
    mEditWebsite = (EditText) findViewById(R.id.edit_website);
    mEditBio = (EditText) findViewById(R.id.edit_bio);
    mEditLocation = (EditText) findViewById(R.id.edit_location);
    mErrorText = (TextView) findViewById(R.id.textview_error);
    mProfilePicture = (ImageView) findViewById(R.id.image_profile_picture);
    mInstructionsButton = (TextView) findViewById(R.id.textview_complete_link);
    mInstructionsButton.setOnClickListener(this);
    mProfilePicture.setOnClickListener(this);
    
    Typeface regular = FontManager.mRegularTypeface;
    Typeface medium = FontManager.mMediumTypeface;
    mEditFullname.setTypeface(regular);
    mEditUsername.setTypeface(regular);
    mEditEmail.setTypeface(regular);
    mEditWebsite.setTypeface(regular);
    mEditBio.setTypeface(regular);
    mEditLocation.setTypeface(regular);
    mErrorText.setTypeface(regular);
    ((TextView) findViewById(R.id.textview_complete_intro)).setTypeface(medium);
    mInstructionsButton.setTypeface(medium);

    // A missing URI shows the launcher icon. Images are cached on disk and decoded with integer
    // subsampling to save memory.
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    // The URL requests a picture sized to the view's layout width. The loaded bitmap is wrapped in
    // a round avatar drawable rather than set directly.
    UsersImageLoader.getInstance().loadImage(UrlHelper.getUserPictureUrl(ParseUser.getCurrentUser().getObjectId(), mProfilePicture.getLayoutParams().width), options , new SimpleImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
      }
      
      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        mProfilePicture.setImageDrawable(new RoundAvatarDrawable(bitmap));
      }
    });
   }

  public void getProfileInfo() {
    mCurrentUser = ParseUser.getCurrentUser();
    // The callback reads the refreshed user object. A key that is absent leaves its baseline at
    // the previous value, which starts as an empty string.
    mCurrentUser.refreshInBackground(new RefreshCallback() {
      @Override
      public void done(ParseObject object, ParseException exception) {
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

        updateView();
      }
    });
  }

  public void updateView() {
    mEditUsername.setText(mPreviousUsername);
    mEditFullname.setText(mPreviousFullname);
    mEditWebsite.setText(mPreviousWebsite);
    mEditBio.setText(mPreviousBio);
    mEditLocation.setText(mPreviousLocation);
    mEditEmail.setText(mPreviousEmail);

    // Dismissing only when showing keeps a second call from acting on a dialog that is already
    // closed.
    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    if (v == mProfilePicture) {
      handleChangePicture();
    } else if (v == mInstructionsButton) {
      IntentManager.createInstructionsIntent(this);
    } 
  }

  public void hideKeyBoard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
  }

  public void showErrorMessage(String message) {
    mErrorText.setText(message);
    mErrorText.setVisibility(View.VISIBLE);
    mErrorText.postDelayed(new Runnable() {
      public void run() {
        mErrorText.setVisibility(View.GONE);
      }
    }, 2500L);
  }

  public void handleSaveProfile() {
    // The dialog is dismissed below when validation fails; otherwise onEditProfileResult dismisses
    // it.
    mLoadingDialog = CustomProgressDialog.show(this, "", "");
    
    String username = mEditUsername.getText().toString();
    String fullName = mEditFullname.getText().toString();
    String website = mEditWebsite.getText().toString();
    String bio = mEditBio.getText().toString();
    String location = mEditLocation.getText().toString();
    String email = mEditEmail.getText().toString();

    if (checkFields(username, fullName, email, website, bio, location)) {

      HashMap<String, String> fields = new HashMap<String, String>();

      // The username is transformed after validation, so the 20-character check applies to the raw
      // text. The result is written back so the field shows what is sent.
      username = CurrentUserHelpers.transformUsername(username);
      mEditUsername.setText(username);

      // Each field is compared with its baseline and only differences go into the request map and
      // onto the local user object. Example: bio baseline "" and input "Knits" gives fields =
      // {bio: "Knits"}. The request is still sent when the map is empty.
      if (!username.equals(mPreviousUsername)) {
        fields.put(KEY_USERNAME, username);
        mCurrentUser.setUsername(username);
      }
      if (!bio.equals(mPreviousBio)) {
        fields.put(KEY_BIO, bio);
        mCurrentUser.put(KEY_BIO, bio);
      }
      if (!website.equals(mPreviousWebsite)) {
        fields.put(KEY_WEBSITE, website);
        mCurrentUser.put(KEY_WEBSITE, website);
      }
      if (!fullName.equals(mPreviousFullname)) {
        fields.put(KEY_FULLNAME, fullName);
        mCurrentUser.put(KEY_FULLNAME, fullName);
      }
      if (!email.equals(mPreviousEmail)) {
        fields.put(KEY_EMAIL, email);
        mCurrentUser.put(KEY_EMAIL, email);
      }
      if (!location.equals(mPreviousLocation)) {
        fields.put(KEY_LOCATION, location);
        mCurrentUser.put(KEY_LOCATION, location);
      }
      new CurrentUserEditProfileRequest(this, mCurrentUser.getObjectId(), fields).execute();
      if (mHasChangedPicture) {
        // The picture upload runs on its own and its outcome is not handled in this activity, so
        // the screen can finish before it completes.
        new CurrentUserUploadPictureRequest(getB64String(), "1").execute();
      }
    } else {
      mLoadingDialog.dismiss();
    }
  }

  private String getB64String() {
    // Takes the bitmap currently shown in the image view, compresses it as JPEG at quality 100 and
    // Base64-encodes it. DEFAULT flags insert line breaks into the output.
    Bitmap bm = ((BitmapDrawable) mProfilePicture.getDrawable()).getBitmap();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    byte[] b = baos.toByteArray();
    String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
    return encodedImage;
  }

  @Override
  public void onEditProfileResult(CommonResult result) {
    if (mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }
    if (result.isError()) {
      // An error result with a null or empty message keeps the screen as is and shows nothing.
      if (result.getErrorMessage() != null && !result.getErrorMessage().equalsIgnoreCase("")) {
        showErrorMessage(result.getErrorMessage());
      }
    } else {
        // Success hands the guideUid extra from the launching intent on to the guide screen, then
        // closes this one.
        IntentManager.createGuideIntent(this,getIntent().getStringExtra("guideUid"));
        finish();
    }
  }

  /**
   * Checks run in a fixed order and only the first failure is shown. Limits: full name 1 to 28
   * characters, username 1 to 20, website optional but valid when given, bio 1 to 140, location
   * required. The email is checked only when the stored email was non-empty. Example: a
   * 30-character full name shows the full-name length error, and nothing after it is checked.
   */
  private boolean checkFields(String username, String fullName, String email, String website, String bio, String location) {
    boolean valid = false;
    if (TextUtils.isEmpty(fullName)) {
      showErrorMessage(getString(R.string.edit_profile_error_no_valid_name));
    } else if (fullName.length() > 28) {
      showErrorMessage(getString(R.string.edit_profile_error_fullname_length));
    } else if (TextUtils.isEmpty(username)) {
      showErrorMessage(getString(R.string.edit_profile_error_no_valid_username));
    } else if (username.length() > 20) {
      showErrorMessage(getString(R.string.edit_profile_error_username_length));
    } else if (!TextUtils.isEmpty(website) && !TextUtils.isValidWebsite(website)) {
      showErrorMessage(getString(R.string.edit_profile_error_no_valid_website));
    } else if (TextUtils.isEmpty(bio)) {
      showErrorMessage(getString(R.string.complete_profile_error_no_valid_bio));
    } else if (bio.length() > 140) {
      showErrorMessage(getString(R.string.edit_profile_error_bio_length));
    } else if (TextUtils.isEmpty(location)) {
      showErrorMessage(getString(R.string.complete_profile_error_no_valid_location));
    } else if (!TextUtils.isEmpty(mPreviousEmail) && !TextUtils.isValidEmail(mEditEmail.getText().toString())) {
      showErrorMessage(getString(R.string.edit_profile_error_no_valid_email));
    } else {
      valid = true;
    }
    return valid;
  }

  private void handleChangePicture() {
    final CharSequence[] items = { getResources().getString(R.string.dialog_take_photo), getResources().getString(R.string.dialog_gallery), getResources().getString(R.string.edit_cancel) };
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getString(R.string.edit_profile_picture));
    builder.setItems(items, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int item) {

        // The chosen option is found by comparing its label text, so these labels must stay
        // distinct from one another.
        if (items[item].equals(getResources().getString(R.string.dialog_take_photo))) {
          // The same file name is used for every capture, so each new photo overwrites the
          // previous one at this path.
          mPath = Environment.getExternalStorageDirectory() + File.separator + "guidecentraltemp.jpg";
          File f = new File(mPath);
          IntentManager.editPhotoFromCameraIntent(CompleteProfileActivity.this, Uri.fromFile(f), REQUEST_CAMERA);
        } else if (items[item].equals(getResources().getString(R.string.dialog_gallery))) {
          IntentManager.editPhotoFromGalleryIntent(CompleteProfileActivity.this, REQUEST_SELECT_FILE);
        } else if (items[item].equals(getResources().getString(R.string.edit_cancel))) {
          dialog.dismiss();
        }
      }
    });
    builder.show();
  }

  private void handleActivityResult(int requestCode, Intent data) {

    if (requestCode == REQUEST_CAMERA) {
      mHasChangedPicture = true;
      File f = new File(mPath);
        try {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // This first decode reads only the dimensions into outWidth and outHeight; no pixels are
        // loaded.
        bitmapOptions.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
        int width = bitmapOptions.outWidth;
        int height = bitmapOptions.outHeight;
        float aspectRatio;
        // The longer side sets the sample size, divided by the matching view side scaled by the
        // aspect ratio.
        if (height > width) {
          aspectRatio = (float) height / width;
          bitmapOptions = new BitmapFactory.Options();
          // Sample size = longer side / (view side × aspect ratio). Example: 3000×4000 photo,
          // 200px view. aspectRatio = 1.333, 200 × 1.333 = 266, 4000 / 266 = 15. The decoder rounds down
          // to a power of two, 8, giving 375×500.
          bitmapOptions.inSampleSize = height / (int) (mProfilePicture.getLayoutParams().width * aspectRatio);
          bm = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
        } else {
          aspectRatio = (float) width / height;
          bitmapOptions = new BitmapFactory.Options();
          // Landscape example: a 1600×1200 image and a 100px view height give aspectRatio 1.333;
          // 100 × 1.333 becomes 133, and 1600 / 133 = 12. The decoder rounds down to 8, giving
          // 200×150.
          bitmapOptions.inSampleSize = width / (int) (mProfilePicture.getLayoutParams().height * aspectRatio);
          bm = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
        }
        mProfilePicture.setImageBitmap(bm);
      } catch (Exception e) {
        e.printStackTrace();
        mHasChangedPicture = true;
        mPath = "";
        handleChangePicture();
      }
    } else if (requestCode == REQUEST_SELECT_FILE) {
      mHasChangedPicture = true;
      try {

        // The gallery result carries a content URI, which getPath turns into a file path before
        // the same two-pass decode runs.
        Uri selectedImageUri = data.getData();
        mPath = getPath(selectedImageUri);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(mPath, bitmapOptions);
        int width = bitmapOptions.outWidth;
        int height = bitmapOptions.outHeight;
        float aspectRatio;
        if (height > width) {
          aspectRatio = (float) height / width;
          bitmapOptions = new BitmapFactory.Options();
          bitmapOptions.inSampleSize = height / (int) (mProfilePicture.getLayoutParams().width * aspectRatio);
          bm = BitmapFactory.decodeFile(mPath, bitmapOptions);
        } else {
          aspectRatio = (float) width / height;
          bitmapOptions = new BitmapFactory.Options();
          bitmapOptions.inSampleSize = width / (int) (mProfilePicture.getLayoutParams().height * aspectRatio);
          bm = BitmapFactory.decodeFile(mPath, bitmapOptions);
        }
        mProfilePicture.setImageBitmap(bm);
      } catch (Exception e) {
        e.printStackTrace();
        mHasChangedPicture = true;
        mPath = "";
        handleChangePicture();
      }
    }
  }

  /**
   * Queries the media store for the file-path column of the given URI and returns that column from
   * the first row.
   */
  public String getPath(Uri uri) {
    String[] projection = { MediaStore.Images.Media.DATA };
    Cursor cursor = managedQuery(uri, projection, null, null, null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK, such as a cancelled camera or gallery, are ignored and the
    // current picture stays.
    if (resultCode == Activity.RESULT_OK) {
      handleActivityResult(requestCode, data);
    }
  }

}
