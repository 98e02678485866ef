/*
 * Downloads the home feed JSON on a background thread and reports it to a callback as a success or
 * an error. doInBackground returns the body on HTTP 200, null on any other status, and "Error: "
 * plus the exception message on failure. onPostExecute sorts these outcomes into the two
 * callbacks.
 */
package talnenix.crafts.diyprojects.home;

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

public class HomeFeedRequest extends AsyncTask<Void, Void, String> {

    public interface HomeFeedCallback {
        void onHomeFeedSuccess(String result);

        void onHomeFeedError(String error);
    }

    private HomeFeedCallback mListener;

    /**
     * The URL is built once per instance from the API base.
     */
    private final String HOME_FEED_URL = UrlHelper.getAPIURL() + "homefeed?source=gcandroid";
    private final String ERROR_TAG = "Error: ";

    public HomeFeedRequest(HomeFeedCallback listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String feed;
        try {
            // Create client and request
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();

            URI url = new URI(HOME_FEED_URL);
            request.setURI(url);

            HttpResponse response = httpclient.execute(request);
            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                feed = EntityUtils.toString(response.getEntity());
            } else {
                // Null marks a non-200 status, and onHomeFeedError then receives null.
                feed = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The prefix lets onPostExecute tell a failure apart from a real body.
            feed = ERROR_TAG + e.getMessage();
        }

        return feed;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Success needs a non-null, non-empty body that does not start with "Error: ", the prefix
        // doInBackground gives an exception result.
        if (result != null && !result.equals("") && !result.startsWith(ERROR_TAG)) {
            mListener.onHomeFeedSuccess(result);
        } else {
            // The error value is null, an empty string, or the prefixed exception message.
            mListener.onHomeFeedError(result);
        }
    }
}
