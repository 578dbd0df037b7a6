package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.ads.AppIAActivity;

/**
 * The legacy main screen's gift: opens the offerwall, or the current gift offer with the theme
 * that a video can unlock, for the free-theme result.
 */
public class GiftClickListener implements View.OnClickListener {

    private final TheCleanerActivity activity;

    public GiftClickListener(TheCleanerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TheCleanerActivity.hideGiftBox(activity);
        if ("gift_offerwall".equals(TheCleanerActivity.getGiftOffer(activity))) {
            activity.startActivity(new Intent(activity, AppIAActivity.class));
        } else {
            activity.startActivityForResult(new Intent(activity, GiftActivity.class)
                            .putExtra("option", TheCleanerActivity.getGiftOffer(activity))
                            .putExtra("theme", PreferenceManager.getDefaultSharedPreferences(activity)
                                    .getInt("last_gift_theme", 11)),
                    TheCleanerActivity.FREE_THEME_REQUEST_CODE);
        }
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
