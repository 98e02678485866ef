/*
 * Robolectric test of the path from Home's create button to the create-guide instructions. For
 * session u4, create opens the complete-profile screen, and its link opens the instructions, whose
 * title and opening text are checked. Selecting the home item then finishes the instructions
 * screen.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.previewstep;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How to create a guide, opened from the complete-profile screen's link. */
@RunWith(RobolectricTestRunner.class)
public class CreateInstructionsTest {

    @Test
    public void completeProfileLinkOpensTheInstructions() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u4");
        Activity home = Screens.openHome();
        // Sam has no bio or location yet, so create asks to complete the profile first.
        home.findViewById(R.id.floating_button_create).performClick();
        Intent complete = Screens.nextStarted(home);
        // Create must route to the complete-profile screen rather than to the editor for this
        // user.
        assertEquals(CompleteProfileActivity.class.getName(), complete.getComponent().getClassName());
        Activity profile = Screens.launch(complete);

        profile.findViewById(R.id.textview_complete_link).performClick();
        Activity instructions = Screens.launch(Screens.nextStarted(profile));
        assertEquals(CreateInstructionsActivity.class, instructions.getClass());
        assertEquals("How to create", instructions.getTitle().toString());
        assertTrue(((TextView) instructions.findViewById(R.id.textview_instructions)).getText().toString()
                .startsWith("Share what you make, one step at a time."));

        // Passes android.R.id.home, the up button's id, straight to onOptionsItemSelected, which
        // must finish the activity.
        instructions.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(instructions.isFinishing());
    }
}
