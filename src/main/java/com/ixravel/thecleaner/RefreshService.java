/*
 * Runs background jobs that alarms start: it measures how much memory and storage could be freed,
 * then, depending on the "action" extra, posts reminder notifications, kills running apps and
 * reports it, or collects app usage stats. onHandleIntent always performs both measurements before
 * branching on the action code. showNotification posts through a builder and inbox style that stay
 * in fields for the life of the service instance. The static setUpAlarm and setUpDataAlarm
 * schedule PendingIntents carrying action codes 11, 22 and 31 back to this service, cancelling
 * earlier schedules before setting new ones.
 */
package com.ixravel.thecleaner;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;

import com.ixravel.thecleaner.activity.MainActivity;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.AppCache;
import com.ixravel.thecleaner.lib.AppMemory;
import com.ixravel.thecleaner.lib.MemoryManager;
import com.ixravel.thecleaner.lib.StorageCleanerManager;
import com.ixravel.thecleaner.lib.hexlock.UsageAppsManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.ixravel.thecleaner.util.PreferencesConstants;

import java.util.List;

public class RefreshService extends IntentService {

    /**
     * Created lazily by showNotification and reused by later calls on the same instance, so lines
     * added to inboxStyle accumulate: when both scan notifications fire, the second post's
     * expanded view lists both messages.
     */
    private NotificationCompat.Builder builder;
    private NotificationCompat.InboxStyle inboxStyle;
    /**
     * These ids double as request codes of the content PendingIntents built in onHandleIntent,
     * which keeps each PendingIntent distinct; the posted notification itself always uses
     * NOTIFICATION_ID_MEMORY.
     */
    public static final int NOTIFICATION_ID_MEMORY = 42;
    public static final int NOTIFICATION_ID_STORAGE = 43;
    public static final int NOTIFICATION_ID_MEMORY_AUTO_CLEAN = 45;

