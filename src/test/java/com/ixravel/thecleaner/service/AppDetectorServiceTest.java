package com.ixravel.thecleaner.service;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.AddInstalledAppActivity;
import com.ixravel.thecleaner.activity.LockScreenActivity;
import com.ixravel.thecleaner.lib.hexlock.AppLockerNotificationManager;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.util.ConstantsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import ixravel.gamebooster.BoosterTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppDetectorServiceTest {

    private static final String CHAT = "com.example.chat";

    @Before
    public void setUp() {
        HexlockPersistenceManager.setLockTabSwitchOn(app(), true);
        AppDetectorService.setPasscodeDialog(false);
        AppDetectorService.setUnlockedPackage(null);
    }

    @Test
    public void aLockedAppInTheForegroundGetsTheLockScreen() throws Exception {
        HexlockPersistenceManager.setAppLocked(app(), CHAT, true);
        foreground(CHAT, CHAT + ".Main");

        start();

        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra(ConstantsUtils.FROM_SERVICE_KEY, false));
        assertEquals(CHAT, lock.getStringExtra(ConstantsUtils.PACKAGE_NAME_KEY));
    }

    @Test
    public void whileItRunsItShowsHowManyAppsAreLocked() {
        HexlockPersistenceManager.setAppLocked(app(), CHAT, true);
        AppDetectorService detector = start().get();

        assertEquals(AppLockerNotificationManager.PROFILE_NOTIFICATION_ID, shadowOf(detector).getLastForegroundNotificationId());
        assertEquals("1 " + app().getString(R.string.apps_locked),
                shadowOf(shadowOf(detector).getLastForegroundNotification()).getContentText());
    }

    @Test
    public void onlyTheRightPinLetsALockedAppThroughUntilItIsLeft() throws Exception {
        HexlockPersistenceManager.setAppLocked(app(), CHAT, true);
        HexlockPersistenceManager.setPin(app(), "2468");
        start();
        foreground(CHAT, CHAT + ".Main");
        poll();
        shadowOf(app()).getNextStartedActivity();

        // back from the lock screen to the app, without the PIN
        foreground(app().getPackageName(), LockScreenActivity.class.getName());
        foreground(CHAT, CHAT + ".Main");
        poll();
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

        foreground(app().getPackageName(), LockScreenActivity.class.getName());
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        ((EditText) screen.findViewById(R.id.pin_input)).setText("2468");
        screen.findViewById(R.id.pin_ok).performClick();
        foreground(CHAT, CHAT + ".Main");
        poll();
        assertNull(shadowOf(app()).getNextStartedActivity());

        foreground("com.example.launcher", "com.example.launcher.Home");
        foreground(CHAT, CHAT + ".Main");
        poll();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewAppCanBeLockedRightAway() throws Exception {
        installApp(CHAT, "Chat", false, 0);
        BoosterTestSupport.addLauncherActivity(new ComponentName(CHAT, CHAT + ".Main"));
        start();

        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHAT)));
        shadowOf(Looper.getMainLooper()).idle();
        AddInstalledAppActivity host = Robolectric.buildActivity(AddInstalledAppActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog_add_installed_app");
        TextView title = (TextView) dialog.getView().findViewById(R.id.fragment_addpasscode_profileicon_titleTxtView);
        assertTrue(title.getText().toString().contains("Chat"));
        dialog.getView().findViewById(R.id.fragment_addpasscode_profileicon_doneBtn_id).performClick();

        assertTrue(HexlockPersistenceManager.isAppLocked(app(), CHAT));
        assertTrue(host.isFinishing());
        // the app on screen stays in sight behind the dialog
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) host.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void theRestartAlarmFollowsTheSwitch() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ServiceController<AppDetectorService> detector = start();
        Intent restart = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppDetectorService.class.getName(), restart.getComponent().getClassName());

        HexlockPersistenceManager.setLockTabSwitchOn(app(), false);
        detector.destroy();

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    private static ServiceController<AppDetectorService> start() {
        ServiceController<AppDetectorService> detector = Robolectric.buildService(AppDetectorService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return detector;
    }

    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * An app comes to the foreground now, a moment after the detector's last look (usage events
     * carry the real time).
     */
    private static void foreground(String packageName, String className) throws InterruptedException {
        Thread.sleep(2);
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName).setClass(className)
                        .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        Thread.sleep(2);
    }
}
