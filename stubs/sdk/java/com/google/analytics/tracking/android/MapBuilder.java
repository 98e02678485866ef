package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder: builds a hit's parameters under the v3 keys
 * ("&t" hit type, "&ec", "&ea", "&el", "&ev" event category, action, label and value).
 */
public class MapBuilder {
    private final Map<String, String> mParams = new HashMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public MapBuilder set(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(mParams);
    }
}
