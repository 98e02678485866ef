/*
 * Parses a JSON response string and, when it has a results array, converts it into CollectionItem
 * objects through CollectionItem.getItems.
 */
package talnenix.crafts.diyprojects.collections;

import talnenix.crafts.diyprojects.util.request.CommonResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionListResult extends CommonResult {

	private List<CollectionItem> collectionList;

	public CollectionListResult(){
		
	}
	
	public CollectionListResult(String resultString) throws Exception {
		JSONObject responseObject = new JSONObject(resultString);
		// Without a results key the list stays null rather than empty; malformed JSON throws from
		// the JSONObject constructor.
		if(responseObject.has("results")) {
			JSONArray array = responseObject.getJSONArray("results");
			this.collectionList = CollectionItem.getItems(array);
		}
		
	}

	public List<CollectionItem> getCollectionList() {
		return collectionList;
	}

	public void setCollectionList(List<CollectionItem> collectionList) {
		this.collectionList = collectionList;
	}
}
