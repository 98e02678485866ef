/*
 * Shows a paged list of users: either one user's social collection, when a "user_id" extra is
 * present, or the featured makers. onCreate starts the first request at skip 0 behind a loading
 * dialog. Each result callback hides that dialog and the footer spinner, then updateView appends
 * the page to mUsersList, which the adapter shares, so notifyDataSetChanged is enough to show it.
 * onScroll asks for the next page once the last row is fully on screen, with mIsLoading blocking a
 * second request while one is pending. Errors go to one reused ErrorDialog whose retry repeats a
 * request.
 */
package talnenix.crafts.diyprojects.user.list;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.collections.CollectionItem;
import talnenix.crafts.diyprojects.collections.CollectionListResult;
import talnenix.crafts.diyprojects.user.UserCollectionRequest;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.request.CommonResult;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with the list of Social Connections.
 * It can be either the list of people who a given user is following (or his followers) 
 * or the Members of Featured makers.
 *
 */
public class UserListActivity extends TalnenixToolbarActivity implements
            AbsListView.OnScrollListener, AdapterView.OnItemClickListener, UserListRequest.UsersCallback, 
            UserCollectionRequest.SocialRequestCallback{
	    
    /**
     * Constants
     */
    public static final int COLLECTION_FOLLOWING = 0;
    public static final int COLLECTION_FOLLOWERS = 1;
    
    /**
     * Loading User List
     */
    private boolean mIsLoading = false;
    /**
     * Count of items already loaded, sent as the skip parameter; onScroll sets it to
     * mUsersList.size() before each follow-up request.
     */
    private int mSkip = 0;
    /**
     * Page size for every request; updateView also uses it to spot a short first page.
     */
    private int mLimit = 25;
    /**
     * List position taken from the "offset" extra and applied only once, when the adapter is first
     * created.
     */
    private int mOffset = 0;
    
    /**
     * View related
     */
    private ListView mUsersListView;
    private ProgressBar mSpinner;
    /**
     * Slack in pixels for the bottom check in onScroll; onCreate sets it to half of
     * lists_extra_padding.
     */
    private int mExtraPadding;
    private Dialog mLoadingDialog;
    private UserListAdapter mUsersAdapter;

    /**
     * Data related
     */
    private String mCollection;
    private String mUser;
    private List<CollectionItem> mUsersList;
    /**
     * True when no user id was given; passed to the adapter so the maker badge is hidden for
     * featured makers.
     */
    private boolean mIsFeaturedMakers = false;
	private ErrorDialog mErrorDialog;


    /**
     * Main Actions
     */

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        initializeToolbarWithTitle(getIntent().getStringExtra("collectionTitle"));
        mOffset = getIntent().getIntExtra("offset", 0);
        mUser = getIntent().getStringExtra("user_id");
        mCollection = getIntent().getStringExtra("userCollection");
        		
        initializeView();	
        
        // AsyncTask results are posted to the main thread, which is busy in onCreate, so this list
        // exists before any result callback runs.
        mUsersList = new ArrayList<CollectionItem>();

        // A user id selects that user's collection (following or followers); without one the
        // featured makers list is loaded.
        if (mUser!=null) {
        	sendAnalyticsScreen(getString(R.string.analytics_follows));
    		handleSocialRequest();
        }
        else {
        	sendAnalyticsScreen(getString(R.string.analytics_makers_collection));
    		handleUsersRequest();
    		mIsFeaturedMakers = true;
        }
        
		// Shown after the request starts; this works because the callback that dismisses it cannot
		// run until onCreate returns.
		mLoadingDialog = CustomProgressDialog.show(this, "", "");
        mExtraPadding = (int) getResources().getDimension(R.dimen.lists_extra_padding);      
        mExtraPadding = mExtraPadding / 2;
    }

    private void initializeView() {
        mUsersListView = (ListView) findViewById(R.id.list_users);
        mUsersListView.setOnScrollListener(this);
        mUsersListView.setOnItemClickListener(this);
        mSpinner = (ProgressBar) findViewById(R.id.progress_bar);
    }
	
	private void handleSocialRequest() {
        new UserCollectionRequest(this, mUser, mCollection, mSkip, mLimit).execute();
    }
	
	private void handleUsersRequest() {
        new UserListRequest(this, mSkip, mLimit).execute();
    }

    private void updateView(List<CollectionItem> result) {
    			
    	// An empty page means there is no more data, so the scroll listener is removed and
    	// onScroll stops requesting.
    	if (result.isEmpty()) {
        	mUsersListView.setOnScrollListener(null);
        }
    	else {
    		mUsersList.addAll(result);
    	}
    		
		// First page: the adapter wraps mUsersList itself, so later addAll calls only need
		// notifyDataSetChanged.
		if(mUsersAdapter == null) {	
			mUsersAdapter = new UserListAdapter(this, mUsersList, mIsFeaturedMakers);
			mUsersListView.setAdapter(mUsersAdapter);
			if (mOffset!=0)
				mUsersListView.setSelection(mOffset);
				

			// A short first page ends paging, for example 10 users with mLimit 25.
			if (mUsersList.size() < mLimit)	mUsersListView.setOnScrollListener(null);
		}
		else {
			mUsersAdapter.notifyDataSetChanged();
			// Clears the flag set in onScroll so the next time the bottom is reached another page
			// can load.
			mIsLoading = false;

		}
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Loads only when the last adapter row is visible and its bottom plus mExtraPadding fits
		// in the list; with height 1000 and padding 8, that bottom must be at most 992.
		if ((mUsersListView!=null) && (mUsersListView.getAdapter() != null) 
    		  && (mUsersListView.getLastVisiblePosition() == mUsersListView.getAdapter().getCount() -1) 
    		  && (mUsersListView.getChildAt(mUsersListView.getChildCount() - 1).getBottom() + mExtraPadding <= mUsersListView.getHeight())) {
    			
    		if (!mIsLoading) {
            	mIsLoading = true;
            	// After two full pages mUsersList holds 50 items, so the next request asks for
            	// skip 50, limit 25.
            	mSkip = mUsersList.size();
            	if (mUser!=null) {
            		handleSocialRequest();
            	}
            	else {
            		handleUsersRequest();
            	}
            	
                mSpinner.setVisibility(View.VISIBLE);
            }
    	}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// The tapped position indexes mUsersList, and the item's URL identifies the profile to
		// open.
		CollectionItem user = mUsersList.get(pos);
		IntentManager.profileIntent(this, ParseUser.getCurrentUser(), user.getUrl());
	}
	
	@Override	
	protected void onResume() {
		super.onResume();
		// Rebinds the rows on return so getView re-applies each follow status icon.
		if (mUsersAdapter!=null) mUsersAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSocialRequestResult(CommonResult result) {
		mLoadingDialog.dismiss();
		if(mSpinner.getVisibility() == View.VISIBLE)
			mSpinner.setVisibility(View.GONE);

		if (result.isError()) {
			handleSocialRequestError(result.getErrorMessage());
		}
		else {
			if (mErrorDialog!=null && mErrorDialog.isShowing()) {
				mErrorDialog.dismiss();
			}
			
			// A non-error social result is used as a CollectionListResult to get the loaded page.
			updateView(((CollectionListResult) result).getCollectionList());			
		}
	}

	public void handleSocialRequestError(String msg) {
		// The dialog is built once and reused, so its message and retry action stay those of the
		// first failure.
		if (mErrorDialog == null) {
			mErrorDialog = new ErrorDialog(this, msg) {
				@Override
				public void onRetryPressed(ErrorDialog dialog) {
					handleSocialRequest();
				}
			};
		}

		// An error while the dialog is already open does not show it again; only its animation is
		// cleared.
		if (mErrorDialog.isShowing()) {
			mErrorDialog.clearAnimation();
		} else {
			mErrorDialog.show();
		}
		
	}

	@Override
	public void onUsersResult(CollectionListResult result) {
		mLoadingDialog.dismiss();
		if(mSpinner.getVisibility() == View.VISIBLE)
			mSpinner.setVisibility(View.GONE);

		if (result.isError()) {
			handleUsersError(result.getErrorMessage());
		}
		else {
			if (mErrorDialog!=null && mErrorDialog.isShowing()) {
				mErrorDialog.dismiss();
			}
    	
			updateView(result.getCollectionList());
		}		
	}

	/**
	 * Same pattern as handleSocialRequestError, but retry repeats the featured users request.
	 */
	public void handleUsersError(String msg) {
		if (mErrorDialog == null) {
			mErrorDialog = new ErrorDialog(this, msg) {
				@Override
				public void onRetryPressed(ErrorDialog dialog) {
					handleUsersRequest();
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
