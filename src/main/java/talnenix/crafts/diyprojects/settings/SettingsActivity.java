/*
 * Shows the settings screen with a notifications row and an accounts row, applies the shared
 * medium and regular typefaces to their texts, and logs a screen view on creation. The activity is
 * its own click listener: each row tap sends an analytics event, and the notifications row also
 * opens the notification settings through IntentManager, while the accounts row sends only its
 * event.
 */
package talnenix.crafts.diyprojects.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public class SettingsActivity extends TalnenixToolbarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initializeView looks views up by id, so it must run after setContentView; before that,
		// findViewById returns null.
		setContentView(R.layout.activity_settings);
		initializeToolbarWithTitle(getString(R.string.screen_title_settings));
		sendAnalyticsScreen(getString(R.string.analytics_settings));

		initializeView();

	}

	
	private void initializeView(){
		
		findViewById(R.id.layout_notifications).setOnClickListener(this);
		
		((TextView) findViewById(R.id.title_notifications))
		.setTypeface(FontManager.mMediumTypeface);
		
		((TextView) findViewById(R.id.subtitle_notifications))
		.setTypeface(FontManager.mRegularTypeface);
		
		findViewById(R.id.layout_accounts).setOnClickListener(this);
		
		((TextView) findViewById(R.id.title_accounts))
		.setTypeface(FontManager.mMediumTypeface);
		
		((TextView) findViewById(R.id.subtitle_accounts))
		.setTypeface(FontManager.mRegularTypeface);
		
	}

	@Override
	public void onClick(View v){
		// Two separate checks rather than else-if; the row ids differ, so at most one branch runs
		// per tap.
		if (v.getId() == R.id.layout_accounts) {
        	// Track Accounts button click.
			mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Settings_Accounts", null, null).build());
		}
		if (v.getId() == R.id.layout_notifications) {
        	// Track Notifications button click.
			mAnalytics.send(MapBuilder.createEvent("ui_action", "Android_Settings_Notifications", null, null).build());
			// Only this row leaves the screen.
			IntentManager.settingsNotificationsIntent(this);
		} 
	}
}
