/*
 * Fetches one page of guides over HTTP on a background thread and hands a GuideListResult to a
 * callback on the main thread. The constructor fixes type, skip, limit and an optional with value,
 * and doInBackground builds the query URL from them. When the cached home feed's seasonality item
 * has the same name as with, the query asks for type seasonality instead of the given type. A
 * non-200 status or any exception produces a result flagged as an error rather than a thrown
 * exception, and onPostExecute passes the result to the listener either way.
 */
package talnenix.crafts.diyprojects.guide.list;

import android.os.AsyncTask;

import talnenix.crafts.diyprojects.collections.CollectionItem;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GuideListRequest extends AsyncTask<Void, Void, GuideListResult> {

    /**
     * The endpoint is read once, when the instance is constructed.
     */
    private final String GUIDES_URL = UrlHelper.getGuideEndpoint();
    private final String PARAM_TYPE = "?type=";
    private final String PARAM_WITH = "&with=";
    private final String PARAM_SKIP = "&skip=";
    private final String PARAM_LIMIT = "&limit=";
    /**
     * Every built URL ends with this fixed source parameter.
     */
    private final String PARAM_SOURCE = "&source=gcandroid";
    private final String PARAM_SEASONALITY = "seasonality";
    private final String ERROR_TAG = "Error: ";
    /**
     * Null means the with parameter is left out, except in the seasonality branch. That branch is
     * taken only when a name equals mWith, so there mWith is non-null.
     */
    private String mWith = null;

    public interface GuidesCallback {
        void onGuidesResult(GuideListResult result);
    }

    private GuidesCallback mListener;
    private String mType;
    private int mSkip;
    private int mLimit;


    public GuideListRequest(GuidesCallback listener, String type, int skip, int limit) {
        mListener = listener;
        mType = type;
        mSkip = skip;
        mLimit = limit;
    }

    public GuideListRequest(GuidesCallback listener, String type, int skip, int limit, String with) {
        mListener = listener;
        mType = type;
        mSkip = skip;
        mLimit = limit;
        mWith = with;
    }

    @Override
    protected GuideListResult doInBackground(Void... params) {
        GuideListResult result;
        try {
            // Create client and request
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            StringBuilder builder = new StringBuilder();

            // Example: type "category", with "Crafts", skip 10 and limit 10 give GUIDES_URL +
            // "?type=category&with=Crafts&skip=10&limit=10&source=gcandroid". If the home feed's
            // seasonality name is "Crafts", type=seasonality is sent instead.
            if (isSeasonality()) {
                builder.append(GUIDES_URL + PARAM_TYPE + PARAM_SEASONALITY);
                // The value is UTF-8 URL-encoded so spaces and reserved characters don't break the
                // query string.
                builder.append(PARAM_WITH + URLEncoder.encode(mWith, "utf-8"));
                builder.append(PARAM_SKIP + mSkip + PARAM_LIMIT + mLimit + PARAM_SOURCE);
            } else {
                builder.append(GUIDES_URL + PARAM_TYPE + mType);
                if (mWith != null) {
                    builder.append(PARAM_WITH + URLEncoder.encode(mWith, "utf-8"));
                }
                builder.append(PARAM_SKIP + mSkip + PARAM_LIMIT + mLimit + PARAM_SOURCE);
            }

            URI url = new URI(builder.toString());
            request.setURI(url);

            HttpResponse response = httpclient.execute(request);
            StatusLine statusLine = response.getStatusLine();

            // Only a 200 response body is parsed; any other status gives an error result with no
            // message.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                String resultString = EntityUtils.toString(response.getEntity());
                // This constructor throws on a body that isn't a JSON object, and the catch below
                // turns that into an error result.
                result = new GuideListResult(resultString);
            } else {
                result = new GuideListResult();
                result.setError(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new GuideListResult();
            result.setError(true);
            result.setErrorMessage(ERROR_TAG + e.getMessage());
        }

        return result;
    }

    private boolean isSeasonality() {
        // This is the feed JSON that HomeActivity.onHomeFeedSuccess stores in Preferences.
        String homeFeed = Preferences.getInstance().getHomeFeed();

        try {
            JSONObject json = new JSONObject(homeFeed);
            if (json.has(PARAM_SEASONALITY)) {
                JSONObject seasonalityObject = json.getJSONObject(PARAM_SEASONALITY);
                CollectionItem seasonality = new CollectionItem(seasonalityObject);
                // A null or unparsable feed, or a missing name, ends up in the catch and counts as
                // not seasonal.
                if (seasonality.getName().equals(mWith)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Unreadable home feed: treated as not seasonal
        }
        return false;
    }

    @Override
    protected void onPostExecute(GuideListResult result) {
        super.onPostExecute(result);
        // Runs on the UI thread, and the listener gets both success and error results.
        mListener.onGuidesResult(result);
    }
}
