/*
 * Fetches the user record from the Twitter API host configured in resources, keyed by the user id
 * that ParseTwitterUtils holds. A 200 response becomes a result holding the name and picture. Any
 * other status, and any exception, yields the no-argument failure result, so doInBackground never
 * returns null.
 */
package talnenix.crafts.diyprojects.user.signin.request;

import android.os.AsyncTask;

import com.parse.ParseTwitterUtils;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.TalnenixCraftsApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Looks up the name and picture of the Twitter account just authorised through ParseTwitterUtils.
 * Callers override onPostExecute.
 */
public class TwitterUserInfoRequest extends AsyncTask<Void, Void, TwitterUserInfoResult> {

	/**
	 * Resolved when the task object is created, so the application instance must already exist at
	 * that point.
	 */
	private final String SHOW_URL = TalnenixCraftsApplication.getInstance().getApplicationContext()
			.getString(R.string.twitter_api_host) + "users/show.json?user_id=";

	@Override
	protected TwitterUserInfoResult doInBackground(Void... params) {
		try {
			HttpGet request = new HttpGet(SHOW_URL + ParseTwitterUtils.getTwitter().getUserId());
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return new TwitterUserInfoResult(new JSONObject(EntityUtils.toString(response.getEntity())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new TwitterUserInfoResult();
	}
}
