/*
 * Subclasses add provider-specific keys from their constructors by calling put, and everything is
 * collected in mHolder. doInBackground then posts that object as JSON. Every outcome ends in a
 * SignUpResult. Status 200 yields a parsed result and a switch of the current Parse session. Any
 * other status yields a failure carrying the response body as its message. Any exception yields a
 * failure with no message. Subclasses deliver the result in onPostExecute.
 */
package talnenix.crafts.diyprojects.user.signin.request;

import android.os.AsyncTask;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.util.request.UrlHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates, or signs in, the account of a social network user: a JSON POST to {api}signup. On
 * success the returned session becomes the current Parse user, still off the main thread.
 */
abstract class SignUpRequest extends AsyncTask<Void, Void, SignUpResult> {

	/**
	 * Built from UrlHelper when each request object is created.
	 */
	private final String SIGNUP_URL = UrlHelper.getAPIURL() + "signup";

	private JSONObject mHolder = new JSONObject();
	private String mPictureUrl;

	SignUpRequest(String provider, String id, String username, String name, String pictureUrl) {
		mPictureUrl = pictureUrl;
		put("provider", provider);
		put("id", id);
		put("username", username);
		put("name", name);
		put("picture", pictureUrl);
	}

	/**
	 * A JSONException is only printed, so a key that could not be stored is simply absent from the
	 * request body.
	 */
	protected void put(String key, String value) {
		try {
			mHolder.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected SignUpResult doInBackground(Void... params) {
		SignUpResult result;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost request = new HttpPost(SIGNUP_URL);
			request.setEntity(new StringEntity(mHolder.toString(), "UTF-8"));
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse response = httpclient.execute(request);
			String body = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// A 200 body without "sessionToken" makes SignUpResult throw JSONException, which
				// the catch turns into the generic failure.
				result = new SignUpResult(new JSONObject(body), mPictureUrl);
				// If become throws, the catch reports the whole attempt as failed even though the
				// server answered 200.
				ParseUser.become(result.getSessionToken());
			} else {
				// The server explains a refusal in a plain-text sentence.
				result = new SignUpResult(false);
				result.setErrorMessage(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new SignUpResult(false);
		}
		return result;
	}
}
