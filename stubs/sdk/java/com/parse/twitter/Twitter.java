package com.parse.twitter;

import android.content.Context;

import com.parse.internal.AsyncCallback;

import stubs.StubSdk;

/**
 * Stand-in for the Parse Twitter utilities' Twitter: authorize signs in the test identity of
 * stubs.properties (twitter.userId, twitter.screenName, twitter.authToken,
 * twitter.authTokenSecret) instead of showing Twitter's sign-in page.
 */
public class Twitter {
    private String mUserId;
    private String mScreenName;
    private String mAuthToken;
    private String mAuthTokenSecret;

    /** Succeeds at once; the callback runs on the main thread. */
    public void authorize(Context context, final AsyncCallback callback) {
        mUserId = StubSdk.setting("twitter.userId");
        mScreenName = StubSdk.setting("twitter.screenName");
        mAuthToken = StubSdk.setting("twitter.authToken");
        mAuthTokenSecret = StubSdk.setting("twitter.authTokenSecret");
        StubSdk.onMainThread(() -> callback.onSuccess(this));
    }

    public String getUserId() {
        return mUserId;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getAuthTokenSecret() {
        return mAuthTokenSecret;
    }
}
