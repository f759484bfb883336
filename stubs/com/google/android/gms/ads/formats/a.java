package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for AdMob's NativeAd under its obfuscated name; {@code a.b} is NativeAd.Image, which
 * extends it, so an ad icon can be held under either name.
 */
public abstract class a {

    public abstract static class b {

        public abstract Drawable getDrawable();

        /** getDrawable() */
        public Drawable a() {
            return getDrawable();
        }
    }
}
