/*
 * On any broadcast it receives, it sets up the app's repeating alarms: usage collection, refresh,
 * data refresh and the service restart. It asks UsageAppsManager whether the lock feature is on,
 * and when it is not, it asks AppLockerNotificationManager to notify the user.
 */
package com.ixravel.thecleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixravel.thecleaner.lib.hexlock.AppLockerNotificationManager;
import com.ixravel.thecleaner.lib.hexlock.ServiceManager;
import com.ixravel.thecleaner.lib.hexlock.UsageAppsManager;

public class BootReceiver extends BroadcastReceiver {


    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so every broadcast routed here sets up all the
        // alarms again.
        AppUsageRefreshService.setUpAlarm(context);
        RefreshService.setUpAlarm(context);
        RefreshService.setUpDataAlarm(context);
        ServiceManager.setAlarmToRestartService(context);
        if (!UsageAppsManager.isHexlockEnabled(context)) {
            AppLockerNotificationManager.notifyUserAboutUpdate(context);
        }
        Log.d("BootReceiver", "onReceived");
    }
}
