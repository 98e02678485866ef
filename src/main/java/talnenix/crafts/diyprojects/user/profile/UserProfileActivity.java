/*
 * Shows one user's profile for the id in the "user_id" extra, taking it from SessionCache when
 * cached and otherwise from a background UserProfileRequest whose result arrives in
 * onProfileResult. Both paths end in updateUserView, which fills the text fields, starts the
 * avatar download and makes the profile, stats and call-to-action layouts visible. mCurrentProfile
 * is the shared state: it stays null until a profile is known, and updateSocial hides both follow
 * buttons while it is null. A single onClick sends analytics events and opens the user lists, the
 * website, the follow toggle or the main-app download.
 */
package talnenix.crafts.diyprojects.user.profile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.AppiraterManager;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.SessionCache;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;
import talnenix.crafts.diyprojects.util.view.floatingbutton.FloatingActionButton;
import talnenix.crafts.diyprojects.util.view.image.RoundAvatarDrawable;
import talnenix.crafts.diyprojects.util.view.image.loaders.CoversImageLoader;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public class UserProfileActivity extends TalnenixToolbarActivity implements View.OnClickListener, UserProfileRequest.ProfileCallback{

    private ImageView mUserImage;
    private TextView mUserProfileName, mUserFullName, mUserBio, mUserWebsite, mUserLocation;
    private TextView mFollowersStatus, mFollowingStatus;
    private RelativeLayout mFollowersLayout, mFollowingLayout;
    /**
     * Set from the cache or from a successful request; updateSocial treats null as not loaded yet.
     */
    private UserProfileItem mCurrentProfile;
    /**
     * Built on the first error and reused after that, so later error strings are never passed to
     * it.
     */
    private ErrorDialog mErrorDialog;
    /**
     * Shown by handleProfileRequest and dismissed when onProfileResult runs.
     */
    private Dialog mLoadingDialog;
    private String mUserId;
    private FloatingActionButton mFollowButton, mFollowingButton;

    private View mCTALayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        initializeToolbarWithTitle(getString(R.string.screen_title_user));
        sendAnalyticsScreen(getString(R.string.analytics_user));
        initializeView();

        // The same id is the key for the cache lookup, the network request and the later cache
        // insert.
        mUserId = getIntent().getStringExtra("user_id");
        // A cache hit fills the screen at once, with no request and no loading dialog.
        if(SessionCache.hasUser(mUserId)){
            mCurrentProfile = SessionCache.getUser(mUserId);
            updateUserView();
        }
        else{
            handleProfileRequest();
        }
    }


    /**
     * Looks up every view field, applies FontManager typefaces and registers this activity as
     * click listener; it must run before updateUserView or updateSocial, which use these fields.
     */
    private void initializeView() {
        mUserImage = (ImageView) findViewById(R.id.image_profile);
        mFollowersLayout = (RelativeLayout) findViewById(R.id.layout_followers);
        mFollowersLayout.setOnClickListener(this);
        mFollowingLayout = (RelativeLayout) findViewById(R.id.layout_following);
        mFollowingLayout.setOnClickListener(this);
        mFollowersStatus = (TextView) findViewById(R.id.textview_followers);
        mFollowersStatus.setTypeface(FontManager.mMediumTypeface);
        mFollowingStatus = (TextView) findViewById(R.id.textview_following);
        mFollowingStatus.setTypeface(FontManager.mMediumTypeface);
        mUserFullName = (TextView) findViewById(R.id.textview_name);
        mUserFullName.setTypeface(FontManager.mMediumTypeface);
        mUserProfileName = (TextView) findViewById(R.id.textview_profile_username);
        mUserProfileName.setTypeface(FontManager.mLightTypeface);
        mUserWebsite = (TextView) findViewById(R.id.textview_profile_userwebsite);
        mUserWebsite.setTypeface(FontManager.mRegularTypeface);
        mUserLocation = (TextView) findViewById(R.id.textview_profile_location);
        mUserLocation.setTypeface(FontManager.mRegularTypeface);
        mUserBio = (TextView) findViewById(R.id.textview_bio);
        mUserBio.setTypeface(FontManager.mRegularTypeface);
        mFollowButton = (FloatingActionButton) findViewById(R.id.floating_button_follow);
        mFollowButton.setOnClickListener(this);
        mFollowingButton = (FloatingActionButton) findViewById(R.id.floating_button_following);
        mFollowingButton.setOnClickListener(this);

        ((TextView)findViewById(R.id.button_followers)).setTypeface(FontManager.mLightTypeface);
        ((TextView)findViewById(R.id.button_following)).setTypeface(FontManager.mLightTypeface);

        mCTALayout = findViewById(R.id.cta_layout);
        mCTALayout.setOnClickListener(this);
        ((TextView)findViewById(R.id.textview_cta_header)).setTypeface(FontManager.mRegularTypeface);
        ((TextView)findViewById(R.id.textview_cta_body)).setTypeface(FontManager.mSemiboldTypeface);
    }

    /**
     * Also called from the error dialog's retry. onPostExecute is posted to the UI thread, so it
     * cannot run before this method returns, and mLoadingDialog is therefore assigned before
     * onProfileResult dismisses it.
     */
    private void handleProfileRequest(){
        new UserProfileRequest(this, mUserId, false).execute();
        mLoadingDialog = CustomProgressDialog.show(this, "", "");
    }

    private void updateUserView(){
        mUserProfileName.setText(mCurrentProfile.getUsername());
        mUserFullName.setText(mCurrentProfile.getFullName());
        //website info
        String website = mCurrentProfile.getWebsite(); 
        // The click listener is only attached when a website exists, so onClick never opens an
        // empty address.
        if(website == null || website.length() == 0){
            mUserWebsite.setVisibility(View.GONE);
        }
        else{
            mUserWebsite.setVisibility(View.VISIBLE);
            mUserWebsite.setOnClickListener(this);
            findViewById(R.id.image_website).setVisibility(View.VISIBLE);
        }

        //bio info
        String bio = mCurrentProfile.getBio();
        if(bio == null || bio.length() == 0){
            mUserBio.setVisibility(View.GONE);
        }
        else{
            // Long bios are cut to exactly 140 characters: a 200-character bio keeps its first 137
            // characters plus "...", and a bio of exactly 140 stays as it is.
            if(bio.length() > 140){
                bio = bio.substring(0, 137) + "...";
            }
            mUserBio.setText(bio);
            mUserBio.setVisibility(View.VISIBLE);
        }

        //location info
        String location = mCurrentProfile.getLocation();
        if(location == null || location.length() == 0){
            mUserLocation.setVisibility(View.GONE);
        }
        else{
            mUserLocation.setText(location);
            mUserLocation.setVisibility(View.VISIBLE);
            findViewById(R.id.image_location).setVisibility(View.VISIBLE);
        }

        //no location and no website: drop the optional margin
        if(mUserLocation.getVisibility() == View.GONE && mUserWebsite.getVisibility() == View.GONE){
            // This test reads the visibility set by the two blocks above, so it has to stay after
            // them.
            findViewById(R.id.view_optional_margin).setVisibility(View.GONE);
        }

        //stats info
        mFollowersStatus.setText(String.valueOf(mCurrentProfile.getFollowers()));
        // These counts are later parsed back as integers by shouldShowUserList, so the text must
        // stay plain digits.
        mFollowingStatus.setText(String.valueOf(mCurrentProfile.getFollowing()));


        if(mCurrentProfile.isMaker()){
            findViewById(R.id.image_maker).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.image_maker).setVisibility(View.GONE);
        }

        // The placeholder stays until the loader delivers a bitmap.
        mUserImage.setImageDrawable(this.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));

        // Picture loading options
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        // The requested picture size is the ImageView's layout width; an empty URI shows the
        // launcher icon, and results are cached on disk.
        UsersImageLoader.getInstance().loadImage(UrlHelper.getUserPictureUrl(mCurrentProfile.getId(), mUserImage.getLayoutParams().width)
                , options, new SimpleImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // The listener is not bound to a view, so it writes to mUserImage directly.
                mUserImage.setImageDrawable(UserProfileActivity.this.getResources().getDrawable(R.drawable.profile_pic_ph_1_circle_bw));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Wraps the downloaded bitmap so the avatar is drawn as a circle.
                mUserImage.setImageDrawable(new RoundAvatarDrawable(loadedImage));
            }
        });

        // Runs here because mCurrentProfile has only now been set; before this the follow buttons
        // stay hidden.
        updateSocial(ParseUser.getCurrentUser());
        findViewById(R.id.layout_profile).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_profile_separator).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_profile_stats).setVisibility(View.VISIBLE);
        
        mCTALayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields assigned in initializeView and
        // updateUserView.
        if(v == mFollowersLayout) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Profile_Followers", null, null).build());
            // The list only opens when the shown count is above zero, so tapping "0 followers"
            // sends the analytics event and does nothing else.
            if (shouldShowUserList(mFollowersStatus)) {
                handleUserListIntent(getString(R.string.screen_title_user_followers));
            }
        }else if(v == mFollowingLayout) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Profile_Following", null, null).build());
            if (shouldShowUserList(mFollowingStatus)) {
                handleUserListIntent(getString(R.string.screen_title_user_following));
            }
        }else if(v == mUserWebsite){
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Profile_Web", null, null).build());
            handleWebIntent();
        }else if (v == mFollowButton || v == mFollowingButton){
            // The int returned is added to the follower count: with 10 followers and a result of 1
            // the label shows 11. updateSocial then swaps the buttons from the shared follow set.
            int result = SocialLayerHelper.handleFollowClick(this, ParseUser.getCurrentUser(), mCurrentProfile.getId(), mCurrentProfile.getFullName(), null);
            updateFollowers(result);
            updateSocial(ParseUser.getCurrentUser());
        } else if (v == mCTALayout) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Profile_CTA", null, null).build());
            IntentManager.downloadMainApp(this);
        }
    }

    /**
     * Stores the adjusted count in the profile object as well as the label, so later reads of
     * mCurrentProfile agree with the screen.
     */
    private void updateFollowers(int result) {
        int followers = mCurrentProfile.getFollowers() +  result;
        mCurrentProfile.setFollowers(followers);
        mFollowersStatus.setText(String.valueOf(mCurrentProfile.getFollowers()));

    }

    private void handleWebIntent(){
        IntentManager.openWebsiteIntent(this, mCurrentProfile.getWebsite());
    }

    private boolean shouldShowUserList(TextView status){
        String statusText = status.getText().toString();
        // Throws NumberFormatException if the label holds anything but an integer.
        int userNumber = Integer.parseInt(statusText);
        return userNumber > 0;
    }

    /**
     * The localized title doubles as the screen title and, lowercased, as the last argument of the
     * list intent.
     */
    private void handleUserListIntent(String title){
        IntentManager.userListIntent(this, title, mCurrentProfile.getId(), title.toLowerCase());
    }

    @Override
    public void onProfileResult(UserProfileResult result) {
        mLoadingDialog.dismiss();
        // The loading dialog is dismissed first so that the error dialog is not shown beneath it.
        if(result.isError()){
            handleProfileError(result.getErrorMessage());
        }
        else {
            // Hides an error dialog left open from an earlier failed attempt once a retry
            // succeeds.
            if (mErrorDialog != null && mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }
            mCurrentProfile = result.getProfile();

            //otherwise add it to the session cache
            SessionCache.addUser(mUserId, mCurrentProfile);
            updateUserView();
            // Counted only for profiles loaded over the network; cache hits in onCreate skip it.
            AppiraterManager.updateNavigationCount(this);
        }
    }

    public void handleProfileError(String error) {
        // Retry re-runs handleProfileRequest, which shows a new loading dialog while this dialog
        // may stay open.
        if (mErrorDialog == null) {
            mErrorDialog = new ErrorDialog(this, error) {

                @Override
                public void onRetryPressed(ErrorDialog dialog) {
                    handleProfileRequest();
                }
            };
        }

        // When a retry fails again the dialog is already up, so its animation is cleared instead
        // of showing it a second time.
        if (mErrorDialog.isShowing())
            mErrorDialog.clearAnimation();
        else
            mErrorDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared userFollows set each time the screen comes back to the front, so
        // follow changes made elsewhere show here.
        updateSocial(ParseUser.getCurrentUser());
    }

    private void updateSocial(final ParseUser user) {

        if (mCurrentProfile == null){
            mFollowingButton.setVisibility(View.GONE);
            mFollowButton.setVisibility(View.GONE);
            return;
        }
        // The following button needs a logged-in user whose follow set holds this profile's id; in
        // any other case the follow button is shown.
        if (ParseUser.getCurrentUser() != null && mCurrentProfile != null && SocialLayerHelper.userFollows.contains(mCurrentProfile.getId())) {
            mFollowingButton.setVisibility(View.VISIBLE);
            mFollowButton.setVisibility(View.GONE);
        } else {
            mFollowingButton.setVisibility(View.GONE);
            mFollowButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CoversImageLoader loader = CoversImageLoader.getInstance();
        // The null check covers a covers loader that getInstance returned as null.
        if(loader != null){
            loader.stop();
        }
    }
}
