package com.ixravel.thecleaner.lib;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixravel.thecleaner.AppUsageRefreshService;
import com.ixravel.thecleaner.entity.AppUsage;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest {

    @Before
    public void freshDatabase() {
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void scanSortsUserAppsAndFiltersThemByPermission() {
        installApp("com.example.zeta", "Zeta", false, 2000, "android.permission.CAMERA");
        installApp("com.example.alpha", "alpha", false, 1000, "android.permission.READ_SMS");
        installApp("com.example.mid", "Mid", false, 3000, "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        installApp("com.android.camera", "Camera", true, 0, "android.permission.CAMERA");

        AppsManager.ScanResult result = AppsManager.getAppsScanResult(app());

        assertEquals("[alpha, Mid, Zeta]", result.alphaApps.toString());
        assertEquals("[Mid, Zeta, alpha]", result.installApps.toString());
        assertEquals("[Zeta]", result.cameraPermissionApps.toString());
        assertEquals("[alpha]", result.smsPermissionApps.toString());
        assertEquals("[Mid]", result.contactsPermissionApps.toString());
        assertEquals("[]", result.callPermissionApps.toString());
    }

    @Test
    public void storageAppsComeLargestFirst() {
        addPackageWithSize("com.example.small", 10, 20, 30);
        addPackageWithSize("com.example.big", 1000, 0, 0);
        final List<StorageApp> found = new ArrayList<StorageApp>();

        AppsManager.getStorageApps(app(), new AppsManager.OnComputeStorageAppsListener() {
            @Override
            public void onComputeStorageApps(List<StorageApp> storageApps) {
                found.addAll(storageApps);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, found.size());
        assertEquals("com.example.big", found.get(0).getPackageName());
        assertEquals(60, found.get(1).getValue());
    }

    @Test
    public void usageRanksRecentUseAndDropsRowsOlderThanAMonth() {
        installApp("com.example.daily", "Daily", false, 0);
        installApp("com.example.rare", "Rare", false, 0);
        installApp("com.example.unused", "Unused", false, 0);
        RuntimeExceptionDao<AppUsage, Integer> dao = AppUsageRefreshService.getAppUsageDao(app());
        long now = System.currentTimeMillis() / 1000;
        for (int task = 1; task <= 3; task++) {
            dao.create(new AppUsage("com.example.daily", task, 1, 1));
        }
        addUsage(dao, "com.example.rare", now - 10 * 86400);
        addUsage(dao, "com.example.rare", now - 40 * 86400);

        List<AppAppUsage> usages = AppsManager.getAppAppUsages(app());

        assertEquals("[Daily, Rare, Unused]", usages.toString());
        assertEquals(3, usages.get(0).getValue());
        assertEquals(1, usages.get(1).getValue());
        assertEquals(0, usages.get(2).getValue());
        assertEquals(4, dao.countOf());
    }

    @Test
    public void usageSortWaitsForTwoDaysOfCollecting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putLong("start_collect_app_usage_time", System.currentTimeMillis() - 47 * 3600 * 1000).commit();
        assertNull(AppsManager.getAppsScanResult(app()).appAppUsages);

        prefs.edit().putLong("start_collect_app_usage_time", System.currentTimeMillis() - 48 * 3600 * 1000).commit();
        assertNotNull(AppsManager.getAppsScanResult(app()).appAppUsages);
    }

    private static void addUsage(RuntimeExceptionDao<AppUsage, Integer> dao, String packageName, long time) {
        AppUsage usage = new AppUsage(packageName, (int) time, 1, 1);
        usage.setTime(time);
        dao.create(usage);
    }

    private static void addPackageWithSize(String packageName, long cache, long data, long code) {
        PackageInfo packageInfo = installApp(packageName, packageName, false, 0);
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cache;
        stats.dataSize = data;
        stats.codeSize = code;
        shadowOf(app().getPackageManager()).addPackage(packageInfo, stats);
    }
}
