/*
 * Holds in-memory, process-wide caches keyed by string: guide details, related-guide lists, user
 * profiles, and each user's liked and authored guide lists. Each of the five static Hashtables has
 * its own has, get and add methods, and nothing else links them. add replaces any entry already
 * under the same key. The shown code never removes entries, so they last as long as the class
 * stays loaded.
 */
package talnenix.crafts.diyprojects.util;

import talnenix.crafts.diyprojects.guide.detail.DetailGuideItem;
import talnenix.crafts.diyprojects.guide.list.GuideItem;
import talnenix.crafts.diyprojects.user.profile.UserProfileItem;

import java.util.Hashtable;
import java.util.List;

/**
 * Handles caching of items throughout the users session. Stores DetailGuideItem, related GuideItems,
 * User profiles & their liked / guides
 */
public class SessionCache {

	/**
	 * Static, so every caller shares the same map. Hashtable methods are synchronized, and a null
	 * key or value makes put, get or containsKey throw NullPointerException.
	 */
	private static Hashtable<String, DetailGuideItem> guides = new Hashtable<String, DetailGuideItem>();
	private static Hashtable<String, List<GuideItem>> relatedGuides = new Hashtable<String, List<GuideItem>>();
	private static Hashtable<String, UserProfileItem> users = new Hashtable<String, UserProfileItem>();
	private static Hashtable<String, List<GuideItem>> userLikes = new Hashtable<String, List<GuideItem>>();
	private static Hashtable<String, List<GuideItem>> userGuides = new Hashtable<String, List<GuideItem>>();
	
	/**
	 * Because Hashtable cannot hold null values, a null from getGuide also means a miss; this
	 * check just makes that explicit.
	 */
	public static boolean hasGuide(String key){
		return guides.containsKey(key);
	}
	
	public static DetailGuideItem getGuide(String key){
		return guides.get(key);
	}
	
	/**
	 * A second add with the same key overwrites the earlier guide.
	 */
	public static void addGuide(String key, DetailGuideItem guide){
		guides.put(key, guide);
	}
	
	public static boolean hasRelatedGuides(String key){
		return relatedGuides.containsKey(key);
	}
	
	public static List<GuideItem> getRelatedGuides(String key){
		return relatedGuides.get(key);
	}
	
	/**
	 * The parameter name shadows the static guides map only inside this method; the list goes into
	 * relatedGuides.
	 */
	public static void addRelatedGuides(String key, List<GuideItem> guides){
		relatedGuides.put(key, guides);
	}
	
	public static boolean hasUser(String key){
		return users.containsKey(key);
	}
	
	public static UserProfileItem getUser(String key){
		return users.get(key);
	}
	
	public static void addUser(String key, UserProfileItem user){
		users.put(key, user);
	}
	
	public static boolean hasUserLikes(String key){
		return userLikes.containsKey(key);
	}
	
	public static List<GuideItem> getUserLikes(String key){
		return userLikes.get(key);
	}
	
	public static void addUserLikes(String key, List<GuideItem> guides){
		userLikes.put(key, guides);
	}

	public static boolean hasUserGuides(String key){
		return userGuides.containsKey(key);
	}
	
	/**
	 * Returns null when no list has been added for this key.
	 */
	public static List<GuideItem> getUserGuides(String key){
		return userGuides.get(key);
	}
	
	public static void addUserGuides(String key, List<GuideItem> guides){
		userGuides.put(key, guides);
	}
}
