package com.google.tagmanager;

/** Stand-in for Tag Manager v3's Container: there are no tags to hold, so it is empty. */
public class Container {

    Container() {
    }
}
