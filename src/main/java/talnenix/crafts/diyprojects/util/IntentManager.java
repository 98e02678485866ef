/*
 * Static helpers that build and launch Intents, both for the app's own screens and for outside
 * actions such as the camera, gallery, text sharing, browser and app store. The extra-key
 * constants at the top are the names under which each launcher here passes its data to the target
 * screen. Most methods call startActivity directly. The edit-profile and photo helpers use
 * startActivityForResult, so the calling activity receives the outcome matched by its request
 * code. Some overloads of userListIntent, guideListIntent and createGuideIntent funnel into a
 * fuller version, where a null argument means that optional extra is left out.
 */
package talnenix.crafts.diyprojects.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.guide.comment.GuideCommentsActivity;
import talnenix.crafts.diyprojects.guide.detail.DetailGuideActivity;
import talnenix.crafts.diyprojects.guide.detail.DetailGuideItem;
import talnenix.crafts.diyprojects.guide.list.GuideListActivity;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.more.AppsActivity;
import talnenix.crafts.diyprojects.more.MoreActivity;
import talnenix.crafts.diyprojects.more.WebActivity;
import talnenix.crafts.diyprojects.settings.SettingsActivity;
import talnenix.crafts.diyprojects.settings.SettingsNotificationsActivity;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserBalanceActivity;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserHelpers;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserProfileActivity;
import talnenix.crafts.diyprojects.user.currentuser.edit.CurrentUserEditProfileActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.cta.CTAInstructionsActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.previewstep.CompleteProfileActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.previewstep.CreateInstructionsActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.drafts.DraftsActivity;
import talnenix.crafts.diyprojects.user.currentuser.notification.NotificationListActivity;
import talnenix.crafts.diyprojects.user.list.UserListActivity;
import talnenix.crafts.diyprojects.user.profile.UserProfileActivity;
import talnenix.crafts.diyprojects.user.signin.SignUpActivity;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

public class IntentManager {

	/**
	 * The title extra, put by the user-list, guide-list and web-view launchers.
	 */
	public static final String EXTRA_TITLE = "collectionTitle";
	public static final String EXTRA_USER_COLLECTION = "userCollection";

	public static final String EXTRA_WEBSITE = "website";

	public static final String EXTRA_BIO = "bio";
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_USER_ID = "user_id";

	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PHOTO = "photo";

	public static final String EXTRA_OFFSET = "offset";

	public static final String EXTRA_GUIDE_ID = "guideId";
	public static final String EXTRA_GUIDE_COLLECTION = "collection";
	public static final String EXTRA_JSON_COLLECTION = "guideJsonCollection";
	public static final String EXTRA_GUIDE_WITH = "with";
	public static final String EXTRA_GUIDE_UID = "guideUid";
	public static final String EXTRA_GUIDE_TITLE = "guideTitle";
	public static final String EXTRA_GUIDE_COVER = "guideCover";

	public static final String EXTRA_NETWORK = "network";
	public static final String EXTRA_URL = "url";

	/**
	 * MIME types for implicit intents. IMAGE_TYPE narrows the gallery picker to images, and
	 * PLAIN_TYPE marks the shared guide text.
	 */
	public static final String IMAGE_TYPE = "image/*";
	public static final String PLAIN_TYPE = "text/plain";
	public static final String EMAIL_TYPE = "message/rfc822";

