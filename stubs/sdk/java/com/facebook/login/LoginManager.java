package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import stubs.StubSdk;

import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the Facebook SDK's LoginManager: a login succeeds at once, without Facebook's
 * page, with a token of the test identity in stubs.properties (facebook.token, facebook.id).
 */
public class LoginManager {
    /** Facebook's long-lived tokens last 60 days. */
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /** The result goes to the registered callback on the main thread. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final LoginResult result = new LoginResult(new AccessToken(StubSdk.setting("facebook.token"),
                StubSdk.setting("facebook.id"), new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS)));
        StubSdk.onMainThread(() -> mCallback.onSuccess(result));
    }
}
