package com.facebook;

import java.util.Date;

/** Stand-in for the Facebook SDK's AccessToken: a token of the stand-in's test identity. */
public class AccessToken {
    private final String mToken;
    final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public String getToken() {
        return mToken;
    }

    public Date getExpires() {
        return mExpires;
    }
}
