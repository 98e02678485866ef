/*
 * Stores app state in the default SharedPreferences: a launch counter, social and navigation
 * counters, cached home-feed and guides strings, an access token, and flags for home-feed refresh,
 * shop subscription and shortcut install. getInstance creates one shared instance on first call,
 * and all callers then use the same preference store. Each setter opens an editor, puts one value
 * and calls commit, which writes to storage before returning. Getters fall back to 0, an empty
 * string or false when a key is absent, and each counter is incremented by reading its value and
 * writing that value plus one.
 */
package talnenix.crafts.diyprojects.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import talnenix.crafts.diyprojects.TalnenixCraftsApplication;

public class Preferences {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	protected static Preferences instance;
	protected SharedPreferences sharedPreferences;
	protected Context context;
	
	/**
	 * Keys in the default preference file; renaming any of these strings leaves values stored
	 * under the old key unreadable by this class.
	 */
	private final String PREFERENCES_TIMES_OPENED = "com.talnenix.timesOpened";
	private final String PREFERENCES_INSTALL_SHORTCUT = "com.talnenix.shortcut";
	private final String PREFERENCES_SOCIAL_COUNT = "com.talnenix.socialCount";
	private final String PREFERENCES_NAVIGATION_COUNT = "com.talnenix.navigationCount";
	private final String PREFERENCES_HOME_FEED = "com.talnenix.homeFeed";
	private final String PREFERENCES_GUIDES = "com.talnenix.guides";
	private final String PREFERENCES_REFRESH_HOME_FEED = "com.talnenix.refresh.homeFeed";
	private final String PREFERENCES_SUBSCRIBED_SHOP = "com.talnenix.shop.subscribed";
	private final String PREFERENCES_ACCESS_TOKEN = "com.talnenix.accessToken";

	
	/**
	 * Uses the application context, so TalnenixCraftsApplication must already have an instance
	 * before the first getInstance() call.
	 */
	protected Preferences(){
		context = TalnenixCraftsApplication.getInstance().getApplicationContext();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * The first call builds the instance, so it must come after the application object exists, as
	 * the constructor note requires.
	 */
	public static Preferences getInstance(){
		if (instance == null){
			instance = new Preferences();
		}
		
		return instance;
	}
	
	public int getTimesOpened(){
		return sharedPreferences.getInt(PREFERENCES_TIMES_OPENED, 0);
	}
	
	/**
	 * An absent key reads as 0, so the first call stores 1; a stored 4 becomes 5, because the
	 * pre-increment passes the new value to putInt.
	 */
	public void incrementTimesOpened(){
		int timesOpened = getTimesOpened();		
		sharedPreferences.edit().putInt(PREFERENCES_TIMES_OPENED, ++timesOpened).commit();
	}
	
	public String getHomeFeed(){
		// Returns the empty string both when nothing was stored and when an empty string was
		// stored; callers cannot tell these apart.
		return sharedPreferences.getString(PREFERENCES_HOME_FEED, "");
	}
	
	public void setHomeFeed(String homeFeed){
		sharedPreferences.edit().putString(PREFERENCES_HOME_FEED, homeFeed).commit();
	}

	public String getCraftsGuides(){
		return sharedPreferences.getString(PREFERENCES_GUIDES, "");
	}
	
	public void setCraftsGuides(String guideArray){
		sharedPreferences.edit().putString(PREFERENCES_GUIDES, guideArray).commit();	
	}
	
	public String getAccessToken(){
		// Empty string when no token has been saved.
		return sharedPreferences.getString(PREFERENCES_ACCESS_TOKEN, "");
	}
	
	public void setAccessToken(String token){
		sharedPreferences.edit().putString(PREFERENCES_ACCESS_TOKEN, token).commit();
	}
	
	public int getSocialCount(){
		return sharedPreferences.getInt(PREFERENCES_SOCIAL_COUNT, 0);
	}
	
	public void incrementSocialCount(){
		int socialCount = getSocialCount();		
		sharedPreferences.edit().putInt(PREFERENCES_SOCIAL_COUNT, ++socialCount).commit();
	}
	
	/**
	 * Writes 0 rather than removing the key; getSocialCount returns 0 in both cases.
	 */
	public void resetSocialCount(){
		sharedPreferences.edit().putInt(PREFERENCES_SOCIAL_COUNT, 0).commit();
	}
	
	public int getNavigationCount(){
		return sharedPreferences.getInt(PREFERENCES_NAVIGATION_COUNT, 0);
	}
	
	public void incrementNavigationCount(){
		int navigations = getNavigationCount();		
		sharedPreferences.edit().putInt(PREFERENCES_NAVIGATION_COUNT, ++navigations).commit();
	}
	
	public void resetNavigationCount(){
		sharedPreferences.edit().putInt(PREFERENCES_NAVIGATION_COUNT, 0).commit();
	}
	
	/**
	 * False until setRefreshHomeFeed(true) has been committed.
	 */
	public boolean shouldRefreshHomeFeed(){
		return sharedPreferences.getBoolean(PREFERENCES_REFRESH_HOME_FEED, false);
	}
	
	public void setRefreshHomeFeed(boolean refresh){
		sharedPreferences.edit().putBoolean(PREFERENCES_REFRESH_HOME_FEED, refresh).commit();
	}
	
	public void setSubscribedToShop(boolean b) {
		sharedPreferences.edit().putBoolean(PREFERENCES_SUBSCRIBED_SHOP, b).commit();
	}
	
	public boolean isSubscribedToShop(){
		return sharedPreferences.getBoolean(PREFERENCES_SUBSCRIBED_SHOP, false);
	}
	
	public void setShortcutInstalled(boolean b) {
		sharedPreferences.edit().putBoolean(PREFERENCES_INSTALL_SHORTCUT, b).commit();
	}
	
	public boolean isShortcutInstalled(){
		return sharedPreferences.getBoolean(PREFERENCES_INSTALL_SHORTCUT, false);
	}
}
