/*
 * Fetches the user's activity list as raw JSON text on a background thread and reports it through
 * NotificationsCallback on the UI thread. The GET goes to the user endpoint plus the user id,
 * "/activity", "?limit=50" and "&skip=0", so it asks for at most fifty entries starting from the
 * first. Failures are encoded in the returned string with the "Error: " tag, and onPostExecute
 * uses that text to pick the callback.
 */
package talnenix.crafts.diyprojects.user.currentuser.notification;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpStatus;

public class NotificationListRequest extends AsyncTask<Void, Void, String> {
    private final String USER_URL = UrlHelper.getUserEndpoint();
    private final String PARAM_ACTIVITY = "/activity";
    /**
     * Appended after PARAM_LIMIT, which carries the "?", giving "/activity?limit=50&skip=0".
     */
    private final String PARAM_SKIP = "&skip=0";
    private final String PARAM_LIMIT = "?limit=50";
    private final String ERROR_TAG = "Error: ";

    private NotificationsCallback mListener;
    private String mUser;

    public NotificationListRequest(NotificationsCallback listener, String user) {
        mListener = listener;
        mUser = user;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
            String urlString = USER_URL + mUser + PARAM_ACTIVITY + PARAM_LIMIT + PARAM_SKIP;
            URI url = new URI(urlString);
            request.setURI(url);

            HttpResponse response = httpclient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            // One attempt only; a non-200 status returns just the tag, so the error text then has
            // nothing after it.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
            } else {
                result = ERROR_TAG;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_TAG + e.getMessage();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The choice rests on the text alone: null, empty, or anything containing "Error: " goes
        // to onNotificationsError, and everything else is passed as the body to
        // onNotificationsSuccess.
        if (result == null || result.equals("") || result.contains(ERROR_TAG)) {
            mListener.onNotificationsError(result);
        }
        else {
            mListener.onNotificationsSuccess(result);
        }
    }

    /**
     * Interface definition for a callback to be invoked when the list of
     * notifications is retrieved.
     */
    public interface NotificationsCallback {
        public abstract void onNotificationsSuccess(String result);
        public abstract void onNotificationsError(String error);
    }
}
