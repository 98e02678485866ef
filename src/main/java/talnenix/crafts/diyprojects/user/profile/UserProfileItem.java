/*
 * Parses one profile JSON text once, in the constructor, into fields that are then only read
 * through getters. The one exception is the follower count, which setFollowers can change
 * afterwards so a screen can adjust it without reparsing. The "id" key is required: getString
 * throws JSONException when it is absent, and that exception reaches the caller, as does one for
 * malformed text.
 */
package talnenix.crafts.diyprojects.user.profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile as the profile endpoint returns it. Missing texts become "", missing counts 0.
 */
public class UserProfileItem {

    private String id;
    private String username;
    private String fullName;
    private String website;
    private String bio;
    private String location;
    private boolean isMaker;
    private int followers;
    private int following;

    public UserProfileItem(String json) throws JSONException {
        JSONObject item = new JSONObject(json);
        id = item.getString("id");
        username = item.optString("username");
        fullName = item.optString("fullName");
        website = item.optString("website");
        bio = item.optString("bio");
        location = item.optString("location");
        // optBoolean gives false when the key is absent, so a profile without the flag counts as
        // not a maker.
        isMaker = item.optBoolean("isMaker");
        // The JSON keys "numFollowers" and "numFollowing" feed followers and following.
        followers = item.optInt("numFollowers");
        following = item.optInt("numFollowing");
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getWebsite() {
        return website;
    }

    public String getBio() {
        return bio;
    }

    public String getLocation() {
        return location;
    }

    public boolean isMaker() {
        return isMaker;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowing() {
        return following;
    }
}
