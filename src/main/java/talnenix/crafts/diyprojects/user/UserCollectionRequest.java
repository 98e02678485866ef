/*
 * Background GET for one page of a user's collection, built from user id, collection name, skip
 * and limit. The JSON text is parsed into a people list for following or followers, or into a
 * guide list otherwise. Every outcome, including errors, is delivered once to the listener on the
 * UI thread.
 */
package talnenix.crafts.diyprojects.user;

import android.app.Activity;
import android.os.AsyncTask;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.collections.CollectionListResult;
import talnenix.crafts.diyprojects.guide.list.GuideListResult;
import talnenix.crafts.diyprojects.util.request.CommonResult;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserCollectionRequest extends AsyncTask<Void, Void, CommonResult>{

	/**
	 * Base user endpoint; doInBackground appends the id, collection path and paging query.
	 */
	private final String USERS_URL = UrlHelper.getUserEndpoint();
	private final String PARAM_SKIP = "?skip=";
	private final String PARAM_LIMIT = "&limit=";
	private final String ERROR_TAG = "Error: ";

	private SocialRequestCallback mListener;
	private String mUserId;
	private String mCollection;
	private int mSkip;
	private int mLimit;

	/**
	 * The listener must also be an Activity, because doInBackground casts it to read string
	 * resources.
	 */
	public UserCollectionRequest(SocialRequestCallback listener,  String userId, String collection, int skip, int limit){
		mListener = listener;
		mUserId = userId;
		mCollection = collection;
		mSkip = skip;
		mLimit = limit;
	}

	@Override
	protected CommonResult doInBackground(Void... params) {

		CommonResult result;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			// For example, userId "u1", collection "followers", skip 20 and limit 10 give
			// USERS_URL + "u1/followers?skip=20&limit=10". Text that URI rejects ends in the catch
			// below as an error result.
			URI url = new URI(USERS_URL + mUserId + "/"  + mCollection + PARAM_SKIP + mSkip + PARAM_LIMIT + mLimit);
			request.setURI(url);

			HttpResponse response = httpclient.execute(request);

			StatusLine statusLine = response.getStatusLine();

			if(statusLine.getStatusCode() == HttpStatus.SC_OK){

				String resultString = EntityUtils.toString(response.getEntity());

				// A case-insensitive match against the following and followers resource strings
				// selects the people-list parser; every other collection is parsed as guides.
				if(mCollection.equalsIgnoreCase(((Activity)mListener).getString(R.string.user_following))
						|| mCollection.equalsIgnoreCase(((Activity)mListener).getString(R.string.user_followers))) {
					result = new CollectionListResult(resultString);
				} else {
					result = new GuideListResult(resultString);
				} 
			} else {
				// A non-200 status yields an error with no message, unlike the exception path.
				result = new CommonResult();
				result.setError(true);
			}

		} catch(Exception e){
			e.printStackTrace();
			result = new CommonResult();
			result.setError(true);
			result.setErrorMessage(ERROR_TAG + e.getMessage());
		}

		return result;
	}

	@Override
	protected void onPostExecute(CommonResult result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread, so the listener handles success and error results there alike.
		mListener.onSocialRequestResult(result);
	}
	
	public interface SocialRequestCallback {
		public void onSocialRequestResult(CommonResult result);
	}
}
