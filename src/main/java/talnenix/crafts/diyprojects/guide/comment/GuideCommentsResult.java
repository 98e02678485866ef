/*
 * Carries the comment list parsed from the server's JSON, with error state from CommonResult.
 */
package talnenix.crafts.diyprojects.guide.comment;

import talnenix.crafts.diyprojects.util.request.CommonResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideCommentsResult extends CommonResult {
	private List<GuideCommentItem> commentsList;

	public GuideCommentsResult() {

	}
	/**
	 * Reads the top-level "results" array, and the list stays null when that key is absent.
	 * Invalid JSON throws, and GuideCommentsRequest turns that into an error result.
	 */
	public GuideCommentsResult(String resultString) throws Exception {
		JSONObject json = new JSONObject(resultString);
		if (json.has("results")) {
			JSONArray results = json.getJSONArray("results");
			commentsList = GuideCommentItem.getItems(results);
		}
	}
	
	public List<GuideCommentItem> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(List<GuideCommentItem> commentsList) {
		this.commentsList = commentsList;
	}
}
