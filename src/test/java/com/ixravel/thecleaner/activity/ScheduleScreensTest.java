package com.ixravel.thecleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.RefreshService;
import com.ixravel.thecleaner.util.ContainerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private static void choose(View screen, int row, int choice) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(choice).performClick();
    }

    /** The repeating alarm that starts RefreshService with this action, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(int action) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            android.content.Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (RefreshService.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("action", 0) == action) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void frequencyChoicesStoreTheirCodeAndScheduleTheScan() {
        MemoryNotificationActivity activity = Robolectric.buildActivity(MemoryNotificationActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        choose(screen, R.id.scan_frequency, R.id.every_6_hours_layout);
        assertEquals(9, prefs.getInt("scan_frequency", 10));
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarmFor(11).getIntervalMs());
        assertEquals("Every 6 hours", ((TextView) activity.findViewById(R.id.scan_frequency_value)).getText().toString());

        choose(screen, R.id.auto_clean, R.id.every_week_layout);
        assertEquals(12, prefs.getInt("auto_clean", 13));
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarmFor(22).getIntervalMs());

        choose(screen, R.id.scan_frequency, R.id.never_layout);
        assertEquals(13, prefs.getInt("scan_frequency", 10));
        assertEquals(null, alarmFor(11));
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarmFor(22).getIntervalMs());
    }

    @Test
    public void autoCleanIsOfferedOnlyWhenTheRemoteConfigAllowsIt() {
        Container container = ContainerSingleton.getContainer();
        container.setValue("use_auto_clean", false);
        try {
            MemoryNotificationActivity activity = Robolectric.buildActivity(MemoryNotificationActivity.class).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.auto_clean).getVisibility());
        } finally {
            container.setValue("use_auto_clean", true);
        }
    }

    @Test
    public void legacyScreenSchedulesOneIdleAppsScanAtATime() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        choose(screen, R.id.weekly_idle_apps_scan_layout, R.id.idle_apps_scan_every_week_layout);
        assertEquals(12, prefs.getInt("idle_apps_scan_frequency", 13));
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarmFor(33).getIntervalMs());

        choose(screen, R.id.weekly_idle_apps_scan_layout, R.id.idle_apps_scan_every_month_layout);
        assertEquals(null, alarmFor(33));
        assertEquals(30 * AlarmManager.INTERVAL_DAY, alarmFor(44).getIntervalMs());
        assertTrue(((TextView) activity.findViewById(R.id.weekly_idle_apps_scan_value)).getText().toString().contains("month"));
    }
}
