/*
 * Reports whether the UninstallReceiver component is an active device administrator, by asking
 * DevicePolicyManager about a ComponentName built from the given context.
 */
package com.ixravel.thecleaner.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.ixravel.thecleaner.receiver.UninstallReceiver;

public class DeviceUtils {
	/** Returns whether the uninstall receiver is an active device admin */
	public static boolean isDeviceAdminEnabled(Context context) {
		ComponentName deviceAdmin = new ComponentName(context, UninstallReceiver.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return devicePolicyManager.isAdminActive(deviceAdmin);
	}
}
