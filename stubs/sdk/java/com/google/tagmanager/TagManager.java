package com.google.tagmanager;

import android.content.Context;

/** Stand-in for Tag Manager v3's TagManager: one data layer; containers come from ContainerOpener. */
public class TagManager {
    private static TagManager sInstance;

    private final DataLayer mDataLayer = new DataLayer();

    public static TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager();
        }
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }
}
