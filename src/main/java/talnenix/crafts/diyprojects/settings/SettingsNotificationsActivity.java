/*
 * Lets the signed-in user turn four push channels on and off: guides, social and achievements,
 * which are per user, and a news channel that has the same name for everyone. On creation it reads
 * the user's "notifications" Parse object and marks each status icon from the channel names in its
 * "nots" list. Each row tap flips one channel in three steps: it changes the device's PushService
 * subscription, edits and saves that list in the background, and swaps the icon. The views must be
 * bound before the fetch, because the fetch ends by painting the icons.
 */
package talnenix.crafts.diyprojects.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.PushService;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.home.SplashActivity;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

public class SettingsNotificationsActivity extends TalnenixToolbarActivity implements View.OnClickListener {

	/**
	 * Stays null when the user has no "notifications" object, or is set back to null when it can't
	 * be fetched; the icons then keep their layout defaults and the rows do nothing.
	 */
	private ParseObject nots;
	
	/**
	 * Status icons, one per channel: connected_account_selector means subscribed and
	 * connect_account_selector means not subscribed.
	 */
	private ImageView mGuidesStatus;
	private ImageView mSocialStatus;
	private ImageView mAchievementStatus;
	private ImageView mNewsStatus;

	/**
	 * Clickable rows. onClick tells them apart by reference, so these must be the same View
	 * objects the listener was set on.
	 */
	private View mGuidesButton;
	private View mSocialButton;
	private View mAchievementButton;
	private View mNewsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_notifications);
		initializeToolbarWithTitle(getString(R.string.screen_title_settings_notifications));
		sendAnalyticsScreen(getString(R.string.analytics_settings));
		
		// Must follow initializeView, because the icon update at the end of the fetch writes to
		// the fields that method assigns.
		initializeView();
		fetchCurrentUserDataIfNeeded();

	}

	private void initializeView() {
		
		mGuidesStatus = (ImageView) findViewById(R.id.imagebutton_guides_notifications);
		mSocialStatus = (ImageView) findViewById(R.id.imagebutton_social_notifications);
		mAchievementStatus = (ImageView) findViewById(R.id.imagebutton_achievement_notifications);
		mNewsStatus = (ImageView) findViewById(R.id.imagebutton_news_notifications);
		
		mGuidesButton = findViewById(R.id.layout_guides_notifications);
		mGuidesButton.setOnClickListener(this);
		
		mSocialButton = findViewById(R.id.layout_social_notifications);
		mSocialButton.setOnClickListener(this);
		
		mAchievementButton = findViewById(R.id.layout_achievement_notifications);
		mAchievementButton.setOnClickListener(this);
		
		mNewsButton = findViewById(R.id.layout_news_notifications);
		mNewsButton.setOnClickListener(this);
		setFonts();
	}
	
	/**
	 * Reads the user's "notifications" object, fetches it synchronously on the calling thread if
	 * its data isn't loaded, then paints the icons. A ParseException clears nots, so onClick
	 * ignores taps. A NullPointerException is only logged, so nots keeps whatever it was given at
	 * the first line, for example when the fetch worked but the icon update failed.
	 */
	private void fetchCurrentUserDataIfNeeded(){
		
		try {
			nots = (ParseObject) ParseUser.getCurrentUser().get("notifications");
			if(nots != null){
			    nots.fetchIfNeeded();
				checkButtonsStatus();
				
			}
		} catch (ParseException e) {
			e.printStackTrace();
			nots = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Channel names are a prefix joined to the current user's object id. For example, object id
	 * "x7" gives "guide_x7", "social_x7" and "achvmts_x7", while news is the bare "news". Each
	 * icon reflects whether its name is in the stored list.
	 */
	private void checkButtonsStatus() {
		List<Object> channels = nots.getList("nots");
		
		if(channels.contains("guide_"+ParseUser.getCurrentUser().getObjectId())){
			mGuidesStatus.setImageDrawable(getResources().getDrawable(R.drawable.connected_account_selector));
		}else {
			mGuidesStatus.setImageDrawable(getResources().getDrawable(R.drawable.connect_account_selector));
		}

		if(channels.contains("social_"+ParseUser.getCurrentUser().getObjectId())){
			mSocialStatus.setImageDrawable(getResources().getDrawable(R.drawable.connected_account_selector));
		}else {
			mSocialStatus.setImageDrawable(getResources().getDrawable(R.drawable.connect_account_selector));
		}

		if(channels.contains("achvmts_"+ParseUser.getCurrentUser().getObjectId())){
			mAchievementStatus.setImageDrawable(getResources().getDrawable(R.drawable.connected_account_selector));
		}else {
			mAchievementStatus.setImageDrawable(getResources().getDrawable(R.drawable.connect_account_selector));
		}

		if(channels.contains("news")){
			mNewsStatus.setImageDrawable(getResources().getDrawable(R.drawable.connected_account_selector));
		}else {
			mNewsStatus.setImageDrawable(getResources().getDrawable(R.drawable.connect_account_selector));
		}
		
	}

	/**
	 * Row titles get the medium typeface and their descriptions the regular one.
	 */
	private void setFonts(){
		
		((TextView) findViewById(R.id.textview_guides_notifications))
		.setTypeface(FontManager.mMediumTypeface);

		((TextView) findViewById(R.id.textview_social_notifications))
		.setTypeface(FontManager.mMediumTypeface);

		((TextView) findViewById(R.id.textview_achievement_notifications))
		.setTypeface(FontManager.mMediumTypeface);

		((TextView) findViewById(R.id.textview_news_notifications))
		.setTypeface(FontManager.mMediumTypeface);
		
		((TextView) findViewById(R.id.textview_guides_notifications_text))
		.setTypeface(FontManager.mRegularTypeface);
		
		((TextView) findViewById(R.id.textview_social_notifications_text))
		.setTypeface(FontManager.mRegularTypeface);

		((TextView) findViewById(R.id.textview_achievement_notifications_text))
		.setTypeface(FontManager.mRegularTypeface);

		((TextView) findViewById(R.id.textview_news_notifications_text))
		.setTypeface(FontManager.mRegularTypeface);
	}
	
	@Override
	public void onClick(View v){
		// Without a loaded notifications object there is no list to test or save, so taps do
		// nothing.
		if (nots == null) return;
		// Membership is tested on the list as stored before this tap, and the icon is then set to
		// the opposite state.
		List<Object> channels = nots.getList("nots");
		
		
		if(v == mGuidesButton){
			if(channels.contains("guide_"+ParseUser.getCurrentUser().getObjectId())){
				unsubscribeToChannel("guide_"+ParseUser.getCurrentUser().getObjectId());
				mGuidesStatus.setImageDrawable(getResources().getDrawable(R.drawable.connect_account_selector));
			} else {
				subscribeToChannel("guide_"+ParseUser.getCurrentUser().getObjectId());
				mGuidesStatus.setImageDrawable(getResources().getDrawable(R.drawable.connected_account_selector));
			}
		} else if(v == mSocialButton){
			if(channels.contains("social_"+ParseUser.getCurrentUser().getObjectId())){
				unsubscribeToChannel("social_"+ParseUser.getCurrentUser().getObjectId());
				mSocialStatus.setImageDrawable(getResources().getDrawable(R.drawable.connect_account_selector));
			} else {
				subscribeToChannel("social_"+ParseUser.getCurrentUser().getObjectId());
				mSocialStatus.setImageDrawable(getResources().getDrawable(R.drawable.connected_account_selector));
			}
		} else if(v == mAchievementButton){
			if(channels.contains("achvmts_"+ParseUser.getCurrentUser().getObjectId())){
				unsubscribeToChannel("achvmts_"+ParseUser.getCurrentUser().getObjectId());
				mAchievementStatus.setImageDrawable(getResources().getDrawable(R.drawable.connect_account_selector));
			} else {
				subscribeToChannel("achvmts_"+ParseUser.getCurrentUser().getObjectId());
				mAchievementStatus.setImageDrawable(getResources().getDrawable(R.drawable.connected_account_selector));
			}
		} else if(v == mNewsButton){
			if(channels.contains("news")){
				unsubscribeToChannel("news");
				mNewsStatus.setImageDrawable(getResources().getDrawable(R.drawable.connect_account_selector));
			} else {
				subscribeToChannel("news");
				mNewsStatus.setImageDrawable(getResources().getDrawable(R.drawable.connected_account_selector));
			}
		} 
	}

	/**
	 * Subscribes the device with SplashActivity as the activity tied to pushes on this channel,
	 * then appends the name to "nots" and saves in the background. Nothing here prevents a
	 * duplicate entry; onClick calls this only when the name is absent.
	 */
	private void subscribeToChannel(String channel){
		PushService.subscribe(this,channel, SplashActivity.class);
		List<Object> channels = nots.getList("nots");
		channels.add(channel);
		// The list is written back before the save. onClick changes the icon right away, without
		// waiting for the save to finish.
		nots.put("nots", channels);
		nots.saveInBackground();

	}

	/**
	 * Mirror of subscribeToChannel: it unsubscribes the device, and List.remove(Object) drops the
	 * first matching name before the list is written back and saved in the background.
	 */
	private void unsubscribeToChannel(String channel){
        PushService.unsubscribe(this, channel);
		List<Object> channels = nots.getList("nots");
		channels.remove(channel);
		nots.put("nots", channels);
		nots.saveInBackground();
	}
	
}
