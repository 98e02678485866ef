/*
 * Drives the profile, user list and home screens under Robolectric against the test server started
 * by Screens, checking what each screen shows and what it changes on the server. Each test starts
 * a screen by firing an IntentManager helper or a click, takes the intent with
 * Screens.nextStarted, checks its target and extras, and launches it through openProfile or
 * openList, which wait until the screen's content has loaded. Follow and unfollow are checked
 * twice: the count and icon change on screen at the click, and the server's followers list is then
 * polled until it agrees. openList keeps the launched list screen in listScreen, which later reads
 * of started activities and titles depend on.
 */
package talnenix.crafts.diyprojects.user.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserProfileActivity;
import talnenix.crafts.diyprojects.user.list.UserListActivity;
import talnenix.crafts.diyprojects.user.signin.SignUpActivity;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;

import static talnenix.crafts.diyprojects.Screens.assertIcon;
import static talnenix.crafts.diyprojects.Screens.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: another user's profile, follow / unfollow, followers / following lists and the featured makers list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileTest {

    /**
     * Plain activity used as the context from which IntentManager helpers start screens; a new one
     * is built before each test.
     */
    private Activity host;
    /**
     * Set by openList to the list screen it launched, so it must be called before any read of this
     * field; a later openList replaces it.
     */
    private Activity listScreen;

    @Before
    public void setUp() {
        Screens.startServer();
        // Logging out and clearing the cached follow state make each test start signed out; tests
        // that need a user call signIn themselves.
        ParseUser.logOut();
        SocialLayerHelper.clearSocialInfo();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void followUnfollowAndFollowerLists() throws Exception {
        signIn();
        IntentManager.detailGuideIntent(host, "g3");
        Activity detail = Screens.launch(Screens.nextStarted(host));
        // The author picture is clicked only after the guide's info is shown, which the test takes
        // as the guide having loaded.
        Screens.waitFor(() -> detail.findViewById(R.id.layout_guide_info).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.image_guide_user_profile).performClick();
        Activity profile = openProfile(Screens.nextStarted(detail));

        assertEquals("Leo Park", text(profile, R.id.textview_name));
        assertEquals("leo.park", text(profile, R.id.textview_profile_username));
        assertEquals("Austin", text(profile, R.id.textview_profile_location));
        assertEquals(View.GONE, profile.findViewById(R.id.textview_profile_userwebsite).getVisibility());
        assertEquals("1", text(profile, R.id.textview_followers));
        assertEquals("1", text(profile, R.id.textview_following));
        // With the following button hidden, the signed-in user does not yet follow u2, so follow
        // is the button to press.
        assertEquals(View.GONE, profile.findViewById(R.id.floating_button_following).getVisibility());

        profile.findViewById(R.id.floating_button_follow).performClick();
        // The count goes from 1 to 2 at the click, before the server answers; the wait below then
        // confirms the follow reached u2's followers on the server.
        assertEquals("2", text(profile, R.id.textview_followers));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.floating_button_following).getVisibility());
        Screens.waitFor(() -> Screens.http("GET", "api/users/u2/followers").contains("Sam Lee"));
        profile.findViewById(R.id.floating_button_following).performClick();
        // Unfollowing brings the count back to 1 and swaps the buttons back at once; the server is
        // then polled until the entry is gone.
        assertEquals("1", text(profile, R.id.textview_followers));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.floating_button_follow).getVisibility());
        Screens.waitFor(() -> !Screens.http("GET", "api/users/u2/followers").contains("Sam Lee"));

        profile.findViewById(R.id.layout_followers).performClick();
        Intent followers = Screens.nextStarted(profile);
        // The list screen learns whose followers to show from the user id extra.
        assertEquals("u2", followers.getStringExtra(IntentManager.EXTRA_USER_ID));
        ListView list = openList(followers);
        assertEquals(1, list.getAdapter().getCount());
        // The following icon reflects whether the signed-in user follows that row's user, not the
        // profiled user.
        assertIcon(R.drawable.following_user_selector, (ImageView) row(list, "Maya Stone").findViewById(R.id.image_follow_status));

        profile.findViewById(R.id.layout_following).performClick();
        Intent following = Screens.nextStarted(profile);
        // The following list is chosen by the collection extra rather than by another screen.
        assertEquals("following", following.getStringExtra(IntentManager.EXTRA_USER_COLLECTION));
        ListView followingList = openList(following);
        // row throws when the name is missing, so this call alone checks the row is there.
        row(followingList, "Maya Stone");
        assertEquals(1, followingList.getAdapter().getCount());
    }

    @Test
    public void featuredMakersFromHomeMenu() throws Exception {
        signIn();
        HomeActivity home = Screens.openHome();
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_makers));
        Intent opened = Screens.nextStarted(home);
        // With no user id extra, the list screen shows the featured makers instead of one user's
        // followers or following.
        assertNull(opened.getStringExtra(IntentManager.EXTRA_USER_ID));
        ListView list = openList(opened);
        assertEquals("Featured Makers", listScreen.getTitle().toString());
        assertEquals(3, list.getAdapter().getCount());
        View leo = row(list, "Leo Park");
        assertEquals(View.GONE, leo.findViewById(R.id.image_maker).getVisibility());
        assertIcon(R.drawable.following_user_selector, (ImageView) row(list, "Ana Ruiz").findViewById(R.id.image_follow_status));

        // Tapping a row's toggle follows without leaving the list; the icon changes at once and
        // the server is polled afterwards.
        leo.findViewById(R.id.image_follow_status).performClick();
        assertIcon(R.drawable.following_user_selector, (ImageView) leo.findViewById(R.id.image_follow_status));
        Screens.waitFor(() -> Screens.http("GET", "api/users/u2/followers").contains("Sam Lee"));

        // A tap on the row itself, not its toggle, opens that user's profile carrying the user's
        // id.
        list.performItemClick(leo, list.getPositionForView(leo), 0);
        // Read from listScreen, since the list screen, not home, starts the profile.
        Intent profile = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra(IntentManager.EXTRA_USER_ID));
    }

    @Test
    public void websiteRowShowsAndOpensTheSite() throws Exception {
        // No signIn here: the website row is shown and works while signed out.
        IntentManager.userProfileIntent(host, "u1");
        Activity profile = openProfile(Screens.nextStarted(host));
        TextView website = (TextView) profile.findViewById(R.id.textview_profile_userwebsite);
        assertEquals(View.VISIBLE, website.getVisibility());
        assertEquals("Website", website.getText().toString());
        website.performClick();
        // The row shows a fixed label, and its click hands the address to a viewer through
        // ACTION_VIEW.
        Intent site = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://maya.example.com", site.getDataString());
    }

    @Test
    public void ownRowHasNoToggleAndOpensOwnProfile() throws Exception {
        signIn();
        IntentManager.userProfileIntent(host, "u3");
        Activity profile = openProfile(Screens.nextStarted(host));
        profile.findViewById(R.id.layout_followers).performClick();
        ListView list = openList(Screens.nextStarted(profile));
        View me = row(list, "Sam Lee");
        // The signed-in user's own row has no follow toggle, and tapping it opens
        // CurrentUserProfileActivity rather than UserProfileActivity.
        assertEquals(View.GONE, me.findViewById(R.id.image_follow_status).getVisibility());
        list.performItemClick(me, list.getPositionForView(me), 0);
        Intent opened = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(CurrentUserProfileActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void zeroCountOpensNoList() throws Exception {
        IntentManager.userProfileIntent(host, "u5");
        Activity profile = openProfile(Screens.nextStarted(host));
        assertEquals("0", text(profile, R.id.textview_followers));
        profile.findViewById(R.id.layout_followers).performClick();
        // With a follower count of 0 a tap starts nothing, while the following row of the same
        // profile still opens the list.
        assertNull(shadowOf(profile).getNextStartedActivity());
        profile.findViewById(R.id.layout_following).performClick();
        assertEquals(UserListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutFollowAsksToSignUp() throws Exception {
        IntentManager.userProfileIntent(host, "u2");
        Activity profile = openProfile(Screens.nextStarted(host));
        profile.findViewById(R.id.floating_button_follow).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Unlike the signed-in case, the follower count stays at 1 after the click.
        assertEquals("1", text(profile, R.id.textview_followers));

        profile.findViewById(R.id.layout_followers).performClick();
        ListView list = openList(Screens.nextStarted(profile));
        ImageView toggle = (ImageView) row(list, "Maya Stone").findViewById(R.id.image_follow_status);
        // Signed out, the row shows the plain follow icon.
        assertIcon(R.drawable.follow_user_selector, toggle);
        toggle.performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(listScreen).getNextStartedActivity().getComponent().getClassName());
        // Neither tap reached the server: u2's followers still lack the entry and u1's still have
        // it.
        assertFalse(Screens.http("GET", "api/users/u2/followers").contains("Sam Lee"));
        assertTrue(Screens.http("GET", "api/users/u1/followers").contains("Sam Lee"));
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static void signIn() throws Exception {
        Screens.signIn("session-u4");
        // Waiting for the signed-in user's follows to load keeps follow icons and buttons from
        // being read before that state is known.
        Screens.waitFor(() -> SocialLayerHelper.userFollows.contains("u1"));
    }

    private static Activity openProfile(Intent intent) {
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        Activity profile = Screens.launch(intent);
        // A visible profile layout is taken as the sign that the user's data is shown, so text
        // checks after this see loaded values.
        Screens.waitFor(() -> profile.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE);
        return profile;
    }

    private ListView openList(Intent intent) {
        assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
        listScreen = Screens.launch(intent);
        ListView list = (ListView) listScreen.findViewById(R.id.list_users);
        // Needs both an adapter and at least one laid-out row, so an empty list never satisfies
        // this wait.
        Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static View row(ListView list, String name) {
        // Only rows currently laid out as children are searched; a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.text_user_profile_name))) return row;
        }
        throw new AssertionError("no row " + name);
    }
}
