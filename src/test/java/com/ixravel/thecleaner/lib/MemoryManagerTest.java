package com.ixravel.thecleaner.lib;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MemoryManagerTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

    @Test
    public void scanReadsTheMemoryStateAndReportsAHiddenProcessList() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 300L << 20;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        MemoryManager.MemoryState state = MemoryManager.getMemoryState(app());
        assertEquals(300L << 20, state.getFreeSize());
        assertTrue(state.getTotalSize() > 0);
        assertEquals(state.getTotalSize() - state.getFreeSize(), state.getUsedSize());

        // Since Android 7 no other app's process can be read, so the scan finds none and says so.
        assertTrue(MemoryManager.getRunningAppsMemory(app()).isEmpty());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            reported |= item.msg.equals("Memory Scan is BROKEN");
        }
        assertTrue(reported);
    }

    @Test
    public void cleanKillsEveryLaunchableUserApp() {
        installApp("com.example.game", "Game", false, 0);
        installApp("com.android.phone", "Phone", true, 0);

        MemoryManager.killApps(app());

        assertEquals("com.example.game",
                shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(prefs.getLong("timecom.example.game", 0) > 0);
        assertFalse(prefs.contains("timecom.android.phone"));
    }

    @Test
    public void aScanListIsCleanedOfItsCheckedAppsOnly() {
        AppMemory checked = new AppMemory();
        checked.setPkgName("com.example.checked");
        checked.setChecked(true);
        AppMemory unchecked = new AppMemory();
        unchecked.setPkgName("com.example.unchecked");

        MemoryManager.killApps(app(), Arrays.asList(checked, unchecked));

        assertTrue(prefs.contains("timecom.example.checked"));
        assertFalse(prefs.contains("timecom.example.unchecked"));
    }
}