	/**
	 * Started for a result, so the caller's onActivityResult runs with requestCode when the edit
	 * screen finishes.
	 */
	public static void editProfileIntent(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, CurrentUserEditProfileActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Because EXTRA_OUTPUT is set, the camera app writes the captured image to output, and the
	 * caller reads it from there after the result arrives rather than from the returned data. The
	 * size limit and the facing hint are passed as fixed values.
	 */
	public static void editPhotoFromCameraIntent(Activity activity, Uri output, int requestCode) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 32400);
		cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
		activity.startActivityForResult(cameraIntent, requestCode);
	}

	/**
	 * ACTION_PICK over the external images collection, narrowed by type to images. The chosen
	 * item's URI comes back in the result data under requestCode.
	 */
	public static void editPhotoFromGalleryIntent(Activity activity, int requestCode) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType(IMAGE_TYPE);
		activity.startActivityForResult(photoPickerIntent, requestCode);
	}

	/**
	 * Display the current users' profile if the userId matches the parseUsers'
	 * objectId; otherwise, show the user profile that matches the userId.
	 */
	public static void profileIntent(Context context, ParseUser parseUser, String userId) {
		// A null parseUser skips the comparison and opens the public profile for userId. A
		// matching objectId opens the current user's own screen instead.
		if (parseUser != null && parseUser.getObjectId().equals(userId)) {
			currentUserProfileIntent(context);
		} else {
			userProfileIntent(context, userId);
		}
	}

	/**
	 * The profile screen receives only the user id, under EXTRA_USER_ID.
	 */
	public static void userProfileIntent(Context context, String userId) {
		Intent intent = new Intent(context, UserProfileActivity.class);
		intent.putExtra(EXTRA_USER_ID, userId);
		context.startActivity(intent);
	}

	public static void currentUserProfileIntent(Context context) {
		Intent intent = new Intent(context, CurrentUserProfileActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Shares plain text through a system chooser. The text resource is formatted with the guide's
	 * title and the web URL that UrlHelper builds from the item and guideId.
	 */
	public static void shareGuideIntent(Context context, DetailGuideItem guideItem, String guideId) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType(PLAIN_TYPE);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.guide_share_subject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.guide_share_text, guideItem.getTitle(), UrlHelper.getGuideUrl(guideItem,
		        guideId)));
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.guide_share_chooser)));
	}

	public static void rateIntent(Context context) {
		// Amazon devices get the Amazon store link resource, and all other devices get the default
		// market link. Both are format strings filled with this app's package name.
		if (Build.MANUFACTURER.equals("Amazon")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
			        Uri.parse(String.format(context.getString(R.string.appirator_marketamzn_url), context.getPackageName())));
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(context.getString(R.string.appirator_market_url),
			        context.getPackageName())));
			context.startActivity(intent);
		}
	}

	/**
	 * Passes only the guide id. The four-argument overload below also passes the guide's title and
	 * cover.
	 */
	public static void detailGuideCommentIntent(Activity activity, String guideId) {
		Intent intent = new Intent(activity, GuideCommentsActivity.class);
		intent.putExtra(EXTRA_GUIDE_ID, guideId);
		activity.startActivity(intent);
	}

	public static void detailGuideCommentIntent(Activity activity, String guideId, String guideTitle, String cover) {
		Intent intent = new Intent(activity, GuideCommentsActivity.class);
		intent.putExtra(EXTRA_GUIDE_ID, guideId);
		intent.putExtra(EXTRA_GUIDE_TITLE, guideTitle);
		intent.putExtra(EXTRA_GUIDE_COVER, cover);
		activity.startActivity(intent);
	}

	public static void detailGuideIntent(Context context, String guideId) {
		Intent intent = new Intent(context, DetailGuideActivity.class);
		intent.putExtra(EXTRA_GUIDE_ID, guideId);
		context.startActivity(intent);
	}

	public static void openWebsiteIntent(Context context, String website) {
		if (!(website.contains("http://") || website.contains("https://"))) {
			website = "http://" + website;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(website));
		context.startActivity(intent);
	}

	/**
	 * Lists a user's collection with no offset extra.
	 */
	public static void userListIntent(Context context, String title, String userId, String userCollection) {
		userListIntent(context, title, userId, userCollection, null);
	}

	/**
	 * Opens a titled list at an offset with no user or collection extras.
	 */
	public static void userListIntent(Context context, String title, int offset) {
		userListIntent(context, title, null, null, offset);
	}

	/**
	 * userId, userCollection and offset are put only when non-null, so a missing value leaves its
	 * key absent rather than storing null.
	 */
	public static void userListIntent(Context context, String title, String userId, String userCollection, Integer offset) {
		Intent intent = new Intent(context, UserListActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		if (userId != null) {
			intent.putExtra(EXTRA_USER_ID, userId);
		}
		if (userCollection != null) {
			intent.putExtra(EXTRA_USER_COLLECTION, userCollection);
		}
		if (offset != null) {
			intent.putExtra(EXTRA_OFFSET, offset);
		}
		context.startActivity(intent);
	}

	/**
	 * The with argument serves as both the filter extra and the screen title.
	 */
	public static void guideListIntent(Context context, String collection, String with) {
		Intent intent = new Intent(context, GuideListActivity.class);
		intent.putExtra(EXTRA_GUIDE_COLLECTION, collection);
		intent.putExtra(EXTRA_GUIDE_WITH, with);
		intent.putExtra(EXTRA_TITLE, with);
		context.startActivity(intent);
	}

	public static void guideListIntent(Context context, String userId, String title, int offset) {
		// Convenience overload that leaves out the JSON collection extra.
		guideListIntent(context, userId, title, offset, null);
	}

	public static void guideListIntent(Context context, String userId, String title, int offset, String jsonCollection) {
		Intent intent = new Intent(context, GuideListActivity.class);
		intent.putExtra(EXTRA_USER_ID, userId);
		// The title, lowercased, doubles as the collection name; for example, a title of
		// "Projects" gives the collection "projects". EXTRA_TITLE is set only when the title
		// equals the user-likes screen title ignoring case, so other titles reach the list screen
		// without one.
		intent.putExtra(EXTRA_USER_COLLECTION, title.toLowerCase());
		if (title.equalsIgnoreCase(context.getString(R.string.screen_title_user_likes))) {
			intent.putExtra(EXTRA_TITLE, context.getString(R.string.screen_title_user_likes));
		}
		if (jsonCollection != null) {
			intent.putExtra(EXTRA_JSON_COLLECTION, jsonCollection);
		}
		intent.putExtra(EXTRA_OFFSET, offset);
		context.startActivity(intent);
	}

	public static void guideListIntent(Context context, String collection, int offset, String jsonCollection) {
		Intent intent = new Intent(context, GuideListActivity.class);
		intent.putExtra(EXTRA_GUIDE_COLLECTION, collection);
		// The title is the collection name with its first letter uppercased, so "popular" gives
		// "Popular". An empty collection makes charAt(0) throw StringIndexOutOfBoundsException.
		String title = Character.toUpperCase(collection.charAt(0)) + collection.substring(1);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_OFFSET, offset);
		// Unlike the user-based overload, jsonCollection is put here even when it is null.
		intent.putExtra(EXTRA_JSON_COLLECTION, jsonCollection);
		context.startActivity(intent);
	}

	public static void homeIntent(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		context.startActivity(intent);
	}

	public static void settingsIntent(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}

	public static void moreIntent(Context context) {
		Intent intent = new Intent(context, MoreActivity.class);
		context.startActivity(intent);
	}
	
	public static void settingsNotificationsIntent(Context context) {
		Intent intent = new Intent(context, SettingsNotificationsActivity.class);
		context.startActivity(intent);
	}

	public static void webViewIntent(Context context, String title, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	public static void notificationsIntent(Context context) {
		Intent intent = new Intent(context, NotificationListActivity.class);
		context.startActivity(intent);
	}

	public static void signUpIntent(Context context) {
		Intent intent = new Intent(context, SignUpActivity.class);
		context.startActivity(intent);
	}

	public static void draftsIntent(Context context) {
		Intent intent = new Intent(context, DraftsActivity.class);
		context.startActivity(intent);
	}

	public static void createGuideIntent(Context context) {
		// No unique id, so the chosen screen gets no EXTRA_GUIDE_UID.
		createGuideIntent(context, null);
	}

	public static void createGuideIntent(Context context, String uniqueId) {
		Intent intent;
		// A completed profile goes straight to step creation; otherwise the profile-completion
		// screen opens instead. The unique id, when given, goes to whichever screen is chosen.
		if (CurrentUserHelpers.isProfileCompleted()) {
			intent = new Intent(context, CreateStepsActivity.class);
		} else {
			intent = new Intent(context, CompleteProfileActivity.class);
		}
		if (uniqueId != null) {
			intent.putExtra(EXTRA_GUIDE_UID, uniqueId);
		}
		context.startActivity(intent);
	}

	public static void createInstructionsIntent(Context context) {
		Intent intent = new Intent(context, CreateInstructionsActivity.class);
		context.startActivity(intent);
	}

	public static void earningsIntent(Context context) {
		Intent intent = new Intent(context, CurrentUserBalanceActivity.class);
		context.startActivity(intent);
	}

	public static void ctaMakerProgram(Context context) {
		Intent intent = new Intent(context, CTAInstructionsActivity.class);
		context.startActivity(intent);
	}

	public static void downloadMainApp(Context context) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		// The target package is hard-coded here, not built from the market-URL string resource
		// that rateIntent and appIntent format.
		marketIntent.setData(Uri.parse("market://details?id=talnenix.howto.diy.crafts"));
		context.startActivity(marketIntent);
	}

	public static void appIntent(Context context, String appPackage) {
		// Uses the same store URL format as the non-Amazon branch of rateIntent, filled with the
		// given package instead of this app's own.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(context.getString(R.string.appirator_market_url), appPackage))));
	}

	public static void appsListIntent(Context context) {
		Intent intent = new Intent(context, AppsActivity.class);
		context.startActivity(intent);
	}

}
