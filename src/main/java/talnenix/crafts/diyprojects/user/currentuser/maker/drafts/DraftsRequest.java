/*
 * Fetches a user's drafts. doInBackground sends a GET to the users endpoint plus the user id plus
 * "/drafts" with the bearer token, and onPostExecute hands the DraftsResult to the DraftsCallback.
 * The listener always gets a non-null result: parsed on a 200 status and flagged as an error
 * otherwise.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.drafts;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DraftsRequest extends AsyncTask<Void, Void, DraftsResult>{

    private final String USERS_URL = UrlHelper.getUserEndpoint();

    private final String ENDPOINT_DRAFTS = "drafts";

    private DraftsCallback mListener;

    private String mUserId;

    public DraftsRequest(DraftsCallback callback, String userId) {
        mListener = callback;
        mUserId = userId;
    }

    /**
     * For example, user id "u1" gives USERS_URL + "u1/drafts". A status other than 200 returns an
     * error result without reading the body. A network exception, or a 200 body that fails to
     * parse, falls into the catch and gets the same error result at the end.
     */
    @Override
    protected DraftsResult doInBackground(Void... params) {
        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet request = new HttpGet();

            String urlString = USERS_URL + mUserId + "/" + ENDPOINT_DRAFTS;
            URI url = new URI(urlString);

            request.setURI(url);
            request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response = httpclient.execute(request);

            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                String resultString = EntityUtils.toString(response.getEntity());
                return new DraftsResult(resultString);
            } else {
                DraftsResult failResult = new DraftsResult();
                failResult.setError(true);
                return failResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DraftsResult failResult = new DraftsResult();
        failResult.setError(true);
        return failResult;
    }

    /**
     * AsyncTask runs this on the main thread, so the callback may touch views, as DraftsActivity
     * does.
     */
    @Override
    protected void onPostExecute(DraftsResult drafts) {
        super.onPostExecute(drafts);
        mListener.onDraftsResult(drafts);
    }

    /**
     * Implemented by DraftsActivity, which builds its list or shows the retry dialog.
     */
    public static interface DraftsCallback {
        
        public void onDraftsResult(DraftsResult result);
    }

}
