package com.ixravel.thecleaner.lib;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static com.ixravel.thecleaner.CleanerTestSupport.setCacheSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageCleanerManagerTest {

    @Test
    public void storageStateComesFromStatFs() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);

        assertEquals(700L * ShadowStatFs.BLOCK_SIZE, StorageCleanerManager.getStorageState().getUsedSize());
    }

    @Test
    public void downloadsAreCountedByKind() throws IOException {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        write(new File(downloads, "photo.jpg"), 100);
        write(new File(downloads, "trip/Beach.PNG"), 50);
        write(new File(downloads, "clip.mp4"), 200);
        write(new File(downloads, "song.mp3"), 300);
        write(new File(downloads, "app.apk"), 400);

        StorageCleanerManager.Downloads result = StorageCleanerManager.getDownloads();
        assertEquals(1050, result.total);
        assertEquals(150, result.pictures);
        assertEquals(200, result.videos);
        assertEquals(300, result.music);
        assertEquals(400, result.getOthersSize());
    }

    @Test
    public void appCachesComeLargestFirstWithTheirCheckedState() {
        installApp("com.example.small", "Small", false, 0);
        installApp("com.example.big", "Big", false, 0);
        installApp("com.example.none", "None", false, 0);
        setCacheSize("com.example.small", 1000);
        setCacheSize("com.example.big", 5000);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("AppCachecom.example.small", false).commit();

        List<AppCache> apps = StorageCleanerManager.computeAppsCacheSize(app());
        assertEquals(2, apps.size());
        assertEquals("Big", apps.get(0).getName());
        assertEquals(5000, apps.get(0).getCacheSize());
        assertTrue(apps.get(0).isChecked());
        assertFalse(apps.get(1).isChecked());
    }

    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }
}
