package com.parse;

import org.json.JSONObject;

/**
 * Stand-in for the Parse Android SDK's ParseUser: a user of the stub server's Parse backend,
 * {server}parse/users/<objectId>. The current user is kept in the app's preferences until logOut.
 */
public class ParseUser extends ParseObject {
    private static final String KEY_CURRENT_USER = "currentUser";

    static ParseUser sCurrentUser;

    ParseUser() {
        super("_User", null);
    }

    @Override
    String path() {
        return "parse/users/" + getObjectId();
    }

    @Override
    void setFields(JSONObject json) {
        super.setFields(json);
        if (this == sCurrentUser) {
            store(KEY_CURRENT_USER);
        }
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public static ParseUser getCurrentUser() {
        if (sCurrentUser == null) {
            ParseUser user = new ParseUser();
            if (user.restore(KEY_CURRENT_USER)) {
                sCurrentUser = user;
            }
        }
        return sCurrentUser;
    }

    /** Makes the user of this session token current: GET {server}parse/users/me. */
    public static ParseUser become(String sessionToken) throws ParseException {
        JSONObject json = request("GET", "parse/users/me", null, "X-Parse-Session-Token", sessionToken);
        sCurrentUser = new ParseUser();
        sCurrentUser.setFields(json);
        return sCurrentUser;
    }

    public static void logOut() {
        sCurrentUser = null;
        Parse.prefs().edit().remove(KEY_CURRENT_USER).apply();
    }
}
