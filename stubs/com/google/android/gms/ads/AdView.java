/*
 * Stand-in for Google Mobile Ads' (AdMob) banner view (an outside ad service that can't be had).
 * With no ad network, no ad fills it: it stays empty and takes no room. Each load is logged under
 * the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "load banner " + adUnitId);
    }

    public void pause() {
    }

    public void resume() {
    }
}
