package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's Tracker: send keeps each hit, with the tracking id under
 * "&tid", in the order sent, instead of sending it; getHits lists them.
 */
public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        mHits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
