package com.fenlelix.imagepicker.model;

import android.net.Uri;

/**
 * Stands in for the image-picker library's model class of this name, whose sources are not in this
 * tree. One gallery image: its file Uri, the orientation the media store gives it, and whether it is
 * picked.
 */
public class Image {

    public Uri mUri;
    public int mOrientation;
    public boolean isSelected;

    public Image(Uri uri, int orientation) {
        mUri = uri;
        mOrientation = orientation;
    }
}
