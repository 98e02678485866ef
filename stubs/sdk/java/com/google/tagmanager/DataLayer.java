package com.google.tagmanager;

/** Stand-in for Tag Manager v3's DataLayer: the callers only hand it on. */
public class DataLayer {

    DataLayer() {
    }
}
