package talnenix.crafts.diyprojects.guide.detail;

import talnenix.crafts.diyprojects.collections.CollectionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Individualized guide item
 */
public class DetailGuideItem {
	/**
	 * Keys read from the guide JSON.
	 */
	public static final String TITLE = "title";
	public static final String UID = "uid";
	/**
	 * The guide's "nameId" value is stored as url.
	 */
	public static final String URL = "nameId";
	public static final String USERNAME = "username";
	public static final String FULLNAME = "fullName";
	public static final String NUMBER_LIKES = "numLikes";
	public static final String NUMBER_COMMENTS = "numComments";
	public static final String STEPS = "steps";
	public static final String SUPPLIES = "supplies";
	public static final String ID = "id";
	public static final String CONTENT = "content";

	/*
	 * Member Variables
	 */
	private String title;
	private String uid;
	private String url;
	private String userName;
	private int numberLikes;
	private int numberComments;
	private List<String> supplies;
	private List<CollectionItem> steps;

	/* Public accessor methods */

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the numberLikes
	 */
	public int getNumberLikes() {
		return numberLikes;
	}

	/**
	 * @param numberLikes
	 *            the numberLikes to set
	 */
	public void setNumberLikes(int numberLikes) {
		this.numberLikes = numberLikes;
	}

	/**
	 * @return the numberComments
	 */
	public int getNumberComments() {
		return numberComments;
	}

	/**
	 * @param numberComments
	 *            the numberComments to set
	 */
	public void setNumberComments(int numberComments) {
		this.numberComments = numberComments;
	}

	/**
	 * @return the supplies
	 */
	public List<String> getSupplies() {
		return supplies;
	}

	/**
	 * @param supplies
	 *            the supplies to set
	 */
	public void setSupplies(List<String> supplies) {
		this.supplies = supplies;
	}

	/**
	 * @return the steps
	 */
	public List<CollectionItem> getSteps() {
		return steps;
	}

	/**
	 * @param mSteps
	 *            the steps to set
	 */
	public void setSteps(List<CollectionItem> mSteps) {
		this.steps = mSteps;
	}

	/**
	 * Every field stays null or 0 until it is set.
	 */
	public DetailGuideItem() {
	}

	/**
	 * Constructs Individualized Guide item from JSON response result
	 * 
	 * @param result
	 * @throws JSONException
	 */
	public DetailGuideItem(String result) throws JSONException {
		// Every key is optional. A missing key leaves its field null or 0. getInt throws
		// JSONException for a non-numeric count.
		JSONObject guide = new JSONObject(result);
		if (guide.has(TITLE)) {
			this.title = guide.getString(TITLE);
		}
		// User ID
		if (guide.has(UID)) {
			this.uid = guide.getString(UID);
		}
		// Guide URL/Name ID
		if (guide.has(URL)) {
			this.url = guide.getString(URL);
		}
		// Full name or username
		if (guide.has(FULLNAME)) {
			this.userName = guide.getString(FULLNAME);
		} else if (guide.has(USERNAME)) {
			this.userName = guide.getString(USERNAME);
		}
		// Number of comments
		if (guide.has(NUMBER_COMMENTS)) {
			this.numberComments = guide.getInt(NUMBER_COMMENTS);
		}
		// Number likes
		if (guide.has(NUMBER_LIKES)) {
			this.numberLikes = guide.getInt(NUMBER_LIKES);
		}
		// Supplies, if any
		if (guide.has(SUPPLIES)) {
			JSONArray supplies = guide.getJSONArray(SUPPLIES);
			List<String> temp = new ArrayList<String>();
			for(int i = 0; i < supplies.length(); i++) {
				// Each supply entry must be a JSON string; any other type throws
				// ClassCastException.
				temp.add((String)supplies.get(i));
			}
			this.supplies = temp;
		}
		// Steps
		if (guide.has(STEPS)) {
			JSONArray steps = guide.getJSONArray(STEPS);
			this.steps = CollectionItem.getItems(steps);
		}
	}
}
