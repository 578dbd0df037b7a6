package com.ixravel.thecleaner.lib;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for the storage cleaner: the state of the storage that holds the apps, the files
 * of the Download folder by kind, and the cache size of each installed app.
 */
public class StorageCleanerManager {

    private static final String logTag = StorageCleanerManager.class.getSimpleName();

    /**
     * Plain holder for the outcome of a storage scan.
     */
    public static class StorageResult {
        public StorageState state;
        public Downloads downloads;
        public List<AppCache> apps;
        public long totalRecoverable;
        public long selectedRecoverable;
    }

    /**
     * Sizes in bytes of the internal storage, as StatFs reports them.
     */
    public static class StorageState {

        private long totalSize;

        private long freeSize;

        public long getUsedSize() {
            return totalSize - freeSize;
        }
    }

    /**
     * Bytes in the Download folder, in all and by kind; the rest (apks, documents, archives...)
     * counts as others.
     */
    public static class Downloads {
        public long total;
        public long pictures;
        public long videos;
        public long music;

        public long getOthersSize() {
            return total - pictures - videos - music;
        }
    }

    private StorageCleanerManager() {

    }

    public static StorageState getStorageState() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        StorageState state = new StorageState();
        state.totalSize = (long) statFs.getBlockCount() * statFs.getBlockSize();
        state.freeSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        return state;
    }

    public static Downloads getDownloads() {
        Downloads downloads = new Downloads();
        addDownloads(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloads);
        return downloads;
    }

    /**
     * Adds the files of a folder and its subfolders; the kind comes from the file's extension.
     */
    private static void addDownloads(File folder, Downloads downloads) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addDownloads(file, downloads);
                continue;
            }
            long size = file.length();
            downloads.total += size;
            String name = file.getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
            if (type == null) {
                continue;
            }
            if (type.startsWith("image/")) {
                downloads.pictures += size;
            } else if (type.startsWith("video/")) {
                downloads.videos += size;
            } else if (type.startsWith("audio/")) {
                downloads.music += size;
            }
        }
    }

    /**
     * Lists the installed apps that have a cache, largest first. Like AppMemory, an app is checked
     * unless the user unchecked it, under "AppCache" + package name. The list can be added to.
     */
    public static List<AppCache> computeAppsCacheSize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PackageManager pm = context.getPackageManager();
        List<AppCache> apps = new ArrayList<AppCache>();
        for (ApplicationInfo applicationInfo : pm.getInstalledApplications(0)) {
            long cacheSize = getCacheSize(context, applicationInfo.packageName);
            if (cacheSize > 0) {
                AppCache app = new AppCache();
                app.setName(pm.getApplicationLabel(applicationInfo).toString());
                app.setPkgName(applicationInfo.packageName);
                app.setCacheSize(cacheSize);
                app.setChecked(preferences.getBoolean(app.getClass().getSimpleName() + app.getPackageName(), true));
                apps.add(app);
            }
        }
        Collections.sort(apps);
        return apps;
    }

    /**
     * From Android 8 on, StorageStatsManager tells, given usage access; before, the hidden
     * getPackageSizeInfo answers on a binder thread. 0 when the size can't be had.
     */
    private static long getCacheSize(Context context, String packageName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                return manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle()).getCacheBytes();
            }
            final long[] cacheSize = new long[1];
            final CountDownLatch latch = new CountDownLatch(1);
            PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                    .invoke(context.getPackageManager(), packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            if (succeeded) {
                                cacheSize[0] = stats.cacheSize;
                            }
                            latch.countDown();
                        }
                    });
            latch.await(5, TimeUnit.SECONDS);
            return cacheSize[0];
        } catch (Exception e) {
            Log.w(logTag, "no cache size for " + packageName + ": " + e);
            return 0;
        }
    }

    /**
     * Deletes the files of the Download folder, with its subfolders' files.
     */
    public static void deleteDownloads() {
        deleteFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    /**
     * Clears an app's cache: this app's own cache folders directly, another app's through the
     * hidden deleteApplicationCacheFiles, which the system grants only to privileged cleaners.
     */
    public static void clearAppCache(Context context, String packageName) {
        if (packageName.equals(context.getPackageName())) {
            deleteFiles(context.getCacheDir());
            deleteFiles(context.getExternalCacheDir());
            return;
        }
        try {
            PackageManager.class.getMethod("deleteApplicationCacheFiles", String.class, IPackageDataObserver.class)
                    .invoke(context.getPackageManager(), packageName, null);
        } catch (Exception e) {
            Log.w(logTag, "cache of " + packageName + " not cleared: " + e);
        }
    }

    private static void deleteFiles(File folder) {
        File[] files = folder != null ? folder.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFiles(file);
            file.delete();
        }
    }

    /**
     * The used storage, the whole of the storage chart; never less than what can be recovered.
     */
    public static long getTotalUsedStorage(long totalRecoverable, long usedSize) {
        return Math.max(totalRecoverable, usedSize);
    }
}
