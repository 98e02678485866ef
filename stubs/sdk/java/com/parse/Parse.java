package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Parse Android SDK's start-up call. The stand-in's backend is the stub server
 * (see stubs.properties), which checks no application keys. The current user, the installation
 * and the push channels are kept in the app's preferences, so they outlast a restart.
 */
public class Parse {
    static final String PREFS = "parse_stand_in";
    private static Context sContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        sContext = context.getApplicationContext();
        // A new start reads the current user and installation back from the preferences.
        ParseUser.sCurrentUser = null;
        ParseInstallation.sCurrentInstallation = null;
    }

    static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
