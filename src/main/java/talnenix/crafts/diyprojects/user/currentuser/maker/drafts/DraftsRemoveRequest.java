/*
 * Deletes one draft on the server in the background. It sends a DELETE to the drafts endpoint
 * followed by the draft id, carrying the bearer token from Preferences. It returns nothing and has
 * no callback, so callers never learn the outcome.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.drafts;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.HttpDeleteWithBody;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class DraftsRemoveRequest extends AsyncTask<Void, Void, Void> {

	private final String DRAFTS_URL = UrlHelper.getDraftsEndpoint();

	private String mDraftId;

	public DraftsRemoveRequest(String draftId) {
		mDraftId = draftId;
	}

	/**
	 * Makes up to three attempts and stops early on a 200 status. Any other status or an exception
	 * counts as a failed attempt and the loop tries again with a new client. For example, 500,
	 * then an exception, then 200 means three requests; three failures end quietly.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		boolean retry = true;
		int count = 0;
		int attempts = 3;
		while (retry && count < attempts) {
			count++;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpDeleteWithBody request = new HttpDeleteWithBody();

                // The id is appended directly to the endpoint string with nothing in between.
                String urlString = DRAFTS_URL + mDraftId;
				URI url = new URI(urlString);

				request.setURI(url);
				request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
				request.setHeader("Content-Type", "application/x-www-form-urlencoded");

				HttpResponse response = httpclient.execute(request);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					retry = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
