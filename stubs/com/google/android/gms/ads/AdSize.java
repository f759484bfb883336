package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's AdSize: a banner's width in dp.
 */
public class AdSize {

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * Only the width is kept here, whereas AdMob's adaptive size also works out a height for the
     * orientation.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
