package com.ixravel.thecleaner;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;

import com.ixravel.thecleaner.activity.LockScreenActivity;
import com.ixravel.thecleaner.lib.hexlock.AppLockerNotificationManager;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.service.AppDetectorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    private static Set<String> alarmedClasses() {
        Set<String> classes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            classes.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return classes;
    }

    /**
     * The boot broadcast reaches the receiver that the manifest names for it. (It is not sent: the
     * data-collection SDK's boot receiver can't start while its strings are hidden.)
     */
    private static void boot() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(boot, 0)) {
            if (receiver.activityInfo.name.equals(BootReceiver.class.getName())) {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), boot);
                return;
            }
        }
        throw new AssertionError("no boot receiver");
    }

    @Test
    public void bootReArmsTheScansAndTheLockAndSaysTheLockWaitsForUsageAccess() throws Exception {
        HexlockPersistenceManager.setLockTabSwitchOn(app(), true);
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        boot();

        Set<String> alarmed = alarmedClasses();
        assertTrue(alarmed.contains(RefreshService.class.getName()));
        assertTrue(alarmed.contains(AppUsageRefreshService.class.getName()));
        assertTrue(alarmed.contains(AppDetectorService.class.getName()));
        Notification notice = shadowOf(notifications).getNotification(AppLockerNotificationManager.UPDATE_NOTIFICATION_ID);
        assertEquals(app().getString(R.string.usage_apps_notification_header), shadowOf(notice).getContentTitle());
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withTheLockOffBootArmsNoLockAndPostsNothing() throws Exception {
        boot();

        assertTrue(alarmedClasses().contains(RefreshService.class.getName()));
        assertFalse(alarmedClasses().contains(AppDetectorService.class.getName()));
        assertNull(shadowOf(notifications).getNotification(AppLockerNotificationManager.UPDATE_NOTIFICATION_ID));
    }
}
