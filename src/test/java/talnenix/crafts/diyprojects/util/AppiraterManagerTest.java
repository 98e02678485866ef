/*
 * Feeds AppiraterManager's two counters from a MoreActivity and checks when its rate dialog
 * appears and what each of its buttons does. updateNavigationCount counts profile views and
 * updateSocialCount social actions. Rate opens the app's store page and dismisses the dialog,
 * after which more views bring nothing; later holds the dialog back until the stored time is a day
 * old, which the test fakes by editing that time; no thanks stops the dialog and starts nothing.
 */
package talnenix.crafts.diyprojects.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.more.MoreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** When the rate-us dialog asks: after 12 profile views or 6 social actions, not again for a day after "later". */
@RunWith(RobolectricTestRunner.class)
public class AppiraterManagerTest {

    private Activity mActivity;

    @Before
    public void openScreen() {
        // Preferences outlives a test's application, so the counters start from zero here.
        Preferences.getInstance().resetNavigationCount();
        Preferences.getInstance().resetSocialCount();
        mActivity = Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    private Dialog shownDialog() {
        // Only a dialog still showing counts, so one dismissed by a button reads as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void asksOnTwelfthProfileViewAndRateOpensStoreOnce() {
        // Eleven views stay below the threshold; the twelfth call below is the first to show the
        // dialog.
        for (int i = 0; i < 11; i++) {
            AppiraterManager.updateNavigationCount(mActivity);
        }
        assertNull(shownDialog());

        AppiraterManager.updateNavigationCount(mActivity);
        Dialog dialog = shownDialog();
        assertEquals("Enjoying the app?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Rate DIY Crafts", ((TextView) dialog.findViewById(R.id.rate)).getText().toString());

        dialog.findViewById(R.id.rate).performClick();
        Intent store = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals("market://details?id=talnenix.crafts.diyprojects", store.getDataString());
        // Rate both starts the store page and dismisses the dialog.
        assertFalse(dialog.isShowing());

        // Twelve more views would reach the threshold again, yet no dialog shows after rating.
        for (int i = 0; i < 12; i++) {
            AppiraterManager.updateNavigationCount(mActivity);
        }
        assertNull(shownDialog());
    }

    @Test
    public void laterWaitsADayAndNoThanksStopsForGood() {
        for (int i = 0; i < 6; i++) {
            AppiraterManager.updateSocialCount(mActivity);
        }
        // The sixth action must show the dialog at once, or shownDialog returns null and this line
        // throws.
        shownDialog().findViewById(R.id.rateLater).performClick();
        assertNull(shownDialog());

        for (int i = 0; i < 6; i++) {
            AppiraterManager.updateSocialCount(mActivity);
        }
        // Six more actions within the day after later show nothing.
        assertNull(shownDialog());

        // A day later (the stored "later" time moved back a day and a minute).
        mActivity.getSharedPreferences(mActivity.getPackageName() + ".appirater", 0).edit()
                .putLong("date_reminder_pressed", System.currentTimeMillis() - 86460000L).commit();
        // 86,460,000 ms is 86,400,000 for a day plus 60,000 for a minute, so this one further
        // action shows the dialog again.
        AppiraterManager.updateSocialCount(mActivity);
        shownDialog().findViewById(R.id.cancel).performClick();
        for (int i = 0; i < 12; i++) {
            AppiraterManager.updateNavigationCount(mActivity);
        }
        assertNull(shownDialog());
        // After no thanks, twelve views show nothing and no activity is started.
        assertNull(Shadows.shadowOf(mActivity).getNextStartedActivity());
    }
}
