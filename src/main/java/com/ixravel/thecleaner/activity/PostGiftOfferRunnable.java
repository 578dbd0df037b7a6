package com.ixravel.thecleaner.activity;

import android.view.View;

import com.ixravel.thecleaner.util.AnalyticsUtils;

/**
 * Shows a gift offer as new: the gift with its box behind it. The offer is remembered, so the same
 * offer is not shown as new again.
 */
public class PostGiftOfferRunnable implements Runnable {

    private final TheCleanerActivity activity;
    private final String giftType;

    public PostGiftOfferRunnable(TheCleanerActivity activity, String giftType) {
        this.activity = activity;
        this.giftType = giftType;
    }

    @Override
    public void run() {
        TheCleanerActivity.getGiftButton(activity).setVisibility(View.VISIBLE);
        TheCleanerActivity.getGiftBox(activity).setVisibility(View.VISIBLE);
        TheCleanerActivity.saveLastNewGiftOption(activity, giftType);
        AnalyticsUtils.sendEvent(activity, giftType, giftType, "new_badge");
    }
}
