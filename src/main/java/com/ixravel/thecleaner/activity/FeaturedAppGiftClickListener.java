package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.view.View;

import com.ixravel.thecleaner.R;

/**
 * The legacy main screen's gift while it offers the featured app: opens the offer for the result
 * that tells whether the app was installed.
 */
public class FeaturedAppGiftClickListener implements View.OnClickListener {

    private final TheCleanerActivity activity;

    public FeaturedAppGiftClickListener(TheCleanerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TheCleanerActivity.hideGiftBox(activity);
        activity.startActivityForResult(new Intent(activity, GiftActivity.class)
                .putExtra("option", "gift_featured_app"), TheCleanerActivity.FEATURED_APP_REQUEST_CODE);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
