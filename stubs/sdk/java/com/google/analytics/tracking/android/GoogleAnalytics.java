package com.google.analytics.tracking.android;

import android.content.Context;

/** Stand-in for Google Analytics v3's GoogleAnalytics: hands out trackers that send nothing. */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker();
    }
}
