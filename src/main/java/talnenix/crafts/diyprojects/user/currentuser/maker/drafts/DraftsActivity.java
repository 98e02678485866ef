/*
 * Shows the current user's drafts. onCreate starts a DraftsRequest for the signed-in Parse user,
 * and onDraftsResult either fills the list or shows a retry dialog. Tapping a draft calls
 * createGuideIntent with its id, and the floating button calls it without one. DraftsAdapter calls
 * removeItem to delete a draft on the server. mDraftsList is the same list the adapter holds, so
 * both index the same items.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.drafts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.MapBuilder;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;
import talnenix.crafts.diyprojects.util.view.floatingbutton.FloatingActionButton;

import java.util.List;

public class DraftsActivity extends TalnenixToolbarActivity implements DraftsRequest.DraftsCallback, AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Null until the first successful result, then the result's list, shared with DraftsAdapter.
     */
    private List<DraftsItem> mDraftsList;
    
    private FloatingActionButton mCreateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        // init toolbar
        initializeToolbarWithTitle(getString(R.string.screen_title_drafts));
        sendAnalyticsScreen(getString(R.string.analytics_me));
        // draft request
        new DraftsRequest(this, ParseUser.getCurrentUser().getObjectId()).execute();
    }

    /**
     * The adapter and item clicks are wired at once. The footer and the floating button's listener
     * are set up only after a 500 ms delay, so the button does not respond before then. The footer
     * is added as not selectable, so tapping it never reaches onItemClick.
     */
    private void updateView() {
    	final ListView draftsList = (ListView) findViewById(R.id.list_drafts);
        draftsList.setAdapter(new DraftsAdapter(this, mDraftsList));
        draftsList.setOnItemClickListener(this);
        draftsList.postDelayed(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		    	View footerView = inflater.inflate(R.layout.layout_overscroll, null, false);
		    	View overScroll = footerView.findViewById(R.id.overscroll);
		    	overScroll.setBackgroundColor(getResources().getColor(R.color.white));
		    	draftsList.addFooterView(footerView, null, false);
		    	mCreateButton = (FloatingActionButton) findViewById(R.id.floating_button);
		    	mCreateButton.setOnClickListener(DraftsActivity.this);
			}
		}, 500);
    }
    
    /**
     * Only the floating button registers this listener. It logs a create event and then calls
     * createGuideIntent with no draft id.
     */
    @Override
    public void onClick(View v) {
    	mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Draft_Create", null, null).build());
        IntentManager.createGuideIntent(this);
    }

    @Override
    public void onDraftsResult(DraftsResult result) {
        // An error result shows the error dialog, whose retry asks for the drafts again.
        if (!result.isError()) {
            mDraftsList = result.getDrafts();
            updateView();
        } else {
            new ErrorDialog(this, result.getErrorMessage()) {
                @Override
                public void onRetryPressed(ErrorDialog dialog) {
                    dismiss();
                    new DraftsRequest(DraftsActivity.this, ParseUser.getCurrentUser().getObjectId()).execute();
                }
            }.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Draft_Edit", null, null).build());
        // The item is read through the list view, so the position is resolved by the view's own
        // adapter.
        DraftsItem currentItem = (DraftsItem) parent.getItemAtPosition(position);
        IntentManager.createGuideIntent(this, currentItem.getId());
    }

    /**
     * Looks up the id in mDraftsList by position, so it has to be called before that entry is
     * removed from the list. Otherwise the id would belong to the draft that moved into its place.
     */
    public void removeItem(int position) {
        // delete draft
        new DraftsRemoveRequest(mDraftsList.get(position).getId()).execute();
    }
}
