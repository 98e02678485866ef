/*
 * Fetches one page of featured users in the background and hands the result back to a
 * UsersCallback. doInBackground builds the URL from the users endpoint plus type, skip, limit and
 * source parameters, runs a GET and wraps the body in a CollectionListResult. A non-200 status or
 * any exception yields a result with its error flag set instead. onPostExecute passes the result
 * to the listener on the main thread.
 */
package talnenix.crafts.diyprojects.user.list;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.collections.CollectionListResult;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpStatus;

/**
 * Service class (heavy lifting). Constructs and perform GET requests to the 
 * Users URL endpoint.
 */
public class UserListRequest extends AsyncTask<Void, Void, CollectionListResult> {

    private final String USERS_URL = UrlHelper.getUserEndpoint(); 
	private final String PARAM_TYPE = "?type=featured"; 
	private final String PARAM_SKIP = "&skip=";
	private final String PARAM_LIMIT = "&limit=";
	private final String PARAM_SOURCE = "&source=gcandroid";
	private final String ERROR_TAG = "Error: ";
	
	private int mSkip;
	private int mLimit;
	private UsersCallback mListener;
	
	public UserListRequest(UsersCallback listener, int skip, int limit) {
		
		mListener = listener;
		mSkip = skip;
		mLimit = limit;
	}
	
	@Override
	protected CollectionListResult doInBackground(Void... params) {
		
		CollectionListResult result;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            
            // With skip 25 and limit 25 this gives the endpoint followed by
            // "?type=featured&skip=25&limit=25&source=gcandroid".
            String requestUrl = USERS_URL + PARAM_TYPE + PARAM_SKIP + mSkip + PARAM_LIMIT + mLimit +
            		PARAM_SOURCE;
            URI url = new URI(requestUrl);
            request.setURI(url);
            HttpResponse response = httpclient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK) {
                String resultString = EntityUtils.toString(response.getEntity());
                result = new CollectionListResult(resultString);
            } else {
                // A non-200 status sets the error flag but no message.
                result = new CollectionListResult();
                result.setError(true);
            }
        } catch (Exception e) {
        	e.printStackTrace();
            result = new CollectionListResult();
            result.setError(true);
            result.setErrorMessage(ERROR_TAG + e.getMessage());
        }
        return result;
	}

	@Override
    protected void onPostExecute(CollectionListResult result) {
        super.onPostExecute(result);
        // Runs on the main thread, so the listener can update views directly.
        mListener.onUsersResult(result);
    }
	
	
	/**
     * Callback interface to associate with the calling Activity
     */
    public interface UsersCallback {
        
    	/**
         * Returns when users request is done
         */
        public void onUsersResult(CollectionListResult result);
    }
}
