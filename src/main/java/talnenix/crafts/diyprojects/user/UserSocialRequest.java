/*
 * Fetches a user's social data with a GET on USERS_URL + user + "/social" and replaces the
 * SocialLayerHelper contents with the response text. It tries up to three times. Subclasses must
 * supply onPostExecute, which always receives null, whatever the outcome.
 */
package talnenix.crafts.diyprojects.user;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.SocialLayerHelper;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class UserSocialRequest extends AsyncTask<Void, Void, Void>{

	@Override
	protected abstract void onPostExecute(Void result);

	private final String USERS_URL = UrlHelper.getUserEndpoint();
	private final String PARAM_SOCIAL = "/social";

	private String mUser;

	public UserSocialRequest(String user){
		mUser = user;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		int repeat = 3;
		int count = 0;

		// A non-200 status or any exception starts the next attempt, and the break follows only a
		// 200 whose update completed.
		while(count < repeat){
			count ++;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				URI url = new URI(USERS_URL + mUser + PARAM_SOCIAL);
				request.setURI(url);

				HttpResponse response = httpclient.execute(request);

				int status = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == status) {

					String responseString = EntityUtils.toString(response.getEntity());
					updateSocial(responseString);

				} else {
					continue;
				}

			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			break;
		}

		return null;
	}

	/**
	 * Clearing comes before adding so old and new entries never mix. An exception thrown here is
	 * caught in doInBackground and retried, possibly after the old info was already cleared.
	 */
	private void updateSocial(String response){

		SocialLayerHelper.clearSocialInfo();
		SocialLayerHelper.addSocialInfo(response);

	}
}
