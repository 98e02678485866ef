/*
 * Fetches a guide's comments over HTTP in the background and passes the result to a callback on
 * the main thread. The URL is the guide endpoint, then the guide id, then "/comments". Only a 200
 * response is parsed; any other status gives an error result with no message. Any exception,
 * including a JSON failure inside GuideCommentsResult, gives an error whose message is "Error: "
 * followed by the exception message.
 */
package talnenix.crafts.diyprojects.guide.comment;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GuideCommentsRequest extends AsyncTask<Void, Void, GuideCommentsResult> {

	/**
	 * Read when each task object is constructed.
	 */
	private final String GUIDES_URL = UrlHelper.getGuideEndpoint();
	private final String PARAM_COMMENTS = "/comments";
	private final String ERROR_TAG = "Error: ";
	private String mGuide;
	private GuideCommentCallback mListener;

	public GuideCommentsRequest(GuideCommentCallback listener, String guide) {
		mListener = listener;
		mGuide = guide;
	}

	@Override
	protected GuideCommentsResult doInBackground(Void... params) {
		GuideCommentsResult result;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			URI url = new URI(GUIDES_URL + mGuide + PARAM_COMMENTS);
			request.setURI(url);

			HttpResponse response = httpclient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				String resultString = EntityUtils.toString(response.getEntity());
				result = new GuideCommentsResult(resultString);
			} else {
				result = new GuideCommentsResult();
				result.setError(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new GuideCommentsResult();
			result.setError(true);
			result.setErrorMessage(ERROR_TAG + e.getMessage());
		}
		return result;
	}

	@Override
	protected void onPostExecute(GuideCommentsResult result) {
		super.onPostExecute(result);
		// The listener is called for every outcome, so it must check isError before reading the
		// list.
		mListener.onGuideCommentResponse(result);
	}

	public interface GuideCommentCallback {
		public void onGuideCommentResponse(GuideCommentsResult result);
	}
}
