package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException (the stand-in's login never fails). */
public class FacebookException extends RuntimeException {
}
