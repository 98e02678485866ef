/*
 * Sends a change to the signed-in user's account to the API off the UI thread. The two-argument
 * constructor marks the task as a delete, and the three-argument one carries form fields for an
 * update. doInBackground sends either a DELETE or a form-encoded PUT to the users endpoint plus
 * the user id, each with a bearer token read from Preferences. It turns the outcome into a
 * CommonResult built with false on success and true otherwise. onPostExecute hands that result to
 * the caller's EditProfileCallback on the main thread.
 */
package talnenix.crafts.diyprojects.user.currentuser.edit;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.CommonResult;
import talnenix.crafts.diyprojects.util.request.HttpDeleteWithBody;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CurrentUserEditProfileRequest extends AsyncTask<Void, Void, CommonResult> {

    /**
     * The user id is appended straight after the trailing slash, giving a path of users/ followed
     * by the id.
     */
    private final String EDIT_URL = UrlHelper.getAPIURL() + "users/" ;
    private HashMap<String, String> mFields;
    private EditProfileCallback mCallback;
    private boolean mRemoveAccount = false;
    private String mIdUser;

    /**
     * Delete constructor: mFields stays null, and the delete branch never reads it.
     */
    public CurrentUserEditProfileRequest(EditProfileCallback callback, String idUser){
        mCallback = callback;
        mRemoveAccount = true;
        mIdUser = idUser;
    }

    /**
     * Update constructor: fields must be non-null, because the PUT branch sizes its list from the
     * map. A null map throws inside doInBackground, is caught there, and gives the failure result.
     */
    public CurrentUserEditProfileRequest(EditProfileCallback callback, String idUser, HashMap<String, String> fields){
        mCallback = callback;
        mFields = fields;
        mIdUser = idUser;
    }

    @Override
    protected CommonResult doInBackground(Void... params) {

        try {
            HttpClient httpclient = new DefaultHttpClient();
            // mRemoveAccount is set only by the two-argument constructor.
            if(mRemoveAccount){
                HttpDeleteWithBody request = new HttpDeleteWithBody(EDIT_URL + mIdUser);
                request.setHeader("Authorization","Bearer " + Preferences.getInstance().getAccessToken());
                request.setHeader("Content-Type", "application/x-www-form-urlencoded");

                HttpResponse response = httpclient.execute(request);

                StatusLine statusLine = response.getStatusLine();

                // Any status below 300, such as 200 or 204, counts as success. On a failure the
                // response body is not read.
                if (statusLine.getStatusCode() < 300) {
                    return new CommonResult(false);
                }else{
                    return new CommonResult(true);
                }
            }else{
                HttpPut request = new HttpPut(EDIT_URL + mIdUser);
                // Each map entry becomes one form pair. HashMap order is not defined, so the order
                // of pairs in the body can vary.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(mFields.size());

                Iterator it = mFields.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
                    nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
                }

                request.setHeader("Authorization","Bearer " + Preferences.getInstance().getAccessToken());
                request.setHeader("Content-Type", "application/x-www-form-urlencoded");
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

                HttpResponse response = httpclient.execute(request);
                int code = response.getStatusLine().getStatusCode();
                // Only 200, 201, 202 and 204 count as success; any other code, such as 400, is a
                // failure.
                if (HttpStatus.SC_ACCEPTED == code
                        || HttpStatus.SC_CREATED == code
                        || HttpStatus.SC_OK == code
                        || HttpStatus.SC_NO_CONTENT == code) {
                    return new CommonResult(false);
                }else{
                    // On failure the response body, when there is one, is passed on as the second
                    // CommonResult argument.
                    if(response.getEntity() != null){
                        String resultString = EntityUtils.toString(response.getEntity());
                        return new CommonResult(true,resultString);
                    }else{
                        return new CommonResult(true);
                    }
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

        return new CommonResult(true);
    }

    /**
     * Runs on the main thread after doInBackground; mCallback must be non-null.
     */
    protected void onPostExecute(CommonResult result) {
        mCallback.onEditProfileResult(result);
    }

    public interface EditProfileCallback{
        public void onEditProfileResult(CommonResult errorData);
    }
}
