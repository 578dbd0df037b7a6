package com.ixravel.thecleaner.activity;

import android.content.DialogInterface;

import com.ixravel.thecleaner.util.AnalyticsUtils;

/**
 * The update notice was dismissed.
 */
public class UpdateCancelListener implements DialogInterface.OnCancelListener {

    private final TheCleanerActivity activity;

    public UpdateCancelListener(TheCleanerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AnalyticsUtils.sendUIClickEvent(activity, "update_popup_cancel");
    }
}
