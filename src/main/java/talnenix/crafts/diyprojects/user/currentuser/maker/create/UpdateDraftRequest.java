/*
 * Sends the current draft's title and supplies, read from the CreateDraftItem singleton, to the
 * drafts endpoint as a JSON PUT on a background thread. doInBackground makes up to three attempts
 * and rebuilds the request from the singleton on each one. onPostExecute then hands the boolean
 * outcome to the listener on the UI thread, if a listener was given.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDraftRequest extends AsyncTask<Void, Void, Boolean> {
	private static final String				KEY_SUPPLIES	= "supplies";
	private static final String				KEY_TITLE		= "title";

	/**
	 * Built once per instance when the task is constructed; the draft id is appended on each
	 * attempt, e.g. ".../drafts/42".
	 */
	private final String					UPDATE_URL		= UrlHelper.getAPIURL() + "drafts/";
	private UpdateDraftCallback				mListener;

	public UpdateDraftRequest(UpdateDraftCallback listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Up to three attempts: a rejected status or any exception moves on to the next attempt,
		// and after the third failure the loop ends and false is returned.
		int retry = 3;
		int counter = 0;
		while (counter < retry) {
			counter++;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPut request = new HttpPut(UPDATE_URL + CreateDraftItem.getInstance().getId());
				JSONArray supplies = new JSONArray(CreateDraftItem.getInstance().getSupplies());
				JSONObject guide = new JSONObject();
				// accumulate on a fresh object simply sets each key, giving a body shaped like
				// {"title": ..., "supplies": [...]}.
				guide.accumulate(KEY_TITLE, CreateDraftItem.getInstance().getTitle());
				guide.accumulate(KEY_SUPPLIES, supplies);
				StringEntity se = new StringEntity(guide.toString(), "UTF-8");
				request.setEntity(se);
				request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-type", "application/json");
				HttpResponse response = httpclient.execute(request);
				int code = response.getStatusLine().getStatusCode();
				// Only 200 and 202 count as success; any other code, such as 201 or 204, is
				// treated as a failure and retried.
				if ((HttpURLConnection.HTTP_OK != code) && (HttpURLConnection.HTTP_ACCEPTED != code)) {
					// The response body is read and discarded, which consumes the entity before
					// the next attempt.
					EntityUtils.toString(response.getEntity());
					continue;
				}
				EntityUtils.toString(response.getEntity());
				return true;

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		// With no listener the result is dropped.
		if (null != mListener) {
			mListener.onUpdateResult(success);
		}
	}

	public interface UpdateDraftCallback {
		public void onUpdateResult(boolean success);
	}
}
