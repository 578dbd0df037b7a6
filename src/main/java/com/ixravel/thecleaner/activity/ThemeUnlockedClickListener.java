package com.ixravel.thecleaner.activity;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * The won theme's notice: puts the theme on and restarts the screen in it.
 */
public class ThemeUnlockedClickListener implements View.OnClickListener {

    private final TheCleanerActivity activity;
    private final int theme;
    private final AlertDialog dialog;

    public ThemeUnlockedClickListener(TheCleanerActivity activity, int theme, AlertDialog dialog) {
        this.activity = activity;
        this.theme = theme;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("skin_color", theme).commit();
        dialog.dismiss();
        TheCleanerActivity.restartActivity(activity);
    }
}
