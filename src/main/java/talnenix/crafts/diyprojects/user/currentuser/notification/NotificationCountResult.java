/*
 * Holds the new-notification count parsed from a JSON reply body, on top of the error state kept
 * by CommonResult.
 */
package talnenix.crafts.diyprojects.user.currentuser.notification;

import talnenix.crafts.diyprojects.util.request.CommonResult;

import org.json.JSONObject;

public class NotificationCountResult extends CommonResult {
    private static final String COUNT = "count";

    private int numNotifications;

    public NotificationCountResult() {
    }

    /**
     * Throws when the body is not a JSON object; a reply without "count" leaves the count at 0,
     * while for example {"count":4} gives 4.
     */
    public NotificationCountResult(String resultString) throws Exception {
        JSONObject responseObject = new JSONObject(resultString);
        if (responseObject.has(COUNT)) {
            numNotifications = responseObject.getInt(COUNT);
        }
    }

    public int getNumNotifications() {
        return numNotifications;
    }

    public void setNumNotifications(int numNotifications) {
        this.numNotifications = numNotifications;
    }
}
