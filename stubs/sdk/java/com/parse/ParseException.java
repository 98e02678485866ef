package com.parse;

/** Stand-in for the Parse Android SDK's ParseException: a failed request to the stand-in's backend. */
public class ParseException extends Exception {
    public static final int CONNECTION_FAILED = 100;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_JSON = 107;

    private final int mCode;

    public ParseException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
