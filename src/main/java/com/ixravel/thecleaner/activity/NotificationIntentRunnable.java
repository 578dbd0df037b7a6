package com.ixravel.thecleaner.activity;

import android.content.Intent;

/**
 * Opens the tab that a notification or widget asked for, once the pager is laid out.
 */
public class NotificationIntentRunnable implements Runnable {

    private final TheCleanerActivity activity;
    private final Intent intent;

    public NotificationIntentRunnable(TheCleanerActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.handleNotification(intent);
    }
}
