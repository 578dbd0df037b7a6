/*
 * Measures device memory and the memory of running apps, and kills background apps picked for
 * cleaning. getMemoryState combines MemTotal from /proc/meminfo with ActivityManager's available
 * memory. getRunningAppsMemory chooses a process scan by API level and returns one AppMemory per
 * package. Killing stores a timestamp in default SharedPreferences under "time" plus the package
 * name, and both scans skip packages killed less than two minutes before. Both scans read each
 * app's checked flag from preferences keyed by AppMemory's simple class name plus the package
 * name, and an app with no stored flag counts as checked.
 */
package com.ixravel.thecleaner.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Statm;
import com.ixravel.thecleaner.TheCleanerApp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MemoryManager {

    private static final String logTag = StorageCleanerManager.class.getSimpleName();

    /**
     * Bundles the result of one scan: the device memory snapshot, a running-service count, the
     * per-app list and two recoverable-memory totals.
     */
    public static class MemoryResult {
        public MemoryState state;
        public int runningServices;
        public List<AppMemory> apps;
        public long totalRecoverable;
        public long selectedRecoverable;
    }

    /**
     * Device memory in bytes as filled by getMemoryState, where used is always total minus free.
     */
    public static class MemoryState {

        private long totalSize;

        private long freeSize;

        private long usedSize;

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getFreeSize() {
            return freeSize;
        }

        public void setFreeSize(long freeSize) {
            this.freeSize = freeSize;
        }

        public long getUsedSize() {
            return usedSize;
        }

        public void setUsedSize(long usedSize) {
            this.usedSize = usedSize;
        }
    }

    // define packageNames that are excluded from cleaning in memory cleaner
    public static final String[] EXCLUDED_PACKAGE_NAMES = new String[] {
        "com.ixravel.thecleaner",
        "com.ixravel.batterysaver",
        "com.ixravel.rocketvpn",
        "com.ixravel.castbox",
        "com.ixravel.hexlock",
    };

    /**
     * The class only has static helpers, and the private constructor stops it from being
     * instantiated.
     */
    private MemoryManager() {

    }

    /**
     * @return total, used and free memory of this device in bytes
     */
    public static MemoryState getMemoryState(Context context) {
        // If /proc/meminfo can't be opened or parsed, the exception is printed and totalSize stays
        // 0, so usedSize becomes minus freeSize.
        long totalSize = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line containing MemTotal is parsed and the last one wins. For example,
                // "MemTotal:  2048000 kB" gives "  2048000 kB" after the colon, then 2048000 once
                // spaces and kB are removed, which times 1024 is 2097152000 bytes.
                if (line.contains("MemTotal")) {
                    totalSize = Long.parseLong(line.split(":")[1].
                            replace(" ", "").replace("kB", "")) * 1024;
                    Log.i(logTag, "MemTotal=" + totalSize);
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Free memory comes from ActivityManager rather than from /proc/meminfo, so the two
        // figures come from different sources.
        long freeSize = getAvailableMemory(context);
        MemoryState memoryState  = new MemoryState();
        memoryState.setTotalSize(totalSize);
        memoryState.setUsedSize(totalSize - freeSize);
        memoryState.setFreeSize(freeSize);
        return memoryState;
    }

    /**
     * Asks ActivityManager to fill a MemoryInfo and returns its availMem, which is in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Log.i(logTag, "memoryInfo.availMem=" + memoryInfo.availMem);
        return memoryInfo.availMem;
    }

    /**
     * A null package name does nothing. Otherwise the system is asked to kill the package's
     * background processes, and then the time of the kill is stored.
     */
    public static void killApp(Context context, String packageName) {
        if (packageName != null) {
            ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            m.killBackgroundProcesses(packageName);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Both scans compare this timestamp with the current time and skip the package for 2 *
            // 60 * 1000 = 120000 ms, so a just-killed app isn't listed again. commit writes the
            // value synchronously.
            editor.putLong("time" + packageName, System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Kills only the entries whose checked flag is set. A null list does nothing.
     */
    public static void killApps(Context context, List<AppMemory> apps) {
        if (apps != null) {
            for (AppMemory app : apps) {
                if (app.isChecked()) {
                    killApp(context, app.getPackageName());
                }
            }
        }
    }

    /**
     * Above API 21 the branch kills every app that AppsManager.getAlphaApps returns, with no
     * checked filter. API 21 itself takes the legacy branch, while getRunningAppsMemory uses the
     * process-based scan there.
     */
    public static void killApps(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            List<AlphaApp> alphaAppList = AppsManager.getAlphaApps(context);
            for (AlphaApp app : alphaAppList) {
                killApp(context, app.getPackageName());
            }
        } else {
            List<AppMemory> apps = getRunningAppsMemoryLegacy(context);
            for (AppMemory app : apps) {
                if (app.isChecked()) {
                    killApp(context, app.getPackageName());
                }
            }
        }
    }

    /**
     * Builds the list from ActivityManager's running processes, measuring each one by PSS. Entries
     * that share a package are merged into one, and the result is sorted by AppMemory's own
     * ordering.
     */
    private static List<AppMemory> getRunningAppsMemoryLegacy(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> apps = manager.getRunningAppProcesses();
        List<AppMemory> appMemories = new ArrayList<AppMemory>();
        PackageManager pm = context.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo app : apps) {
            // The exclusion check here runs on the process name, while the process-based scan
            // checks the package name.
            if (app != null && app.processName != null &&
                    ! isExcluded(app.processName)) {
                // Keeps only processes less important than perceptible (a higher importance value
                // means less important) that aren't held by a bound provider or service. It also
                // requires that the first package in pkgList wasn't killed in the last 120000 ms.
                if (app.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE &&
                        app.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE &&
                        app.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE &&
                        System.currentTimeMillis() - preferences.getLong("time" + app.pkgList[0], 0) > 2 * 60 * 1000) {
                    AppMemory memory = new AppMemory();
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(app.pkgList[0],
                                PackageManager.GET_META_DATA);
                        memory.setName(pm.getApplicationLabel(applicationInfo).toString());
                        memory.setPkgName(app.pkgList[0]);
                        memory.setChecked(preferences.getBoolean(memory.getClass().getSimpleName() +
                                memory.getPackageName(), true));
                        // Counts the packages running in this process, and merged entries add
                        // these counts together.
                        memory.setNumberOfServices(app.pkgList.length);
                        int pids[] = new int[1];
                        pids[0] = app.pid;
                        long totalPss = 0;
                        android.os.Debug.MemoryInfo[] memoryInfo = manager.getProcessMemoryInfo(pids);
                        for (android.os.Debug.MemoryInfo memInfo : memoryInfo) {
                            // getTotalPss is in kilobytes, so 30000 becomes 30720000 bytes.
                            totalPss += memInfo.getTotalPss() * 1024;
                        }
                        memory.setUsedMemory(totalPss);
                        boolean added = false;
                        // Linear search for an entry with the same package. On a match, memory and
                        // service count are added to it and the new object is dropped.
                        for (AppMemory mem : appMemories) {
                            if (mem.getPackageName().equals(memory.getPackageName())) {
                                mem.setUsedMemory(mem.getUsedMemory() + totalPss);
                                mem.setNumberOfServices(mem.getNumberOfServices() + memory.getNumberOfServices());
                                added = true;
                            }
                        }
                        if (! added) {
                            appMemories.add(memory);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package with no ApplicationInfo is left out of the list.
                        e.printStackTrace();
                    }
                }
            }
        }
        Collections.sort(appMemories);
        return appMemories;
    }

    /**
     * Counts the RunningServiceInfo entries the system returns, up to 1000. A null result counts
     * as 0.
     */
    public static int getNumberOfRunningServicesPkgs(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(1000);
        return runningServices != null ? runningServices.size() : 0;
    }

    /**
     * Exact, case-sensitive match against EXCLUDED_PACKAGE_NAMES.
     */
    public static boolean isExcluded(String pkgName) {
        boolean excluded = false;
        for (String packageName : EXCLUDED_PACKAGE_NAMES) {
            if (pkgName.equals(packageName)) {
                excluded = true;
                break;
            }
        }
        return excluded;
    }

    /**
     * Returns one ResolveInfo per launcher activity, so a package with several launcher activities
     * shows up more than once, and packages with no launcher activity don't show up.
     */
    public static List<ResolveInfo> getInstalledApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> installedApps = packageManager.queryIntentActivities(intent, 0);
        return installedApps;
    }

    /**
     * Takes the package name from the id query parameter; for example, a URI ending in
     * "?id=com.example.app" checks com.example.app. A URI without id gives null and therefore
     * false.
     */
    public static boolean hasAppWithUri(Context context, String playUri) {
        Uri uri = Uri.parse(playUri);
        String packageName = uri.getQueryParameter("id");
        return hasAppWithPackageName(context, packageName);
    }

    public static boolean hasAppWithPackageName(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        // Only packages that have a launcher activity are found, because the search runs over
        // getInstalledApps.
        List<ResolveInfo> installedApps = getInstalledApps(context);
        for (ResolveInfo resolveInfo : installedApps) {
            if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static List<AppMemory> getRunningAppsMemory(Context context) {
        // Lollipop and later read processes through AndroidProcesses; older versions use
        // ActivityManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getRunningAppsMemoryFromProcesses(context);
        } else {
            return getRunningAppsMemoryLegacy(context);
        }
    }

    /**
     * Lists running app processes through AndroidProcesses, measures each by statm, and merges
     * processes of the same package into one entry.
     */
    private static List<AppMemory> getRunningAppsMemoryFromProcesses(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The map and the list hold the same AppMemory objects. The map finds duplicates quickly,
        // the list keeps the order in which packages were first seen, and adding through the map
        // updates the list entry too.
        HashMap<String, AppMemory> appsMap = new HashMap<>();
        List<AppMemory> appMemories = new ArrayList<AppMemory>();
        List<AndroidAppProcess> runningAppProcesses = AndroidProcesses.getRunningAppProcesses();
        // Logs a custom analytics event when two or fewer processes are found, but the scan still
        // goes on.
        if (runningAppProcesses.size() <= 2) {
            Answers.getInstance().logCustom(new CustomEvent("Memory Scan is BROKEN"));
        }
        PackageManager pm = context.getPackageManager();
        for (AndroidAppProcess runningAppProcess : runningAppProcesses) {
            String packageName = runningAppProcess.getPackageName();
            // Skips this app, any package whose name contains this app's package name, excluded
            // packages and packages killed in the last two minutes.
            if (packageName.contains(TheCleanerApp.getContext().getPackageName()) ||
                    isExcluded(packageName) ||
                    System.currentTimeMillis() - preferences.getLong("time" + packageName, 0) <= 2 * 60 * 1000)
                continue;
            Log.d(logTag, "runningAppProcess:" + packageName);
            try{
                AppMemory memory = new AppMemory();
                memory.setPkgName(packageName);
                ApplicationInfo applicationInfo = pm.getApplicationInfo(memory.getPackageName(), 0);
                Statm statm = runningAppProcess.statm();
                // Uses the resident set size from statm, unlike the PSS used by the legacy scan.
                // Unlike the legacy path this list is not sorted.
                memory.setUsedMemory(statm.getResidentSetSize());
                memory.setChecked(preferences.getBoolean(memory.getClass().getSimpleName()
                                                                 + memory.getPackageName(), true));
                memory.setName(pm.getApplicationLabel(applicationInfo).toString());
                // Merged entries only add memory. Name, checked flag and service count come from
                // the first process seen.
                if (appsMap.containsKey(memory.getPackageName()) ){
                    //sum the memory
                    AppMemory existingAppMem = appsMap.get(memory.getPackageName());
                    long usedMemoryExisting = existingAppMem.getUsedMemory();
                    existingAppMem.setUsedMemory(usedMemoryExisting + memory.getUsedMemory());
                } else {
                    appsMap.put(memory.getPackageName(), memory);
                    appMemories.add(memory);
                }
            } catch (IOException | PackageManager.NameNotFoundException e ) {
                e.printStackTrace();
            }
        }
        return appMemories;
    }


}
