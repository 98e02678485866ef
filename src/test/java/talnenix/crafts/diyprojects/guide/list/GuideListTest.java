/*
 * Opens a guide list from Home through an intent that IntentManager builds, then checks the list's
 * grid against the test server. The tests cover paging on scroll until the server has nothing
 * more, the delayed empty text for a topic with no guides, a row whose title is empty, and the
 * error dialog whose retry reloads once the server is back. Before each test, openHome logs out,
 * starts the server and opens Home, so every list is launched from that Home.
 */
package talnenix.crafts.diyprojects.guide.list;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.util.IntentManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A topic's (or category's) guide list as opened from Home: paging, the empty state, the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class GuideListTest {

    /**
     * Home activity that each list is launched from; openHome replaces it before every test.
     */
    private Activity mHome;

    @Before
    public void openHome() {
        // Logging out first keeps a user signed in by an earlier test from changing what the list
        // shows.
        ParseUser.logOut();
        Screens.startServer();
        mHome = Screens.openHome();
    }

    /**
     * Asks IntentManager to start the list from Home, then launches the activity Home started. The
     * tests pass "category" or "topic" as collection and the category or topic name as with.
     */
    private GuideListActivity open(String collection, String with) {
        IntentManager.guideListIntent(mHome, collection, with);
        return Screens.launch(Screens.nextStarted(mHome));
    }

    @Test
    public void pagesOnScrollUntilAnEmptyPage() throws Exception {
        GuideListActivity list = open("category", "Crafts");
        GridView grid = (GridView) list.findViewById(R.id.grid_guides);
        // The adapter appears only after the first page has loaded, so reading its count before
        // this point would hit a null adapter.
        Screens.waitFor(() -> grid.getAdapter() != null);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.floating_button).getVisibility());

        // Selecting the tenth and last row brings the grid to its end, and that is what makes the
        // list ask for another page.
        grid.setSelection(9);
        Screens.waitFor(() -> grid.getAdapter().getCount() > 10);
        // Settling lets any later page requests finish, so the comparison below sees the final
        // list rather than one still loading.
        Screens.settle(1000);
        // A single request with limit 50 fetches the whole category in server order, and the paged
        // grid must match it with no guide missing or repeated.
        JSONArray all = new JSONObject(Screens.http("GET", "api/guides?type=category&with=Crafts&skip=0&limit=50"))
                .getJSONArray("results");
        List<String> expected = new ArrayList<String>();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < all.length(); i++) {
            expected.add(all.getJSONObject(i).getString("id"));
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((GuideItem) grid.getAdapter().getItem(i)).getId());
        }
        assertEquals(expected, shown);
        // A hidden progress bar shows that loading stopped after the empty page.
        assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void topicWithoutGuidesShowsTheEmptyText() {
        GuideListActivity list = open("topic", "Polyclay");
        TextView empty = (TextView) list.findViewById(R.id.textview_no_results);
        // The grid is hidden once the load has returned no guides, but the empty text is not yet
        // shown at that moment.
        Screens.waitFor(() -> list.findViewById(R.id.grid_guides).getVisibility() == View.GONE);
        assertEquals(View.GONE, empty.getVisibility());
        // The text shows a quarter of a second later.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No guides yet.", empty.getText().toString());
        // The title is the topic name that was passed in, not a fixed label.
        assertEquals("Polyclay", list.getTitle().toString());
        // The create button is hidden on this topic list, while the category list in the first
        // test shows it.
        assertEquals(View.GONE, list.findViewById(R.id.floating_button).getVisibility());
    }

    @Test
    public void guideWithAnEmptyTitleShowsAnEmptyRowTitle() {
        // This overload receives the guides as a JSON array string, here a single guide with an
        // empty title, instead of fetching them from the server.
        IntentManager.guideListIntent(mHome, "category", 0, "[{\"id\":\"g1\",\"title\":\"\"}]");
        GuideListActivity list = Screens.launch(Screens.nextStarted(mHome));
        GridView grid = (GridView) list.findViewById(R.id.grid_guides);
        // The test waits for a row view, not just the adapter, because the title is read from the
        // drawn row.
        Screens.waitFor(() -> grid.getChildCount() > 0);
        assertEquals("", Screens.text(grid.getChildAt(0), R.id.textview_guide_title));
        assertEquals("g1", ((GuideItem) grid.getAdapter().getItem(0)).getId());
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() {
        // The server is started and stopped at once, so the first load fails and the error dialog
        // opens.
        Screens.startServer().stop();
        GuideListActivity list = open("topic", "Cards");
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof talnenix.crafts.diyprojects.util.view.ErrorDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());

        // The server is restarted before try again is pressed, so the retry succeeds and loads the
        // three guides in Cards.
        Screens.startServer();
        error.findViewById(R.id.button_try_again).performClick();
        GridView grid = (GridView) list.findViewById(R.id.grid_guides);
        Screens.waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // The successful retry closes the error dialog.
        assertFalse(error.isShowing());
    }
}
