package com.ixravel.thecleaner;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static com.ixravel.thecleaner.CleanerTestSupport.setCacheSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshServiceTest {

    private static final long MIB = 1024 * 1024;

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
    private final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        OpenHelperManager.setHelper(null);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    @Test
    public void scanNotifiesTheRecoverableStorage() {
        installApp("com.example.video", "Video", false, 0);
        setCacheSize("com.example.video", 150 * MIB);

        run(11);

        Notification notice = shadowOf(notifications).getNotification(RefreshService.NOTIFICATION_ID_MEMORY);
        assertEquals(app().getString(R.string.notification_storage_title), shadowOf(notice).getContentTitle());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("com.ixravel.thecleaner.activity.MainActivity", open.getComponent().getClassName());
        assertEquals(11, open.getIntExtra("type", 0));
    }

    @Test
    public void noNoticeUpToTheThresholds() {
        installApp("com.example.video", "Video", false, 0);
        setCacheSize("com.example.video", 100 * MIB);

        run(11);

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void autoCleanReportsItsClean() {
        run(22);

        Notification notice = shadowOf(notifications).getNotification(RefreshService.NOTIFICATION_ID_MEMORY);
        assertEquals(app().getString(R.string.notification_memory_auto_clean_title), shadowOf(notice).getContentTitle());
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            sent |= item.msg.contains("automatic_clean");
        }
        assertTrue(sent);
    }

    @Test
    public void anIntentLeavesTheServiceToTheIntentsQueuedAfterIt() {
        RefreshService service = Robolectric.buildIntentService(RefreshService.class,
                new Intent().putExtra("action", 11)).create().handleIntent().get();

        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void usageCollectionRecordsUserAppsComingToTheForeground() {
        installApp("com.example.game", "Game", false, 0);
        installApp("com.android.launcher", "Launcher", true, 0);
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.example.game", now - 3000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("com.example.game", now - 2000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        shadowOf(usage).addEvent("com.android.launcher", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        run(31);

        assertEquals(1, AppUsageRefreshService.getAppUsageDao(app()).countOf());
        long started = prefs.getLong("start_collect_app_usage_time", -1);
        assertTrue(started >= now);
        run(31);
        assertEquals(started, prefs.getLong("start_collect_app_usage_time", -1));
        assertEquals(1, AppUsageRefreshService.getAppUsageDao(app()).countOf());
    }

    @Test
    public void alarmsFollowTheSettingsAndTheRemoteAutoCleanSwitch() {
        prefs.edit().putInt("scan_frequency", 9).putInt("auto_clean", 10).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

        RefreshService.setUpAlarm(app());
        assertEquals(2, alarms.getScheduledAlarms().size());

        Container container = ContainerSingleton.getContainer();
        container.setValue("use_auto_clean", false);
        try {
            RefreshService.setUpAlarm(app());
        } finally {
            container.setValue("use_auto_clean", true);
        }
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_HOUR * 6, scheduled.get(0).interval);
        assertEquals(11, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("action", 0));

        prefs.edit().putBoolean("use_notifications", false).commit();
        RefreshService.setUpAlarm(app());
        assertNull(alarms.getNextScheduledAlarm());

        RefreshService.setUpDataAlarm(app());
        assertEquals(31, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("action", 0));
    }

    private static void run(int action) {
        Robolectric.buildIntentService(RefreshService.class, new Intent().putExtra("action", action)).create().handleIntent();
    }
}
