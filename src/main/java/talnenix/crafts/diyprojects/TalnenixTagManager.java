package talnenix.crafts.diyprojects;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.DataLayer;
import com.google.tagmanager.TagManager;

/**
 * Process-wide singleton holding the Tag Manager, Analytics instance and tracker in static fields,
 * so every caller shares them.
 */
public class TalnenixTagManager {
    private static TagManager mTagManager;
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;
    private static TalnenixTagManager mInstance = null;
    private static Container mContainer;

    /**
     * The first call's Context builds the instance; later calls ignore their Context argument.
     */
    public static TalnenixTagManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TalnenixTagManager(context);
        }
        return mInstance;
    }

    TalnenixTagManager(Context context) {
        mTagManager = TagManager.getInstance(context);

        // Get the Google Analytics singleton.
        mGa = GoogleAnalytics.getInstance(context);

        // Initialize a Google Analytics tracker using a
        // Google Analytics property ID.
        mTracker = mGa.getTracker(context.getResources().getString(R.string.analytics_trackid));
    }

    /**
     * Opens the container asynchronously; getContainer stays null until containerAvailable runs.
     */
    public void openContainer(String containerId) {

        ContainerOpener.openContainer(mTagManager,          // TagManager instance.
                containerId,     // Container ID.
                ContainerOpener.OpenType.PREFER_NON_DEFAULT,    // Prefer a non-default
                // container if one is cached, or fetch a
                // new one.
                null,                                           // timeout for container open;
                // null uses the default timeout.

                new ContainerOpener.Notifier() {                // Called when a container is available.
                    @Override
                    public void containerAvailable(Container container) {
                        // Replaces any earlier container, so getContainer returns the most recent
                        // one delivered.
                        mContainer = container;
                    }
                });
    }

    public Tracker getGaTracker() {
        return mTracker;
    }

    public DataLayer getDataLayer() {
        return mTagManager.getDataLayer();
    }

    public Container getContainer() {
        return mContainer;
    }

}
