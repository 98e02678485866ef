/*
 * Fetches one guide's detail in the background and passes the outcome to a caller-supplied
 * callback on the UI thread. doInBackground builds the URL, sends a GET, and wraps either the body
 * or the failure in a DetailGuideResult; onPostExecute then hands that result to the listener. No
 * error reaches the caller as an exception. A non-200 status gives an error result with no
 * message, and any exception gives one whose message starts with "Error: ".
 */
package talnenix.crafts.diyprojects.guide.detail;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpStatus;

public class DetailGuideRequest extends AsyncTask<Void, Void, DetailGuideResult> {

    private final String GUIDES_URL = UrlHelper.getGuideEndpoint();
    private final String PARAM_SOCIAL = "?withsocial=1";
    private final String PARAM_COUNT = "&count=1";
    private final String ERROR_TAG = "Error: ";

    private GuideCallback mListener;

    private String mGuide;

    public interface GuideCallback {
        public void onGuideRequestResult(DetailGuideResult result);
    }

    public DetailGuideRequest(GuideCallback listener, String guide) {
        mListener = listener;
        mGuide = guide;
    }

    @Override
    protected DetailGuideResult doInBackground(Void... params) {

        DetailGuideResult result;
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();

            // The guide id goes directly after the endpoint, followed by the two fixed query
            // parameters. PARAM_COUNT starts with "&", so it must come after PARAM_SOCIAL's "?".
            String urlString = GUIDES_URL + mGuide + PARAM_SOCIAL + PARAM_COUNT;
            URI url = new URI(urlString);
            request.setURI(url);

            HttpResponse response = httpclient.execute(request);
            StatusLine statusLine = response.getStatusLine();

            // Process the result
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                String body = EntityUtils.toString(response.getEntity());
                // The body is parsed inside this constructor. If parsing throws, the catch below
                // replaces the result with an error result.
                result = new DetailGuideResult(body);
            } else {
                result = new DetailGuideResult();
                result.setError(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = new DetailGuideResult();
            result.setError(true);
            result.setErrorMessage(ERROR_TAG + e.getMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(DetailGuideResult result) {
        super.onPostExecute(result);
        // This runs on the UI thread, so the listener may update views. The listener must be
        // non-null because it is called without a check.
        mListener.onGuideRequestResult(result);
    }
}
