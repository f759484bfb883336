package com.galrato.core;

import android.content.Context;

/**
 * Stand-in for the ad helper's event tracker (set up with the interstitial unit id). There is no
 * ad or analytics service here, so it records nothing.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void init(Context context, String adUnitId) {
    }

    public static void release() {
    }

    public static void logEvent() {
    }

    public static void track() {
    }
}
