/*
 * Fetches the number of new notifications for one user on a background thread and hands a
 * NotificationCountResult to a callback on the UI thread. doInBackground builds a GET to the user
 * endpoint plus the user id and "/activity-new-count", and sends the saved access token as a
 * bearer header. It makes up to three attempts. A 200 reply is parsed into a result; otherwise a
 * result flagged as an error is built, and onPostExecute passes either one to the same listener.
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

public class NotificationCountRequest extends AsyncTask<Void, Void, NotificationCountResult> {
    private final String ACTIVITY_URL = UrlHelper.getUserEndpoint();
    private final String PARAM_ACTIVITY = "/activity-new-count";
    private NotificationCountCallback mListener;
    private String mUser;

    public NotificationCountRequest(NotificationCountCallback listener, String user) {
        mListener = listener;
        mUser = user;
    }

    @Override
    protected NotificationCountResult doInBackground(Void... params) {
        NotificationCountResult result;

        // Three attempts in all: a non-200 status and any exception, including malformed JSON
        // thrown by the result constructor, both fall through to the next pass.
        int retry = 3;
        int count = 0;
        while (count < retry) {
            count++;
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpGet request = new HttpGet();
                URI url = new URI(ACTIVITY_URL + mUser + PARAM_ACTIVITY);

                request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
                request.setURI(url);

                HttpResponse response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    String resultString = EntityUtils.toString(response.getEntity());
                    return new NotificationCountResult(resultString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after every attempt failed; the count stays at its default of 0.
        result = new NotificationCountResult();
        result.setError(true);
        return result;
    }

    @Override
    protected void onPostExecute(NotificationCountResult result) {
        super.onPostExecute(result);
        mListener.onNotificationResult(result);
    }

    /**
     * Interface definition for a callback to be invoked when the count of
     * new notifications is retrieved.
     */
    public interface NotificationCountCallback {
        public abstract void onNotificationResult(NotificationCountResult result);
    }
}
