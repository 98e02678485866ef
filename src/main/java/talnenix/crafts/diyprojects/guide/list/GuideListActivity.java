/*
 * Shows a paginated grid of guides and loads the next page when the user scrolls to the bottom.
 * onCreate reads the intent: an optional JSON array seeds up to ten items, "user_id" chooses a
 * user-collection request over a plain guide-list request, and "offset" sets the first scroll
 * position. Both request types report back through callbacks that hide the loading indicators and
 * then either append the page through updateView or show a retry dialog. mIsLoading prevents a
 * second page request while one is pending. The scroll listener is removed once a page comes back
 * empty or the first batch is shorter than a page.
 */
package talnenix.crafts.diyprojects.guide.list;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.UserCollectionRequest;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.request.CommonResult;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;
import talnenix.crafts.diyprojects.util.view.floatingbutton.FloatingActionButton;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideListActivity extends TalnenixToolbarActivity implements AbsListView.OnScrollListener, GuideListRequest.GuidesCallback,
        UserCollectionRequest.SocialRequestCallback, View.OnClickListener {

    public static final String COLLECTION_RECENTS = "recent";
    public static final String COLLECTION_POPULAR = "trending";
    public static final String COLLECTION_CATEGORY = "category";
    public static final String COLLECTION_MATERIALS = "material";
    public static final String COLLECTION_TOPICS = "topic";

    private GridView mGuidesGridView;
    private FloatingActionButton mCreateButton;
    private GuideListAdapter mGuidesAdapter;
    private List<GuideItem> mGuidesList;
    private Dialog mLoadingDialog;
    private ErrorDialog mErrorDialog;
    private ProgressBar mSpinner;

    /**
     * Offset of the next page. It is always set to the current list size just before a request, so
     * seeded items count toward it.
     */
    private int mSkip;
    /**
     * Page size. A first batch below this size is treated as the last one.
     */
    private final int mLimit = 10;
    private String mUser;
    /**
     * Grid position to scroll to when the adapter is first attached; 0 means no scroll.
     */
    private int mSelection;

    private String mCollection;

    /**
     * Set when a scroll-triggered request starts. It is cleared only after a page is appended to
     * an already existing adapter.
     */
    private boolean mIsLoading;

    /**
     * Slack in pixels allowed below the last cell when deciding that the grid has reached its end.
     */
    private int mExtraPadding;

    public GuideListActivity() {
        mGuidesList = new ArrayList<GuideItem>();
        mSkip = 0;
        mSelection = 0;
        mIsLoading = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guides);

        String title;
        if (getIntent().hasExtra("collectionTitle")) {
            title = getIntent().getStringExtra("collectionTitle");
        } else {
            title = getString(R.string.screen_title_user_guides);
        }

        initializeToolbarWithTitle(title);
        sendAnalyticsScreen(getString(R.string.analytics_guide_collection));

        mSelection = getIntent().getIntExtra("offset", 0);

        if (getIntent().hasExtra("guideJsonCollection")) {
            String guides = getIntent().getStringExtra("guideJsonCollection");

            // Malformed JSON stops the seeding silently. Items parsed before the failure stay in
            // the list, and the first request skips past them.
            try {
                JSONArray guidesArray = new JSONArray(guides);
                for (int i = 0; i < guidesArray.length(); i++) {
                    // Caps the seeded items at ten, the same as mLimit, so the next request's skip
                    // starts right after them.
                    if (i >= 10) break;
                    JSONObject object = guidesArray.getJSONObject(i);
                    mGuidesList.add(new GuideItem(object));
                }
            } catch (JSONException e) {
            }
        }

        mUser = getIntent().getStringExtra("user_id");

        mCollection = getIntent().getStringExtra("userCollection");

        initializeView();
        // The request starts before the loading dialog exists. This works because its callback is
        // posted to the UI thread and cannot run until onCreate returns.
        if (mUser != null) handleSocialRequest();
        else handleGuideRequest();

        mLoadingDialog = CustomProgressDialog.show(this, "", "");

        mExtraPadding = (int) getResources().getDimension(R.dimen.lists_extra_padding);
        // getDimension returns pixels. For example, a 30 px dimension gives 30 / 1.5 = 20 px of
        // slack.
        mExtraPadding = (int)(mExtraPadding / 1.5);
    }

    /**
     * Splits the title on single whitespace characters and uppercases the first letter of each
     * word, so "paper lamp shade" becomes "Paper Lamp Shade". Every word must be non-empty,
     * because charAt(0) throws on an empty word, such as an empty title or two adjacent spaces.
     */
    public String getCapitalizedTitle(String title) {
        StringBuilder capitalizedName = new StringBuilder(title.length());

        String[] words = title.split("\\s");
        for (int j = 0; j < words.length; j++) {
            if (j > 0) capitalizedName.append(" ");
            capitalizedName.append(Character.toUpperCase(words[j].charAt(0))).append(words[j].substring(1));
        }

        return capitalizedName.toString();
    }

    private void initializeView() {
        mGuidesGridView = (GridView) findViewById(R.id.grid_guides);
        mGuidesGridView.setOnScrollListener(this);
        mSpinner = (ProgressBar) findViewById(R.id.progress_bar);
        mCreateButton = (FloatingActionButton) findViewById(R.id.floating_button);
    }

    private void handleSocialRequest() {
        // Skipping the items already held means seeded and previously loaded guides are never
        // requested again.
        mSkip = mGuidesList.size();

        new UserCollectionRequest(this, mUser, mCollection, mSkip, mLimit).execute();
    }

    @Override public void onStop() {
        super.onStop();

        if (mGuidesAdapter != null) {
            mGuidesAdapter.stopImageLoader();
        }
    }

    private void handleGuideRequest() {
        mSkip = mGuidesList.size();

        // The "with" extra selects the five-argument request, and the "collection" extra names
        // what is listed in both cases.
        if (getIntent().hasExtra("with")) {
            new GuideListRequest(this, getIntent().getStringExtra("collection"), mSkip, mLimit, getIntent().getStringExtra("with"))
                    .execute();
        } else {
            new GuideListRequest(this, getIntent().getStringExtra("collection"), mSkip, mLimit).execute();
        }
    }

    private void updateView(List<GuideItem> list) {

        // An empty page means there is no more data, so scroll loading stops for the rest of this
        // activity.
        if (list.size() == 0) {
            if (mGuidesGridView != null) {
                mGuidesGridView.setOnScrollListener(null);
            }
        }

        if (mGuidesList != null) {
            mGuidesList.addAll(list);
        }

        // The empty view appears only when nothing has been loaded at all. An empty later page
        // keeps the existing grid.
        if (mGuidesList != null && mGuidesList.size() > 0) {
            handleListView();
        } else {
            handleEmptyView();
        }
    }

    private void handleListView() {
        // On the first non-empty result the adapter is built over this same list instance. Later
        // addAll calls then show up after notifyDataSetChanged.
        if (mGuidesAdapter == null) {
            mGuidesAdapter = new GuideListAdapter(this, mGuidesList);
            mGuidesGridView.setAdapter(mGuidesAdapter);
            if (mSelection != 0) {
                mGuidesGridView.setSelection(mSelection);
            }
            // A first batch smaller than a page, for example 7 items against 10, means the source
            // is exhausted, so scroll loading is turned off.
            if (mGuidesList.size() < mLimit) {
                mGuidesGridView.setOnScrollListener(null);
            }

            mCreateButton.setVisibility(View.VISIBLE);
            mCreateButton.setOnClickListener(this);

        } else {
            mGuidesAdapter.notifyDataSetChanged();
            // An error result skips this reset, so mIsLoading stays set and scrolling starts no
            // new page until a retry from the dialog succeeds.
            mIsLoading = false;
        }
    }

    private void handleEmptyView() {

        mGuidesGridView.setVisibility(View.GONE);

        final TextView noGuides = (TextView) findViewById(R.id.textview_no_results);

        // Waits 250 ms before showing the no-results text with its animation. The "likes"
        // collection gets its own message.
        noGuides.postDelayed(new Runnable() {

            @Override
            public void run() {

                Animation animation = AnimationUtils.loadAnimation(GuideListActivity.this, R.anim.grow_and_fade_in);
                noGuides.setTypeface(FontManager.mSemiboldTypeface);

                if (mCollection != null && mCollection.equals("likes")) {
                    noGuides.setText(getResources().getString(R.string.no_guides_like));
                } else {
                    noGuides.setText(getResources().getString(R.string.no_guides));
                }
                noGuides.setVisibility(View.VISIBLE);
                noGuides.startAnimation(animation);
            }
        }, 250);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mGuidesGridView != null && mGuidesGridView.getAdapter() != null) {
            // Loads more only when the last item is bound and its bottom plus the slack fits
            // inside the grid. For example, a bottom of 980 plus 20 is at most a height of 1000,
            // so loading starts.
            if (mGuidesGridView.getLastVisiblePosition() == mGuidesGridView.getAdapter().getCount() - 1
                    && mGuidesGridView.getChildAt(mGuidesGridView.getChildCount() - 1).getBottom() + mExtraPadding <= mGuidesGridView.getHeight()) {
                // Scroll events keep firing while the grid sits at the bottom; this guard lets
                // only the first one start a request.
                if (!mIsLoading) {
                    mIsLoading = true;
                    if (mUser != null) handleSocialRequest();
                    else handleGuideRequest();
                    // The bottom spinner marks a later page, while the full dialog covers only the
                    // first load. Both callbacks hide the spinner.
                    mSpinner.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (mGuidesAdapter != null) {
            // Rebinds the visible cells, so each one re-reads its GuideItem and the current user's
            // like status.
            mGuidesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * CALLBACKS
     */
    /***************************************************************************************************************************************/
    @Override
    public void onGuidesResult(GuideListResult result) {
        // Both indicators are cleared whatever the outcome, before the result is inspected.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mSpinner.getVisibility() == View.VISIBLE) {
            mSpinner.setVisibility(View.GONE);
        }
        if (!result.isError()) {
            if (mErrorDialog != null && mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }
            updateView(result.getGuideList());
        } else {
            handleGuidesError(result.getErrorMessage());
        }
    }

    @Override
    public void onSocialRequestResult(CommonResult result) {
        mLoadingDialog.dismiss();
        if (mSpinner.getVisibility() == View.VISIBLE) {
            mSpinner.setVisibility(View.GONE);
        }
        if (!result.isError()) {
            if (mErrorDialog != null && mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }
            // The result is cast to GuideListResult, so a successful UserCollectionRequest must
            // deliver that subtype.
            updateView(((GuideListResult) result).getGuideList());
        } else {
            handleSocialError(result.getErrorMessage());
        }
    }
    /***************************************************************************************************************************************/

    /**
     * ERROR HANDLERS
     */

    private void handleGuidesError(String error) {
        // The dialog is built once and then reused, so its message and retry action stay those of
        // the first error. Because mUser is set only in onCreate, just one of the two error
        // handlers ever runs in an activity instance.
        if (mErrorDialog == null) {
            mErrorDialog = new ErrorDialog(GuideListActivity.this, error) {
                @Override
                public void onRetryPressed(ErrorDialog dialog) {
                    handleGuideRequest();
                }
            };
        }

        // A dialog that is already visible is not shown again; clearAnimation is called on it
        // instead.
        if (mErrorDialog.isShowing()) {
            mErrorDialog.clearAnimation();
        } else {
            mErrorDialog.show();
        }
    }

    private void handleSocialError(String error) {
        if (mErrorDialog == null) {
            mErrorDialog = new ErrorDialog(GuideListActivity.this, error) {
                @Override
                public void onRetryPressed(ErrorDialog dialog) {
                    // Retrying recomputes the skip from the current list size, so a failed page is
                    // requested again at the same offset.
                    handleSocialRequest();
                }
            };
        }

        if (mErrorDialog.isShowing()) {
            mErrorDialog.clearAnimation();
        } else {
            mErrorDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCreateButton) {
            // 1) Si está logueado voy al editor
            // 2) Si no, al SignUp
            if (ParseUser.getCurrentUser() != null) {
                IntentManager.createGuideIntent(this);
            } else {
                IntentManager.signUpIntent(this);
            }
        }
    }

}
