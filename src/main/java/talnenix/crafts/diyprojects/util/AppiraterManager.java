/*
 * Decides when to ask the user to rate the app and shows that prompt. updateSocialCount and
 * updateNavigationCount bump counters kept in Preferences. Once either counter reaches its
 * threshold, the dialog appears, provided neither the dontshow nor the rateclicked flag is set and
 * at least a day has passed since Later was pressed. Every method here shares one
 * SharedPreferences file named after the package. The dialog's buttons write the choice into it:
 * rating sets rateclicked, Later resets both counters and records the time, and cancel sets
 * dontshow. Each button also sends an analytics event. shouldRateAppCritical skips the counter
 * check.
 */
package talnenix.crafts.diyprojects.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import talnenix.crafts.diyprojects.TalnenixCraftsApplication;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public class AppiraterManager {

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000). This is the minimum wait after Later before
	 * the dialog may appear again.
	 */
	private static final long MILIS_UNTIL_REMIND = 86400000;
	/**
	 * The prompt becomes eligible at the 6th social action or the 12th navigation, whichever comes
	 * first, counted since the last Later reset.
	 */
	private static final int SOCIAL_UNTIL_PROMPT = 6;
	private static final int NAVIGATION_UNTIL_PROMPT = 12;

	private static void showRateDialog(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		// One editor is captured by all three button handlers, and each handler commits its own
		// key.
		final SharedPreferences.Editor editor = prefs.edit();

		final String appName = context.getString(R.string.appirator_app_title);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.appirater, null);
		TextView title = (TextView) ll.findViewById(R.id.title);
		title.setTypeface(FontManager.mSemiboldTypeface);
		title.setText(context.getString(R.string.rate_title));

		TextView message = (TextView) ll.findViewById(R.id.message);
		message.setTypeface(FontManager.mMediumTypeface);
		final Tracker analytics = TalnenixCraftsApplication.getInstance().getTagManager().getGaTracker();
		Button rateButton = (Button) ll.findViewById(R.id.rate);
		// The rate-now label is a format string that gets the app title.
		rateButton.setText(String.format(context.getString(R.string.rate_now), appName));
		rateButton.setTypeface(FontManager.mRegularTypeface);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateApp(context);
				if (editor != null) {
					editor.putBoolean("rateclicked", true);
					editor.commit();
				}
				analytics.send(MapBuilder.createEvent("ui_action", "Android_iRate_Yes", null, null).build());
				dialog.dismiss();
			}
		});

		Button rateLaterButton = (Button) ll.findViewById(R.id.rateLater);
		rateLaterButton.setText(context.getString(R.string.rate_later));
		rateLaterButton.setTypeface(FontManager.mRegularTypeface);
		rateLaterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					// Resetting both counters means a threshold must be reached again, on top of
					// the one-day wait recorded on the next line.
					Preferences.getInstance().resetSocialCount();
					Preferences.getInstance().resetNavigationCount();
					editor.putLong("date_reminder_pressed", System.currentTimeMillis());
					editor.commit();
				}
				analytics.send(MapBuilder.createEvent("ui_action", "Android_iRate_Later", null, null).build());
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button) ll.findViewById(R.id.cancel);
		cancelButton.setText(context.getString(R.string.rate_cancel));
		cancelButton.setTypeface(FontManager.mRegularTypeface);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshow", true);
					editor.commit();
				}
				analytics.send(MapBuilder.createEvent("ui_action", "Android_iRate_No", null, null).build());
				dialog.dismiss();
			}
		});

		dialog.setContentView(ll);
		// A tap outside the dialog does not dismiss it, so such a tap neither records a choice nor
		// sends an event.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private static boolean shouldRateApp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		// Both permanent flags must be unset. After that, either counter reaching its threshold is
		// enough, still subject to the reminder wait.
		if (!prefs.getBoolean("dontshow", false) && !prefs.getBoolean("rateclicked", false)) {
			if (Preferences.getInstance().getSocialCount() >= SOCIAL_UNTIL_PROMPT || Preferences.getInstance().getNavigationCount() >= NAVIGATION_UNTIL_PROMPT) {
				long reminderDate = prefs.getLong("date_reminder_pressed", 0);
				return checkReminderDate(reminderDate);
			}
		}
		return false;
	}

	/**
	 * Runs the same checks as shouldRateApp without the counter thresholds. The dialog can
	 * therefore show on the first call if no choice was ever made and no reminder wait is pending.
	 */
	public static void shouldRateAppCritical(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("dontshow", false) && !prefs.getBoolean("rateclicked", false)) {
			long reminderDate = prefs.getLong("date_reminder_pressed", 0);
			if (checkReminderDate(reminderDate)) {
				showRateDialog(context);
			}
		}
	}

	/**
	 * A date of zero means Later was never pressed, so the check passes. Otherwise it passes only
	 * once a full day has passed. For example, if Later is pressed at time t, then at t + 23h the
	 * difference is below 86,400,000 and the check fails; from t + 24h it passes.
	 */
	private static boolean checkReminderDate(long date) {
		boolean result = true;
		if (date != 0) {
			long currentDate = System.currentTimeMillis();
			if (currentDate - date < MILIS_UNTIL_REMIND) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * The counter is incremented before the check, so the check sees the new value. With a social
	 * count of 5 before the call, this call makes it 6 and can trigger the dialog.
	 */
	public static void updateSocialCount(Context context) {
		Preferences.getInstance().incrementSocialCount();
		if (shouldRateApp(context)) {
			showRateDialog(context);
		}
	}

	public static void updateNavigationCount(Context context) {
		Preferences.getInstance().incrementNavigationCount();
		if (shouldRateApp(context)) {
			showRateDialog(context);
		}
	}

	/**
	 * Overwrites date_firstlaunch with the current time on every call.
	 */
	public static void updateFirstLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("date_firstlaunch", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Hands off to IntentManager.rateIntent, which picks the store link for this device.
	 */
	public static void rateApp(Context context) {
		IntentManager.rateIntent(context);
	}

}
