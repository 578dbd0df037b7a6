package com.ixravel.thecleaner.activity;

/**
 * Shows the legacy main screen's loaded interstitial.
 */
public class ShowInterstitialTask implements Runnable {

    private final TheCleanerActivity activity;

    public ShowInterstitialTask(TheCleanerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showInterstitial();
    }
}
