/*
 * Stand-in for Google Mobile Ads' (AdMob) banner size (an outside ad service that can't be had).
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
