package com.parse;

/** Stand-in for the Parse Android SDK's ParseException: a failed request to the stand-in's backend. */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
