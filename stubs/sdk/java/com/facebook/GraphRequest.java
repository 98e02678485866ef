package com.facebook;

import org.json.JSONObject;

import stubs.StubSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the token's user id with
 * the name and username of the test identity in stubs.properties (facebook.name,
 * facebook.username).
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The callback runs on the main thread. */
    public void executeAsync() {
        Map<String, Object> me = new HashMap<>();
        me.put("id", mAccessToken.mUserId);
        me.put("name", StubSdk.setting("facebook.name"));
        me.put("username", StubSdk.setting("facebook.username"));
        final JSONObject user = new JSONObject(me);
        StubSdk.onMainThread(() -> mCallback.onCompleted(user, new GraphResponse()));
    }
}
