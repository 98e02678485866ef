/*
 * Robolectric tests of the notifications list against the local server, signed in as u1 before
 * each test. The list's adapter holds NotificationItem objects whose codes decide both the row
 * icon and the screen a tap opens. The tests check the eight notifications the server returns,
 * that opening the list from the profile clears the unread count shown there, and that a failed
 * load recovers through the error dialog's retry.
 */
package talnenix.crafts.diyprojects.user.currentuser.notification;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.guide.detail.DetailGuideActivity;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserProfileActivity;
import talnenix.crafts.diyprojects.user.profile.UserProfileActivity;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 12: the notifications list, its unread watermark, and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationListTest {

    @Before
    public void setUp() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u1");
    }

    /**
     * Waits until an adapter is set, which marks the end of the load; callers then read the
     * adapter rather than the laid-out children, so rows need not be on screen.
     */
    private static ListView listed(NotificationListActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_notifications);
        Screens.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Casts adapter items straight to NotificationItem; any other item type fails with a
     * ClassCastException.
     */
    private static NotificationItem item(ListView list, int position) {
        return (NotificationItem) list.getAdapter().getItem(position);
    }

    @Test
    public void openedFromProfileClearsTheUnreadCountAndOpensTheGuide() throws Exception {
        ActivityController<CurrentUserProfileActivity> controller = Robolectric.buildActivity(CurrentUserProfileActivity.class).setup();
        TextView entry = (TextView) controller.get().findViewById(R.id.textview_notifications);
        // The entry's label carries the unread count in parentheses, eight before the list is
        // opened.
        Screens.waitFor(() -> entry.getText().toString().equals("Notifications (8)"));
        entry.performClick();
        // The profile is paused while the list is open and resumed afterwards, and its label must
        // then drop the count.
        controller.pause();
        NotificationListActivity activity = Screens.launch(Screens.nextStarted(controller.get()));
        ListView list = listed(activity);
        assertEquals(8, list.getAdapter().getCount());
        // The watermark request went out before this resume's count request, and they run in turn.
        controller.resume();
        Screens.waitFor(() -> entry.getText().toString().equals("Notifications"));

        int liked = 2;
        assertEquals("GULIK", item(list, liked).getNotificationId());
        // No row view is passed; only the position and id, both 2, are given.
        list.performItemClick(null, liked, liked);
        Intent next = Screens.nextStarted(activity);
        assertEquals(DetailGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("guideId"));
    }

    @Test
    public void hiddenTextsAreLeftOutAndCodesPickIconAndTarget() throws Exception {
        // Posts three comments as u2 with phrases such as doesn't qualify, suspended and rejected;
        // the list still counts eight, so these comments must not add rows.
        for (String text : new String[] {"My try doesn't qualify", "suspended until glue dries", "rejected by my cat"}) {
            assertNotNull(Screens.http("POST", "api/users/u2/comment/g1", "content=" + URLEncoder.encode(text, "UTF-8")));
        }
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        ListView list = listed(activity);
        assertEquals(8, list.getAdapter().getCount());
        // code -> {icon, target, extra}; codes listed newest first as the server sends them.
        Object[][] expected = {
                {"SOCOM", R.drawable.comments_pink, UserProfileActivity.class, "u2"},
                {"SOLIK", R.drawable.collection_like, UserProfileActivity.class, "u5"},
                {"GULIK", R.drawable.collection_like, DetailGuideActivity.class, "g1"},
                {"SOFOL", R.drawable.following_user_blue, UserProfileActivity.class, "u2"},
                {"MUTRA", R.drawable.dollar_sm_icon, CurrentUserProfileActivity.class, null},
                {"GUAPP", R.drawable.tick_sm_icon, DetailGuideActivity.class, "g12"},
                {"USFEA", R.drawable.tick_sm_icon, CurrentUserProfileActivity.class, null},
                {"USWEL", R.drawable.tick_sm_icon, CurrentUserProfileActivity.class, null},
        };
        // Checks each row in turn: its code, its icon resource, the activity a tap starts, and,
        // when an extra is given, that it appears under guideId or user_id.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], item(list, i).getNotificationId());
            // getView with a null convertView inflates a fresh row for each position, so icons are
            // checked without scrolling.
            ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.image_action);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // The code is the assertion message, so a failure names the row.
            assertEquals((String) expected[i][0], expected[i][1], Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
            list.performItemClick(null, i, i);
            Intent next = Screens.nextStarted(activity);
            assertEquals(((Class<?>) expected[i][2]).getName(), next.getComponent().getClassName());
            if (expected[i][3] != null) {
                assertTrue(expected[i][3].equals(next.getStringExtra("guideId")) || expected[i][3].equals(next.getStringExtra("user_id")));
            }
        }
    }

    @Test
    public void unreachableServerShowsRetryThatThenLists() throws Exception {
        // The server is stopped before the activity is built, so the first load fails and a dialog
        // with a try-again button must show.
        Screens.startServer().stop();
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_try_again) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        Screens.startServer();
        error.findViewById(R.id.button_try_again).performClick();
        // After the retry, listed waits for the adapter; the dialog must be dismissed once the
        // eight rows load.
        assertEquals(8, listed(activity).getAdapter().getCount());
        assertTrue(!error.isShowing());
    }
}
