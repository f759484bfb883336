package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest under its obfuscated name; it is an {@link AdRequest}.
 */
public class d_2 extends AdRequest {

    /** AdRequest.Builder */
    public static class a extends AdRequest.Builder {

        /** build() */
        @Override
        public d_2 a() {
            return new d_2();
        }
    }
}
