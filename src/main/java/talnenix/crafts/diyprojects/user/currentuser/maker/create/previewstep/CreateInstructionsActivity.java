package talnenix.crafts.diyprojects.user.currentuser.maker.create.previewstep;

import android.os.Bundle;
import android.widget.TextView;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

/**
 * How to create a guide, opened from the complete-profile screen. Up and back close it.
 */
public class CreateInstructionsActivity extends TalnenixToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_instructions);
        initializeToolbarWithTitle(getString(R.string.screen_title_create_instructions));
        sendAnalyticsScreen(getString(R.string.analytics_create));

        ((TextView) findViewById(R.id.textview_instructions)).setTypeface(FontManager.mRegularTypeface);
    }
}
