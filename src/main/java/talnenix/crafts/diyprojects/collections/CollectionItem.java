/*
 * Holds a display name, a URL-or-id string and a maker flag, built from a JSON object, a ParseUser
 * or a ParseObject. The JSON constructor accepts several record shapes by trying alternative keys
 * in a fixed order, and getItems maps a whole JSONArray through it. getCapitalizedName then turns
 * the stored name into a title-cased label for display.
 */
package talnenix.crafts.diyprojects.collections;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionItem {

	/**
	 * Key names for JSON and Parse fields; only some of them are read within this class.
	 */
	public static final String NAME = "name";
	public static final String FULLNAME = "fullName";
	public static final String USERNAME = "username";
	public static final String URL = "url";	
	public static final String ID = "id";
	public static final String UID = "uid";
	public static final String IMAGE = "image";
    public static final String TITLE = "title";
    public static final String VERSION = "version";
	public static final String COVER = "cover";
	public static final String MAKERS = "makers";
	public static final String MATERIALS = "materials";
    public static final String LIKES = "numLikes";
	public static final String TAGS = "topics";
    public static final String CATEGORIES = "categories";
    public static final String SEASONALITY = "seasonality";
    public static final String RESULTS = "results";
    public static final String FEATURED = "featured";
    public static final String KIDCENTRAL = "kidcentral";
    public static final String POPULAR = "popular";
    public static final String RECENT = "recent";
    public static final String ISMAKER = "isMaker";

	private String url;
    private String name;
    private boolean isMaker;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String getUrl() {
		return url;
	}

    public void setUrl(String url) {
		this.url = url;
	}

    public boolean isMaker() {
        return isMaker;
    }

    public void setMaker(boolean isMaker) {
        this.isMaker = isMaker;
    }

	public CollectionItem(JSONObject item) throws JSONException{
		// The name comes from the first key present among name, fullName, username and content,
		// falling back to an empty string.
		if(item.has(NAME)) {
			this.name = item.getString(NAME);
		}else if(item.has(FULLNAME)) {
			this.name = item.getString(FULLNAME);
        }else if(item.has(USERNAME)) {
            this.name = item.getString(USERNAME);
		}else if (item.has("content")) {
            this.name = item.getString("content");
        }else {
			this.name = "";
		}
		// The url field takes url, then id, then image; with none of them it stays null, and
		// isMaker stays false without an isMaker key.
		if(item.has(URL)) {
			this.url = item.getString(URL);
		}else if(item.has(ID)) {
			this.url = item.getString(ID);	
		}else if(item.has(IMAGE)) {
			this.url = item.getString(IMAGE);	
		}
		if(item.has(ISMAKER)) {
			this.isMaker = item.getBoolean(ISMAKER);	
		}
	}
    /**
     * Since ParseUser extends ParseObject, a value typed as ParseUser selects this overload and
     * reads fullName, while the ParseObject overload reads username.
     */
    public CollectionItem(ParseUser currentUser) {
        this.url = currentUser.getObjectId();
        this.name = currentUser.getString("fullName");
    }
    public CollectionItem(ParseObject user) {
        this.url = user.getObjectId();
        this.name = user.getString("username");
    }

    public CollectionItem() {}

	public static List<CollectionItem> getItems(JSONArray result) throws JSONException {
		List<CollectionItem> auxList = new ArrayList<CollectionItem>();
		// One item per array element, in order; an element that is not a JSON object makes
		// getJSONObject throw and no list is returned.
		for (int i = 0; i < result.length(); i++) {
			JSONObject object = result.getJSONObject(i);
			auxList.add(new CollectionItem(object));
		}
		return auxList;
	}

    public String getCapitalizedName() {
        StringBuilder ret = new StringBuilder(name.length());
        // Splits on single whitespace characters, so a run of N spaces yields N-1 empty words that
        // add separators but no letters; for example "paper  craft" becomes "Paper  Craft". Tabs
        // come out as spaces, trailing whitespace is dropped by split, and a null name, as left by
        // the no-arg constructor, throws NullPointerException.
        String[] words = name.split("\\s");
        for(int j = 0; j < words.length; j++)
        {
            if(j>0)
                ret.append(" ");
            if(words[j].length() > 0)
                ret.append(Character.toUpperCase(words[j].charAt(0))).append(words[j].substring(1));
        }

        return ret.toString();
    }
}
