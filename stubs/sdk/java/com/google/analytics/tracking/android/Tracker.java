package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's Tracker: there is no analytics service here, so send drops
 * the hit.
 */
public class Tracker {

    public void send(Map<String, String> params) {
    }
}
