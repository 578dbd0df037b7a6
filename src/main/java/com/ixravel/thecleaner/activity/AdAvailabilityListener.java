package com.ixravel.thecleaner.activity;

import com.jirbo.adcolony.AdColonyAdAvailabilityListener;

/**
 * Waits for a video that can unlock the gift theme; when one is there, the theme is offered and
 * remembered for the gift screen.
 */
public class AdAvailabilityListener implements AdColonyAdAvailabilityListener {

    private final TheCleanerActivity activity;
    private final int theme;
    private final ThemeGiftRunnable runnable;

    public AdAvailabilityListener(TheCleanerActivity activity, int theme, ThemeGiftRunnable runnable) {
        this.activity = activity;
        this.theme = theme;
        this.runnable = runnable;
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        if (available) {
            TheCleanerActivity.saveLastGiftTheme(activity, theme);
            activity.runOnUiThread(runnable);
        }
    }
}
