/*
 * Shows a grid of guides, first filled from a cached JSON array in Preferences, and appends
 * further pages as the user scrolls to the bottom. onScroll starts a GuideListRequest for category
 * "Crafts" when the last item is visible and no request is running. mIsLoading blocks a second
 * request until onGuidesResult clears it. Results go into mGuidesList, the same list the adapter
 * was built on, so notifyDataSetChanged shows them, and an empty page detaches the scroll listener
 * to stop paging. A create button opens guide creation for a signed-in user and sign-up otherwise.
 */
package talnenix.crafts.diyprojects.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.guide.list.GuideItem;
import talnenix.crafts.diyprojects.guide.list.GuideListAdapter;
import talnenix.crafts.diyprojects.guide.list.GuideListRequest;
import talnenix.crafts.diyprojects.guide.list.GuideListResult;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserHelpers;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.view.floatingbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GuidesFragment extends Fragment implements AbsListView.OnScrollListener,
        GuideListRequest.GuidesCallback {


    private GridView mGuidesGridView;
    /**
     * The starting value is replaced by the adapter's item count before each request, so each new
     * page begins after the items already shown.
     */
    private int mSkip = 10;
    private int mLimit = 10;
    private ProgressBar mSpinner;
    /**
     * True from the moment a request starts until its result arrives, whether it succeeds or
     * fails.
     */
    private boolean mIsLoading = false;
    /**
     * Replaced by parseGuides before the adapter exists. After that it is only appended to,
     * because the adapter holds this exact list.
     */
    private ArrayList<GuideItem> mGuidesList = new ArrayList<GuideItem>();
    private FloatingActionButton mCreateButton;
    private int mExtraPadding;
    private GuideListAdapter mGuidesAdapter;

    public static GuidesFragment newInstance() {
        return new GuidesFragment();
    }

    public GuidesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guides, container, false);
        // This must run before the adapter is built, because the adapter is given mGuidesList.
        // If the cached JSON does not parse, that list is still empty.
        parseGuides(Preferences.getInstance().getCraftsGuides());
        mGuidesGridView = (GridView) rootView.findViewById(R.id.grid_guides);
        mGuidesAdapter = new GuideListAdapter(getActivity(), mGuidesList);
        mGuidesGridView.setAdapter(mGuidesAdapter);
        mSpinner = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mGuidesGridView.setOnScrollListener(this);
        mCreateButton = (FloatingActionButton) rootView.findViewById(R.id.floating_button_create);

        if (!CurrentUserHelpers.isCreateAvailable()) {
            mCreateButton.setVisibility(View.GONE);
        } else {
            mCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ParseUser.getCurrentUser() != null) {
                        IntentManager.createGuideIntent(getActivity());
                    } else {
                        IntentManager.signUpIntent(getActivity());
                    }
                }
            });
        }

        mExtraPadding = (int) getResources().getDimension(R.dimen.lists_extra_padding);
        // Example: a 30 px dimension becomes (int)(30 / 1.5) = 20 px, and 31 px also becomes 20 px
        // after truncation.
        mExtraPadding = (int) (mExtraPadding / 1.5);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The user argument is not used; this only redraws the grid so that changed per-user state
        // shows.
        updateGuidesSocial(ParseUser.getCurrentUser());
    }

    /**
     * On bad JSON, mGuidesList keeps its previous value, which is empty the first time.
     */
    private void parseGuides(String json) {
        try {
            mGuidesList = GuideItem.getItems(new JSONArray(json));
        } catch (JSONException e) {
            // Ignored: the list stays unset
        }
    }

    public void updateGuidesSocial(ParseUser user) {
        if (mGuidesAdapter != null) {
            mGuidesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGuidesResult(GuideListResult result) {
        // The spinner is hidden after both success and error.
        if (mSpinner.getVisibility() == View.VISIBLE) mSpinner.setVisibility(View.GONE);

        if (!result.isError()) {
            addGuides(result.getGuideList());
        } else {
            // Clearing the flag on error lets the next scroll event retry the same page.
            mIsLoading = false;
        }
    }

    private void addGuides(List<GuideItem> guideList) {
        // An empty page means there are no more guides. Removing the listener stops all further
        // requests for the life of this view.
        if (guideList.size() == 0) {
            mGuidesGridView.setOnScrollListener(null);
        }

        mGuidesList.addAll(guideList);
        mGuidesAdapter.notifyDataSetChanged();
        mIsLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mGuidesGridView != null && mGuidesGridView.getAdapter() != null) {

            // The request fires only when the last item is visible and its bottom plus
            // mExtraPadding fits inside the grid height, or when the grid is empty (no cached guides).
            if (mGuidesGridView.getLastVisiblePosition() == mGuidesGridView.getAdapter().getCount() - 1 &&
                    (mGuidesGridView.getChildCount() == 0 ||
                    mGuidesGridView.getChildAt(mGuidesGridView.getChildCount() - 1).getBottom() + mExtraPadding <= mGuidesGridView.getHeight())) {
                if (!mIsLoading) {
                    mIsLoading = true;
                    // Example: with 10 cached guides shown, skip is 10 and limit 10, so the
                    // request asks for items 10 to 19.
                    mSkip = mGuidesAdapter.getCount();
                    handleGuideRequest();
                    mSpinner.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void handleGuideRequest() {
        // The type and name are fixed. If the home feed's seasonality item is named "Crafts",
        // GuideListRequest sends a seasonality query instead.
        new GuideListRequest(this, "category", mSkip, mLimit, "Crafts").execute();
    }
}
