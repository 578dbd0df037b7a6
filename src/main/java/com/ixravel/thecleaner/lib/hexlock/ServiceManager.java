package com.ixravel.thecleaner.lib.hexlock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixravel.thecleaner.service.AppDetectorService;

/**
 * Keeps the app lock's detector running: while the lock switch is on, an alarm starts it again if
 * the system stopped it.
 */
public class ServiceManager {

    private static final int RESTART_REQUEST_CODE = 1222;
    private static final long RESTART_INTERVAL = 60 * 1000;

    /**
     * Sets the restart alarm while the lock switch is on, and cancels it once it is off.
     */
    public static void setAlarmToRestartService(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent restart = PendingIntent.getService(context, RESTART_REQUEST_CODE,
                new Intent(context, AppDetectorService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (HexlockPersistenceManager.isLockTabSwitchOn(context)) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + RESTART_INTERVAL, RESTART_INTERVAL, restart);
        } else {
            alarmManager.cancel(restart);
        }
    }
}
