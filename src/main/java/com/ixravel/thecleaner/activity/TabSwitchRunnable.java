package com.ixravel.thecleaner.activity;

import android.graphics.drawable.Drawable;

/**
 * After a tab switch, gives the gift box the new tab's title background.
 */
public class TabSwitchRunnable implements Runnable {

    private final TheCleanerActivity activity;

    public TabSwitchRunnable(TheCleanerActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        Drawable background = TheCleanerActivity.getTitleView(activity).getBackground();
        TheCleanerActivity.getGiftBox(activity).setBackgroundDrawable(
                background == null ? null : background.getConstantState().newDrawable());
    }
}
