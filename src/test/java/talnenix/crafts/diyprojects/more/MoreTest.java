/*
 * Opens screens reached from Home's toolbar menu and checks the intents they start. menu selects a
 * toolbar item on Home and returns the intent Home started, and click presses a view and returns
 * the next intent the given activity started. Most checks read only the extras and data of those
 * intents. Only the Terms page is launched, to see the URL its web view loaded, and the feedback
 * form is driven inside More itself.
 */
package talnenix.crafts.diyprojects.more;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.home.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** More (legal pages, feedback), our apps, FAQ and rate-us, all opened from Home's menu. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private HomeActivity mHome;

    @Before
    public void openHome() {
        // Each test starts signed out, with the server running before Home opens.
        ParseUser.logOut();
        Screens.startServer();
        mHome = Screens.openHome();
    }

    /**
     * Passes the toolbar's menu item straight to onOptionsItemSelected instead of tapping it, then
     * returns what Home started.
     */
    private Intent menu(int id) {
        mHome.onOptionsItemSelected(((Toolbar) mHome.findViewById(R.id.toolbar)).getMenu().findItem(id));
        return Screens.nextStarted(mHome);
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Robolectric removes the intent from the shadow's queue when it is read, so each click
        // sees only what it started, and gets null if nothing was started.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreOpensTermsUseAndPrivacyPages() {
        MoreActivity more = Screens.launch(menu(R.id.action_more));
        assertEquals("More", more.getTitle().toString());

        // The Terms intent is kept to launch later, while the two other pages are checked only by
        // their url extra.
        Intent terms = click(more, R.id.button_terms);
        assertEquals("http://www.howto-site.example/acceptable-use", click(more, R.id.button_use).getStringExtra("url"));
        assertEquals("http://www.howto-site.example/privacy", click(more, R.id.button_policy).getStringExtra("url"));

        Activity page = Screens.launch(terms);
        assertEquals("Terms of Service", page.getTitle().toString());
        // The shadow web view records the last URL it was asked to load, so the check needs no
        // network.
        assertEquals("http://www.howto-site.example/terms",
                Shadows.shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    @Test
    public void feedbackFormClosesOnSend() {
        MoreActivity more = Screens.launch(menu(R.id.action_more));
        more.findViewById(R.id.button_feedback).performClick();
        // Idling runs the fragment transaction that puts the form into the container.
        ShadowLooper.idleMainLooper();
        View container = more.findViewById(R.id.layout_fragment_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.scrollview).getVisibility());

        // The form is found by position: its first child is the text field and its second is the
        // send button, so reordering that layout breaks this test.
        ViewGroup form = (ViewGroup) ((ViewGroup) container).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("More paper guides, please");
        form.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.scrollview).getVisibility());
        // The form is gone, so back leaves More.
        more.onBackPressed();
        assertTrue(more.isFinishing());
    }

    @Test
    public void ourAppsOpenTheirStorePages() {
        Activity apps = Screens.launch(menu(R.id.action_apps));
        assertEquals("Our Apps", apps.getTitle().toString());
        // The two arrays are read in parallel, with index i pairing a button with a package, and
        // the loop's length comes from buttons.
        int[] buttons = {R.id.button_talnenix_app, R.id.button_talnenix_beauty, R.id.button_talnenix_home,
                R.id.button_talnenix_kids, R.id.button_talnenix_style, R.id.button_talnenix_food};
        String[] packages = {"talnenix.howto.diy.crafts", "talnenix.beauty.diyprojects", "talnenix.home.diyprojects",
                "talnenix.kids.diyprojects", "talnenix.style.diyprojects", "talnenix.foodanddrinks.diyprojects"};
        for (int i = 0; i < buttons.length; i++) {
            Intent store = click(apps, buttons[i]);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // Each button opens a market details URI built from the store's fixed prefix and that
            // app's package.
            assertEquals("market://details?id=" + packages[i], store.getDataString());
        }
    }

    @Test
    public void faqPageAndRateUsFromHomeMenu() {
        // FAQ is not launched; the test checks only that it targets WebActivity with a title and a
        // url extra.
        Intent faq = menu(R.id.action_faq);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("FAQ", faq.getStringExtra("collectionTitle"));
        assertEquals("http://www.diyguides.example/faqs", faq.getStringExtra("url"));

        // Rate us opens the store page for this app's own package.
        assertEquals("market://details?id=talnenix.crafts.diyprojects", menu(R.id.action_rate_us).getDataString());
    }
}
