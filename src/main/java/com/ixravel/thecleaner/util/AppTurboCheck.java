package com.ixravel.thecleaner.util;

import android.content.Context;

import com.ixravel.thecleaner.R;

/**
 * The partner offers that give premium: AppTurbo's and AppGratis's. Each holds only for an install
 * that the partner's own app made, which the package manager tells.
 */
public class AppTurboCheck {

    public static boolean isAppturboUnlockable(Context context) {
        return installedBy(context, context.getString(R.string.appturbo_installer));
    }

    public static boolean isAppGratisUnlockable(Context context) {
        return installedBy(context, context.getString(R.string.appgratis_installer));
    }

    private static boolean installedBy(Context context, String partnerPackage) {
        return partnerPackage.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
