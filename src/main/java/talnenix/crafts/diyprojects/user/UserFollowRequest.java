/*
 * Sends one authenticated follow or unfollow call for a pair of user ids and returns a text result
 * from the background step. mPost chooses POST or DELETE on USERS_URL + follower + "/follow/" +
 * following, and both carry the stored access token as a Bearer header. Up to three attempts are
 * made, and the result is null when none gets a 200.
 */
package talnenix.crafts.diyprojects.user;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserFollowRequest extends AsyncTask<Void, Void, String>{

	private final String USERS_URL = UrlHelper.getUserEndpoint();
	private final String PARAM_FOLLOW = "/follow/";

	private String mFollower;
	private String mFollowing;
	private boolean mPost;

	public UserFollowRequest(String follower, String following, boolean post){
		super();
		mFollower = follower;
		mFollowing = following;
		mPost = post;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String response = null;

		// Each attempt builds a new client. A non-200 status or an I/O error moves to the next
		// attempt, and the break is reached only after a 200. For example, statuses 500, 500, 200
		// return the third reply, and three failures leave response null.
		int repeat = 3;
		int count = 0;

		while(count < repeat){
			count ++;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				if(mPost){

					HttpPost request = new HttpPost(USERS_URL + mFollower + PARAM_FOLLOW + mFollowing);

					request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
					request.setHeader("Content-Type", "application/x-www-form-urlencoded");

					HttpResponse httpResponse = httpclient.execute(request);
					StatusLine statusLine = httpResponse.getStatusLine();
					if(statusLine.getStatusCode() != HttpStatus.SC_OK){
						continue;
					}

					// For POST the result is the response body text.
					response = EntityUtils.toString(httpResponse.getEntity());

				} else {

					HttpDelete request = new HttpDelete(USERS_URL + mFollower + PARAM_FOLLOW + mFollowing);

					request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
					request.setHeader("Content-Type", "application/x-www-form-urlencoded");

					HttpResponse httpResponse = httpclient.execute(request);
					StatusLine statusLine = httpResponse.getStatusLine();
					if(statusLine.getStatusCode() != HttpStatus.SC_OK){
						continue;
					}

					// For DELETE the result is HttpResponse.toString() rather than the body; a
					// non-null value only marks a 200 reply.
					response = httpResponse.toString();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}

			break;
		}

		return response;
	}
}
