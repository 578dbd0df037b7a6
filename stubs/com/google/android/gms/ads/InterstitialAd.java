/*
 * Stand-in for Google Mobile Ads' (AdMob) full-screen ad (an outside ad service that can't be
 * had). Each load is logged under the tag "Ads". With no ad network, no load is ever filled, so
 * there is never an ad to show; showing one pays or rewards no one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "load " + adUnitId);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
