package talnenix.crafts.diyprojects.guide.list;

import talnenix.crafts.diyprojects.collections.CollectionItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One guide in a list: its id, title, cover step id, author id (uid) and like count as text.
 */
public class GuideItem {

    private String id;
    private String title;
    private String cover;
    private String uid;
    private String likes;

    /**
     * Leaves uid and likes null.
     */
    public GuideItem(String id, String title, String cover) {
        this.id = id;
        this.title = title;
        this.cover = cover;
    }

    /**
     * The id is required. A missing title, cover or uid stays null, and missing likes become "".
     */
    public GuideItem(JSONObject item) throws JSONException {
        this(item.getString(CollectionItem.ID), item.optString(CollectionItem.TITLE, null),
                item.optString(CollectionItem.COVER, null));
        uid = item.optString(CollectionItem.UID, null);
        likes = item.optString(CollectionItem.LIKES, "");
    }

    public static ArrayList<GuideItem> getItems(JSONArray result) throws JSONException {
        ArrayList<GuideItem> auxList = new ArrayList<GuideItem>();
        for (int i = 0; i < result.length(); i++) {
            auxList.add(new GuideItem(result.getJSONObject(i)));
        }
        return auxList;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUid() {
        return uid;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }
}
