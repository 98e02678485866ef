/*
 * Carries a parsed UserProfileItem with CommonResult's error fields; parsing failures propagate to
 * the caller, and error results leave profile null.
 */
package talnenix.crafts.diyprojects.user.profile;

import talnenix.crafts.diyprojects.util.request.CommonResult;

public class UserProfileResult extends CommonResult{
    private UserProfileItem profile;

    public UserProfileResult(String result) throws Exception{
        profile = new UserProfileItem(result);
    }

    public UserProfileResult() {
    }

    public UserProfileItem getProfile() {
        return profile;
    }

    public void setProfile(UserProfileItem profile) {
        this.profile = profile;
    }
}
