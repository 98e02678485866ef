/*
 * Shows a grid of topic collections taken from the cached home feed in Preferences, keeping only
 * eleven fixed topic names. onCreateView inflates the layout, makes the fragment the grid's click
 * listener, fills mCollectionList through getTopics and then binds it to a CollectionTopicAdapter
 * through updateList. A tap logs an analytics event with the topic's name and opens the guide list
 * for that topic. getTopics must run before updateList, because the adapter is built from the list
 * that getTopics fills.
 */
package talnenix.crafts.diyprojects.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.google.analytics.tracking.android.MapBuilder;

import talnenix.crafts.diyprojects.TalnenixCraftsApplication;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.collections.CollectionItem;
import talnenix.crafts.diyprojects.collections.CollectionTopicAdapter;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicsFragment extends Fragment implements OnItemClickListener {

    private GridView mCollectionGridView;
    /**
     * Stays null if the feed has no "topics" key or parsing throws before the list is created, and
     * updateList then hands that null to the adapter.
     */
    private List<CollectionItem> mCollectionList;

    public static TopicsFragment newInstance() {
        return new TopicsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collections, container, false);

        mCollectionGridView = (GridView) rootView.findViewById(R.id.grid_collections);
        mCollectionGridView.setOnItemClickListener(this);

        // Fills the list before the adapter is built from it.
        getTopics();

        updateList();

        return rootView;
    }

    private void getTopics() {
        try {
            // Any failure, such as a feed string that is not valid JSON, goes to the catch block
            // below and is only logged, so the grid is bound to whatever list exists at that
            // point.
            JSONObject feedContent = new JSONObject(Preferences.getInstance().getHomeFeed());

            if (feedContent.has("topics")) {
                List<CollectionItem> topicItems = CollectionItem.getItems(feedContent.getJSONArray("topics"));

                mCollectionList = new ArrayList<CollectionItem>();

                // Only the listed topics are shown
                for (CollectionItem item : topicItems) {
                    // Case-insensitive, so a feed name such as "PAPER CRAFTS" is kept while a name
                    // such as "Woodwork" hits continue and is dropped; kept items stay in feed
                    // order.
                    if (!item.getName().equalsIgnoreCase("Cards") &&
                            !item.getName().equalsIgnoreCase("Craft Tips") &&
                            !item.getName().equalsIgnoreCase("Drawing & Art") &&
                            !item.getName().equalsIgnoreCase("Polyclay") &&
                            !item.getName().equalsIgnoreCase("Paper Crafts") &&
                            !item.getName().equalsIgnoreCase("Other") &&
                            !item.getName().equalsIgnoreCase("Needlework") &&
                            !item.getName().equalsIgnoreCase("Leather & Fabric") &&
                            !item.getName().equalsIgnoreCase("Glass & Mosaic") &&
                            !item.getName().equalsIgnoreCase("Gifts") &&
                            !item.getName().equalsIgnoreCase("Floral & Beading")) {
                        continue;
                    }
                    mCollectionList.add(item);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same string serves as the analytics event action and as the collection type for the
        // guide list.
        String collectionType = "topic";

        TalnenixCraftsApplication talnenixApplication = TalnenixCraftsApplication.getInstance();

        // The label is the tapped topic's name and the value is null.
        talnenixApplication.getTagManager().getGaTracker().send(MapBuilder
                        .createEvent("ui_action",
                                collectionType,
                                ((CollectionItem) mCollectionGridView.getItemAtPosition(position)).getName(),
                                null
                        )
                        .build()
        );

        // The topic name picks which guide list opens.
        IntentManager.guideListIntent(getActivity(), collectionType,
                ((CollectionItem) mCollectionGridView.getItemAtPosition(position)).getName());
    }

    private void updateList() {
        // A new adapter is built on every call.
        CollectionTopicAdapter collectionAdapter = new CollectionTopicAdapter(getActivity(), mCollectionList);
        mCollectionGridView.setAdapter(collectionAdapter);
    }

}
