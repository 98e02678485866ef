package talnenix.crafts.diyprojects.user.currentuser;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.user.currentuser.edit.CurrentUserEditProfileActivity;
import talnenix.crafts.diyprojects.user.currentuser.notification.NotificationCountRequest;
import talnenix.crafts.diyprojects.user.currentuser.notification.NotificationCountResult;
import talnenix.crafts.diyprojects.user.profile.UserProfileItem;
import talnenix.crafts.diyprojects.user.profile.UserProfileRequest;
import talnenix.crafts.diyprojects.user.profile.UserProfileResult;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.SessionCache;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;
import talnenix.crafts.diyprojects.util.view.image.RoundAvatarDrawable;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;

/**
 * The signed-in user's own profile and the entries of their area: edit, settings, notifications,
 * own guides and likes, followers and following, drafts and earnings for makers, and sign-out.
 * The profile is always fetched, so it shows the latest edit.
 */
public class CurrentUserProfileActivity extends TalnenixToolbarActivity implements View.OnClickListener,
		UserProfileRequest.ProfileCallback, NotificationCountRequest.NotificationCountCallback {

	private static final int[] ENTRIES = {R.id.layout_followers, R.id.layout_following, R.id.textview_edit_profile,
			R.id.textview_settings, R.id.textview_notifications, R.id.textview_user_guides, R.id.textview_user_likes,
			R.id.textview_drafts, R.id.textview_earnings, R.id.textview_sign_out};

	private ImageView mUserImage;
	private UserProfileItem mCurrentProfile;
	private ErrorDialog mErrorDialog;
	private Dialog mLoadingDialog;
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_user_profile);
		initializeToolbarWithTitle(getString(R.string.screen_title_user));
		sendAnalyticsScreen(getString(R.string.analytics_me));

		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
		int makerOnly = CurrentUserHelpers.isMaker() ? View.VISIBLE : View.GONE;
		findViewById(R.id.textview_drafts).setVisibility(makerOnly);
		findViewById(R.id.textview_earnings).setVisibility(makerOnly);
		mUserImage = (ImageView) findViewById(R.id.image_profile);

		mUserId = ParseUser.getCurrentUser().getObjectId();
		handleProfileRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also on the way back from the notifications list, which clears the count.
		new NotificationCountRequest(this, mUserId).execute();
	}

	@Override
	public void onNotificationResult(NotificationCountResult result) {
		int count = result.isError() ? 0 : result.getNumNotifications();
		((TextView) findViewById(R.id.textview_notifications)).setText(count > 0
				? getString(R.string.user_profile_notifications_count, count)
				: getString(R.string.screen_title_user_notifications));
	}

	private void handleProfileRequest() {
		new UserProfileRequest(this, mUserId, true).execute();
		mLoadingDialog = CustomProgressDialog.show(this, "", "");
	}

	@Override
	public void onProfileResult(UserProfileResult result) {
		mLoadingDialog.dismiss();
		if (result.isError()) {
			if (mErrorDialog == null) {
				mErrorDialog = new ErrorDialog(this, result.getErrorMessage()) {
					@Override
					public void onRetryPressed(ErrorDialog dialog) {
						handleProfileRequest();
					}
				};
			}
			if (!mErrorDialog.isShowing()) mErrorDialog.show();
		} else {
			if (mErrorDialog != null && mErrorDialog.isShowing()) mErrorDialog.dismiss();
			mCurrentProfile = result.getProfile();
			SessionCache.addUser(mUserId, mCurrentProfile);
			updateUserView();
		}
	}

	private void updateUserView() {
		setText(R.id.textview_name, mCurrentProfile.getFullName());
		setText(R.id.textview_profile_username, mCurrentProfile.getUsername());
		setText(R.id.textview_bio, mCurrentProfile.getBio());
		setText(R.id.textview_profile_userwebsite, mCurrentProfile.getWebsite());
		setText(R.id.textview_profile_location, mCurrentProfile.getLocation());
		setText(R.id.textview_followers, String.valueOf(mCurrentProfile.getFollowers()));
		setText(R.id.textview_following, String.valueOf(mCurrentProfile.getFollowing()));
		findViewById(R.id.image_maker).setVisibility(mCurrentProfile.isMaker() ? View.VISIBLE : View.GONE);

		// The avatar may just have been replaced, so no cached copy is used.
		String url = UrlHelper.getUserPictureUrl(mCurrentProfile.getId(), mUserImage.getLayoutParams().width);
		ImageLoader loader = UsersImageLoader.getInstance();
		MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
		loader.loadImage(url, new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).build(),
				new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mUserImage.setImageDrawable(new RoundAvatarDrawable(loadedImage));
			}
		});
		findViewById(R.id.layout_profile).setVisibility(View.VISIBLE);
	}

	/** An empty or missing value hides its line. */
	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_edit_profile) {
			IntentManager.editProfileIntent(this, CurrentUserEditProfileActivity.REQUEST_EDIT);
		} else if (id == R.id.textview_settings) {
			IntentManager.settingsIntent(this);
		} else if (id == R.id.textview_notifications) {
			IntentManager.notificationsIntent(this);
		} else if (id == R.id.textview_user_guides) {
			IntentManager.guideListIntent(this, mUserId, getString(R.string.screen_title_user_guides), 0);
		} else if (id == R.id.textview_user_likes) {
			IntentManager.guideListIntent(this, mUserId, getString(R.string.screen_title_user_likes), 0);
		} else if (id == R.id.layout_followers || id == R.id.layout_following) {
			// As on other profiles, the lowercased title names the list.
			String title = getString(id == R.id.layout_followers ? R.string.screen_title_user_followers
					: R.string.screen_title_user_following);
			IntentManager.userListIntent(this, title, mUserId, title.toLowerCase());
		} else if (id == R.id.textview_drafts) {
			IntentManager.draftsIntent(this);
		} else if (id == R.id.textview_earnings) {
			IntentManager.earningsIntent(this);
		} else if (id == R.id.textview_sign_out) {
			signOut();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CurrentUserEditProfileActivity.REQUEST_EDIT) return;
		if (resultCode == RESULT_OK) {
			handleProfileRequest();
		} else if (resultCode == CurrentUserEditProfileActivity.RESULT_DELETE) {
			signOut();
		}
	}

	private void signOut() {
		CurrentUserHelpers.unsubscribeAllChannels();
		ParseUser.logOut();
		Preferences.getInstance().setAccessToken("");
		SocialLayerHelper.clearSocialInfo();
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overrideFinishActivityTransition();
	}
}
