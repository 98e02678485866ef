package talnenix.crafts.diyprojects.user.signin.request;

import talnenix.crafts.diyprojects.util.request.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of a social sign-up. Unlike CommonResult, the constructor flag means success, so
 * SignUpResult(false) is a failure.
 */
public class SignUpResult extends CommonResult {

	private String mSessionToken;
	private String mPictureUrl;
	private boolean mIsNew;

	public SignUpResult(boolean success) {
		super(!success);
	}

	/**
	 * Reads the server's {"objectId","sessionToken","isNew"} answer; the picture is the social
	 * network's one that was sent along.
	 */
	public SignUpResult(JSONObject json, String pictureUrl) throws JSONException {
		this(true);
		mSessionToken = json.getString("sessionToken");
		mIsNew = json.optBoolean("isNew");
		mPictureUrl = pictureUrl;
	}

	public String getSessionToken() {
		return mSessionToken;
	}

	public String getPictureUrl() {
		return mPictureUrl;
	}

	public boolean isNew() {
		return mIsNew;
	}
}
