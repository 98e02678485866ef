/*
 * Shows one guide's detail screen for the "guideId" intent extra. The guide comes from
 * SessionCache or from a DetailGuideRequest whose result returns through onGuideRequestResult.
 * Both paths meet in handleGuideRequestSuccess, which builds an ImagePagerAdapter and then fills
 * the author, title, supplies and CTA views. The adapter loads the first step image, attaches
 * itself to the square ViewPager, then loads the remaining images while the shared imagesLoaded
 * counter drives the top progress bar. initializeView must run before any loading, because the
 * adapter reads imageLoader, options, mScreenWidth and the progress bars that it sets up.
 */
package talnenix.crafts.diyprojects.guide.detail;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.collections.CollectionItem;
import talnenix.crafts.diyprojects.guide.list.GuideItem;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.SessionCache;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;
import talnenix.crafts.diyprojects.util.request.UrlHelper;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;
import talnenix.crafts.diyprojects.util.view.image.RoundAvatarDrawable;
import talnenix.crafts.diyprojects.util.view.image.loaders.CoversImageLoader;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

/**
 * Acts as the click listener for the author picture and the CTA, and as the callback that
 * DetailGuideRequest reports its result to.
 */
public class DetailGuideActivity extends TalnenixToolbarActivity implements
		View.OnClickListener, DetailGuideRequest.GuideCallback {

	/**
	 * Shared loader taken in initializeView; the pager adapter uses it for every step image, and
	 * onStop stops it.
	 */
	private ImageLoader imageLoader;

	/**
	 * Built once in initializeView and reused for every step image: disk caching, in-sample
	 * scaling, and the launcher icon when a URI is empty.
	 */
	private DisplayImageOptions options;

	private ViewPager mStepsViewPager;

	/**
	 * Display width in pixels; it sizes the pager as a square and is passed to getGuidePictureUrl
	 * so step images are requested at screen width.
	 */
	private int mScreenWidth;

	/*
	 * Whether or not to reload the activity
	 */
	private boolean mShouldReload = false;

	/*
	 * Current Guide ID
	 */
	private String mCurrentGuideId;

	/*
	 * Current Guide
	 */
	private DetailGuideItem mCurrentGuide;

	/**
	 * Profile picture for guide author
	 */
	private ImageView mGuideUserPicture;

	/**
	 * Title of guide
	 */
	private TextView mGuideTitle;

	/**
	 * Title of the guide author
	 */
	private TextView mGuideUserName;

	/**
	 * Supplies detail for guide
	 */
	private TextView mSuppliesDetail;

	/**
	 * Supplies title for guide
	 */
	private TextView mSupplies;

	/**
	 * Layout detailing guide instructions
	 */
	private TextView mInstructionsDetail;

	/**
	 * Error dialog
	 */
	private ErrorDialog mErrorDialog;

	/**
	 * Loading dialog
	 */
	private Dialog mLoadingDialog;

	/**
	 * Menu
	 */
	private Menu mMenu;

	/**
	 * CTA Layout
	 */
	private View mCTALayout;

	private ScrollView mScroll;

	private ProgressBar mProgressBar;

	/**
	 * Counts finished step image loads, successes and failures alike, for the current adapter; it
	 * is reset only in onResume. With 4 steps each count adds 25 to the top bar.
	 */
	private int imagesLoaded = 0;
	
	/**
	 * The first-image callback reads this field to attach the pager, so it must hold the adapter
	 * being built.
	 */
	private ImagePagerAdapter mPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_guide);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_top_bar);
		mProgressBar.setProgress(0);
		// Used both as the SessionCache key and as the id for the network request.
		mCurrentGuideId = getIntent().getStringExtra("guideId");
		// The loading title stays until loadAllImages clears it with updateTitle("") after the
		// last step image.
		initializeToolbarWithTitle(getString(R.string.guide_loading));
		sendAnalyticsScreen(getString(R.string.analytics_guide_detail));
		/**
		 * Initialize the view that will hold the guide information (initially
		 * hidden)
		 */
		initializeView();
		// A cache hit skips the request and loading dialog; this runs before onCreateOptionsMenu,
		// so mMenu is still null in updateView.
		if (SessionCache.hasGuide(mCurrentGuideId)) {
			mCurrentGuide = SessionCache.getGuide(mCurrentGuideId);
			handleGuideRequestSuccess();
		} else {
			handleGuideRequest();
		}
	}

	@Override
	public void onStop() {
		// Halts pending image work for both loaders while the screen is hidden; onResume may
		// rebuild the pager afterwards.
		if (imageLoader != null)
			imageLoader.stop();
		CoversImageLoader coverLoader = CoversImageLoader.getInstance();
		if (coverLoader != null) {
			coverLoader.stop();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the screen was paused so onResume can decide whether to rebuild the pager or
		// request the guide again.
		this.mShouldReload = true;
	}

	// initialize the view
	private void initializeView() {
		/**
		 * Scroll View
		 */
		this.mScroll = (ScrollView) findViewById(R.id.scrollview);
		this.imageLoader = ImageLoader.getInstance(); // Get singleton instance

		/**
		 * Initialize Display Image Options
		 */
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		/**
		 * Images ViewPager
		 */
		this.mStepsViewPager = (ViewPager) findViewById(R.id.viewpager_guide_images);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Gives the pager equal width and height, both the screen width, so each step image shows
		// as a square.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.mStepsViewPager
				.getLayoutParams();
		params.width = mScreenWidth;
		params.height = mScreenWidth;
		this.mStepsViewPager.setLayoutParams(params);
		// Kept in a field; each page change updates the instruction text and the step progress
		// bar.
		listener = new DetailOnPageChangeListener();
		this.mStepsViewPager.setOnPageChangeListener(listener);
		this.mGuideUserPicture = (ImageView) findViewById(R.id.image_guide_user_profile);
		this.mGuideTitle = (TextView) findViewById(R.id.textview_guide_title);
		this.mGuideTitle.setTypeface(FontManager.mMediumTypeface);
		this.mGuideUserName = (TextView) findViewById(R.id.textview_guide_username);
		this.mGuideUserName.setTypeface(FontManager.mRegularTypeface);
		this.mSupplies = (TextView) findViewById(R.id.textview_supplies);
		this.mSupplies.setTypeface(FontManager.mMediumTypeface);
		this.mSuppliesDetail = (TextView) findViewById(R.id.textview_supplies_detail);
		this.mSuppliesDetail.setTypeface(FontManager.mRegularTypeface);
		this.mInstructionsDetail = (TextView) findViewById(R.id.textview_instructions_detail);
		this.mInstructionsDetail.setTypeface(FontManager.mRegularTypeface);
		this.mCTALayout = findViewById(R.id.cta_layout);
		this.mCTALayout.setOnClickListener(this);
		((TextView) findViewById(R.id.textview_cta_header))
				.setTypeface(FontManager.mRegularTypeface);
		((TextView) findViewById(R.id.textview_cta_body))
				.setTypeface(FontManager.mSemiboldTypeface);
		// Step progress bar, made visible only once the first step image has loaded and the pager
		// has its adapter.
		mGuideProgress = (ProgressBar) findViewById(R.id.progress_guide_steps);
		mGuideProgress.setProgressDrawable(getResources().getDrawable(
				R.drawable.detail_progress));
	}

	/**
	 * Holds the request for the new guide id
	 */
	private void handleGuideRequest() {
		// The request reports back to this activity through onGuideRequestResult, which dismisses
		// the dialog shown below. The error dialog's retry calls this method again, creating a new
		// request and a new dialog.
		DetailGuideRequest request = new DetailGuideRequest(this,
				mCurrentGuideId);
		request.execute();
		this.mLoadingDialog = CustomProgressDialog.show(
				DetailGuideActivity.this, "", "");
	}

	/**
	 * Shows the other parts of the Detail View that was originally invisible.
	 */
	private void showView() {
		// show guide info
		this.findViewById(R.id.layout_guide_info).setVisibility(View.VISIBLE);
		// Show steps ViewPager
		this.mStepsViewPager.setVisibility(View.VISIBLE);
		// Show guide detailed instructions
		this.findViewById(R.id.view_step_separator).setVisibility(View.VISIBLE);
		this.findViewById(R.id.layout_instructions_detail).setVisibility(
				View.VISIBLE);
		// Show supplies for guide
		this.findViewById(R.id.layout_guide_supplies).setVisibility(
				View.VISIBLE);
	}

	/**
	 * Updates the view with fields from the currently loaded guide
	 */
	private void updateView() {
		/* Set guide title */
		String title = mCurrentGuide.getTitle();
		// Capitalises the first character, e.g. "paper crane" becomes "Paper crane"; this needs a
		// title with at least one character.
		title = title.substring(0, 1).toUpperCase() + title.substring(1);
		this.mGuideTitle.setText(title);
		// Set user name for guide
		this.mGuideUserName.setText(getString(R.string.guide_author,
				mCurrentGuide.getUserName()));
		/* Set user picture */
		this.mGuideUserPicture.setImageDrawable(getResources().getDrawable(
				R.drawable.profile_pic_ph_1_circle_bw));
		// A tap on the avatar reaches onClick, which opens the author's profile.
		this.mGuideUserPicture.setOnClickListener(this);
		// Local options with the same settings as the field, used only for the avatar request.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// Requests the avatar at the view's layout width; a placeholder is set when loading starts
		// and the bitmap is wrapped in a RoundAvatarDrawable when done.
		UsersImageLoader.getInstance().loadImage(
				UrlHelper.getUserPictureUrl(mCurrentGuide.getUid(),
						this.mGuideUserPicture.getLayoutParams().width),
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						mGuideUserPicture.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.profile_pic_ph_1_circle_bw));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						mGuideUserPicture.setImageDrawable(new RoundAvatarDrawable(bitmap));
					};
				});
		/**
		 * Populate the list of supplies for guide
		 */
		final List<String> supplies = mCurrentGuide.getSupplies();
		// Joins supplies with newlines, e.g. ["glue", "paper"] shows as two lines; a null or empty
		// list hides only the "Supplies" heading.
		if (supplies != null && supplies.size() > 0) {
			StringBuilder suppliesString = new StringBuilder();
			for (int i = 0; i < supplies.size(); i++) {
				if (i != 0)
					suppliesString.append('\n');
				suppliesString.append(supplies.get(i));
			}
			mSuppliesDetail.setText(suppliesString);
		} else {
			mSupplies.setVisibility(View.GONE);
		}

		// Don't like your own guide. A cached guide gets here from onCreate, before the menu
		// exists; onCreateOptionsMenu then hides the item.
		if (mMenu != null && ParseUser.getCurrentUser() != null
				&& ParseUser.getCurrentUser().getObjectId()
						.equals(mCurrentGuide.getUid())) {
			mMenu.findItem(R.id.action_like).setVisible(false);
		}
		// The call-to-action appears only once guide data has been shown.
		this.mCTALayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail_guide, menu);
		// Kept so updateView and handleGuideLike can change the like item later.
		mMenu = menu;
		// The like icon reflects the liked state only for a signed-in user and a known guide id.
		if (ParseUser.getCurrentUser() != null && mCurrentGuideId != null) {
			if (SocialLayerHelper.hasLikedGuide(mCurrentGuideId)) {
				mMenu.findItem(R.id.action_like).setIcon(
						R.drawable.guide_liked_detail);
			} else {
				mMenu.findItem(R.id.action_like).setIcon(
						R.drawable.guide_likes_detail);
			}
			// Hides the like item on the user's own guide; while the guide is still loading
			// mCurrentGuide is null, and updateView hides the item afterwards.
			if (mCurrentGuide != null && ParseUser.getCurrentUser().getObjectId().equals(mCurrentGuide.getUid())) {
				mMenu.findItem(R.id.action_like).setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every action needs a loaded guide; before that the click falls through to the
		// superclass.
		if (item.getItemId() == R.id.action_share && mCurrentGuide != null) {
			handleShare();
			mAnalytics.send(MapBuilder.createEvent("ui_action",
					/* action category */
					"Android_Detail_Share", /* action */
					mCurrentGuide.getUid(),
					null).build());
		} else if (item.getItemId() == R.id.action_comment && mCurrentGuide != null) {
			mAnalytics.send(MapBuilder.createEvent("ui_action",
					/* action category */
					"Android_Detail_CommentButton", mCurrentGuide.getUid(),
					null).build());
			// Passes the first step's image URL as the guide picture; on the success path a
			// non-null guide always has at least one step.
			IntentManager.detailGuideCommentIntent(DetailGuideActivity.this,
					mCurrentGuideId, mCurrentGuide.getTitle(),
					mCurrentGuide.getSteps().get(0).getUrl());
		} else if (item.getItemId() == R.id.action_like && mCurrentGuide != null) {
			mAnalytics.send(MapBuilder.createEvent("ui_action",
					/* action category */
					"Android_Detail_Like", /* action */
					mCurrentGuide.getUid(),
					null).build());
			handleGuideLike();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void handleShare() {
		IntentManager.shareGuideIntent(this, mCurrentGuide, mCurrentGuideId);
	}

	/**
	 * Load guide steps
	 * 
	 * @return success
	 */
	private boolean loadSteps() {
		/**
		 * Retrieve and load each of the guide steps
		 */
		final List<CollectionItem> images = mCurrentGuide.getSteps();
		// A null or empty step list returns false, so the caller clears the guide and shows the
		// error dialog.
		if (images != null && images.size() > 0) {
			// Building the adapter starts the first image load; the pager only gets this adapter
			// in that load's callback.
			mPagerAdapter = new ImagePagerAdapter(images);
			// set text for current step
			updateInstructions(0);
			showView();
			return true;
		} else {
			return false;
		}
	}
	
	private void handleStepsLoaded() {
	}
	/**
	 * Update instruction text
	 * 
	 * @param step
	 */
	private void updateInstructions(final int step) {
		// The step index comes from the pager position, 0 to steps-1.
		final CollectionItem item = mCurrentGuide.getSteps().get(step);
		// update text display
		this.mInstructionsDetail.setText(item.getName());
	}

	/**
	 * List of all onClick Listeners.
	 */
	@Override
	public void onClick(View v) {
		// Compares view identity to tell the two views apart that registered this listener.
		if (v == mGuideUserPicture) {
			mAnalytics.send(MapBuilder.createEvent("ui_action",
					/* action category */
					"Android_Detail_Profile", /* action */
					mCurrentGuide.getUid(),
					null).build());
			IntentManager.userProfileIntent(this, mCurrentGuide.getUid());
		} else if (v == mCTALayout) {
			mAnalytics.send(MapBuilder.createEvent("ui_action",
					/* action category */
					"Android_Detail_CTA", /* action */
					null,
					null).build());
			IntentManager.downloadMainApp(this);
		}
	}

	/**
	 * Handles a like on the current guide
	 */
	private void handleGuideLike() {
		// The helper's result is treated as a like delta: -1 switches to the unliked icon, 1 to
		// the liked icon, and any other value keeps the icon. The value is then added to the
		// count, e.g. 12 likes and -1 leaves 11.
		int like = SocialLayerHelper.handleGuideLikeClick(this,
				ParseUser.getCurrentUser(), getCurrentGuide(), null, null);
		if (like == -1) {
			mMenu.findItem(R.id.action_like).setIcon(
					R.drawable.guide_likes_detail);
		} else if (like == 1) {
			mMenu.findItem(R.id.action_like).setIcon(
					R.drawable.guide_liked_detail);
		}
		mCurrentGuide.setNumberLikes(mCurrentGuide.getNumberLikes() + like);
	}

	/**
	 * Retrieve current guide in form to add it to liked guide cache
	 * 
	 * @return guide
	 */
	private GuideItem getCurrentGuide() {
		// Builds a lighter GuideItem from the id, title and first step image URL for the like
		// call.
		return new GuideItem(mCurrentGuideId, mCurrentGuide.getTitle(),
				mCurrentGuide.getSteps().get(0).getUrl());
	}

	/**
	 * Handle results back from guide result request
	 */
	@Override
	public void onGuideRequestResult(DetailGuideResult result) {
		// The loading dialog is closed before branching; on the cache path it was never created,
		// so the field is null.
		if (this.mLoadingDialog != null && this.mLoadingDialog.isShowing()) {
			this.mLoadingDialog.dismiss();
		}
		if (result.isError()) {
			handleGuideRequestError(result.getErrorMessage());
		} else {
			// A successful retry also closes an error dialog left from a failed attempt.
			if (this.mErrorDialog != null && this.mErrorDialog.isShowing())
				this.mErrorDialog.dismiss();
			this.mCurrentGuide = result.getGuide();
			// Add recently retrieved guide to cache
			SessionCache.addGuide(this.mCurrentGuideId, this.mCurrentGuide);
			handleGuideRequestSuccess();
		}
	}

	/**
	 * Handles when a guide request is successful
	 */
	public void handleGuideRequestSuccess() {
		/* Load guide steps */
		if (!loadSteps()) {
			// Clearing the guide blocks menu actions and makes onResume request it again after a
			// pause; the error dialog gets an empty message.
			this.mCurrentGuide = null;
			handleGuideRequestError("");
			return;
		}
		// Update view with guide information
		updateView();
	}

	/**
	 * Handles when a guide request fails
	 */
	public void handleGuideRequestError(final String errorMessage) {
		try {
			// The dialog is built once and reused, so later errors keep the first message; its
			// retry reruns handleGuideRequest.
			if (this.mErrorDialog == null) {
				this.mErrorDialog = new ErrorDialog(this, errorMessage) {
					@Override
					public void onRetryPressed(ErrorDialog dialog) {
						handleGuideRequest();
					}
				};
			}
			// if error dialog is already shown then clear its animation, else show it
			if (this.mErrorDialog.isShowing()) {
				this.mErrorDialog.clearAnimation();
			} else {
				this.mErrorDialog.show();
			}
		} catch (WindowManager.BadTokenException bte) {
			bte.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the pager after a pause if some step images were never counted or the pager
		// never got an adapter. The count starts again, and the new adapter reloads the first image
		// and attaches itself when that image is done.
		if (mShouldReload && mCurrentGuide != null && (imagesLoaded != mCurrentGuide.getSteps().size() || mStepsViewPager.getAdapter() == null)) {
			// Clearing the flag first means one rebuild per pause.
			mShouldReload = false;
			imagesLoaded = 0;
			mProgressBar.setProgress(0);
			// Assigned before its first-image callback attaches the adapter to the pager.
			mPagerAdapter = new ImagePagerAdapter(mCurrentGuide.getSteps());
		}else if(mShouldReload && mCurrentGuide == null) {
			// The guide was dropped after an error or an empty step list, so it is fetched again.
			handleGuideRequest();
		}
	}

	private ProgressBar mGuideProgress;

	/**
	 * Listens for page changes in the steps pager and keeps the instruction text and step progress
	 * bar in line with the page shown.
	 */
	public class DetailOnPageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {
		private int currentPage;

		public DetailOnPageChangeListener() {
		}

		@Override
		public void onPageSelected(int position) {
			// Stored so getCurrentPage can report the page last selected.
			currentPage = position;
			updateInstructions(position);
			updateProgress(position);
		}

		public int getCurrentPage() {
			return currentPage;
		}
	}
	
	DetailOnPageChangeListener listener;
	private void updateProgress(int step) {
		// The last step is forced to 100 because integer division loses the remainder. With 3
		// steps each step is worth 33, so steps 0, 1 and 2 show 33, 66 and 100.
		if (step + 1 == mCurrentGuide.getSteps().size()) {
			mGuideProgress.setProgress(100);
		} else {
			int imagePercent = 100 / mCurrentGuide.getSteps().size();
			mGuideProgress.setProgress((step + 1) * imagePercent);
		}
	}

	/**
	 * Adapter for ViewPager images for steps
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Step items in pager order; one page per item.
		 */
		private List<CollectionItem> images;

		private LayoutInflater inflater;

		/**
		 * Percent per image, e.g. 100 / 3 = 33; the list must be non-empty, which loadSteps and
		 * the guide check in onResume ensure.
		 */
		private int imagePercent = 0;

		ImagePagerAdapter(List<CollectionItem> images) {
			this.images = images;
			this.inflater = getLayoutInflater();
			imagePercent = 100 / images.size();
			// Only the first image is requested here; the rest wait until it has finished.
			final CollectionItem item = images.get(0);
			// Attach the adapter once the first image is loaded, then load the rest
			imageLoader.loadImage(UrlHelper.getGuidePictureUrl(item.getUrl(),
					mScreenWidth), options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The first image counts toward the top progress bar like the others.
							imagesLoaded++;
							mProgressBar.setProgress(imagesLoaded * imagePercent);
							// Attaches the adapter stored in mPagerAdapter and shows step 1's
							// progress.
							mStepsViewPager.setAdapter(mPagerAdapter);
							updateProgress(0);
							mGuideProgress.setVisibility(View.VISIBLE);
							// The remaining images start loading only after the pager is showing.
							loadAllImages();
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// A failed first image still attaches the pager, whose page shows the
							// grey logo, and loads the rest.
							onLoadingComplete(imageUri, view, null);
						}
					});
		}
		public void loadAllImages() {
			// Starts at 1 because the constructor already loaded index 0. Failures also count, so
			// the total still reaches the step count when some images fail.
			for (int i = 1; i < images.size(); i++) {
				final CollectionItem item = images.get(i);
				imageLoader.loadImage(UrlHelper.getGuidePictureUrl(item.getUrl(),
						mScreenWidth), options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								imagesLoaded++;
								mProgressBar.setProgress(imagesLoaded * imagePercent);
								// The last image to finish hides the top bar; e.g. with 4 steps
								// this happens on the fourth callback.
								if(imagesLoaded == images.size()) {
									handleStepsLoaded();
									mProgressBar.setVisibility(View.GONE);
									updateTitle("");
								}
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								imagesLoaded++;
								if(imagesLoaded == images.size()) {
									handleStepsLoaded();
									mProgressBar.setVisibility(View.GONE);
								}
							}
						});
			}
		}

		/**
		 * Removes the page view that instantiateItem added.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// One page for each step.
			return images.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// Inflated without a parent; the page is added to the pager below.
			final View imageLayout = this.inflater.inflate(
					R.layout.layout_item_pager_image, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// Tapping a step image scrolls the screen back to the top.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DetailGuideActivity.this.mScroll
							.fullScroll(ScrollView.FOCUS_UP);
				}
			});
			// Each page loads its own image again through the shared loader and options.
			final CollectionItem item = images.get(position);
			// Fade the image in when loaded, show the placeholder logo on failure
			imageLoader.displayImage(UrlHelper.getGuidePictureUrl(item.getUrl(),
					mScreenWidth), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Animation anim = AnimationUtils
                                    .loadAnimation(DetailGuideActivity.this,R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							imageView.setVisibility(View.GONE);
							ImageView v = (ImageView) imageLayout
									.findViewById(R.id.errorimage);
							v.setVisibility(View.VISIBLE);
							v.setImageResource(R.drawable.talnenix_logo_gray_large);
						}
					});
			((ViewPager) view).addView(imageLayout, 0);
			// The page view itself serves as the page key, which isViewFromObject relies on.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key from instantiateItem is the page view, so equality is enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState does nothing.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
