/*
 * Updates one step of the current draft with its cover flag, caption and sequence number.
 * doInBackground PUTs a JSON object to drafts/<draft id>/steps/<step id>, with the draft id read
 * from CreateDraftItem. It retries up to three times until a 200 or 204 arrives. The outcome is
 * not reported: the task yields null whether or not the update succeeded.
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UpdateDraftCoverRequest extends AsyncTask<Void, Void, Void> {

    private final String DRAFTS_URL = UrlHelper.getAPIURL() + "drafts/";
    private final String PARAM_STEPS = "/steps/";

    /**
     * isCover and content are the same keys CreateDraftItem reads from the steps of a loaded
     * draft.
     */
    private final String KEY_COVER = "isCover";
    private final String KEY_SEQUENCE = "sequence";
    private final String KEY_CONTENT = "content";

    private String mContent;
    private String mStepId;
    private boolean mIsCover;
    private int mSequence;

    /**
     * The first argument is the step id, not the draft id.
     */
    public UpdateDraftCoverRequest(String id, String content, int sequence, boolean isCover){
        mStepId = id;
        mIsCover = isCover;
        mContent = content;
        mSequence = sequence;
    }

    @Override
    protected Void doInBackground(Void... params) {

        int retry = 3;
        int count = 0;

        while(count < retry){
            count++;
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPut request = new HttpPut(DRAFTS_URL + CreateDraftItem.getInstance().getId() + PARAM_STEPS +  mStepId );
                // Each key is new to the object, so accumulate stores single values. For example,
                // caption "Cut", sequence 2 and cover true give isCover true, content "Cut" and
                // sequence 2.
                JSONObject step = new JSONObject();
                step.accumulate(KEY_COVER, mIsCover);
                step.accumulate(KEY_CONTENT, mContent);
                step.accumulate(KEY_SEQUENCE, mSequence);

                StringEntity se = new StringEntity(step.toString(),"UTF-8");
                request.setEntity(se);
                request.setHeader("Authorization","Bearer " + Preferences.getInstance().getAccessToken());
                request.setHeader("Accept","application/json");
                request.setHeader("Content-type", "application/json");

                HttpResponse response = httpclient.execute(request);

                int code = response.getStatusLine().getStatusCode();

                // break leaves the loop after a success. Other codes and exceptions try again, up
                // to three attempts in all.
                if (HttpStatus.SC_OK == code || HttpStatus.SC_NO_CONTENT == code) {
                    break;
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
}
