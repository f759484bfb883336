package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest; the stand-in ads never fill, so a request carries nothing.
 */
public class AdRequest {

    /** AdMob's "no fill" error code, with which every stand-in load fails. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
