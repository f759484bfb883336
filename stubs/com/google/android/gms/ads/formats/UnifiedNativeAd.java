package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's UnifiedNativeAd. No stand-in load ever fills, so no instance is made. The
 * app reads its assets under the real getter names and under the obfuscated ones (i, g, j, p, e),
 * which lead to the same getters.
 */
public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    /** getHeadline() */
    public String i() {
        return getHeadline();
    }

    /** getCallToAction() */
    public String g() {
        return getCallToAction();
    }

    /** getIcon() */
    public NativeAd.Image j() {
        return getIcon();
    }

    /** getStarRating() */
    public Double p() {
        return getStarRating();
    }

    /** getAdvertiser() */
    public String e() {
        return getAdvertiser();
    }
}
