/*
 * Posts a watermark for one user's activity and ignores the result. doInBackground sends a
 * form-encoded POST to the user endpoint plus the user id and "/activity-raise-watermark", with
 * the saved access token. It makes up to three attempts and stops at the first 200.
 */
package talnenix.crafts.diyprojects.user.currentuser.notification;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.HttpStatus;

public class NotificationRaiseWatermarkRequest extends AsyncTask<Void, Void, Void> {
    private final String USER_URL = UrlHelper.getUserEndpoint();
    private final String PARAM_WATERMARK = "/activity-raise-watermark";
    private String mUser;

    public NotificationRaiseWatermarkRequest(String user) {
        mUser = user;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int retry = 3;
        int count = 0;
        while (count < retry) {
            count++;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost request = new HttpPost(USER_URL + mUser + PARAM_WATERMARK);

                request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                // The value is the current time in milliseconds, taken anew on each attempt, so a
                // second try sends a later time than the first.
                nameValuePairs.add(new BasicNameValuePair("watermark", Long.toString(System.currentTimeMillis())));
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                // A non-200 reply, like an I/O or protocol error, moves on to the next attempt;
                // after three failures the task ends with no callback.
                if (HttpStatus.SC_OK == statusLine.getStatusCode()) {
                    break;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
