package talnenix.crafts.diyprojects.user.currentuser.notification;

/**
 * One activity entry. The code and content default to "" so they can be tested without a null
 * check; guide and user ids stay null when absent.
 */
public class NotificationItem {

    private String notificationId = "";
    private String content = "";
    private String guideId;
    private String userId;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGuideId() {
        return guideId;
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
