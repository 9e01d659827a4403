/*
 * Holds one Bitmap given at construction and hands it back unchanged from getBitmap.
 */
package com.syvitia.android.localvideo;

import android.graphics.Bitmap;

public class LoadedImage {
    Bitmap mBitmap;

    public LoadedImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
