/*
 * Static helpers around the signed-in Parse user: linking the user to this device's installation,
 * subscribing to or unsubscribing from the push channels stored on the user, turning a display
 * name into a dotted username, refreshing the access token and social info, and checking profile
 * or maker status. handleUserSignUp chains the installation link, channel subscription and
 * token/social refresh. The last step finishes the calling activity once the social request
 * completes. Two public mutable flags are shared state read by the banner check.
 */
package talnenix.crafts.diyprojects.user.currentuser;

import android.app.Activity;
import android.app.Dialog;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.PushService;

import talnenix.crafts.diyprojects.TalnenixCraftsApplication;
import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.home.SplashActivity;
import talnenix.crafts.diyprojects.user.UserSocialRequest;
import talnenix.crafts.diyprojects.user.signin.SignUpActivity;
import talnenix.crafts.diyprojects.user.signin.request.UserTokenRequest;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.SocialLayerHelper;

import java.text.Normalizer;
import java.util.List;

public class CurrentUserHelpers {

	public static final String FIELD_FULLNAME = "fullName";
	public static final String FIELD_LOCATION = "location";
	public static final String FIELD_BIO = "bio";
	public static final String FIELD_EMAIL = "email";
	public static final String FIELD_WEBSITE = "website";
	private static final String FIELD_CHANNELS = "channels";
	private static final String FIELD_USER = "user";

	public static boolean isCreateHelpAvailable = true;

	/**
	 * Read by isMakerProgramBannerAvailable; setting it false hides the maker program banner for
	 * everyone.
	 */
	public static boolean isCTABannerAvailable = true;


	public static void setUserIntoInstallation() {
		if (ParseUser.getCurrentUser() != null) {
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			installation.put(FIELD_USER, ParseUser.getCurrentUser());
			// saveEventually queues the save, so it still happens after connectivity returns
			// instead of failing offline.
			installation.saveEventually();
		}
	}

	/**
	 * Returns null for null input. Example "José Díaz": lowercase and space to dot give
	 * "josé.díaz", accent stripping gives "jose.diaz", the non-word rule turns the dot into "-",
	 * and the final step turns it back into "jose.diaz". Runs of separators collapse to one and
	 * leading or trailing ones are dropped, so " A  B " becomes "a.b".
	 */
	public static String transformUsername(String value) {
		if (value != null) {
			value = value.toLowerCase();
			value = value.replace(' ', '.');
			value = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
			value = value.replaceAll("[^\\w+]", "-");
			value = value.replaceAll("\\s+", "-");
			value = value.replaceAll("[-]+", "-");
			value = value.replaceAll("^-", "");
			value = value.replaceAll("-$", "");
			value = value.replaceAll("-", ".");
		}
		return value;
	}

	// Subscribe channels through Parse
	public static void refreshSubscribeChannels() {
		// A null current user or a null channel list causes a NullPointerException, which the
		// empty catch swallows, so the method then does nothing.
		try {
			List<String> channels = ParseUser.getCurrentUser().getList(FIELD_CHANNELS);
			for (String channelName : channels) {
				PushService.subscribe(TalnenixCraftsApplication.getInstance().getApplicationContext(), channelName,
						SplashActivity.class, R.drawable.noticon);
			}
		} catch (NullPointerException e) {
		}
	}

	public static void unsubscribeAllChannels() {
		// Unlike refreshSubscribeChannels there is no catch here, so a signed-in user with a
		// channel list is required.
		List<String> channels = ParseUser.getCurrentUser().getList(FIELD_CHANNELS);
		for (String channelName : channels) {
			PushService.unsubscribe(TalnenixCraftsApplication.getInstance().getApplicationContext(), channelName);
		}
	}

	public static void handleUserSignUp(final Activity activity, final Dialog dialog) {
		setUserIntoInstallation();
		refreshSubscribeChannels();
		refreshCurrentUserTokenAndInfo(activity, dialog);
	}
	
	public static void refreshCurrentUserTokenAndInfo() {
		// A new token is requested only when none is stored; the social info request always runs,
		// and its completion does nothing.
		if (Preferences.getInstance().getAccessToken().equals("")) {
			new UserTokenRequest(ParseUser.getCurrentUser().getObjectId()).execute();
		}
		new UserSocialRequest(ParseUser.getCurrentUser().getObjectId()){

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute();
	}

	public static void refreshCurrentUserTokenAndInfo(final Activity activity, final Dialog dialog) {
		if (Preferences.getInstance().getAccessToken().equals("")) {
			new UserTokenRequest(ParseUser.getCurrentUser().getObjectId()).execute();
		}
		// Cached social info is cleared first, so it is never left over from a previous user while
		// the new request runs.
		SocialLayerHelper.clearSocialInfo();
		new UserSocialRequest(ParseUser.getCurrentUser().getObjectId()) {

			@Override
			protected void onPostExecute(Void result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// SignUpActivity finishes without a result, while other callers get RESULT_OK.
				// Both branches require a TalnenixToolbarActivity.
				if (activity instanceof SignUpActivity) {
					activity.finish();
					((TalnenixToolbarActivity) activity).overrideFinishActivityTransition();
				} else {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					((TalnenixToolbarActivity) activity).overrideFinishActivityTransition();
				}
			}

		}.execute();
	}

	public static boolean isMaker() {
		ParseUser currentUser = ParseUser.getCurrentUser();
		// A user without the field counts as not a maker, as does no signed-in user.
		if (currentUser != null && currentUser.has("isMaker")) {
			return currentUser.getBoolean("isMaker");
		}
		return false;
	}

	public static boolean isProfileCompleted() {
		ParseUser user = ParseUser.getCurrentUser();
		// Each of bio, full name, email and location must be present and non-empty; a null current
		// user throws here.
		return user.has(FIELD_BIO) && !user.getString(FIELD_BIO).equals("") && user.has(FIELD_FULLNAME)
				&& !user.getString(FIELD_FULLNAME).equals("") && user.has(FIELD_EMAIL) && !user.getString(FIELD_EMAIL).equals("")
				&& user.has(FIELD_LOCATION) && !user.getString(FIELD_LOCATION).equals("");
	}

	public static boolean isCreateAvailable() {
		// Creating is offered only on devices with more than one processor core.
		return Runtime.getRuntime().availableProcessors() > 1;
	}

	public static boolean isMakerProgramBannerAvailable() {
		// The banner shows only when creating is available, the flag is on, and no user is signed
		// in or the user is not a maker.
		return isCreateAvailable() && isCTABannerAvailable && (ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().getBoolean("isMaker"));
	}

}
