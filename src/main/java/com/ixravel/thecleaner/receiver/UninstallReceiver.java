package com.ixravel.thecleaner.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;

/**
 * The device admin of the uninstall prevention: an app that is device admin can't be uninstalled,
 * and the Settings app, where the admin is turned off, is locked with the PIN.
 */
public class UninstallReceiver extends DeviceAdminReceiver {

    private static final String SETTINGS_PACKAGE = "com.android.settings";

    @Override
    public void onEnabled(Context context, Intent intent) {
        HexlockPersistenceManager.setAppLocked(context, SETTINGS_PACKAGE, true);
    }
}
