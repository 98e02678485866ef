/*
 * Asks the API to create a new draft for a user id and yields the new draft's id. doInBackground
 * POSTs a JSON body holding the id under "uid", with a bearer token. It tries up to three times
 * until a 200 or 201 reply carries an "id". Subclasses receive that id, or null after three failed
 * tries, in the abstract onPostExecute on the main thread.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class CreateDraftRequest extends AsyncTask<Void, Void, String> {

    private final String CREATE_URL = UrlHelper.getAPIURL() + "drafts";
    private static final String KEY_USER = "uid";
    private String mUserId;

    public CreateDraftRequest(String userId){
        mUserId = userId;
    }

    @Override
    protected String doInBackground(Void... params) {

        int retry = 3;
        int count = 0;

        // Each pass builds a fresh client and request. A 200 without "id", any other status, or
        // any exception moves on to the next try. For example, failures on tries 1 and 2 and a
        // good reply on try 3 still return the id, while three failures return null.
        while(count < retry){
            count++;
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost request = new HttpPost(CREATE_URL);
                JSONObject user = new JSONObject();
                user.accumulate(KEY_USER, mUserId);

                StringEntity se = new StringEntity(user.toString(),"UTF-8");
                request.setEntity(se);
                request.setHeader("Authorization","Bearer " + Preferences.getInstance().getAccessToken());
                request.setHeader("Accept","application/json");
                request.setHeader("Content-type", "application/json");

                HttpResponse response = httpclient.execute(request);

                int code = response.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK == code || HttpStatus.SC_CREATED == code) {
                    String resultString = EntityUtils.toString(response.getEntity());
                    JSONObject object = new JSONObject(resultString);
                    if(object.has("id")){
                        return object.getString("id");
                    }

                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Abstract, so each caller must supply handling for the id, including the null case.
     */
    protected abstract void onPostExecute(String param);
}
