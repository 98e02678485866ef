package com.appboy;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the Appboy SDK: there is no server to report sessions to. */
public class Appboy {
    private static Appboy sInstance;

    public static Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public void openSession(Activity activity) {
    }

    public void closeSession(Activity activity) {
    }
}
