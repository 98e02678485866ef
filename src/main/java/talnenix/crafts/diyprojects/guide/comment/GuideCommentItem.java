/*
 * Holds one comment on a guide: the author's id, display name, text and a maker flag. An item is
 * built either from the signed-in Parse user when a comment is posted on this device, or from a
 * JSON object returned by the server. getItems turns a whole JSON array into a list in array
 * order, and the public constants name the JSON keys that are read.
 */
package talnenix.crafts.diyprojects.guide.comment;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideCommentItem {
	public static final String FULLNAME = "fullName";
	public static final String USERNAME = "username";
	public static final String ID = "id";
	public static final String CONTENT = "content";
	public static final String ISMAKER = "isMaker";

	private String userId;
	private String userProfileName;
	private String comment;
	private boolean isMaker;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUserProfileName() {
		return userProfileName;
	}
	
	public void setUserProfileName(String userProfileName) {
		this.userProfileName = userProfileName;
	}
	
	public boolean isMaker() {
		return isMaker;
	}
	
	public void setMaker(boolean isMaker) {
		this.isMaker = isMaker;
	}

	/**
	 * Used for a comment just typed on this device. The display name comes from the user's
	 * fullName field and isMaker stays false. currentUser is dereferenced, so it must not be null.
	 */
	public GuideCommentItem(ParseUser currentUser, String comment) {
		this.userId = currentUser.getObjectId();
		this.userProfileName = currentUser.getString(FULLNAME);
		this.comment = comment;
	}
	
	/**
	 * Every key is optional: a missing key leaves the field null, or false for isMaker. The name
	 * prefers fullName and falls back to username only when fullName is absent. A key whose value
	 * has the wrong type makes its getter throw JSONException.
	 */
	public GuideCommentItem(JSONObject item) throws JSONException {
		if (item.has(ID)) {
			userId = item.getString(ID);
		}
		if (item.has(FULLNAME)) {
			userProfileName = item.getString(FULLNAME);
		} else if (item.has(USERNAME)) {
			userProfileName = item.getString(USERNAME);
		}
		if (item.has(CONTENT)) {
			comment = item.getString(CONTENT);
		}
		if (item.has(ISMAKER)) {
			isMaker = item.getBoolean(ISMAKER);
		}
	}

	/**
	 * An empty array gives an empty list. An element that is not an object, or that fails to
	 * parse, aborts the whole call with JSONException.
	 */
	public static List<GuideCommentItem> getItems(JSONArray array) throws JSONException {
		List<GuideCommentItem> auxList = new ArrayList<GuideCommentItem>();
		JSONObject object;
		for (int i = 0; i < array.length(); i++) {
			object = array.getJSONObject(i);
			auxList.add(new GuideCommentItem(object));
		}
		return auxList;
	}
}
