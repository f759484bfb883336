package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's AdSize under its obfuscated name: a banner's width in dp.
 */
public class e_2 {

    private final int width;

    private e_2(int width) {
        this.width = width;
    }

    /** getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp) */
    public static e_2 b(Context context, int width) {
        return new e_2(width);
    }
}
