/*
 * Adds or removes a user's like on a guide in the background. It sends a POST when post is true
 * and a DELETE otherwise, both to the user endpoint followed by "/like/" and the guide id. Each
 * attempt sends the stored access token as a Bearer header. Up to three attempts run, and the loop
 * stops at the first 200 response and returns its body. onPostExecute is not overridden, so the
 * result reaches no listener from this class; it is null when every attempt fails.
 */
package talnenix.crafts.diyprojects.guide.like;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpStatus;

public class GuideUserLikeRequest extends AsyncTask<Void, Void, String> {

    private final String LIKE_URL = UrlHelper.getUserEndpoint();
    private final String PARAM_LIKE = "/like/";

    private String mGuide;
    private String mUser;
    private boolean mPost;

    public GuideUserLikeRequest(String user, String guide, boolean post) {
        mUser = user;
        mGuide = guide;
        mPost = post;
    }

    @Override
    protected String doInBackground(Void... params) {

        // count is incremented before each attempt, so at most retry attempts run, and a 200
        // response breaks out early. A non-200 response and an I/O exception both move straight to
        // the next attempt with no delay between them.
        int retry = 3;
        int count = 0;

        String result = null;

        while (count < retry) {

            count++;
            try {
                // A fresh client is built for every attempt, and the request is rebuilt each time
                // as well.
                HttpClient httpclient = new DefaultHttpClient();
                if (mPost) {
                    HttpPost request = new HttpPost(LIKE_URL + mUser + PARAM_LIKE + mGuide);
                    request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
                    request.setHeader("Content-Type", "application/x-www-form-urlencoded");

                    HttpResponse response = httpclient.execute(request);
                    StatusLine statusLine = response.getStatusLine();

                    // Process the result
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        // The break skips any remaining attempts once one succeeds.
                        result = EntityUtils.toString(response.getEntity());
                        break;
                    }
                } else {
                    HttpDelete request = new HttpDelete(LIKE_URL + mUser + PARAM_LIKE + mGuide);
                    request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
                    request.setHeader("Content-Type", "application/x-www-form-urlencoded");

                    HttpResponse response = httpclient.execute(request);
                    StatusLine statusLine = response.getStatusLine();

                    // Process the result
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        result = EntityUtils.toString(response.getEntity());
                        break;
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This is null when all three attempts failed; otherwise it is the body of the first 200
        // response.
        return result;
    }
}
