package com.ixravel.thecleaner.lib.hexlock;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;

import com.ixravel.thecleaner.AppUsageRefreshService;
import com.ixravel.thecleaner.entity.AppUsage;
import com.ixravel.thecleaner.lib.AppsManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Usage access: whether the user granted it (the app lock needs it), and the app-usage data it
 * gives the app manager's usage sort.
 */
public class UsageAppsManager {

    /**
     * The period of RefreshService's usage alarm (action 31), the first collection's reach.
     */
    private static final long COLLECT_PERIOD = 6 * 60 * 60 * 1000;

    /**
     * True when the app may read the usage stats; the user grants it in the screen of
     * Settings.ACTION_USAGE_ACCESS_SETTINGS. Before Lollipop no grant is needed.
     */
    public static boolean isHexlockEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Adds an AppUsage row for each time a user app came to the foreground since the last
     * collection, and remembers when the collecting started. Before Lollipop the running tasks
     * tell instead.
     */
    public static void collectUsageStats(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppUsageRefreshService.collectAppsUsage(context);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        long since = prefs.getLong("last_collect_app_usage_time", now - COLLECT_PERIOD);
        RuntimeExceptionDao<AppUsage, Integer> dao = AppUsageRefreshService.getAppUsageDao(context);
        PackageManager pm = context.getPackageManager();
        UsageEvents events = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryEvents(since, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && isUserApp(pm, event.getPackageName())) {
                // Usage stats know no tasks: each coming to the foreground is a task of its own,
                // named by its second, so that AppsManager counts the distinct uses of a day.
                long second = event.getTimeStamp() / 1000;
                AppUsage appUsage = new AppUsage(event.getPackageName(), (int) second, 1, 1);
                appUsage.setTime(second);
                dao.create(appUsage);
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_collect_app_usage_time", now);
        if (prefs.getLong("start_collect_app_usage_time", -1) < 0) {
            editor.putLong("start_collect_app_usage_time", now);
        }
        editor.commit();
    }

    private static boolean isUserApp(PackageManager pm, String packageName) {
        try {
            return !AppsManager.isSystemApp(pm, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
