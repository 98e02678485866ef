/*
 * POSTs to drafts/<id>/submit for the draft id held by the CreateDraftItem singleton, with a
 * bearer token and no body. It tries up to three times and stops at the first 200 or 204. The
 * final true or false reaches SubmitDraftCallback on the main thread.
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
import org.apache.http.impl.client.DefaultHttpClient;

public class SubmitDraftRequest extends AsyncTask<Void, Void, Boolean> {

    private final String SUBMIT_URL = UrlHelper.getAPIURL() + "drafts/" ;
    private final String SUBMIT_PARAM = "/submit" ;

    private SubmitDraftCallback mListener;

    public SubmitDraftRequest(SubmitDraftCallback listener){
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        int retry = 3;
        int count = 0;

        while(count < retry){
            count++;
            try {
                HttpClient httpclient = new DefaultHttpClient();

                // The draft id is read from the singleton again on each try.
                HttpPost request = new HttpPost(SUBMIT_URL + CreateDraftItem.getInstance().getId() + SUBMIT_PARAM);

                request.setHeader("Authorization","Bearer " + Preferences.getInstance().getAccessToken());

                HttpResponse response = httpclient.execute(request);

                int code = response.getStatusLine().getStatusCode();
                // Any other code, such as 201 or 400, and any exception lead to another try; after
                // three tries the result is false.
                if (HttpStatus.SC_OK == code || HttpStatus.SC_NO_CONTENT == code) {
                    return true;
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

        return false;
    }

    /**
     * mListener must be non-null; it receives the final result on the main thread.
     */
    protected void onPostExecute(Boolean param) {
        super.onPostExecute(param);
        mListener.onSubmitResult(param);
    }

    public interface SubmitDraftCallback{
        public void onSubmitResult(boolean success);
    }
}
