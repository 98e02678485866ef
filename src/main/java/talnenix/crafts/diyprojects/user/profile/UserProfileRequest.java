/*
 * Fetches one user's profile with an HTTP GET on a background thread and hands a UserProfileResult
 * to a ProfileCallback on the UI thread. A 200 response body is parsed into the result; any other
 * status gives an error result with no message, and any exception gives an error result whose
 * message is "Error: " plus the exception text.
 */
package talnenix.crafts.diyprojects.user.profile;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserProfileRequest extends AsyncTask<Void, Void, UserProfileResult> {

    private final String USERS_URL = UrlHelper.getUserEndpoint();

    /**
     * PARAM_SOCIAL opens the query with "?" and the others add "&", so the order matters: id "abc"
     * gives the endpoint followed by "abc?withsocial=1&countdrafts=1&countguides=1".
     */
    private final String PARAM_SOCIAL = "?withsocial=1";
    private final String PARAM_COUNT_DRAFTS = "&countdrafts=1";
    private final String PARAM_COUNT_GUIDES = "&countguides=1";

    private final String ERROR_TAG = "Error: ";

    private ProfileCallback mListener;
    private String mUserId;
    private boolean mIsCurrentUser;

    public UserProfileRequest(ProfileCallback listener, String userId, boolean isCurrentUser) {
        mListener = listener;
        mUserId = userId;
        mIsCurrentUser = isCurrentUser;
    }

    @Override
    protected UserProfileResult doInBackground(Void... params) {
        UserProfileResult result;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            String urlString =  USERS_URL+mUserId+PARAM_SOCIAL;
            URI url = new URI(urlString + PARAM_COUNT_DRAFTS + PARAM_COUNT_GUIDES);
            request.setURI(url);
            // Blocking network call, which is why it lives in doInBackground.
            HttpResponse response = httpclient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                String resultString = EntityUtils.toString(response.getEntity());
                // Parsing happens in the result's constructor; a parse failure lands in the catch
                // below as an error result.
                result = new UserProfileResult(resultString);
            } else{
                result =  new UserProfileResult();
                result.setError(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result =  new UserProfileResult();
            result.setError(true);
            result.setErrorMessage(ERROR_TAG + e.getMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(UserProfileResult result) {
        super.onPostExecute(result);
        // Runs on the UI thread, so the callback may touch views directly.
        mListener.onProfileResult(result);
    }

    public interface ProfileCallback {
        void onProfileResult(UserProfileResult result);
    }
}
