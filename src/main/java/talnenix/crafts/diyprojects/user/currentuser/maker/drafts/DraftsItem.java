/*
 * Holds one draft parsed from a JSON object: its id, title, cover and in-review flag. Each field
 * starts as "" or false and is overwritten only when its key is present, so a missing key never
 * leaves a field null. A present value that the JSON getters reject makes the constructor throw
 * JSONException.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.drafts;

import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;

public class DraftsItem {
    
    private final static String KEY_COVER = "cover";

    private final static String KEY_ID = "id";

    private final static String KEY_IN_REVIEW =  "inreview";

    private final static String KEY_TITLE = "title";
    
    private String id;

    private String title;

    private String cover;

    private boolean inReview;

    /**
     * For example, {"id":"a1"} gives id "a1", title "", cover "" and inReview false.
     */
    public DraftsItem(JSONObject object) throws JSONException {
        id = "";
        title = "";
        cover = "";
        inReview = false;
        if (object.has(KEY_COVER)) {
            cover = object.getString(KEY_COVER);
        }
        if (object.has(KEY_ID)) {
            id = object.getString(KEY_ID);
        }
        if (object.has(KEY_IN_REVIEW)) {
            inReview = object.getBoolean(KEY_IN_REVIEW);
        }
        if (object.has(KEY_TITLE)) {
            title = object.getString(KEY_TITLE);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isInReview() {
        return inReview;
    }

    public void setInReview(boolean inReview) {
        this.inReview = inReview;
    }
}
