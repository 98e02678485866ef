/*
 * Fetches one draft's JSON by id with a bearer-token GET and passes the raw body, or null, to the
 * subclass's onPostExecute. Only a 200 returns the body. Other status codes give null, and so does
 * every exception, with nothing logged.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create;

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

public abstract class CreateGetDraftRequest extends AsyncTask<Void, Void, String> {

    private final String DRAFTS_URL = UrlHelper.getDraftsEndpoint();

    private String mDraftId;

    public CreateGetDraftRequest(String draftId){
        mDraftId = draftId;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();

            // The id is appended to the endpoint as it is. If the joined string is not a valid
            // URI, the constructor throws and the result is null.
            URI url = new URI(DRAFTS_URL + mDraftId);
            request.setURI(url);
            request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response = httpclient.execute(request);

            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            }

        } catch (Exception e){}

        return null;
    }

    protected abstract void onPostExecute(String param);
}
