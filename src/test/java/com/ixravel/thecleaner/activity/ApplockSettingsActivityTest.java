package com.ixravel.thecleaner.activity;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.service.AppDetectorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApplockSettingsActivityTest {

    @Test
    public void theSwitchStartsAndStopsTheDetector() {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        ApplockSettingsActivity settings = Robolectric.buildActivity(ApplockSettingsActivity.class).setup().get();

        settings.findViewById(R.id.applock_lock_switch).performClick();
        assertTrue(HexlockPersistenceManager.isLockTabSwitchOn(app()));
        assertEquals(AppDetectorService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        // without usage access the detector is blind: the user is sent to grant it
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        settings.findViewById(R.id.applock_lock_switch).performClick();
        assertFalse(HexlockPersistenceManager.isLockTabSwitchOn(app()));
        assertEquals(AppDetectorService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theBannerTurnsUninstallPreventionOnAndTheSwitchOff() {
        ApplockSettingsActivity.setRefreshAppList(false);
        ActivityController<ApplockSettingsActivity> controller = Robolectric.buildActivity(ApplockSettingsActivity.class,
                new Intent(app(), ApplockSettingsActivity.class).putExtra("fromBanner", true)).setup();
        ApplockSettingsActivity settings = controller.get();
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

        // the user agrees: the system makes the app a device admin and tells its receiver
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        app().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        controller.resume();

        SwitchCompat uninstallSwitch = (SwitchCompat) settings.findViewById(R.id.applock_uninstall_switch);
        assertTrue(uninstallSwitch.isChecked());
        assertTrue(HexlockPersistenceManager.isUninstallPrevented(app()));
        // the Settings app, where the admin is turned off, is locked with the PIN
        assertTrue(HexlockPersistenceManager.isAppLocked(app(), "com.android.settings"));
        assertTrue(ApplockSettingsActivity.isRefreshAppList());

        ApplockSettingsActivity.setRefreshAppList(false);
        uninstallSwitch.performClick();
        assertFalse(HexlockPersistenceManager.isUninstallPrevented(app()));
        assertTrue(ApplockSettingsActivity.isRefreshAppList());
        ApplockSettingsActivity.setRefreshAppList(false);
    }

    @Test
    public void changePinSetsANewOne() {
        ApplockSettingsActivity settings = Robolectric.buildActivity(ApplockSettingsActivity.class).setup().get();

        settings.findViewById(R.id.applock_change_pin).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setup", false));
    }
}
