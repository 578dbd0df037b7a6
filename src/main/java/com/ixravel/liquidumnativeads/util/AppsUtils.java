package com.ixravel.liquidumnativeads.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppsUtils {

    private static final String[] knownPackages = {
            "com.ixravel.hexlock",
            "com.ixravel.thecleaner",
            "com.ixravel.rocketvpn",
            "com.ixravel.castbox"};

    /**
     * Any package the package manager cannot find counts as not installed; the returned package
     * info itself is thrown away.
     */
    private static boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Lists the known packages that are installed, in list order, each followed by a comma:
     * hexlock and castbox give "com.ixravel.hexlock,com.ixravel.castbox,", and none gives "".
     */
    public static String getInstalledAppsParam(Context context) {
        String installedApps = "";
        for (int i = 0; i < knownPackages.length; i++) {
            if(isAppInstalled(context, knownPackages[i])) {
                installedApps += knownPackages[i] + ",";
            }
        }
        return installedApps;
    }
}
