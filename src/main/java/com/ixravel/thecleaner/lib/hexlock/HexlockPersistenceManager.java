package com.ixravel.thecleaner.lib.hexlock;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.util.DeviceUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What the app lock keeps: the locked apps, the lock switch, the PIN and its security mode. The
 * uninstall prevention is the device admin's state.
 */
public class HexlockPersistenceManager {

    /**
     * No PIN is set yet.
     */
    public static final int SECURITY_MODE_NONE = -1;
    public static final int SECURITY_MODE_PIN = 1;

    private static final String PREFS_NAME = "hexlock";
    private static final String LOCKED_APPS = "locked_apps";
    private static final String LOCK_TAB_SWITCH_ON = "lock_tab_switch_on";
    private static final String SECURITY_MODE = "security_mode";
    private static final String PIN = "pin";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Set<String> getLockedApps(Context context) {
        return getPrefs(context).getStringSet(LOCKED_APPS, Collections.<String>emptySet());
    }

    public static boolean isAppLocked(Context context, String packageName) {
        return getLockedApps(context).contains(packageName);
    }

    public static int getLockedAppsCount(Context context) {
        return getLockedApps(context).size();
    }

    /**
     * Locks the app when it is checked, else unlocks it.
     */
    public static void updateApp(Context context, App app) {
        setAppLocked(context, app.getPackageName(), app.isChecked());
    }

    public static void setAppLocked(Context context, String packageName, boolean locked) {
        // The stored set must not be changed in place.
        Set<String> lockedApps = new HashSet<String>(getLockedApps(context));
        if (locked) {
            lockedApps.add(packageName);
        } else {
            lockedApps.remove(packageName);
        }
        getPrefs(context).edit().putStringSet(LOCKED_APPS, lockedApps).commit();
    }

    public static boolean isUninstallPrevented(Context context) {
        return DeviceUtils.isDeviceAdminEnabled(context);
    }

    public static boolean isLockTabSwitchOn(Context context) {
        return getPrefs(context).getBoolean(LOCK_TAB_SWITCH_ON, false);
    }

    public static void setLockTabSwitchOn(Context context, boolean on) {
        getPrefs(context).edit().putBoolean(LOCK_TAB_SWITCH_ON, on).commit();
    }

    public static int getSecurityMode(Context context) {
        return getPrefs(context).getInt(SECURITY_MODE, SECURITY_MODE_NONE);
    }

    public static void setPin(Context context, String pin) {
        getPrefs(context).edit().putString(PIN, pin).putInt(SECURITY_MODE, SECURITY_MODE_PIN).commit();
    }

    public static boolean isPinCorrect(Context context, String pin) {
        return pin.equals(getPrefs(context).getString(PIN, null));
    }
}
