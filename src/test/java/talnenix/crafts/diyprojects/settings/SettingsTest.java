/*
 * Drives the notification settings screens under Robolectric against a local server, with u1
 * signed in before each test. Each toggle is checked in three places: the row's icon drawable, the
 * "nots" array of the server's Notifications object n_u1, and the "channels" string set in shared
 * preferences. The first test goes from profile to settings to notifications, turns guides on, and
 * reopens the screen after a new session to turn it off again. The other tests cover an
 * unreachable server and all four rows.
 */
package talnenix.crafts.diyprojects.settings;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserProfileActivity;

import java.util.Arrays;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: settings and the notification channel toggles kept on the user's notifications object. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u1");
    }

    /**
     * Reads which drawable resource the ImageView's current drawable was created from, through
     * Robolectric's shadow. In these tests connected_account_selector means a channel is on and
     * connect_account_selector means it is off.
     */
    private static int icon(Activity activity, int id) {
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits until the server's notifications object of u1 holds these channels (a JSON array). */
    private static void waitForServerChannels(String expected) {
        // The array is compared as serialized text, so both the order and the exact spelling of
        // each channel must match the expected string.
        Screens.waitFor(() -> {
            try {
                return new JSONObject(Screens.http("GET", "parse/Notifications/n_u1")).getJSONArray("nots").toString().equals(expected);
            } catch (Exception e) {
                // Any HTTP or JSON failure becomes an AssertionError rather than a false result,
                // so it ends the test at once.
                throw new AssertionError(e);
            }
        });
    }

    private static Set<String> pushChannels(Context context) {
        // Returns null if no channel set has been written yet, which is why the unreachable-server
        // test accepts null.
        return context.getSharedPreferences("parse_stand_in", Context.MODE_PRIVATE).getStringSet("channels", null);
    }

    @Test
    public void toggledChannelIsKeptAfterLeavingAndComingBack() throws Exception {
        CurrentUserProfileActivity profile = Robolectric.buildActivity(CurrentUserProfileActivity.class).setup().get();
        profile.findViewById(R.id.textview_settings).performClick();
        Activity settings = Screens.launch(Screens.nextStarted(profile));
        settings.findViewById(R.id.layout_notifications).performClick();
        Activity notifications = Screens.launch(Screens.nextStarted(settings));
        // Before any click the guides row shows the off drawable.
        assertEquals(R.drawable.connect_account_selector, icon(notifications, R.id.imagebutton_guides_notifications));

        notifications.findViewById(R.id.layout_guides_notifications).performClick();
        assertEquals(R.drawable.connected_account_selector, icon(notifications, R.id.imagebutton_guides_notifications));
        waitForServerChannels("[\"guide_u1\"]");
        assertTrue(pushChannels(notifications).contains("guide_u1"));
        notifications.finish();

        // Back another day: a new session reads the object from the server.
        ParseUser.become("session-u1");
        // become re-reads the user for a new session, and the notifications screen is opened again
        // from the still-open settings activity, because the earlier notifications activity was
        // finished.
        settings.findViewById(R.id.layout_notifications).performClick();
        Activity again = Screens.launch(Screens.nextStarted(settings));
        // Guides must still read as on in this fresh screen, while news stays off.
        assertEquals(R.drawable.connected_account_selector, icon(again, R.id.imagebutton_guides_notifications));
        assertEquals(R.drawable.connect_account_selector, icon(again, R.id.imagebutton_news_notifications));

        again.findViewById(R.id.layout_guides_notifications).performClick();
        assertEquals(R.drawable.connect_account_selector, icon(again, R.id.imagebutton_guides_notifications));
        // Turning guides off again empties the server array to "[]" and removes the channel from
        // the local set.
        waitForServerChannels("[]");
        assertTrue(!pushChannels(again).contains("guide_u1"));
    }

    @Test
    public void unreachableNotificationsObjectLeavesTheRowsAsLaidOut() throws Exception {
        // Starting the server and stopping it at once leaves nothing listening, so this screen's
        // read of the notifications object fails.
        Screens.startServer().stop();
        Activity notifications = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
        notifications.findViewById(R.id.layout_news_notifications).performClick();
        // Without the loaded object, tapping the news row leaves its icon off and adds no channel.
        assertEquals(R.drawable.connect_account_selector, icon(notifications, R.id.imagebutton_news_notifications));
        assertTrue(pushChannels(notifications) == null || !pushChannels(notifications).contains("news"));
    }

    @Test
    public void eachRowTogglesItsOwnChannel() throws Exception {
        Activity notifications = Robolectric.buildActivity(SettingsNotificationsActivity.class).setup().get();
        int[][] rows = {
                {R.id.layout_guides_notifications, R.id.imagebutton_guides_notifications},
                {R.id.layout_social_notifications, R.id.imagebutton_social_notifications},
                {R.id.layout_achievement_notifications, R.id.imagebutton_achievement_notifications},
                {R.id.layout_news_notifications, R.id.imagebutton_news_notifications},
        };
        for (int[] row : rows) {
            notifications.findViewById(row[0]).performClick();
            assertEquals(R.drawable.connected_account_selector, icon(notifications, row[1]));
        }
        // The channels follow the order of the clicks. The news channel carries no user suffix,
        // unlike the other three.
        waitForServerChannels("[\"guide_u1\",\"social_u1\",\"achvmts_u1\",\"news\"]");
        assertTrue(pushChannels(notifications).containsAll(Arrays.asList("guide_u1", "social_u1", "achvmts_u1", "news")));
    }
}
