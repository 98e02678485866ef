package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the old Parse Android SDK's static PushService channel calls: keeps the subscribed
 * channels in the app's preferences (key "channels"). No push is ever delivered, so the activity
 * to open and the icon are not needed.
 */
public class PushService {

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        subscribe(context, channel, cls, 0);
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls, int icon) {
        change(context, channel, true);
    }

    public static void unsubscribe(Context context, String channel) {
        change(context, channel, false);
    }

    private static void change(Context context, String channel, boolean subscribed) {
        SharedPreferences prefs = context.getSharedPreferences(Parse.PREFS, Context.MODE_PRIVATE);
        Set<String> channels = new HashSet<>(prefs.getStringSet("channels", Collections.<String>emptySet()));
        if (subscribed) {
            channels.add(channel);
        } else {
            channels.remove(channel);
        }
        prefs.edit().putStringSet("channels", channels).apply();
    }
}
