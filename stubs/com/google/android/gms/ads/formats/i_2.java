package com.google.android.gms.ads.formats;

/**
 * Stand-in for AdMob's UnifiedNativeAd under the obfuscated name the app imports: it is a
 * {@link UnifiedNativeAd}, so it goes wherever one is expected. No stand-in load ever fills, so
 * no instance is made.
 */
public abstract class i_2 extends UnifiedNativeAd {

    /** OnUnifiedNativeAdLoadedListener */
    public interface b {
        void a(i_2 ad);
    }
}
