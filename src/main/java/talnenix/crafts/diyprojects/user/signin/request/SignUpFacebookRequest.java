package talnenix.crafts.diyprojects.user.signin.request;

/**
 * Signs up or in with a Facebook account. The expiration date is the ISO text AccountHelper formats.
 */
public class SignUpFacebookRequest extends SignUpRequest {

	private SignUpFacebookCallback mCallback;

	public SignUpFacebookRequest(SignUpFacebookCallback callback, String id, String username, String name,
			String authToken, String expirationDate, String pictureUrl) {
		super("facebook", id, username, name, pictureUrl);
		mCallback = callback;
		put("access_token", authToken);
		put("expiration_date", expirationDate);
	}

	@Override
	protected void onPostExecute(SignUpResult result) {
		mCallback.onSignUpFacebookResult(result);
	}

	public interface SignUpFacebookCallback {
		void onSignUpFacebookResult(SignUpResult result);
	}
}
