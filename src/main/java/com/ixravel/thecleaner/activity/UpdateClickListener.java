package com.ixravel.thecleaner.activity;

import android.app.AlertDialog;
import android.view.View;

import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.RatingUtils;

/**
 * The update notice's button: opens the store and closes the notice.
 */
public class UpdateClickListener implements View.OnClickListener {

    private final TheCleanerActivity activity;
    private final AlertDialog dialog;

    public UpdateClickListener(TheCleanerActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        RatingUtils.goToStore(activity);
        dialog.dismiss();
        AnalyticsUtils.sendUIClickEvent(activity, "update_popup_update");
    }
}
