package com.parse.internal;

/** Stand-in for the Parse Twitter utilities' AsyncCallback: the outcome of Twitter.authorize. */
public interface AsyncCallback {
    void onSuccess(Object result);

    void onCancel();

    void onFailure(Throwable error);
}
