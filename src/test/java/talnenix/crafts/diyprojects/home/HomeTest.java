/*
 * Drives the app from the splash screen into Home and through its three tabs, all against the test
 * server. startApp runs the splash screen, keeps the Home intent it starts, and builds Home from
 * that intent behind a controller so the tests can pause, stop and resume it. crafts fetches
 * expected guide ids straight from the server, and shownIds reads them from the grid's adapter, so
 * the two lists can be compared in order. topOfTask sets up the running task so that a stop of
 * Home counts as leaving the app, and the refresh-feed preference reset before each test records
 * whether the return should reload.
 */
package talnenix.crafts.diyprojects.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.collections.CollectionItem;
import talnenix.crafts.diyprojects.guide.list.GuideItem;
import talnenix.crafts.diyprojects.guide.list.GuideListActivity;
import talnenix.crafts.diyprojects.user.signin.SignUpActivity;
import talnenix.crafts.diyprojects.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Start (splash, error and retry, feed refresh on return) and the Home tabs: Guides, Topics, Shop. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The intent the splash screen started for Home, kept so a test can build a second Home from
     * the same intent.
     */
    private Intent mHomeIntent;

    @Before
    public void signedOut() {
        ParseUser.logOut();
        // Clears a refresh flag that an earlier test may have left set, because later assertions
        // expect it to stay false after an ordinary stop.
        Preferences.getInstance().setRefreshHomeFeed(false);
    }

    /**
     * The server has to be running before the splash screen is built, because the splash screen
     * contacts it and shows an error dialog when it is down.
     */
    private ActivityController<HomeActivity> startApp() {
        Screens.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        mHomeIntent = Screens.nextStarted(splash);
        return Robolectric.buildActivity(HomeActivity.class, mHomeIntent).setup();
    }

    /**
     * Clicks the tab at this position inside the first child of the sliding tabs, then idles the
     * main looper so the switch and the new title are applied before any assertion. Position 0 is
     * Guides, 1 is Topics and 2 is Shop.
     */
    private static void tab(Activity home, int position) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Asks the server directly for one page of Crafts guides and returns their ids in server
     * order; for example crafts(0, 10) gives the first ten, the page Home shows at start.
     */
    private static List<String> crafts(int skip, int limit) throws Exception {
        JSONArray results = new JSONObject(Screens.http("GET", "api/guides?type=category&with=Crafts&skip=" + skip
                + "&limit=" + limit + "&source=gcandroid")).getJSONArray("results");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < results.length(); i++) {
            ids.add(results.getJSONObject(i).getString("id"));
        }
        return ids;
    }

    /**
     * Reads ids in adapter order, so rows scrolled off screen are counted as well.
     */
    private static List<String> shownIds(GridView grid) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((GuideItem) grid.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** Tells the activity manager stand-in that this activity is the top of the app's task (the app is being left). */
    private static void topOfTask(Activity activity) {
        // One task whose top activity is the given activity and which has one running activity,
        // replacing any task list set before.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        task.numRunning = 1;
        Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void startOpensHomeWithTheFirstCraftsPage() throws Exception {
        Screens.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = Screens.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The splash screen finishes as soon as it starts Home, so it is not left behind in the
        // back stack.
        assertTrue(splash.isFinishing());

        HomeActivity activity = Screens.launch(home);
        assertEquals("Guides", activity.getTitle().toString());
        GridView grid = (GridView) activity.findViewById(R.id.grid_guides);
        assertEquals(crafts(0, 10), shownIds(grid));
        // The first row's title comes from the first Crafts guide the server returns.
        assertEquals("Paper Flower Bouquet", ((TextView) grid.getChildAt(0).findViewById(R.id.textview_guide_title)).getText().toString());
    }

    @Test
    public void guidesTabWithoutCachedGuidesLoadsTheFirstPage() throws Exception {
        Screens.startServer();
        Intent home = Screens.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The stored Crafts guides are emptied after the splash screen has run but before Home is
        // built, so Home's grid has to fill from the server, which is why this test waits while
        // the first test does not.
        Preferences.getInstance().setCraftsGuides("");
        GridView grid = (GridView) Screens.launch(home).findViewById(R.id.grid_guides);
        Screens.waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(crafts(0, 10), shownIds(grid));
    }

    @Test
    public void serverDownShowsErrorAndRetryOpensHome() {
        // With the server stopped, the splash screen's request fails and its error dialog appears.
        Screens.startServer().stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Something went wrong. Please check your connection.",
                ((TextView) error.findViewById(R.id.textview_error)).getText().toString());

        Screens.startServer();
        error.findViewById(R.id.button_try_again).performClick();
        // The retry closes the dialog, and the splash screen then starts Home and finishes.
        assertFalse(error.isShowing());
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guidesTabPagesToTheEndAndCreateAsksToSignUp() throws Exception {
        HomeActivity home = startApp().get();
        GridView grid = (GridView) home.findViewById(R.id.grid_guides);
        // Ten guides are already present straight after setup, with no waiting.
        assertEquals(10, grid.getAdapter().getCount());

        // Selecting the last row starts the paging that the next lines wait for.
        grid.setSelection(9);
        Screens.waitFor(() -> grid.getAdapter().getCount() > 10);
        Screens.settle(1000);
        // Pages follow on from what is shown (skip 10, then skip 12 gives an empty page): each guide once.
        assertEquals(crafts(0, 50), shownIds(grid));
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());

        // The user was logged out in setup, and create then leads to the sign-up screen.
        home.findViewById(R.id.floating_button_create).performClick();
        assertEquals(SignUpActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void topicsTabListsTheKnownTopicsAndOpensOne() throws Exception {
        HomeActivity home = startApp().get();
        tab(home, 1);
        assertEquals("Topics", home.getTitle().toString());

        GridView topics = (GridView) home.findViewById(R.id.grid_collections);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < topics.getAdapter().getCount(); i++) {
            names.add(((CollectionItem) topics.getAdapter().getItem(i)).getName());
        }
        // The feed's "Kids Corner" is not one of the listed topics.
        assertEquals(List.of("Cards", "Paper Crafts", "Needlework", "Gifts", "Floral & Beading", "Drawing & Art",
                "Glass & Mosaic"), names);

        // Position 3 in the list checked above is Gifts.
        topics.performItemClick(topics.getChildAt(3), 3, 0);
        Intent list = Screens.nextStarted(home);
        assertEquals(GuideListActivity.class.getName(), list.getComponent().getClassName());
        GuideListActivity gifts = Screens.launch(list);
        GridView grid = (GridView) gifts.findViewById(R.id.grid_guides);
        Screens.waitFor(() -> grid.getAdapter() != null);
        assertEquals("Gifts", gifts.getTitle().toString());
        // The Gifts list holds six guides from the server.
        assertEquals(6, grid.getAdapter().getCount());
        // Whatever dialog was shown last must be closed by the time the list is filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shopTabKeepsTheNotifyChoice() {
        HomeActivity home = startApp().get();
        tab(home, 2);
        assertEquals("Shop", home.getTitle().toString());
        CompoundButton notify = (CompoundButton) home.findViewById(R.id.switch_shop_notify);
        // The switch starts off, because no earlier choice was stored.
        assertFalse(notify.isChecked());
        notify.performClick();

        // A second Home built from the same intent reads the switch back, so the choice has to be
        // stored outside the first activity.
        HomeActivity again = Screens.launch(mHomeIntent);
        tab(again, 2);
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_shop_notify)).isChecked());
    }

    @Test
    public void leavingTheAppRefreshesTheFeedOnReturn() {
        ActivityController<HomeActivity> controller = startApp();
        HomeActivity home = controller.get();
        tab(home, 1);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // This adapter's identity is checked later: the same object means the tabs were kept, and
        // a new one means the feed was rebuilt.
        Object adapter = pager.getAdapter();

        // Going to another screen of the app is not leaving it...
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_more));
        // Even though Home is reported as the top of the task, this stop comes after opening More,
        // and the assertion below expects no refresh flag.
        topOfTask(home);
        controller.pause().stop();
        assertFalse(Preferences.getInstance().shouldRefreshHomeFeed());
        controller.restart().resume();
        assertSame(adapter, pager.getAdapter());

        // ...pressing home from Home after coming back is.
        controller.pause().stop();
        // This second stop has no menu navigation before it, and with Home still the top of the
        // task it sets the flag.
        assertTrue(Preferences.getInstance().shouldRefreshHomeFeed());
        controller.restart().resume();
        // Resuming with the flag set shows a loading dialog while the feed is fetched again.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Screens.waitFor(() -> !loading.isShowing());
        assertNotSame(adapter, pager.getAdapter());
        // The Topics tab chosen before leaving is still selected after the rebuild.
        assertEquals(1, pager.getCurrentItem());
        // A successful refresh clears the flag, so the next return does not reload again.
        assertFalse(Preferences.getInstance().shouldRefreshHomeFeed());
    }

    @Test
    public void failedRefreshKeepsTheTabs() {
        ActivityController<HomeActivity> controller = startApp();
        HomeActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        Object adapter = pager.getAdapter();
        // No menu item is opened before this stop, so it counts as leaving and the return will try
        // to refresh.
        topOfTask(home);
        controller.pause().stop();
        // The server is stopped only after Home has been left, so the refresh on return is the
        // request that fails.
        Screens.startServer().stop();

        controller.restart().resume();
        Dialog loading = ShadowDialog.getLatestDialog();
        Screens.waitFor(() -> !loading.isShowing());
        // After the failure the old adapter, the tabs and the first page of ten guides all stay in
        // place.
        assertSame(adapter, pager.getAdapter());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sliding_tabs).getVisibility());
        assertEquals(10, ((GridView) home.findViewById(R.id.grid_guides)).getAdapter().getCount());
    }
}
