package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.view.View;

import com.ixravel.thecleaner.R;

/**
 * The legacy main screen's gift while it offers the social page.
 */
public class SocialGiftClickListener implements View.OnClickListener {

    private final TheCleanerActivity activity;

    public SocialGiftClickListener(TheCleanerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TheCleanerActivity.hideGiftBox(activity);
        activity.startActivity(new Intent(activity, GiftActivity.class).putExtra("option", "gift_social"));
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
