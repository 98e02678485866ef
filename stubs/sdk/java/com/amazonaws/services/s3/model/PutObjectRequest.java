package com.amazonaws.services.s3.model;

import java.io.File;

/**
 * Stand-in for the AWS SDK's PutObjectRequest: a file to store under a key. The stand-in's image
 * host has a single bucket, so the bucket name is not kept.
 */
public class PutObjectRequest {
    private final String mKey;
    private final File mFile;
    private ObjectMetadata mMetadata;

    public PutObjectRequest(String bucketName, String key, File file) {
        mKey = key;
        mFile = file;
    }

    public String getKey() {
        return mKey;
    }

    public File getFile() {
        return mFile;
    }

    public void setMetadata(ObjectMetadata metadata) {
        mMetadata = metadata;
    }

    public ObjectMetadata getMetadata() {
        return mMetadata;
    }
}
