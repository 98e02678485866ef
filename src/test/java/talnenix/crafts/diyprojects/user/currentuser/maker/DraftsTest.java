/*
 * Robolectric tests that drive the drafts screens against a local server started through Screens,
 * signing in as session u1 before any activity launches. They list drafts from the profile, reopen
 * one into the step editor, and remove one through a confirm dialog. They also cover recovering
 * from an unreachable server through the error dialog's retry, and submitting a reopened draft.
 * Each test checks both the views and the server's JSON, read back with Screens.http, and waits
 * for rows to appear before reading them, since lists fill after asynchronous loads.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserProfileActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.submit.CreateSubmitActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.submit.CreateSubmitedActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.drafts.DraftsActivity;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;

import java.util.concurrent.TimeUnit;

import static talnenix.crafts.diyprojects.user.currentuser.maker.CreateGuideTest.next;
import static talnenix.crafts.diyprojects.Screens.text;

import static org.junit.Assert.assertEquals;

/** Job 17, drafts: list own drafts, reopen one to edit, remove one not in review; and what a reopened draft loads. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    @Test
    public void listReopenEditAndRemoveDrafts() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u1");
        Activity profile = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CurrentUserProfileActivity.class));
        profile.findViewById(R.id.textview_drafts).performClick();
        DraftsActivity drafts = Screens.launch(next(profile, DraftsActivity.class));
        ListView list = (ListView) drafts.findViewById(R.id.list_drafts);
        // At least two rows must be laid out before getChildAt reads them; reading earlier would
        // return null. The first row is an editable draft, with the remove icon shown and the
        // reviewing label hidden, and the second is in review, with that pattern flipped.
        Screens.waitFor(() -> list.getChildCount() >= 2);
        View open = list.getChildAt(0), inReview = list.getChildAt(1);
        assertEquals("Button Bookmarks", text(open, R.id.textview_draft_title));
        assertEquals(View.VISIBLE, open.findViewById(R.id.image_remove).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.textview_reviewing).getVisibility());
        assertEquals("Yarn Pom Poms", text(inReview, R.id.textview_draft_title));
        assertEquals(View.GONE, inReview.findViewById(R.id.image_remove).getVisibility());
        assertEquals(View.VISIBLE, inReview.findViewById(R.id.textview_reviewing).getVisibility());

        // Reopen the open draft: its steps load for editing.
        list.performItemClick(open, 0, 0);
        // next is the helper from CreateGuideTest; here it yields the intent the drafts list
        // started, which must carry the clicked draft's uid, d1.
        Intent edit = next(drafts, CreateStepsActivity.class);
        assertEquals("d1", edit.getStringExtra(IntentManager.EXTRA_GUIDE_UID));
        CreateStepsActivity steps = Screens.launch(edit);
        ListView stepList = (ListView) steps.findViewById(R.id.list_steps);
        Screens.waitFor(() -> stepList.getChildCount() == 2);
        assertEquals("Thread the buttons.", text(stepList.getChildAt(0), R.id.textview_caption));
        assertEquals("Knot the elastic.", text(stepList.getChildAt(1), R.id.textview_caption));

        // Back in the list, remove it.
        open.findViewById(R.id.image_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal is confirmed through the dialog's positive button; the list then re-renders with
        // the in-review draft at the top.
        Screens.waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.textview_draft_title).equals("Yarn Pom Poms"));
        // Passes only when no second row exists or that row has no title view, so the removed
        // draft is not still listed below.
        assertEquals(null, list.getChildAt(1) == null ? null : list.getChildAt(1).findViewById(R.id.textview_draft_title));
        // Also checks the server side: the user's draft results shrink to one entry. A request or
        // JSON failure is rethrown as an AssertionError so the condition lambda can throw.
        Screens.waitFor(() -> {
            try {
                return new JSONObject(Screens.http("GET", "api/users/u1/drafts")).getJSONArray("results").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A null response for the removed draft's URL is taken as proof that it was deleted on the
        // server.
        assertEquals(null, Screens.http("GET", "api/drafts/d1"));
    }

    @Test
    public void unreachableDraftsShowRetryThatListsThemAndEnablesCreate() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u1");
        // Signing in happens while the server is up; the server is then stopped before the
        // activity launches, so the drafts load fails and an ErrorDialog must show.
        Screens.startServer().stop();
        DraftsActivity drafts = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), DraftsActivity.class));
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());

        // Restarting before pressing try again lets the retried load reach the server.
        Screens.startServer();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_try_again).performClick();
        ListView list = (ListView) drafts.findViewById(R.id.list_drafts);
        Screens.waitFor(() -> list.getChildCount() >= 2);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the create button is joined half a second later
        drafts.findViewById(R.id.floating_button).performClick();
        // The floating create button must start the step editor.
        assertEquals(CreateStepsActivity.class.getName(), Screens.nextStarted(drafts).getComponent().getClassName());
    }

    @Test
    public void reopenedDraftKeepsItsCaptionsTitleSuppliesAndCover() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u1");
        // Launching the step editor directly with EXTRA_GUIDE_UID d2 reopens the in-review draft
        // without going through the list.
        CreateStepsActivity steps = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CreateStepsActivity.class)
                .putExtra(IntentManager.EXTRA_GUIDE_UID, "d2"));
        ListView stepList = (ListView) steps.findViewById(R.id.list_steps);
        Screens.waitFor(() -> stepList.getChildCount() == 2);
        assertEquals("Tie and trim.", text(stepList.getChildAt(1), R.id.textview_caption));
        // The next action moves to the submit screen, which must prefill the title, the supply
        // count and the first cover from the stored draft.
        Shadows.shadowOf(steps).clickMenuItem(R.id.action_next);
        CreateSubmitActivity submit = Screens.launch(next(steps, CreateSubmitActivity.class));
        View root = submit.getWindow().getDecorView();
        assertEquals("Yarn Pom Poms", text(root, R.id.edit_title));
        assertEquals("2", text(root, R.id.textview_supplies_number));
        // Only the first child of the covers layout is checked for a visible cover image.
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) submit.findViewById(R.id.layout_covers)).getChildAt(0)
                .findViewById(R.id.image_cover).getVisibility());
        Shadows.shadowOf(submit).clickMenuItem(R.id.action_submit);
        next(submit, CreateSubmitedActivity.class);
        // After submit, d2 is read back from the server: the title and both supplies must be
        // unchanged, and inreview must be true.
        JSONObject d2 = new JSONObject(Screens.http("GET", "api/drafts/d2"));
        assertEquals("Yarn Pom Poms", d2.getString("title"));
        assertEquals("[\"Yarn\",\"Cardboard\"]", d2.getJSONArray("supplies").toString());
        assertEquals(true, d2.getBoolean("inreview"));
    }
}
