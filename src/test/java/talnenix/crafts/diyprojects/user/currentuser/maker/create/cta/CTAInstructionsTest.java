/*
 * Robolectric tests of the maker program call-to-action reached from Home's toolbar menu. Each
 * test starts signed out with the home feed refresh flag cleared. The first opens the instructions
 * as a guest, checks that a stop-and-restart round trip sets the refresh flag, and that the close
 * button finishes the screen only after a delay. The second signs in as u1 and checks that the
 * menu swaps the program entry for notifications.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.cta;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The maker program call-to-action, offered in Home's menu to everyone but makers. */
@RunWith(RobolectricTestRunner.class)
public class CTAInstructionsTest {

    /**
     * Runs before each test so a session left by another test cannot change the menu, and so the
     * refresh assertion starts from false.
     */
    @Before
    public void signedOut() {
        ParseUser.logOut();
        Preferences.getInstance().setRefreshHomeFeed(false);
    }

    private HomeActivity openHome() {
        Screens.startServer();
        return Screens.openHome();
    }

    private static Menu menu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void makerProgramOpensTheInstructionsWhichCloseOnGotIt() {
        HomeActivity home = openHome();
        assertTrue(menu(home).findItem(R.id.action_maker_program).isVisible());
        assertFalse(menu(home).findItem(R.id.action_notifications).isVisible());

        home.onOptionsItemSelected(menu(home).findItem(R.id.action_maker_program));
        // The started intent is replayed through a controller instead of Screens.launch so the
        // test can drive pause, stop, restart and resume itself.
        ActivityController<CTAInstructionsActivity> controller =
                Robolectric.buildActivity(CTAInstructionsActivity.class, Screens.nextStarted(home)).setup();
        CTAInstructionsActivity cta = controller.get();
        assertEquals(View.VISIBLE, cta.findViewById(R.id.layout_full).getVisibility());
        assertEquals("Become a maker", ((TextView) cta.findViewById(R.id.textview_title)).getText().toString());

        // Leaving the app from here marks the home feed for a refresh.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task whose top activity is the instructions screen is installed in the shadow
        // ActivityManager before the lifecycle round trip; the refresh flag must be true
        // afterward.
        task.topActivity = cta.getComponentName();
        task.numRunning = 2;
        Shadows.shadowOf((ActivityManager) cta.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        controller.pause().stop().restart().resume();
        assertTrue(Preferences.getInstance().shouldRefreshHomeFeed());

        cta.findViewById(R.id.button_close).performClick();
        // Closing is delayed: the activity is not finishing right after the click, but it is after
        // one second of main looper time, with the full layout hidden by then.
        assertFalse(cta.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(cta.isFinishing());
        assertEquals(View.GONE, cta.findViewById(R.id.layout_full).getVisibility());
    }

    @Test
    public void makersAreNotOfferedTheProgram() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u1");
        HomeActivity home = Screens.openHome();
        // With session u1 the program entry is hidden and notifications are shown.
        assertFalse(menu(home).findItem(R.id.action_maker_program).isVisible());
        assertTrue(menu(home).findItem(R.id.action_notifications).isVisible());
    }
}
