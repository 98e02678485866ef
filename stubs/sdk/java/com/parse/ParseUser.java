package com.parse;

import org.json.JSONObject;

/**
 * Stand-in for the Parse Android SDK's ParseUser: a user record of the stub server,
 * {server}parse/User/<id>. The current user is kept in the app's preferences until logOut.
 */
public class ParseUser extends ParseObject {
    private static final String KEY_CURRENT_USER = "currentUser";

    static ParseUser sCurrentUser;

    ParseUser() {
        super("User", null);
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

    /** Makes the user of this session token current: GET {server}parse/User/me, header Session. */
    public static ParseUser become(String sessionToken) throws ParseException {
        JSONObject json = request("GET", "parse/User/me", null, "Session", sessionToken);
        sCurrentUser = new ParseUser();
        sCurrentUser.setFields(json);
        return sCurrentUser;
    }

    public static void logOut() {
        sCurrentUser = null;
        Parse.prefs().edit().remove(KEY_CURRENT_USER).apply();
    }
}
