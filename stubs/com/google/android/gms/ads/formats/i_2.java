package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's UnifiedNativeAd, under the name the app imports. No stand-in load ever
 * fills, so no instance is made.
 */
public abstract class i_2 {

    /** OnUnifiedNativeAdLoadedListener */
    public interface b {
        void a(i_2 ad);
    }
}
