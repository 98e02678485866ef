/*
 * Requests an access token off the UI thread. doInBackground posts a JSON body holding the client
 * credentials, the given user id as username and a password grant type, and tries up to three
 * times until the server answers 200. onPostExecute then parses the returned body on the UI thread
 * and stores its access_token through Preferences.
 */
package talnenix.crafts.diyprojects.user.signin.request;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTokenRequest extends AsyncTask<Void, Void, String> {

	private final String AUTH_URL = UrlHelper.getAPIURL() + "oauth/access_token";

	private final String PARAM_CLIENT_ID = "client_id";
	private final String VALUE_CLIENT_ID = "YOUR_CLIENT_ID";
	private final String PARAM_CLIENT_SECRET = "client_secret";
	private final String VALUE_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private final String PARAM_USERNAME = "username";
	private final String PARAM_GRANT_TYPE = "grant_type";
	private final String VALUE_GRANT_TYPE = "password";

	private String mUser;

	public UserTokenRequest(String userId) {
		mUser = userId;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		// Up to three attempts. The loop stops early only on HTTP 200. A non-200 reply or any
		// caught exception leaves result null and starts the next attempt, so three failures
		// return null.
		int maxretrys = 3, counter = 0;
		while (counter < maxretrys) {
			counter++;
			try {
				// A fresh client, request and body are built on every attempt, so no state carries
				// over from a failed one.
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost request = new HttpPost(AUTH_URL);
				JSONObject holder = new JSONObject();

				holder.accumulate(PARAM_CLIENT_ID, VALUE_CLIENT_ID);
				holder.accumulate(PARAM_CLIENT_SECRET, VALUE_CLIENT_SECRET);
				holder.accumulate(PARAM_USERNAME, mUser);
				holder.accumulate(PARAM_GRANT_TYPE, VALUE_GRANT_TYPE);

				String json = holder.toString();

				StringEntity entity = new StringEntity(json);
				request.setEntity(entity);
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				HttpResponse response = httpclient.execute(request);
				int code = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == code) {
					// The raw response body is returned unparsed, because parsing happens later in
					// onPostExecute.
					result = EntityUtils.toString(response.getEntity());
					break;
				} else {
					result = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			} catch (ClientProtocolException e) {
				result = null;
				e.printStackTrace();
			} catch (IOException e) {
				result = null;
				e.printStackTrace();
			}

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null means every attempt failed, and then nothing is stored. A body that is not JSON or
		// has no access_token is silently ignored, so whatever token was stored before stays in
		// place.
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.has("access_token")) {
					Preferences.getInstance().setAccessToken(json.getString("access_token"));
				}
			} catch (Exception e) {

			}
		}
	}

}
