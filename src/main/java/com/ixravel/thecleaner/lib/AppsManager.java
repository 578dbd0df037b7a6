/*
 * Builds the app lists the cleaner shows. The list methods read installed packages from
 * MemoryManager.getInstalledApps or PackageManager.getInstalledPackages, drop system apps and the
 * cleaner's own package, wrap each remaining package in an App subclass holding its label and a
 * value, and sort the list with that subclass's compareTo. getAppsScanResult runs the synchronous
 * scans one after another and bundles them into a ScanResult. Storage sizes come separately
 * through getStorageApps and its listener, because the platform reports them by callback. Usage
 * figures come from the app_usage table, reached through AppUsageRefreshService's DAO, and
 * getAppAppUsages can also prune old rows from that table.
 */
package com.ixravel.thecleaner.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ixravel.thecleaner.AppUsageRefreshService;
import com.ixravel.thecleaner.adapter.SortOptionsAdapter;
import com.ixravel.thecleaner.entity.AppUsage;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AppsManager
{
    /**
     * Helper class to keep scanning results.
     */
    public static class ScanResult
    {
        /**
         * getAppsScanResult does not fill this field; storage sizes only reach callers through
         * getStorageApps' listener, so it stays null unless a caller sets it.
         */
        public List<StorageApp> storageApps;

        /**
         * Ranked 0 to 3 by getAppAppUsages when more than one app has positive usage; otherwise it
         * holds raw weighted sums.
         */
        public List<AppAppUsage> appAppUsages;

        public List<InstallApp> installApps;

        public List<AlphaApp> alphaApps;

        /**
         * Each permission list holds user apps that request at least one permission of the
         * matching group passed to getAppsUsingPermissions, with each package listed at most once.
         */
        public List<PermissionApp> callPermissionApps;

        public List<PermissionApp> smsPermissionApps;

        public List<PermissionApp> contactsPermissionApps;

        public List<PermissionApp> locationPermissionApps;

        public List<PermissionApp> cameraPermissionApps;
    }

    /**
     * Counts for the usage summary; each used* field counts distinct package names found in
     * app_usage within its time window.
     */
    public static class AppsUsageLogs
    {
        /**
         * Counts every entry that MemoryManager.getInstalledApps returns, with no system-app or
         * own-package filter, unlike the list scans.
         */
        public int totalAppsInstalled;
        public int usedLast24h;
        public int usedLastWeek;
        public int usedLastMonth;

        public AppsUsageLogs() {}

        public AppsUsageLogs (int totalAppsInstalled, int usedLast24h, int usedLastWeek, int usedLastMonth)
        {
            this.totalAppsInstalled = totalAppsInstalled;
            this.usedLast24h = usedLast24h;
            this.usedLastWeek = usedLastWeek;
            this.usedLastMonth = usedLastMonth;
        }
    }

    /**
     * Runs three distinct-packageName queries over app_usage. Every window ends now and reaches
     * back 86400, 604800 or 2592000 seconds (one day, one week, thirty days), and the count is the
     * number of rows returned. If a query throws SQLException, the counts not yet computed stay 0.
     */
    public static AppsUsageLogs getAppsUsageLogs (Context context)
    {
        int totalAppsInstalled = MemoryManager.getInstalledApps(context).size();
        int usedLast24h = 0, usedLastWeek = 0, usedLastMonth = 0;
        RuntimeExceptionDao<AppUsage, Integer> Dao = AppUsageRefreshService.getAppUsageDao(context);
        QueryBuilder<AppUsage, Integer> queryBuilder = Dao.queryBuilder();
        try
        {
            // Usage times are stored in seconds.
            long time = (System.currentTimeMillis() / 1000);
            // Both bounds are inclusive, so a row stamped exactly 86400 seconds ago still counts;
            // at time 1,000,000 the window runs from 913,600 through 1,000,000.
            queryBuilder.setWhere(queryBuilder.where().le("time", time).
                                              and().
                                              ge("time", time - 86400L));
            queryBuilder.distinct().selectColumns("packageName");
            queryBuilder.distinct();
            usedLast24h = queryBuilder.query().size();

            // reset returns the builder to its initial state, so the column selection and the week
            // window are set again from scratch.
            queryBuilder.reset();
            queryBuilder.setWhere(queryBuilder.where().le("time", time).
                                               and().
                                               ge("time", time - 604800L));
            queryBuilder.distinct().selectColumns("packageName");
            usedLastWeek = queryBuilder.query().size();

            queryBuilder.reset();
            queryBuilder.setWhere(queryBuilder.where().le("time", time).
                                               and().
                                               ge("time", time - 2592000L));
            queryBuilder.distinct().selectColumns("packageName");
            usedLastMonth = queryBuilder.query().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new AppsUsageLogs(totalAppsInstalled, usedLast24h, usedLastWeek, usedLastMonth);
    }

    /**
     * To get all scan results in one shot.
     * @param context a Context.
     * @return a ScanResult object.
     */
    public static ScanResult getAppsScanResult (Context context)
    {
        // Fields whose list is not computed here stay null.
        ScanResult scanResult = new ScanResult();
        // The usage ranking is only computed once collectAppsUsageDataReady reports enough
        // collected data.
        if (SortOptionsAdapter.collectAppsUsageDataReady(context))
            scanResult.appAppUsages = AppsManager.getAppAppUsages(context);
        scanResult.alphaApps= AppsManager.getAlphaApps(context);
        scanResult.installApps = AppsManager.getInstallApps(context);
        // Each group is matched case-insensitively against every package's requested permissions.
        // An app that requests any one of them is listed once in that group, and it may appear in
        // several groups.
        scanResult.callPermissionApps = AppsManager.getAppsUsingPermissions(context, "android.permission.READ_PHONE_STATE",
                "android.permission.MODIFY_PHONE_STATE", "android.permission.CALL_PHONE",
                "android.permission.CALL_PRIVILEGED");
        scanResult.smsPermissionApps = AppsManager.getAppsUsingPermissions(context, "android.permission.BROADCAST_SMS",
                "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.RECEIVE_MMS",
                "android.permission.SEND_SMS");
        scanResult.contactsPermissionApps = AppsManager.getAppsUsingPermissions(context, "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS");
        scanResult.locationPermissionApps = AppsManager.getAppsUsingPermissions(context, "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
                "android.permission.CONTROL_LOCATION_UPDATES", "android.permission.INSTALL_LOCATION_PROVIDER");
        scanResult.cameraPermissionApps = AppsManager.getAppsUsingPermissions(context, "android.permission.CAMERA");
        return scanResult;
    }

    /**
     * To get a list of AlphaApp objects containing every user apps installed in alphabetical order.
     * @param context a Context.
     * @return a List of AlphaApp objects in alphabetical order.
     */
    public static List<AlphaApp> getAlphaApps (Context context)
    {
        List<AlphaApp> alphaApps = new ArrayList<AlphaApp>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> appsList = MemoryManager.getInstalledApps(context);
        for (ResolveInfo resolve : appsList)
        {
            try
            {
                // isSystemApp throws NameNotFoundException for a package that is no longer
                // installed; the catch below then skips only that package and carries on.
                if (!isSystemApp(packageManager, resolve.activityInfo.packageName) &&
                        !resolve.activityInfo.packageName.startsWith("com.ixravel.thecleaner"))
                {
                    AlphaApp app = new AlphaApp();
                    app.setPkgName(resolve.activityInfo.packageName);
                    // The ApplicationInfo fetched here feeds getApplicationLabel, and that
                    // user-visible label is what the alphabetical sort compares.
                    app.setName(packageManager.getApplicationLabel(packageManager.getApplicationInfo
                                (resolve.activityInfo.packageName, PackageManager.GET_META_DATA)).toString());
                    alphaApps.add(app);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        // Uses AlphaApp.compareTo on lowercased names, so "apple" sorts before "Banana".
        Collections.sort(alphaApps);
        return alphaApps;
    }

    /**
     * To get a list of InstallApp objects
     * @param context a Context.
     * @return a List of InstallApp objects in sorted by install date.
     */
    private static List<InstallApp> getInstallApps (Context context)
    {
        List<InstallApp> installApps = new ArrayList<InstallApp>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> appsList = MemoryManager.getInstalledApps(context);
        for (ResolveInfo resolve : appsList)
        {
            try
            {
                if (!isSystemApp(packageManager, resolve.activityInfo.packageName) &&
                        !resolve.activityInfo.packageName.startsWith("com.ixravel.thecleaner"))
                {
                    InstallApp app = new InstallApp();
                    app.setPkgName(resolve.activityInfo.packageName);
                    app.setName(packageManager.getApplicationLabel(packageManager.getApplicationInfo
                                (resolve.activityInfo.packageName, PackageManager.GET_META_DATA)).toString());
                    // The value is the install time in milliseconds from getInstallTime; the sort
                    // below applies InstallApp's own ordering to these values.
                    app.setValue(getInstallTime(packageManager, resolve.activityInfo.packageName));
                    installApps.add(app);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        Collections.sort(installApps);
        return installApps;
    }

    /**
     * To get the install time of an application based on its package name.
     * @param packageManager a PackageManager.
     * @param packageName a String, name of a package.
     * @return a long, the install time im milliseconds.
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    @SuppressLint ("NewApi")
    public static long getInstallTime (PackageManager packageManager, String packageName)
            throws PackageManager.NameNotFoundException
    {
        long installTime;
        // firstInstallTime is used from Gingerbread on. Older releases fall back to the APK file's
        // last-modified time, which reflects the last write of that file rather than the first
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            installTime = packageInfo.firstInstallTime;
        } else {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            File file = new File(applicationInfo.sourceDir);
            installTime = file.lastModified();
        }
        return installTime;
    }

    /**
     * To get an array of AppAppUsage containing all packages that are app in the device, you will also
     * have a value from 1 to 3 to make the range between the application most used ate the application less used.
     * @param context a Context.
     * @return a List of AppAppUsage objects with value between 0 and 3.
     */
    public static List<AppAppUsage> getAppAppUsages (Context context)
    {
        // Scores each user app by recent usage, weighting each day's distinct tasks by how recent
        // the day is, then maps the scores onto 0 to 3 using quartiles of the positive scores.
        List<AppAppUsage> appAppUsages = new ArrayList<AppAppUsage>();
        RuntimeExceptionDao appUsageDao = AppUsageRefreshService.getAppUsageDao(context);
        PackageManager packageManager = context.getPackageManager();
        try
        {
            long maxValue = 0L;
            // Each result row is [packageName, number of distinct taskId values, local calendar
            // day as yyyy-MM-dd], with one row per package per day, so rows that share a taskId on
            // the same day count once.
            List<String[]> sortedAppUsage =
                    appUsageDao.queryRaw("SELECT packageName, COUNT(DISTINCT taskId), date(time, 'unixepoch', 'localtime') as timeTemp"
                            + " FROM app_usage GROUP BY packageName, timeTemp").getResults();
            List<ResolveInfo> appsList = MemoryManager.getInstalledApps(context);
            for (ResolveInfo resolve : appsList)
            {
                String packageName = resolve.activityInfo.packageName;
                if (!isSystemApp(packageManager, packageName) &&
                        !resolve.activityInfo.packageName.startsWith("com.ixravel.thecleaner"))
                {
                    AppAppUsage appAppUsage = new AppAppUsage();
                    appAppUsage.setPkgName(packageName);
                    appAppUsage.setName(packageManager.getApplicationLabel(packageManager.getApplicationInfo
                            (packageName, PackageManager.GET_META_DATA)).toString());
                    // Scans every row for each app, so the cost grows with the number of apps
                    // times the number of rows.
                    for (String[] elements : sortedAppUsage)
                    {
                        String pkgName = elements[0];
                        // Raw query results arrive as strings; the count text is parsed through
                        // Double and truncated to a long.
                        long nbUsage = (long) Double.parseDouble(elements[1]);
                        if (packageName.equalsIgnoreCase(pkgName))
                        {
                            String day = elements[2];
                            // Parses the day as midnight in the default time zone, matching the
                            // 'localtime' conversion in the query.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            try
                            {
                                long time = simpleDateFormat.parse(day).getTime();
                                // Whole days elapsed since that midnight, by integer division; a
                                // day 5 days and 14 hours back gives 5.
                                long dayDiff = ((System.currentTimeMillis() - time) / 86400000L);
                                // The weight falls by one per day of age: today gives 30, 5 days
                                // ago gives 25, and 30 or more days ago gives 0. With 4 distinct
                                // tasks on the day 5 days ago, that row adds 25 × 4 = 100 to the
                                // value.
                                long coefficient = Math.max(30L - dayDiff, 0L);
                                appAppUsage.setValue(appAppUsage.getValue() + (coefficient * nbUsage));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (appAppUsage.getValue() > maxValue)
                                maxValue = appAppUsage.getValue();
                        }
                    }
                    appAppUsages.add(appAppUsage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorts by raw value, highest first, through AppAppUsage.compareTo. The 0–3 mapping below
        // keeps this order, because it never puts a lower value above a higher one.
        Collections.sort(appAppUsages);
        List<Long> values = new ArrayList<Long>();
        // Walking the list from its end collects the values in ascending order, and apps with no
        // usage are left out so they do not lower the quartiles.
        for (int i = 0; i < appAppUsages.size(); i++)
        {
            long value = appAppUsages.get(appAppUsages.size() - 1 - i).getValue();
            if (value > 0)
                values.add(value);
        }

        int nbValues = values.size();
        // With zero or one positive value, no quartiles are computed, the values stay raw weighted
        // sums and no rows are pruned.
        if (nbValues > 1)
        {
            // Quartile positions count from 1 and are rounded half up before becoming an index.
            // With 5 values, 1.25 becomes index 0 and 3.75 becomes index 3; with 2 values, 0.5
            // becomes index 0 and 1.5 becomes index 1.
            double firstQuartilePosition = nbValues / 4.0;
            double thirdQuartilePosition = nbValues / 4.0 * 3;
            long firstQuartilePositionValue = values.get((int)(firstQuartilePosition + 0.5) - 1);
            long thirdQuartilePositionValue = values.get((int)(thirdQuartilePosition + 0.5) - 1);
            long medianPositionValue;
            // An odd count takes the middle element, so 5 values give index 2. An even count
            // averages the two middle values and truncates, so 10 and 15 give 12.
            if (nbValues % 2 == 1)
                medianPositionValue = values.get((nbValues + 1) / 2 - 1);
            else
            {
                long firstMiddle = values.get(nbValues / 2 - 1);
                long secondMiddle = values.get(nbValues / 2);
                medianPositionValue = (int)((firstMiddle + secondMiddle) / 2.0);
            }
            for (AppAppUsage appAppUsage : appAppUsages)
            {
                long value = appAppUsage.getValue();
                // Thresholds are checked from the top. For values [10, 20, 40, 80, 160] the third
                // quartile is 80 and the median is 40, so 80 and 160 map to 3, 40 maps to 2, 10
                // and 20 map to 1, and zero usage maps to 0.
                if (value >= thirdQuartilePositionValue)
                    appAppUsage.setValue(3);
                else if (value >= medianPositionValue)
                    appAppUsage.setValue(2);
                else if (value > 0)
                    appAppUsage.setValue(1);
                else
                    appAppUsage.setValue(0);
            }
            // The cutoff of 2592000 seconds matches the age at which a row's weight has already
            // dropped to 0.
            appUsageDao.queryRaw("DELETE FROM app_usage" +
                    " WHERE time < " + ((System.currentTimeMillis() / 1000) - 2592000)); // Delete older than 30days.
        }
        return appAppUsages;
    }

    /**
     * Receives the sorted storage list once every size callback of one getStorageApps run has
     * finished. It may be called on the calling thread or on the thread that delivered the last
     * callback.
     */
    public interface OnComputeStorageAppsListener
    {
        void onComputeStorageApps (List<StorageApp> storageApps);
    }

    /**
     * Collects storage size per user app through the getPackageSizeInfo method found by
     * reflection. Results arrive asynchronously, and the listener fires once, after every
     * requested callback has run.
     */
    public static void getStorageApps (final Context context,
                                       final OnComputeStorageAppsListener onComputeStorageAppsListener)
    {
        // The callbacks can run on other threads, so every access to this list is synchronized on
        // the list itself.
        final List<StorageApp> storageApps = new ArrayList<StorageApp>();
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> appsList = MemoryManager.getInstalledApps(context);
        // Starts at 1 so the listener cannot fire before every request has been made.
        final AtomicInteger pending = new AtomicInteger(1);
        for (ResolveInfo resolve : appsList)
        {
            final String packageName = resolve.activityInfo.packageName;
            // This app is still queried, but it is never added to the results.
            final boolean isThisApp = resolve.activityInfo.packageName.equals("com.ixravel.thecleaner");
            try
            {
                // Only user apps are requested; a NameNotFoundException from isSystemApp skips the
                // package without touching the counter.
                if (!isSystemApp(packageManager, packageName))
                {
                    try {
                        // The counter is incremented before the reflective lookup, so the
                        // decrement in the catch below balances it whether getMethod or invoke
                        // fails.
                        pending.incrementAndGet();
                        Class packageManagerClass = packageManager.getClass();
                        // getPackageSizeInfo is not part of the public PackageManager API, so it
                        // is reached by reflection. The call returns at once and the stats arrive
                        // later through the observer.
                        Method method = packageManagerClass.
                                getMethod ("getPackageSizeInfo", String.class,
                                        IPackageStatsObserver.class);
                        method.invoke(packageManager, packageName, new IPackageStatsObserver.Stub()
                        {
                            @Override
                            public void onGetStatsCompleted(final PackageStats stats, boolean succeeded)
                            {
                                // Completion is detected by counting the callbacks still pending.
                                if (!isThisApp)
                                {
                                    try {
                                        StorageApp storageApp = new StorageApp();
                                        storageApp.setPkgName(packageName);
                                        storageApp.setName(packageManager.getApplicationLabel(packageManager.getApplicationInfo
                                                (packageName, PackageManager.GET_META_DATA)).toString());
                                        // Total footprint in bytes, as the sum of the cache, data
                                        // and code sizes.
                                        storageApp.setValue(stats.cacheSize + stats.dataSize + stats.codeSize);
                                        synchronized (storageApps)
                                        {
                                            storageApps.add(storageApp); // Add it to result list.
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Whichever callback brings the counter to 0 sorts the list and
                                // delivers it.
                                if (pending.decrementAndGet() == 0)
                                {
                                    synchronized (storageApps)
                                    {
                                        Collections.sort(storageApps);
                                        onComputeStorageAppsListener.onComputeStorageApps(storageApps);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        pending.decrementAndGet();
                        e.printStackTrace();
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        // Removes the starting 1. If every callback has already arrived, or no request was made
        // because there are no user apps or every reflective call failed, this decrement reaches 0
        // and the listener fires here, possibly with an empty list.
        if (pending.decrementAndGet() == 0)
        {
            synchronized (storageApps)
            {
                Collections.sort(storageApps);
                onComputeStorageAppsListener.onComputeStorageApps(storageApps);
            }
        }
    }

    /**
     * To check if an application is a system one or not. User application are not system one and so this
     * method will return false.
     * @param packageManager a PackageManager.
     * @param packageName a String, to which you want to check the state.
     * @return a boolean. Is true if the application is a system one, false else.
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static boolean isSystemApp (PackageManager packageManager, String packageName)
            throws PackageManager.NameNotFoundException
    {
        // Tests the FLAG_SYSTEM bit of the package's ApplicationInfo; it throws
        // NameNotFoundException when the package is not installed, and callers catch that per
        // package.
        return (packageManager.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static List<PermissionApp> getAppsUsingPermissions (Context context, String... permissions)
    {
        List<PermissionApp> permissionApps = new ArrayList<PermissionApp>();
        PackageManager packageManager = context.getPackageManager();
        // GET_PERMISSIONS fills requestedPermissions; that array is null for a package that
        // requests nothing, hence the check below.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        for (PackageInfo pack : packages)
        {
            // If the lookup throws, the flag stays false and the package is treated as a user app.
            boolean isSystemApp = false;
            try
            {
                isSystemApp = isSystemApp(packageManager, pack.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!isSystemApp && !pack.packageName.startsWith("com.ixravel.thecleaner"))
            {
                String requestedPermissions[] = pack.requestedPermissions;
                if (requestedPermissions != null && requestedPermissions.length > 0)
                {
                    boolean alreadyAdded = false;
                    for (String permission : requestedPermissions)
                    {
                        // Keeps one entry per package even when it requests several matching
                        // permissions, for example both READ_SMS and SEND_SMS.
                        if (!alreadyAdded)
                        {
                            if (containsIgnoreCase(permission, permissions))
                            {
                                try
                                {
                                    PermissionApp permissionApp = new PermissionApp();
                                    permissionApp.setPkgName(pack.packageName);
                                    permissionApp.setName(packageManager.getApplicationLabel(packageManager.getApplicationInfo
                                            (pack.packageName, PackageManager.GET_META_DATA)).toString());
                                    permissionApps.add(permissionApp);
                                    alreadyAdded = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Also set on failure, so a package whose label lookup fails
                                    // is not retried for later matching permissions.
                                    alreadyAdded = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Ordered by PermissionApp's own compareTo.
        Collections.sort(permissionApps);
        return permissionApps;
    }

    /**
     * Returns true at the first element equal to str when case is ignored. With no elements, or
     * with a null str, it returns false, since equalsIgnoreCase of null is false.
     */
    private static boolean containsIgnoreCase (String str, String... strings)
    {
        boolean contains = false;
        for (String element : strings)
        {
            if (element.equalsIgnoreCase(str))
            {
                contains = true;
                break;
            }
        }
        return contains;
    }
}
