/*
 * Screen of six buttons that each promote another app. onCreate sets the layout, the toolbar title
 * and the screen analytics through inherited helpers, then initializeView finds each button, gives
 * it the medium typeface and registers the activity as the one shared click listener. onClick
 * tells the buttons apart by reference, logs a "ui_action" event named after the button, and
 * passes a package name to IntentManager.appIntent. initializeView must run before any click,
 * since onClick compares the view against these fields.
 */
package talnenix.crafts.diyprojects.more;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.analytics.tracking.android.MapBuilder;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public class AppsActivity extends TalnenixToolbarActivity implements OnClickListener {

    /**
     * These fields are compared by identity in onClick, so each must hold the exact view from the
     * layout.
     */
    private Button mBeautyButton;
    private Button mTalnenixButton;
    private Button mHomeButton;
    private Button mKidcentralButton;
    private Button mStyleButton;
    private Button mFoodButton;

    /**
     * Each is passed unchanged to IntentManager.appIntent.
     */
    private final String PACKAGE_TALNENIX = "talnenix.howto.diy.crafts";
    private final String PACKAGE_BEAUTY = "talnenix.beauty.diyprojects";
    private final String PACKAGE_CRAFTS = "talnenix.crafts.diyprojects";
    private final String PACKAGE_HOME = "talnenix.home.diyprojects";
    private final String PACKAGE_FOOD = "talnenix.foodanddrinks.diyprojects";
    private final String PACKAGE_STYLE = "talnenix.style.diyprojects";
    private final String PACKAGE_KIDS = "talnenix.kids.diyprojects";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        initializeToolbarWithTitle(getString(R.string.screen_title_apps));
        sendAnalyticsScreen(getString(R.string.analytics_apps));

        // Must follow setContentView, because findViewById only searches the layout set there.
        initializeView();
    }

    private void initializeView() {
        // If an id is not in activity_apps, findViewById returns null and the setTypeface call
        // below throws.
        mTalnenixButton = (Button) findViewById(R.id.button_talnenix_app);
        mTalnenixButton.setTypeface(FontManager.mMediumTypeface);
        mTalnenixButton.setOnClickListener(this);

        mBeautyButton = (Button) findViewById(R.id.button_talnenix_beauty);
        mBeautyButton.setTypeface(FontManager.mMediumTypeface);
        mBeautyButton.setOnClickListener(this);

        mHomeButton = (Button) findViewById(R.id.button_talnenix_home);
        mHomeButton.setTypeface(FontManager.mMediumTypeface);
        mHomeButton.setOnClickListener(this);

        mKidcentralButton = (Button) findViewById(R.id.button_talnenix_kids);
        mKidcentralButton.setTypeface(FontManager.mMediumTypeface);
        mKidcentralButton.setOnClickListener(this);

        mStyleButton = (Button) findViewById(R.id.button_talnenix_style);
        mStyleButton.setTypeface(FontManager.mMediumTypeface);
        mStyleButton.setOnClickListener(this);

        mFoodButton = (Button) findViewById(R.id.button_talnenix_food);
        mFoodButton.setTypeface(FontManager.mMediumTypeface);
        mFoodButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the six buttons match; any other view falls through every branch and nothing
        // happens.
        if (view == mTalnenixButton) {
            // Each branch sends its event first and then starts the app intent, so the click is
            // recorded before the intent is handed off.
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Apps_Talnenix", null, null).build());
            IntentManager.appIntent(this, PACKAGE_TALNENIX);

        } else if (view == mBeautyButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Apps_Beauty", null ,null).build());
            IntentManager.appIntent(this, PACKAGE_BEAUTY);

        } else if (view == mHomeButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Apps_Home", null ,null).build());
            IntentManager.appIntent(this, PACKAGE_HOME);

        } else if (view == mKidcentralButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Apps_Kidcentral", null ,null).build());
            // The Kidcentral button maps to PACKAGE_KIDS.
            IntentManager.appIntent(this, PACKAGE_KIDS);

        } else if (view == mStyleButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Apps_Style", null ,null).build());
            IntentManager.appIntent(this, PACKAGE_STYLE);

        } else if (view == mFoodButton) {
            mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Apps_Food_And_Drinks", null, null).build());
            IntentManager.appIntent(this, PACKAGE_FOOD);
        }
    }
}
