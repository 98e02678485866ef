package com.parse;

/**
 * Stand-in for the Parse Android SDK's ParseInstallation: this device's installation. The stub
 * server keeps no installations, so its fields are kept in the app's preferences only.
 */
public class ParseInstallation extends ParseObject {
    private static final String KEY_INSTALLATION = "installation";

    static ParseInstallation sCurrentInstallation;

    ParseInstallation() {
        super("Installation", null);
    }

    public static ParseInstallation getCurrentInstallation() {
        if (sCurrentInstallation == null) {
            sCurrentInstallation = new ParseInstallation();
            sCurrentInstallation.restore(KEY_INSTALLATION);
        }
        return sCurrentInstallation;
    }

    public void saveEventually() {
        store(KEY_INSTALLATION);
    }
}
