package com.parse;

import com.parse.twitter.Twitter;

/**
 * Stand-in for the Parse Android SDK's ParseTwitterUtils: holds the Twitter sign-in helper. The
 * stand-in signs no requests, so the consumer key and secret are not kept.
 */
public class ParseTwitterUtils {
    private static Twitter sTwitter;

    public static void initialize(String consumerKey, String consumerSecret) {
        sTwitter = new Twitter();
    }

    public static Twitter getTwitter() {
        return sTwitter;
    }
}
