package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: the callers read only the JSON object given beside it. */
public class GraphResponse {

    GraphResponse() {
    }
}
