/*
 * Parses the drafts response: each element of the "results" array becomes a DraftsItem, in order.
 * A response without that key gives an empty list, and malformed JSON throws JSONException. The
 * no-argument constructor leaves drafts null and is used for error results, so callers check
 * isError first, as DraftsActivity does.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.drafts;

import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;

import talnenix.crafts.diyprojects.util.request.CommonResult;

import java.util.ArrayList;
import java.util.List;

public class DraftsResult extends CommonResult {
    
    private List<DraftsItem> drafts;
    
    private final String KEY_RESULT = "results";
    
    public DraftsResult(String draftsJson) throws JSONException {
        super();
        JSONObject object = new JSONObject(draftsJson);
        drafts = new ArrayList<DraftsItem>();
        if (object.has(KEY_RESULT)) {
            JSONArray jsonDrafts = object.getJSONArray(KEY_RESULT);
            for (int i = 0; i < jsonDrafts.length(); i++) {
                drafts.add(new DraftsItem(jsonDrafts.getJSONObject(i)));
            }
        }
    }
    
    public DraftsResult() {
    }

    public List<DraftsItem> getDrafts() {
        return drafts;
    }

    public void setDrafts(List<DraftsItem> drafts) {
        this.drafts = drafts;
    }
}
