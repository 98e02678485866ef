package com.appboy;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Appboy SDK: there is no server to report sessions to, and the feedback sent
 * from AppboyFeedbackFragment is kept in memory (getSubmittedFeedback).
 */
public class Appboy {
    private static Appboy sInstance;

    private final List<String> mFeedback = new ArrayList<>();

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

    public void submitFeedback(String message) {
        mFeedback.add(message);
    }

    public List<String> getSubmittedFeedback() {
        return mFeedback;
    }
}
