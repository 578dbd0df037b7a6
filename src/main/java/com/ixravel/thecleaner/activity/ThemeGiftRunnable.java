package com.ixravel.thecleaner.activity;

import android.preference.PreferenceManager;

import com.ixravel.thecleaner.util.AnalyticsUtils;

/**
 * Offers a theme as the gift, once a video that unlocks it can be played: the offer shows as new
 * unless it was the last one shown so.
 */
public class ThemeGiftRunnable implements Runnable {

    private final TheCleanerActivity activity;
    private final int theme;

    public ThemeGiftRunnable(TheCleanerActivity activity, int theme) {
        this.activity = activity;
        this.theme = theme;
    }

    @Override
    public void run() {
        if (!"gift_theme".equals(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("last_new_gift_option", ""))) {
            TheCleanerActivity.postGiftOffer(activity, "gift_theme");
        }
        AnalyticsUtils.sendEvent(activity, "gift_theme", "available", AnalyticsUtils.getThemeDimention(theme));
    }
}
