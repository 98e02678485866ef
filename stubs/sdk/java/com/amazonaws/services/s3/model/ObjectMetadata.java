package com.amazonaws.services.s3.model;

/** Stand-in for the AWS SDK's ObjectMetadata: the Cache-Control sent with an upload. */
public class ObjectMetadata {
    private String mCacheControl;

    public void setCacheControl(String cacheControl) {
        mCacheControl = cacheControl;
    }

    public String getCacheControl() {
        return mCacheControl;
    }
}
