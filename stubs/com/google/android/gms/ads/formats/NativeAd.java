package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for AdMob's NativeAd, which holds the Image type of an ad's pictures. No stand-in ad
 * is ever made.
 */
public abstract class NativeAd {

    /** An ad picture. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
