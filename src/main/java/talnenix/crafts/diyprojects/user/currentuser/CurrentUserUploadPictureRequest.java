package talnenix.crafts.diyprojects.user.currentuser;

import android.os.AsyncTask;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.request.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Uploads the current user's avatar, a Base64 JPEG. The flag is "0" for a picture taken from the
 * social network at sign-up and "1" for one the user picked. Nobody reads the outcome.
 */
public class CurrentUserUploadPictureRequest extends AsyncTask<Void, Void, Void> {

	private final String PICTURE_URL = UrlHelper.getUserEndpoint() + ParseUser.getCurrentUser().getObjectId() + "/picture";

	private String mPicture;
	private String mFlag;

	public CurrentUserUploadPictureRequest(String picture, String flag) {
		mPicture = picture;
		mFlag = flag;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpPost request = new HttpPost(PICTURE_URL);
			List<NameValuePair> fields = new ArrayList<NameValuePair>(2);
			fields.add(new BasicNameValuePair("picture", mPicture));
			fields.add(new BasicNameValuePair("flag", mFlag));
			request.setHeader("Authorization", "Bearer " + Preferences.getInstance().getAccessToken());
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			request.setEntity(new UrlEncodedFormEntity(fields, HTTP.UTF_8));
			new DefaultHttpClient().execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
