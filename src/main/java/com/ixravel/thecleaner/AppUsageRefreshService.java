/*
 * Records which non-system apps have running tasks, and schedules a repeating alarm aimed at this
 * service. collectAppsUsage writes one AppUsage row per qualifying task through the DAO from
 * DatabaseHelper. The first time it runs, it also saves a start timestamp in the default shared
 * preferences. getAppUsageDao is a separate way to build the same kind of DAO over a fresh
 * connection source. setUpAlarm needs only a Context and can be called from any place.
 */
package com.ixravel.thecleaner;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.ixravel.thecleaner.entity.AppUsage;
import com.ixravel.thecleaner.entity.DatabaseHelper;
import com.ixravel.thecleaner.lib.AppsManager;

import java.sql.SQLException;
import java.util.List;

public class AppUsageRefreshService extends IntentService {

    public static final int NOTIFICATION_ID_COLLECT_APPS_USAGE = 49;

    /**
     * The string passed to IntentService names the worker thread that handles incoming intents.
     */
    public AppUsageRefreshService() {
        super("AppUsageRefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }


    /**
     * Each call appends new rows and never updates earlier ones, so repeated calls build up a
     * history of task snapshots.
     */
    public static void collectAppsUsage(Context context) {
        RuntimeExceptionDao<AppUsage, Integer> runtimeDao = DatabaseHelper.getHelper(context).getAppUsageDao();

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 100 tasks, so any tasks past that count are not recorded.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);

        PackageManager pm = context.getPackageManager();

        // record every running non-system task
        for(ActivityManager.RunningTaskInfo info : taskInfo) {
            try{
                // Both checks are made on the base activity's package. getApplicationInfo throws,
                // rather than returning null, for a package that is not installed, and that case
                // is handled by the catch below.
                if (pm.getApplicationInfo(info.baseActivity.getPackageName(), 0) != null && !AppsManager.isSystemApp(pm, info.baseActivity.getPackageName())){
                    runtimeDao.create(new AppUsage(info.baseActivity.getPackageName(), info.id,
                            info.numRunning, info.numActivities));
                }
            }catch (PackageManager.NameNotFoundException e) {
                // A missing package skips only that task; the loop goes on with the rest.
                e.printStackTrace();
            }
        }

        // remember when collecting started, only the first time
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A default of -1 means the key is not set yet, so the timestamp is written only once and
        // later calls leave it unchanged.
        if (prefs.getLong("start_collect_app_usage_time", -1) < 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("start_collect_app_usage_time", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Returns null if creating the DAO throws SQLException, so callers must check for null.
     */
    public static RuntimeExceptionDao<AppUsage, Integer> getAppUsageDao(Context context) {
        RuntimeExceptionDao<AppUsage, Integer> dao = null;

        ConnectionSource connectionSource = new AndroidConnectionSource(OpenHelperManager.getHelper(context, DatabaseHelper.class));
        try {
            dao = RuntimeExceptionDao.createDao(connectionSource, AppUsage.class);
            // The connection source is closed as soon as the DAO has been created.
            connectionSource.closeQuietly();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    public static void setUpAlarm(Context context) {
        Log.d("AppUsageRefreshService", "setUpAlarm");
        Intent updateIntent = new Intent(context, AppUsageRefreshService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call.
        // Because of that, AlarmManager replaces the earlier alarm instead of adding a second one.
        PendingIntent updatePendingIntent =
                PendingIntent.getService(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60 * 1000, 60L * 1000, updatePendingIntent);
    }
}
