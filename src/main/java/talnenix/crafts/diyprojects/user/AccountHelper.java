/*
 * Static entry points that turn a Twitter or Facebook login into an account-creation request, plus
 * a helper that uploads a profile picture from a URL. For Twitter, authorization leads to a
 * user-info request and then to SignUpTwitterRequest. For Facebook, signUpFacebook only starts the
 * login, and requestFacebookInfo later turns an AccessToken into a Graph "me" lookup and then a
 * SignUpFacebookRequest. Both sign-up paths need a Context that implements the matching callback
 * interface, and each failure the code catches is reported there as SignUpResult(false).
 */
package talnenix.crafts.diyprojects.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseTwitterUtils;
import com.parse.internal.AsyncCallback;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserHelpers;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserUploadPictureRequest;
import talnenix.crafts.diyprojects.user.signin.request.SignUpFacebookRequest;
import talnenix.crafts.diyprojects.user.signin.request.SignUpResult;
import talnenix.crafts.diyprojects.user.signin.request.SignUpTwitterRequest;
import talnenix.crafts.diyprojects.user.signin.request.TwitterUserInfoRequest;
import talnenix.crafts.diyprojects.user.signin.request.TwitterUserInfoResult;
import talnenix.crafts.diyprojects.util.view.image.loaders.UsersImageLoader;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHelper {

	public static void signUpTwitter(final Context context){
		
		// The context must implement SignUpTwitterCallback; otherwise this cast throws
		// ClassCastException before authorization starts.
		final SignUpTwitterRequest.SignUpTwitterCallback callback = (SignUpTwitterRequest.SignUpTwitterCallback) context;

		// Failure and cancellation both report an unsuccessful result, so the caller hears back on
		// every outcome these callbacks cover.
		ParseTwitterUtils.getTwitter().authorize(context, new AsyncCallback() {

			@Override
			public void onSuccess(Object arg0) {

				requestTwitterInfo(context, callback);
			}

			@Override
			public void onFailure(Throwable arg0) {
				callback.onSignUpTwitterResult(new SignUpResult(false));
			}

			@Override
			public void onCancel() {
				callback.onSignUpTwitterResult(new SignUpResult(false));
			}

		});
		
	}

	/**
	 * Fetches the full name and picture URL, then combines them with the id, screen name and
	 * tokens held by the authorized Twitter object and the app's key pair from resources. The
	 * result of SignUpTwitterRequest goes to the same callback.
	 */
	private static void requestTwitterInfo(final Context context, final SignUpTwitterRequest.SignUpTwitterCallback callback){

		new TwitterUserInfoRequest(){
			@Override
			protected void onPostExecute(TwitterUserInfoResult result){
				if(!result.isError()){
					// Prepare data
					String id = ParseTwitterUtils.getTwitter().getUserId();
					String username = ParseTwitterUtils.getTwitter().getScreenName();
					String name = result.getFullName();
					String pictureUrl = result.getUrlPicture();

					String consumerKey = context.getString(R.string.twitter_consumerkey);
					String consumerSecret = context.getString(R.string.twitter_consumersecret);;
					String authToken = ParseTwitterUtils.getTwitter().getAuthToken();
					String authTokenSecret = ParseTwitterUtils.getTwitter().getAuthTokenSecret();

					// Request Guide Central account creation 
					new SignUpTwitterRequest(callback, id, username, name,
							consumerKey, consumerSecret, authToken, authTokenSecret, pictureUrl).execute();						
				}else{
					// Guide Central signup error
					callback.onSignUpTwitterResult(new SignUpResult(false));
				}
			}
		}.execute();
	}

	/**
	 * Only opens the login flow for public_profile. The AccessToken it yields is not handled here;
	 * requestFacebookInfo is the step that uses one.
	 */
	public static void signUpFacebook(Activity activity){
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
	}
	
	public static void requestFacebookInfo(Context context, final AccessToken accessToken){

		// As with Twitter, the context must implement the Facebook callback interface or this cast
		// throws.
		final SignUpFacebookRequest.SignUpFacebookCallback callback = (SignUpFacebookRequest.SignUpFacebookCallback) context;
		
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						try{

							// Prepare data 
							String id = "";
							if(user.has("id")){
								id = user.getString("id");
							}
							
							String userName = "";
							// Username preference is a non-empty "username", then "name", and
							// otherwise the sign-up fails at once. For example,
							// {"id":"42","name":"Ann Lee"} has no username, so
							// transformUsername("Ann Lee") is used.
							if(user.has("username") && user.getString("username").length() > 0){
								userName = CurrentUserHelpers.transformUsername(user.getString("username"));
							} else if(user.has("name")){
								userName = CurrentUserHelpers.transformUsername(user.getString("name"));
							} else {
								callback.onSignUpFacebookResult(new SignUpResult(false));
								return;
							}

							// Unlike the username, the display name is optional and stays empty
							// when absent.
							String name = "";
							if(user.has("name")){
								name = user.getString("name");
							}

							// Requests a 180 by 180 picture for this id from the Graph picture
							// endpoint.
							String pictureUrl = "https://graph.facebook.com/" + id
									+ "/picture?width=180&height=180";

							String authToken = accessToken.getToken();
							// The token's expiry Date is written as text with this fixed pattern
							// before it is sent.
							String facebookExpires = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
									.format(accessToken.getExpires());

							// Request Guide Central account creation 
							new SignUpFacebookRequest(callback, id, userName, name,
									authToken, facebookExpires, pictureUrl).execute();
						}catch(JSONException e){
							// Guide Central signup error
							callback.onSignUpFacebookResult(new SignUpResult(false));
						}
					}

				});
				// Returns at once; the callback above runs when the Graph call completes.
				request.executeAsync(); 
	}
	
	/**
	 * Loads the image through the shared loader, cached on disk and in memory and with the
	 * launcher icon shown for an empty URI. It re-encodes the bitmap as JPEG at quality 100 and
	 * sends the Base64 text with CurrentUserUploadPictureRequest. Only completion is overridden,
	 * so a failed or cancelled load uploads nothing.
	 */
	public static void uploadPicture(Context context, String url){

		UsersImageLoader.getInstance().loadImage(url, null, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build(),
				new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				loadedImage.compress(Bitmap.CompressFormat.JPEG,100, baos);
				byte[] b = baos.toByteArray();
				// The whole image sits in memory both as JPEG bytes and as the Base64 string
				// before the request starts.
				new CurrentUserUploadPictureRequest(Base64.encodeToString(b, Base64.DEFAULT), "0").execute();
			}
		});
		
	}
	

}
