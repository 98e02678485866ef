/*
 * Tests the signed-in user's own profile screen against the local server. It covers the names and
 * counts shown, the likes and followers lists opened from it, the drafts and earnings entries,
 * sign-out, and the empty-likes message, plus the plain username transform in CurrentUserHelpers.
 * Each test starts the server and clears SocialLayerHelper's social info, so liked-guide state
 * from one test cannot carry into the next. Most tests then sign in as u1 before opening a screen.
 */
package talnenix.crafts.diyprojects.user.currentuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.guide.list.GuideListActivity;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.drafts.DraftsActivity;
import talnenix.crafts.diyprojects.user.list.UserListActivity;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;

import java.util.concurrent.TimeUnit;

import static talnenix.crafts.diyprojects.Screens.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 10 (own profile), job 18 (earnings) and the current-user rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrentUserTest {

    @Before
    public void setUp() {
        Screens.startServer();
        // Clearing the social info makes the hasLikedGuide check after sign-out reflect only this
        // test.
        SocialLayerHelper.clearSocialInfo();
    }

    /** Opens the own profile from Home's menu, as the user does, once it has loaded. */
    private static CurrentUserProfileActivity openProfile() {
        Activity home = Screens.openHome();
        Shadows.shadowOf(home).clickMenuItem(R.id.action_profile);
        CurrentUserProfileActivity profile = Screens.launch(Screens.nextStarted(home));
        // The tests treat layout_profile becoming visible as the sign that the profile has loaded.
        // Reading the text views earlier could find them not yet filled.
        Screens.waitFor(() -> profile.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void ownProfileShowsCountsListsAndSignsOut() throws Exception {
        Screens.signIn("session-u1");
        CurrentUserProfileActivity profile = openProfile();
        assertEquals("Maya Stone", text(profile, R.id.textview_name));
        assertEquals("maya.stone", text(profile, R.id.textview_profile_username));
        assertEquals("3", text(profile, R.id.textview_followers));
        assertEquals("2", text(profile, R.id.textview_following));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.image_maker).getVisibility());

        profile.findViewById(R.id.textview_user_likes).performClick();
        GuideListActivity likes = Screens.launch(Screens.nextStarted(profile));
        // settle gives the list screen time to load before its adapter rows are counted. The
        // expected 2 likes and 3 followers match the server's data for u1.
        Screens.settle(1500);
        assertEquals(2, ((GridView) likes.findViewById(R.id.grid_guides)).getAdapter().getCount());

        profile.findViewById(R.id.layout_followers).performClick();
        UserListActivity followers = Screens.launch(Screens.nextStarted(profile));
        Screens.settle(1500);
        assertEquals(3, ((ListView) followers.findViewById(R.id.list_users)).getAdapter().getCount());

        profile.findViewById(R.id.textview_drafts).performClick();
        // For drafts only the target class of the started intent is checked; that screen is never
        // launched.
        assertEquals(DraftsActivity.class.getName(), Screens.nextStarted(profile).getComponent().getClassName());

        profile.findViewById(R.id.textview_sign_out).performClick();
        // Sign-out must start Home and finish the profile. It must also clear the Parse session,
        // set the access token to an empty string, drop the liked-guide cache, and leave an empty
        // (not null) channel set.
        Intent next = Screens.nextStarted(profile);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        assertEquals("", Preferences.getInstance().getAccessToken());
        assertFalse(SocialLayerHelper.hasLikedGuide("g3"));
        assertTrue(profile.getSharedPreferences("parse_stand_in", Context.MODE_PRIVATE).getStringSet("channels", null).isEmpty());
    }

    @Test
    public void earningsPageLoadsTheCashoutDetailsOfTheMaker() throws Exception {
        Screens.signIn("session-u1");
        CurrentUserProfileActivity profile = openProfile();
        profile.findViewById(R.id.textview_earnings).performClick();
        Activity earnings = Screens.launch(Screens.nextStarted(profile));
        String url = Shadows.shadowOf((WebView) earnings.findViewById(R.id.web_webview)).getLastLoadedUrl();
        String token = Preferences.getInstance().getAccessToken();
        // The earnings page URL is built from the user id plus the current access token from
        // Preferences as a query parameter.
        assertEquals("http://localhost:18089/web/me-u1/cashout-details?access_token=" + token, url);
        // The host prefix is removed so the same page can be fetched through Screens.http and its
        // content checked for the maker's balance.
        assertTrue(Screens.http("GET", url.substring("http://localhost:18089/".length())).contains("Balance: $42.50"));
    }

    @Test
    public void noLikesLeftTellsThereAreNoLikedGuides() throws Exception {
        Screens.signIn("session-u1");
        // Deleting u1's two likes, g3 and g4, through the API leaves no liked guides.
        // assertNotNull only checks that each call returned a body.
        assertNotNull(Screens.http("DELETE", "api/users/u1/like/g3"));
        assertNotNull(Screens.http("DELETE", "api/users/u1/like/g4"));
        CurrentUserProfileActivity profile = Robolectric.buildActivity(CurrentUserProfileActivity.class).setup().get();
        profile.findViewById(R.id.textview_user_likes).performClick();
        GuideListActivity likes = Screens.launch(Screens.nextStarted(profile));
        TextView empty = (TextView) likes.findViewById(R.id.textview_no_results);
        Screens.waitFor(() -> {
            // Each poll advances the main looper by 300 ms, so posted UI work can run before
            // visibility is checked again.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return empty.getVisibility() == View.VISIBLE;
        });
        assertEquals(likes.getString(R.string.no_guides_like), empty.getText().toString());
    }

    @Test
    public void usernamesAreLowercaseAsciiJoinedByDots() {
        // Worked cases: outer spaces are trimmed and inner runs become one dot; accented letters
        // become plain ASCII; a hyphen and an apostrophe each become a dot and the trailing "!" is
        // dropped; an underscore is kept; null stays null.
        assertEquals("ann.lee", CurrentUserHelpers.transformUsername("  Ann  Lee "));
        assertEquals("jose.nunez", CurrentUserHelpers.transformUsername("Jos\u00e9 N\u00fa\u00f1ez"));
        assertEquals("mary.jane.o.neil", CurrentUserHelpers.transformUsername("Mary-Jane O'Neil!"));
        assertEquals("robin_vale", CurrentUserHelpers.transformUsername("robin_vale"));
        assertNull(CurrentUserHelpers.transformUsername(null));
    }
}
