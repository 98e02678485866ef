/*
 * Runs SignUpActivity's Facebook and Twitter buttons against the test server started by Screens.
 * Sign-up is reached from the home screen's create button or profile menu item, and success
 * finishes the activity and leaves a current ParseUser. The tests then check what follows the
 * session: the stored access token, a channel named after the new user's id, the uploaded picture,
 * and likes loaded again on a later sign-in. A failed request keeps the screen open with an error
 * line, showing the server's own sentence or, when the server can't be reached, the app's generic
 * message.
 */
package talnenix.crafts.diyprojects.user.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.user.signin.request.SignUpFacebookRequest;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: sign up / sign in with Facebook or Twitter. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() {
        Screens.startServer();
        // An empty token means the wait for a non-empty one below can only pass once this test's
        // sign-up stores one.
        Preferences.getInstance().setAccessToken("");
        SocialLayerHelper.clearSocialInfo();
    }

    private static Activity home() {
        Activity home = Screens.openHome();
        // Lets the home screen's pending work run before the test clicks.
        Screens.settle(500);
        return home;
    }

    @Test
    public void twitterSignUpFromCreateButtonMakesAnAccountWithItsPicture() throws Exception {
        Activity home = home();
        home.findViewById(R.id.floating_button_create).performClick();
        Intent next = Screens.nextStarted(home);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        Activity signUp = Screens.launch(next);
        signUp.findViewById(R.id.button_twitter).performClick();
        // The screen finishes itself on success, so isFinishing marks the end of sign-up.
        Screens.waitFor(signUp::isFinishing);

        ParseUser user = ParseUser.getCurrentUser();
        assertEquals("crafty_tw", user.getUsername());
        assertEquals("Crafty Tweeter", user.getString("fullName"));
        // The token may be written after the screen finishes, so it is waited on instead of read
        // at once.
        Screens.waitFor(() -> !Preferences.getInstance().getAccessToken().isEmpty());
        // The new user is subscribed to a channel named guide_ plus its object id, kept in the
        // channels set of the preferences file read here.
        assertTrue(signUp.getSharedPreferences("parse_stand_in", Context.MODE_PRIVATE)
                .getStringSet("channels", null).contains("guide_" + user.getObjectId()));
        // The new account's picture is the Twitter one, re-encoded as JPEG and uploaded.
        String picture = "static/users/user_" + user.getObjectId() + ".png";
        // Polls the server until the uploaded picture exists and its body begins with the bytes
        // checked.
        Screens.waitFor(() -> Screens.http("GET", picture).startsWith("\u00ff\u00d8"));
    }

    @Test
    public void facebookSignInAgainIsTheSameAccountWithItsLikes() throws Exception {
        Activity home = home();
        Shadows.shadowOf(home).clickMenuItem(R.id.action_profile);
        Intent next = Screens.nextStarted(home);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        Activity signUp = Screens.launch(next);
        signUp.findViewById(R.id.button_facebook).performClick();
        Screens.waitFor(signUp::isFinishing);
        String uid = ParseUser.getCurrentUser().getObjectId();
        assertEquals("robin.vale", ParseUser.getCurrentUser().getUsername());

        ParseUser.logOut();
        // The like is added to the account on the server directly while signed out, so only a
        // reload at the next sign-in can make it known to the app.
        assertNotNull(Screens.http("POST", "api/users/" + uid + "/like/g2"));
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        again.findViewById(R.id.button_facebook).performClick();
        Screens.waitFor(again::isFinishing);
        // Same object id: signing in again with the same identity reuses the account.
        assertEquals(uid, ParseUser.getCurrentUser().getObjectId());
        assertTrue(SocialLayerHelper.hasLikedGuide("g2"));
    }

    @Test
    public void failedSignUpTellsTheUserAndStays() throws Exception {
        // The server refuses: its sentence is shown.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Sends the request directly with arguments the server rejects, without going through a
        // button.
        new SignUpFacebookRequest(signUp, "", "nobody", "No Body", "token", "2030-01-01T00:00:00.000Z", "").execute();
        TextView error = (TextView) signUp.findViewById(R.id.textview_error);
        Screens.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Sign-up needs a provider (facebook or twitter) and an account id.", error.getText().toString());

        // The server can't be reached: the generic message is shown.
        Screens.startServer().stop();
        signUp.findViewById(R.id.button_twitter).performClick();
        Screens.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(signUp.getString(R.string.sign_up_screen_error), error.getText().toString());
        // On failure the screen stays open and no user is signed in.
        assertFalse(signUp.isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }
}
