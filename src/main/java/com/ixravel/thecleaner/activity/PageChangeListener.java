package com.ixravel.thecleaner.activity;

import android.support.v4.view.ViewPager;

/**
 * Keeps the legacy main screen's tabs and title on the page shown.
 */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final TheCleanerActivity activity;

    public PageChangeListener(TheCleanerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        TheCleanerActivity.selectTab(activity, position);
    }
}
