/*
 * Drives the guide screens end to end under Robolectric against the stub server. Each test starts
 * with freshly seeded data and a signed-out user. Screens are opened through the app's own
 * IntentManager from a bare host activity. Tests then check both the views and, over HTTP, the
 * server state that the app's background requests changed. Because network and image work run on
 * real threads, the helpers keep running the main looper until a list, pager or server response
 * reaches the expected state.
 */
package talnenix.crafts.diyprojects.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.guide.comment.GuideCommentsActivity;
import talnenix.crafts.diyprojects.guide.detail.DetailGuideActivity;
import talnenix.crafts.diyprojects.user.profile.UserProfileActivity;
import talnenix.crafts.diyprojects.user.signin.SignUpActivity;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;

import static talnenix.crafts.diyprojects.Screens.assertIcon;
import static talnenix.crafts.diyprojects.Screens.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-7: reading a guide, its comments, and liking it from a grid and from the guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {

    /**
     * A bare activity that only serves as the context IntentManager starts screens from; the
     * intents it starts are read back and launched by the test.
     */
    private Activity host;

    @Before
    public void setUp() {
        // startServer stops any earlier server and reseeds, so likes and comments made by one test
        // do not carry into the next.
        Screens.startServer();
        // Signing out and clearing the cached social info gives every test a signed-out start;
        // tests that need a user sign in themselves.
        ParseUser.logOut();
        SocialLayerHelper.clearSocialInfo();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void readGuideFromTopicGrid() throws Exception {
        Activity grid = topicGrid("Paper Crafts");
        row((AbsListView) grid.findViewById(R.id.grid_guides), "Paper Flower Bouquet").performClick();
        Intent opened = Screens.nextStarted(grid);
        assertEquals(DetailGuideActivity.class.getName(), opened.getComponent().getClassName());
        Activity detail = openGuide(opened);

        assertEquals("Paper Flower Bouquet", text(detail, R.id.textview_guide_title));
        assertEquals("by Maya Stone", text(detail, R.id.textview_guide_username));
        assertEquals("Crepe paper\nFloral wire\nGlue stick", text(detail, R.id.textview_supplies_detail));
        assertEquals("Cut petal shapes from crepe paper.", text(detail, R.id.textview_instructions_detail));
        ProgressBar progress = (ProgressBar) detail.findViewById(R.id.progress_guide_steps);
        // The seeded guide has three steps, so the bar reads 33 on the first step (100/3 rounded
        // down), then 66 and 100 as the pager moves on.
        assertEquals(33, progress.getProgress());

        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_guide_images);
        // Only the pages the pager has created are checked, so the wait is repeated after paging,
        // when new pages exist.
        Screens.waitFor(() -> stepPhotosShown(pager));
        pager.setCurrentItem(1);
        assertEquals("Wrap the petals around the wire.", text(detail, R.id.textview_instructions_detail));
        assertEquals(66, progress.getProgress());
        pager.setCurrentItem(2);
        assertEquals("Bundle the flowers into a bouquet.", text(detail, R.id.textview_instructions_detail));
        assertEquals(100, progress.getProgress());
        Screens.waitFor(() -> stepPhotosShown(pager));

        detail.findViewById(R.id.image_guide_user_profile).performClick();
        // Read without waiting: the click must start the profile screen at once.
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened is that of the guide's author, seeded as u1.
        assertEquals("u1", profile.getStringExtra(IntentManager.EXTRA_USER_ID));

        detail.findViewById(R.id.cta_layout).performClick();
        Intent store = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the scheme prefix is checked, so the assertion does not depend on the package name.
        assertTrue(store.getDataString().startsWith("market://details?id="));

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The share action starts a chooser; the actual send intent is nested in its EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title followed by the guide's web address on the stub server's
        // port.
        assertEquals("Paper Flower Bouquet http://localhost:18089/web/paper-flower-bouquet",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentAddAndRemoveOwn() throws Exception {
        // u4's seeded likes include g1; waiting for that like proves the social data has loaded
        // before the screen opens.
        signIn("session-u4", "g1");
        Activity detail = openGuide(guideIntent("g3"));
        shadowOf(detail).clickMenuItem(R.id.action_comment);
        Intent opened = Screens.nextStarted(detail);
        assertEquals(GuideCommentsActivity.class.getName(), opened.getComponent().getClassName());
        Activity comments = Screens.launch(opened);
        AbsListView list = (AbsListView) comments.findViewById(R.id.list_guide_comment);
        Screens.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Another user's comment offers no remove control.
        assertEquals(View.GONE, row(list, "So cute.").findViewById(R.id.image_remove).getVisibility());

        comments.findViewById(R.id.floating_button).performClick();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.layout_comment).getVisibility());
        comments.findViewById(R.id.image_send_comment).performClick();
        // Sending with an empty edit box adds nothing, so the count stays at 1.
        assertEquals(1, list.getAdapter().getCount());

        ((EditText) comments.findViewById(R.id.edit_comment)).setText("Hung it over the door.");
        comments.findViewById(R.id.image_send_comment).performClick();
        // Waits on the server's comment list, because the post happens in the background; once it
        // is there, the screen's list must also hold two rows.
        Screens.waitFor(() -> Screens.http("GET", "api/guides/g3/comments").contains("Hung it over the door."));
        assertEquals(2, list.getAdapter().getCount());
        View mine = row(list, "Hung it over the door.");
        // The new row shows the signed-in user's display name.
        assertEquals("Sam Lee", ((TextView) mine.findViewById(R.id.text_user_profile_name)).getText().toString());

        mine.findViewById(R.id.image_remove).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The comment is removed only after the positive button of the confirmation dialog is
        // pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !Screens.http("GET", "api/guides/g3/comments").contains("Hung it over the door."));
        assertEquals(1, list.getAdapter().getCount());
        // Only the new comment is deleted; the seeded one stays on the server.
        assertTrue(Screens.http("GET", "api/guides/g3/comments").contains("So cute."));
    }

    @Test
    public void likeAndUnlikeFromGridAndGuide() throws Exception {
        signIn("session-u4", "g1");
        Activity grid = topicGrid("Paper Crafts");
        AbsListView cells = (AbsListView) grid.findViewById(R.id.grid_guides);
        View cell = row(cells, "Heart Garland");
        TextView count = (TextView) cell.findViewById(R.id.textview_guide_likes);
        // The seeded count is 1. A tap changes the count and the icon at once, and the test then
        // waits for the server's social record of u4 to list or drop g3.
        assertEquals("1", count.getText().toString());
        cell.findViewById(R.id.image_guide_likes).performClick();
        assertEquals("2", count.getText().toString());
        assertIcon(R.drawable.collection_liked, (ImageView) cell.findViewById(R.id.image_guide_likes));
        Screens.waitFor(() -> Screens.http("GET", "api/users/u4/social").contains("g3"));
        cell.findViewById(R.id.image_guide_likes).performClick();
        assertEquals("1", count.getText().toString());
        assertIcon(R.drawable.collection_like, (ImageView) cell.findViewById(R.id.image_guide_likes));
        Screens.waitFor(() -> !Screens.http("GET", "api/users/u4/social").contains("g3"));

        cell.performClick();
        Activity detail = openGuide(Screens.nextStarted(grid));
        // On the detail screen the like is a toolbar action, so assertIcon reads the icon of its
        // menu item.
        View like = detail.findViewById(R.id.action_like);
        like.performClick();
        Screens.waitFor(() -> Screens.http("GET", "api/users/u4/social").contains("g3"));
        // The icon is checked only after the server has recorded the like.
        assertIcon(R.drawable.guide_liked_detail, like);
        like.performClick();
        Screens.waitFor(() -> !Screens.http("GET", "api/users/u4/social").contains("g3"));
        assertIcon(R.drawable.guide_likes_detail, like);
    }

    @Test
    public void signedOutLikeAndCommentAskToSignUp() throws Exception {
        Activity grid = topicGrid("Paper Crafts");
        View cell = row((AbsListView) grid.findViewById(R.id.grid_guides), "Heart Garland");
        cell.findViewById(R.id.image_guide_likes).performClick();
        // Signed out, tapping like opens sign-up instead, and the count stays at 1.
        assertEquals(SignUpActivity.class.getName(), Screens.nextStarted(grid).getComponent().getClassName());
        assertEquals("1", ((TextView) cell.findViewById(R.id.textview_guide_likes)).getText().toString());

        Activity detail = openGuide(guideIntent("g3"));
        detail.findViewById(R.id.action_like).performClick();
        assertEquals(SignUpActivity.class.getName(), Screens.nextStarted(detail).getComponent().getClassName());

        shadowOf(detail).clickMenuItem(R.id.action_comment);
        Activity comments = Screens.launch(Screens.nextStarted(detail));
        // The floating button gets its listener asynchronously, so the test waits for one before
        // clicking.
        Screens.waitFor(() -> comments.findViewById(R.id.floating_button).hasOnClickListeners());
        comments.findViewById(R.id.floating_button).performClick();
        assertEquals(SignUpActivity.class.getName(), Screens.nextStarted(comments).getComponent().getClassName());
        // The comment box stays hidden for a signed-out user.
        assertEquals(View.GONE, comments.findViewById(R.id.layout_comment).getVisibility());
        // The server's like count for g3 is still 1, so none of the signed-out taps reached it.
        assertTrue(Screens.http("GET", "api/guides/g3").contains("\"numLikes\":1"));
    }

    @Test
    public void ownGuideHidesLike() throws Exception {
        // Signed in as u1, g1's author; the wait is for u1's seeded like of g3.
        signIn("session-u1", "g3");
        Activity detail = openGuide(guideIntent("g1"));
        // A null view means the like action is not in the menu at all.
        assertNull(detail.findViewById(R.id.action_like));
        assertNotNull(detail.findViewById(R.id.action_comment));
    }

    @Test
    public void firstStepPhotoThatFailsStillShowsTheSteps() throws Exception {
        // Replaces the first step image of g2 on the stub server with bytes that are not an image,
        // so decoding it fails.
        Screens.http("PUT", "static/steps/step_s104.png", "not a picture");
        Activity detail = openGuide(guideIntent("g2"));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_guide_images);
        // Met once both pages exist and their error views differ in visibility, meaning one photo
        // failed and the other loaded.
        Screens.waitFor(() -> pager.getChildCount() == 2 && pager.getChildAt(0).findViewById(R.id.errorimage).getVisibility()
                != pager.getChildAt(1).findViewById(R.id.errorimage).getVisibility());
        // The first step's text still shows despite its failed photo.
        assertEquals("Fold the card stock in half.", text(detail, R.id.textview_instructions_detail));
    }

    @Test
    public void unknownGuideShowsErrorDialog() throws Exception {
        // Launched without openGuide's wait for a pager adapter; the test waits for the error
        // dialog instead.
        Activity detail = Screens.launch(guideIntent("nope"));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_guide_info).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // With no guide loaded, share starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private void signIn(String session, String likedGuide) throws Exception {
        // Screens.signIn waits for the access token; the extra wait here covers the liked-guides
        // list.
        Screens.signIn(session);
        Screens.waitFor(() -> SocialLayerHelper.hasLikedGuide(likedGuide));
    }

    private Intent guideIntent(String id) {
        // IntentManager starts the screen from the host, and nextStarted reads the intent back so
        // the test can launch it itself.
        IntentManager.detailGuideIntent(host, id);
        return Screens.nextStarted(host);
    }

    private Activity topicGrid(String topic) {
        IntentManager.guideListIntent(host, "topic", topic);
        Activity grid = Screens.launch(Screens.nextStarted(host));
        AbsListView cells = (AbsListView) grid.findViewById(R.id.grid_guides);
        // Waits for an adapter and at least one laid-out cell, so callers can search cells right
        // away.
        Screens.waitFor(() -> cells.getAdapter() != null && cells.getChildCount() > 0);
        return grid;
    }

    private static Activity openGuide(Intent intent) {
        Activity detail = Screens.launch(intent);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_guide_images);
        // Returns once the pager has an adapter, so callers can read the detail views.
        Screens.waitFor(() -> pager.getAdapter() != null);
        return detail;
    }

    /** True when every step page shows a photo from the server (64 px square), not a placeholder. */
    private static boolean stepPhotosShown(ViewGroup pager) {
        // Only the pager's created children are checked, which need not be every step.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.image);
            if (image.getVisibility() != View.VISIBLE || !(image.getDrawable() instanceof BitmapDrawable)
                    || ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 64) {
                return false;
            }
        }
        return true;
    }

    private static View row(AbsListView list, String text) {
        // Waits until the row is laid out, then searches again to return it, since the wait only
        // reports a match.
        Screens.waitFor(() -> find(list, text) != null);
        return find(list, text);
    }

    private static View find(AbsListView list, String text) {
        // Only laid-out children are searched, so the row must currently be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // Searches depth-first through view groups and matches only a TextView's whole text.
        if (view instanceof TextView) return ((TextView) view).getText().toString().equals(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
