/*
 * Lists launchable non-system apps and boosts a game by asking ActivityManager to kill the
 * background processes of the other listed packages. getAlphaApps queries launcher activities
 * through getInstalledApps, drops system packages through isSystemApp, and sorts the result.
 * boostGame reuses that list and reads available memory before and after to report a percentage
 * gain.
 */
package ixravel.gamebooster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixravel.gamebooster.entity.AlphaApp;

public class AppsManager {

    /**
     * Builds one AlphaApp per launcher activity, so a package with two launcher activities is
     * added twice.
     */
    public static List<AlphaApp> getAlphaApps(Context context){
        ArrayList<AlphaApp> launchable = new ArrayList<AlphaApp>();

        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = getInstalledApps(context);

        for (ResolveInfo resolveInfo : activities) {
            ApplicationInfo applicationInfo = null;
            try {
                // Skips system apps and any package starting with "com.ixravel.thecleaner"; a
                // package that vanishes before this check is logged and skipped.
                if(!isSystemApp(pm, resolveInfo.activityInfo.packageName) && !resolveInfo.activityInfo.packageName.startsWith("com.ixravel.thecleaner")) {
                    AlphaApp app = new AlphaApp();
                    app.setPkgName(resolveInfo.activityInfo.packageName);
                    // The label comes from the ApplicationInfo, falling back to whatever
                    // PackageManager returns when no label is set.
                    applicationInfo = pm.getApplicationInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_META_DATA);
                    final String name = pm.getApplicationLabel(applicationInfo).toString();
                    app.setName(name);
                    launchable.add(app);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


        // alphabetize the list
        Collections.sort(launchable);
        return launchable;
    }

    /**
     * Tests the FLAG_SYSTEM bit; throws NameNotFoundException when the package is not installed.
     */
    public static boolean isSystemApp(PackageManager pm, String packageName)
            throws PackageManager.NameNotFoundException {

        return (pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static List<ResolveInfo> getInstalledApps(Context context){
        // ACTION_MAIN plus CATEGORY_LAUNCHER matches the activities that appear in the home
        // launcher.
        Intent restrictQuery = new Intent(Intent.ACTION_MAIN, null);
        restrictQuery.addCategory(Intent.CATEGORY_LAUNCHER);
        return context.getPackageManager().queryIntentActivities(restrictQuery, 0);
    }

    public static int boostGame(Context context, String gamePkgName) {
        Log.i("GAMEBOOSTER AppsManager", "BOOSTING START MEMORY: " + getAvailableMemory(context));
        Long before = getAvailableMemory(context);
        List<AlphaApp> apps = getAlphaApps(context);
        for (AlphaApp app : apps) {
            // A substring test, not equality: with game "com.a.game", a package
            // "com.a.game.helper" is also spared.
            if (!app.getPackageName().contains(gamePkgName)) {
                killApp(context, app.getPackageName());
            }
        }
        Long after = getAvailableMemory(context);

        // percentage of memory gained, rounded
        int p = (int) (after * 100.0 / before + 0.5 - 100.0);

        // A loss is shown as no gain.
        if (p < 0) {
            p = 0;
        } else {
            Log.i("GAMEBOOSTER AppsManager", "BOOSTING FINISH MEMORY: " + getAvailableMemory(context));
            Log.i("GAMEBOOSTER AppsManager", "PERCENTAGE MEMORY RELEASED: " + p);
        }

        return p;
    }

    /**
     * get available memory
     *
     * @return long value of available memory
     */
    public static long getAvailableMemory(Context context) {
        // availMem is the free memory in bytes as reported by the system.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public static void killApp(Context context, String packageName) {
        // A null package name is ignored rather than passed to the system.
        if (packageName != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            // Only background processes are killed, and the call needs the
            // KILL_BACKGROUND_PROCESSES permission.
            activityManager.killBackgroundProcesses(packageName);
        }
        return;
    }

    /**
     * Returns an empty string when the package is not installed; the exception is only printed.
     */
    public static String getNormalAppName(String packageName, Context context) {
        Log.d ("GAMEBOOSTER AppsManager", "get normal app name " + packageName);
        String finalName = "";
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            finalName = pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return finalName;
    }

}
