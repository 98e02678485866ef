/*
 * Sends every step of the current draft singleton to the server as a PUT, in list order, on a
 * background thread. Each body carries the step's caption, its cover flag and its list index as
 * the sequence, and each request carries the stored access token as a bearer header. A step is
 * tried up to three times until the reply is 200, 201 or 204. Failures are only printed, so a step
 * that fails all three times is dropped silently, and the task returns null either way.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.steps;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateDraftItem;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UpdateStepRequest extends AsyncTask<Void, Void, String> {

	/**
	 * Final URLs take the form API base + "drafts/" + draft id + "/steps/" + step id; draft d1 and
	 * step s9 give <base>drafts/d1/steps/s9.
	 */
	private final String DRAFTS_URL = UrlHelper.getAPIURL()+"drafts/";
    private final String PARAM_STEPS = "/steps/";
    private final String KEY_COVER = "isCover";
    private final String KEY_SEQUENCE = "sequence";
    private final String KEY_CONTENT = "content";
	
	
	@Override
	protected String doInBackground(Void... arg0) {
		
		// The list is read from the shared draft singleton on the background thread, once for the
		// whole run.
		List<CreateStepsItem> steps = CreateDraftItem.getInstance().getSteps();
		
		for (int i = 0; i<steps.size(); i++) {
			CreateStepsItem step = steps.get(i);
			
			// try 3 times to do this call, then give up
			int tries = 3;
			// Both exceptions and non-success status codes fall through to the next attempt; only
			// a success code ends the loop early.
			for (int attempt = 0; (attempt < tries); attempt++) {
				try {
					// A fresh client is built for every attempt.
					HttpClient httpclient = new DefaultHttpClient(); //Apache Client
					HttpPut httpPut = new HttpPut(DRAFTS_URL+CreateDraftItem.getInstance().getId()+PARAM_STEPS+step.getId()); 
	
					JSONObject stepJson = new JSONObject();
					stepJson.accumulate(KEY_CONTENT, step.getStepCaption());
					stepJson.accumulate(KEY_COVER, step.isCover());
					// The sequence is the list position, so the first step is sent as 0 and
					// reordering the list changes what is sent.
					stepJson.accumulate(KEY_SEQUENCE, i);
					StringEntity se = new StringEntity(stepJson.toString(), HTTP.UTF_8);
					httpPut.setEntity(se);
					httpPut.setHeader("Authorization","Bearer " + Preferences.getInstance().getAccessToken());
					httpPut.setHeader("Accept", "application/json");
					httpPut.setHeader("Content-type", "application/json");
	
					HttpResponse response = httpclient.execute(httpPut);
					int code = response.getStatusLine().getStatusCode();
					if (code==HttpURLConnection.HTTP_OK 
	                   || code==HttpURLConnection.HTTP_CREATED
	                   || code==HttpURLConnection.HTTP_NO_CONTENT) {
						// Success on the second attempt sets attempt to 3, the increment makes it
						// 4, and the loop stops; three 500 replies use up all attempts and the
						// next step begins.
						attempt = tries;
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			
		}
		

		
		return null;
	}
	
}
