package talnenix.crafts.diyprojects.guide.comment;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.HttpDeleteWithBody;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpStatus;

/**
 * Adds (POST) or removes (DELETE) one comment of a user on a guide. Comments have no id, so the
 * removal names the comment by its text, sent in the body as for the add.
 */
public class GuideUserCommentRequest extends AsyncTask<Void, Void, String> {

	private final String COMMENT_URL = UrlHelper.getUserEndpoint();
	private final String PARAM_COMMENT = "/comment/";

	private String mUser;
	private String mGuide;
	private String mComment;
	private boolean mRemove;

	public GuideUserCommentRequest(String user, String guide, String comment, boolean remove) {
		mUser = user;
		mGuide = guide;
		mComment = comment;
		mRemove = remove;
	}

	/**
	 * Makes up to 3 attempts, as GuideUserLikeRequest does. Returns the body of the first 200, or
	 * null if all attempts fail.
	 */
	@Override
	protected String doInBackground(Void... params) {

		int retry = 3;
		int count = 0;

		String result = null;

		while (count < retry) {

			count++;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				String url = COMMENT_URL + mUser + PARAM_COMMENT + mGuide;
				HttpEntityEnclosingRequestBase request = mRemove ? new HttpDeleteWithBody(url) : new HttpPost(url);
				request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(GuideCommentItem.CONTENT, mComment));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				HttpResponse response = httpclient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity());
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
