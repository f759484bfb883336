package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's NativeAd, which holds the Image type of an ad's pictures. No stand-in ad
 * is ever made.
 */
public abstract class NativeAd {

    /** An ad picture; its members come from {@link a.b}, the name some callers use. */
    public abstract static class Image extends a.b {
    }
}
