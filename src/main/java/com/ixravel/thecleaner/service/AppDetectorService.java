package com.ixravel.thecleaner.service;

import android.app.AlarmManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.ixravel.thecleaner.activity.AddInstalledAppActivity;
import com.ixravel.thecleaner.activity.LockScreenActivity;
import com.ixravel.thecleaner.lib.hexlock.AppLockerNotificationManager;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.lib.hexlock.ServiceManager;
import com.ixravel.thecleaner.util.ConstantsUtils;

/**
 * The app lock's detector, running while the lock switch is on. It watches which app comes to the
 * foreground (usage stats) and puts the lock screen over a locked one. When an app is installed it
 * asks whether to lock it too.
 */
public class AppDetectorService extends Service {

    private static final long POLL_INTERVAL = 500;

    /**
     * Whether the "lock this new app?" dialog is up; no second one is shown meanwhile.
     */
    private static boolean passcodeDialog;

    private final Handler handler = new Handler();
    private boolean polling;
    /**
     * The end of the last look at the usage events.
     */
    private long lastCheck;
    /**
     * The app last seen coming to the foreground; the lock screen counts as one.
     */
    private String foregroundPackage;
    /**
     * The locked app that the right PIN let through, open until another app comes up.
     */
    private static String unlockedPackage;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                askToLock(intent.getData().getSchemeSpecificPart());
            }
        }
    };

    public static void setPasscodeDialog(boolean shown) {
        passcodeDialog = shown;
    }

    public static void setUnlockedPackage(String packageName) {
        unlockedPackage = packageName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first look reaches back a day, to find the app in the foreground now.
        lastCheck = System.currentTimeMillis() - AlarmManager.INTERVAL_DAY;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
        startForeground(AppLockerNotificationManager.PROFILE_NOTIFICATION_ID, AppLockerNotificationManager.getProfileNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The restart alarm may come after the switch was turned off.
        if (!HexlockPersistenceManager.isLockTabSwitchOn(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        ServiceManager.setAlarmToRestartService(this);
        if (!polling) {
            polling = true;
            handler.post(poll);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        unregisterReceiver(installReceiver);
        // Cancels the restart alarm once the switch is off.
        ServiceManager.setAlarmToRestartService(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows the lock screen when a locked app has come to the foreground since the last look,
     * unless the right PIN let it through and it has not been left since.
     */
    private void checkForegroundApp() {
        long now = System.currentTimeMillis();
        UsageEvents events = ((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE)).queryEvents(lastCheck, now);
        lastCheck = now;
        UsageEvents.Event event = new UsageEvents.Event();
        boolean changed = false;
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                    && !event.getPackageName().equals(foregroundPackage)) {
                foregroundPackage = event.getPackageName();
                changed = true;
                if (!LockScreenActivity.class.getName().equals(event.getClassName())
                        && !foregroundPackage.equals(unlockedPackage)) {
                    unlockedPackage = null;
                }
            }
        }
        if (changed && HexlockPersistenceManager.isAppLocked(this, foregroundPackage)
                && !foregroundPackage.equals(unlockedPackage)) {
            startActivity(new Intent(this, LockScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(ConstantsUtils.FROM_SERVICE_KEY, true)
                    .putExtra(ConstantsUtils.PACKAGE_NAME_KEY, foregroundPackage));
        }
    }

    /**
     * Asks, over whatever is on screen, whether to lock a newly installed app that can be opened.
     */
    private void askToLock(String packageName) {
        PackageManager pm = getPackageManager();
        if (passcodeDialog || pm.getLaunchIntentForPackage(packageName) == null) {
            return;
        }
        try {
            String label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            setPasscodeDialog(true);
            startActivity(new Intent(this, AddInstalledAppActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(AddInstalledAppActivity.LABEL_KEY, label)
                    .putExtra(ConstantsUtils.PACKAGE_NAME_KEY, packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