    public RefreshService() {
        super("RefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Without an "action" extra the job defaults to 11, the periodic scan that setUpAlarm
        // schedules.
        int action = 11;

        if (intent.getExtras() != null && intent.hasExtra("action")) {
            action = intent.getExtras().getInt("action");
        }

        // Memory to recover is the summed used memory of the apps that getRunningAppsMemory
        // returns as checked; unchecked apps add nothing.
        MemoryManager.MemoryResult memoryResult = new MemoryManager.MemoryResult();
        memoryResult.apps = MemoryManager.getRunningAppsMemory(this);
        memoryResult.state = MemoryManager.getMemoryState(this);

        memoryResult.selectedRecoverable = 0;

        for (AppMemory app : memoryResult.apps) {
            if (app.isChecked()) {
                memoryResult.selectedRecoverable += app.getUsedMemory();
            }
        }

        long memoryRecoverable = memoryResult.selectedRecoverable;

        StorageCleanerManager.StorageResult storageResult = new StorageCleanerManager.StorageResult();
        storageResult.state = StorageCleanerManager.getStorageState();
        storageResult.downloads = StorageCleanerManager.getDownloads();

        // The Downloads folder joins the app list as a pseudo-entry whose name and package name
        // are both the localized downloads string, so its total size counts like an app cache.
        AppCache downloads = new AppCache();
        downloads.setCacheSize(storageResult.downloads.total);
        downloads.setName(getString(R.string.downloads));
        downloads.setPkgName(getString(R.string.downloads));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The checked flag is read from a key made of the class's simple name plus that package
        // name, i.e. "AppCache" followed by the downloads string, and defaults to unchecked.
        boolean checked = preferences.getBoolean(downloads.getClass().getSimpleName() + downloads.getPackageName(), false);
        downloads.setChecked(checked);

        List<AppCache> apps = StorageCleanerManager.computeAppsCacheSize(this);
        apps.add(downloads);
        storageResult.selectedRecoverable = 0;
        storageResult.apps = apps;

        // Only checked entries count toward storage to recover, so an unchecked Downloads entry
        // adds nothing.
        for (App app : apps) {
            if (app.isChecked()) {
                storageResult.selectedRecoverable += app.getDisplayedSize();
            }
        }

        long storageRecoverable = storageResult.selectedRecoverable;

        // Action 11 notifies about memory and storage separately, each only when its amount is
        // strictly greater than its PreferencesConstants threshold, so both, one or neither may
        // post.
        if (action == 11) {

            // Both open MainActivity marked as coming from a notification, with type 10 for memory
            // and 11 for storage; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the
            // same request code so stale extras are not reused.
            PendingIntent memornyPendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_MEMORY, new Intent(this, MainActivity.class).putExtra("from", "from_notification").putExtra("type", 10), PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent storagePendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_STORAGE, new Intent(this, MainActivity.class).putExtra("from", "from_notification").putExtra("type", 11), PendingIntent.FLAG_CANCEL_CURRENT);

            if (memoryRecoverable > PreferencesConstants.MIN_MEMORY_TO_NOTIFY) {
                showNotification(memornyPendingIntent, getString(R.string.notification_memory_title), getString(R.string.notification_memory_message, Formatter.formatFileSize(this, memoryRecoverable)), R.drawable.ic_stat_memory);
            }
            if (storageRecoverable > PreferencesConstants.MIN_STORAGE_TO_NOTIFY) {
                showNotification(storagePendingIntent, getString(R.string.notification_storage_title), getString(R.string.notification_storage_message, Formatter.formatFileSize(this, storageRecoverable)), R.drawable.ic_stat_storage);
            }
        } else if (action == 22) {//Auto clean
            // Auto clean passes the whole running-app list to killApps and then always posts a
            // notification, whatever the amount; the size it reports is memoryRecoverable, which
            // counted only checked apps.
            PendingIntent memornyPendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID_MEMORY_AUTO_CLEAN, new Intent(this, MainActivity.class).putExtra("from", "from_notification").putExtra("type", 10), PendingIntent.FLAG_UPDATE_CURRENT);
            MemoryManager.killApps(this, memoryResult.apps);
            AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "service", "automatic_clean");
            showNotification(memornyPendingIntent, getString(R.string.notification_memory_auto_clean_title), getString(R.string.notification_memory_auto_clean_message, Formatter.formatFileSize(this, memoryRecoverable)), R.drawable.ic_stat_memory);
        } else if (action == 31) {//Data usage from here
            // Usage collection runs after the full memory and storage scan above, whose results
            // this branch does not use.
            UsageAppsManager.collectUsageStats(this);
        }
    }

    /**
     * Adds description as a new line of the shared inbox style, sets the title and small icon, and
     * posts under NOTIFICATION_ID_MEMORY, so each call replaces whatever notification currently
     * has that id; auto-cancel removes it when tapped, and every post sends an analytics event.
     */
    private void showNotification(PendingIntent pendingIntent, String title, String description, int icon) {
        if (inboxStyle == null) {
            inboxStyle = new NotificationCompat.InboxStyle();
        }
        if (builder == null) {
            builder = new NotificationCompat.Builder(this);
        }

        inboxStyle.addLine(description).setBigContentTitle(getString(R.string.notification_memory_title));
        builder.setSmallIcon(icon).setContentTitle(title).setContentText("Expand for Details").setAutoCancel(true).setStyle(inboxStyle);

        builder.setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID_MEMORY, builder.build());
        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "service", "show", "notification", null);
    }

    /**
     * Schedules action 31 every six hours. The same request code and intent yield the same
     * PendingIntent each time, so cancelling it first clears any schedule from an earlier call.
     */
    public static void setUpDataAlarm(Context context) {

        PendingIntent pendingIntent = PendingIntent.getService(context, 31, new Intent(context, RefreshService.class).putExtra("action", 31), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // 6 hours (21,600,000 ms), used both as the first delay and as the repeat interval.
        long sixHoursAfter = 6 * 60 * 60 * 1000;
        long triggerTime = System.currentTimeMillis() + sixHoursAfter;

        // RTC alarms do not wake the device, and inexact repeating lets the system batch
        // deliveries, so runs may drift from exact six-hour spacing.
        alarmManager.setInexactRepeating(AlarmManager.RTC, triggerTime, sixHoursAfter, pendingIntent);
    }

    /**
     * Reschedules the periodic scan (action 11) and auto clean (action 22) from preferences. Both
     * are cancelled first, and neither is set again when notifications are off, so turning
     * notifications off stops auto clean as well.
     */
    public static void setUpAlarm(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        int alarmValue = preferences.getInt("scan_frequency", PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY);
        int autoCleanValue = preferences.getInt("auto_clean", PreferencesConstants.SCAN_FREQUENCY_NEVER);

        PendingIntent pendingIntent = PendingIntent.getService(context, 11, new Intent(context, RefreshService.class).putExtra("action", 11), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent autoBoostPendingIntent = PendingIntent.getService(context, 22, new Intent(context, RefreshService.class).putExtra("action", 22), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.cancel(autoBoostPendingIntent);

        boolean isNotificationOn = preferences.getBoolean("use_notifications", true);
        if (isNotificationOn) {
            // The first trigger is one interval from now. The largest product, one week, is
            // 604,800,000 ms, which fits in an int before widening to long. A frequency matching
            // no case leaves the scan unscheduled.
            switch (alarmValue) {
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS:
                    alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 2 * 60 * 60 * 1000, 2 * 60 * 60 * 1000, pendingIntent);
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS:
                    alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 6 * 60 * 60 * 1000, 6 * 60 * 60 * 1000, pendingIntent);
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY:
                    alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, pendingIntent);
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY:
                    alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000, 2 * 24 * 60 * 60 * 1000, pendingIntent);
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK:
                    alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, 7 * 24 * 60 * 60 * 1000, pendingIntent);
                    break;
            }

            // Auto clean needs both a frequency other than never and the use_auto_clean flag from
            // ContainerSingleton, which is read separately from the shared preferences above.
            boolean isAutoCleanOn = ContainerSingleton.getContainer().getBoolean("use_auto_clean");
            // 13 means auto clean is never scheduled
            if (autoCleanValue != PreferencesConstants.SCAN_FREQUENCY_NEVER && isAutoCleanOn) {
                switch (autoCleanValue) {
                    case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS:
                        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 2 * 60 * 60 * 1000, 2 * 60 * 60 * 1000, autoBoostPendingIntent);
                        break;
                    case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS:
                        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 6 * 60 * 60 * 1000, 6 * 60 * 60 * 1000, autoBoostPendingIntent);
                        break;
                    case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY:
                        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, autoBoostPendingIntent);
                        break;
                    case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY:
                        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000, 2 * 24 * 60 * 60 * 1000, autoBoostPendingIntent);
                        break;
                    case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK:
                        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, 7 * 24 * 60 * 60 * 1000, autoBoostPendingIntent);
                        break;
                }
            }
        }
    }
}
