/*
 * Parses a guide-list response body. When the top-level object has a "results" array, it keeps
 * both the array's JSON text and the GuideItem list built from it. The no-argument constructor
 * gives the empty result used for errors.
 */
package talnenix.crafts.diyprojects.guide.list;

import talnenix.crafts.diyprojects.util.request.CommonResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideListResult extends CommonResult {

    /**
     * Stays null for error results and for bodies without "results".
     */
    private List<GuideItem> guideList;
    /**
     * An empty string rather than null when there is no "results" key.
     */
    private String jsonArray = "";

    public GuideListResult() {
    }

    public GuideListResult(String resultString) throws Exception {
        JSONObject responseObject = new JSONObject(resultString);

        if (responseObject.has("results")) {
            JSONArray array = responseObject.getJSONArray("results");
            jsonArray = array.toString();
            guideList = GuideItem.getItems(array);
        }
    }

    public List<GuideItem> getGuideList() {
        return guideList;
    }

    public String getGuideArray() {
        return jsonArray;
    }

    public void setGuideList(List<GuideItem> guideList) {
        this.guideList = guideList;
    }
}
