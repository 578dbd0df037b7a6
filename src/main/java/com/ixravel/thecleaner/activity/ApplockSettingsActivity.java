package com.ixravel.thecleaner.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.lib.hexlock.UsageAppsManager;
import com.ixravel.thecleaner.receiver.UninstallReceiver;
import com.ixravel.thecleaner.service.AppDetectorService;

/**
 * The app lock's settings: the lock switch, the uninstall prevention (the app as device admin) and
 * a new PIN. Opened from the tight-lock banner (extra "fromBanner") it goes straight on to turn the
 * uninstall prevention on.
 */
public class ApplockSettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final int DEVICE_ADMIN_REQUEST_CODE = 575;

    /**
     * Set when the lock tab's app list shows something that changed here and must be built again.
     */
    private static boolean refreshAppList;

    private SwitchCompat lockSwitch;
    private SwitchCompat uninstallSwitch;

    public static boolean isRefreshAppList() {
        return refreshAppList;
    }

    public static void setRefreshAppList(boolean refresh) {
        refreshAppList = refresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_settings);
        lockSwitch = (SwitchCompat) findViewById(R.id.applock_lock_switch);
        uninstallSwitch = (SwitchCompat) findViewById(R.id.applock_uninstall_switch);
        lockSwitch.setOnClickListener(this);
        uninstallSwitch.setOnClickListener(this);
        findViewById(R.id.applock_change_pin).setOnClickListener(this);
        if (savedInstanceState == null && getIntent().getBooleanExtra("fromBanner", false)
                && !HexlockPersistenceManager.isUninstallPrevented(this)) {
            requestDeviceAdmin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lockSwitch.setChecked(HexlockPersistenceManager.isLockTabSwitchOn(this));
        uninstallSwitch.setChecked(HexlockPersistenceManager.isUninstallPrevented(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.applock_lock_switch:
                HexlockPersistenceManager.setLockTabSwitchOn(this, lockSwitch.isChecked());
                Intent detector = new Intent(this, AppDetectorService.class);
                if (lockSwitch.isChecked()) {
                    startService(detector);
                    if (!UsageAppsManager.isHexlockEnabled(this)) {
                        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    }
                } else {
                    stopService(detector);
                }
                break;
            case R.id.applock_uninstall_switch:
                if (uninstallSwitch.isChecked()) {
                    requestDeviceAdmin();
                } else {
                    ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE))
                            .removeActiveAdmin(new ComponentName(this, UninstallReceiver.class));
                    refreshAppList = true;
                }
                break;
            case R.id.applock_change_pin:
                startActivity(new Intent(this, LockScreenActivity.class).putExtra("setup", true));
                break;
        }
    }

    /**
     * Asks the user to make the app a device admin; the system then enables UninstallReceiver.
     */
    private void requestDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, UninstallReceiver.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.applock_uninstall_prevention_explanation));
        startActivityForResult(intent, DEVICE_ADMIN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEVICE_ADMIN_REQUEST_CODE && resultCode == RESULT_OK) {
            refreshAppList = true;
        }
    }
}
