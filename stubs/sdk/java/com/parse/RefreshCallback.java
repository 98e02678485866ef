package com.parse;

/** Stand-in for the Parse Android SDK's RefreshCallback: called on the main thread. */
public interface RefreshCallback {
    void done(ParseObject object, ParseException e);
}
