package talnenix.crafts.diyprojects.user.signin.request;

import talnenix.crafts.diyprojects.util.request.CommonResult;

import org.json.JSONObject;

/**
 * A Twitter account's full name and picture URL; the no-argument form is a failed lookup.
 */
public class TwitterUserInfoResult extends CommonResult {

	private String mFullName;
	private String mUrlPicture;

	public TwitterUserInfoResult() {
		super(true);
	}

	public TwitterUserInfoResult(JSONObject user) {
		mFullName = user.optString("name");
		mUrlPicture = user.optString("profile_image_url");
	}

	public String getFullName() {
		return mFullName;
	}

	public String getUrlPicture() {
		return mUrlPicture;
	}
}
