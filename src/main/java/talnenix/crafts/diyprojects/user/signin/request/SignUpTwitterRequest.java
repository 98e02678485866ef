/*
 * Adds Twitter's OAuth values to the base sign-up body under "consumer_key", "consumer_secret",
 * "auth_token" and "auth_token_secret". It then hands the finished result to the callback.
 */
package talnenix.crafts.diyprojects.user.signin.request;

/**
 * Signs up or in with a Twitter account; the username is the screen name.
 */
public class SignUpTwitterRequest extends SignUpRequest {

	private SignUpTwitterCallback mCallback;

	public SignUpTwitterRequest(SignUpTwitterCallback callback, String id, String username, String name,
			String consumerKey, String consumerSecret, String authToken, String authTokenSecret, String pictureUrl) {
		super("twitter", id, username, name, pictureUrl);
		mCallback = callback;
		put("consumer_key", consumerKey);
		put("consumer_secret", consumerSecret);
		put("auth_token", authToken);
		put("auth_token_secret", authTokenSecret);
	}

	@Override
	protected void onPostExecute(SignUpResult result) {
		// onPostExecute runs on the main thread, so the callback may update views directly.
		mCallback.onSignUpTwitterResult(result);
	}

	public interface SignUpTwitterCallback {
		void onSignUpTwitterResult(SignUpResult result);
	}
}
