package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's start-up call: the stand-in has nothing to start. */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
