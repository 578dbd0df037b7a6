/*
 * Stand-in for Google Mobile Ads (an outside ad service that can't be had): the listener of an
 * ad's life, with the callbacks that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
