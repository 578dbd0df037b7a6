package com.ixravel.thecleaner.activity;

import android.view.View;

import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.ixravel.thecleaner.util.RatingUtils;

/**
 * The legacy main screen's heart: asks for a rating.
 */
public class HeartClickListener implements View.OnClickListener {

    private final TheCleanerActivity activity;

    public HeartClickListener(TheCleanerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RatingUtils.showRatingDialog(activity, ContainerSingleton.getContainer());
        AnalyticsUtils.sendUIClickEvent(activity, "heart");
    }
}
