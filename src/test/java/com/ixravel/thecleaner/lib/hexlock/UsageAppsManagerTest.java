package com.ixravel.thecleaner.lib.hexlock;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsageAppsManagerTest {

    @Test
    public void usageAccessIsWhatTheUserGranted() {
        setMode(AppOpsManager.MODE_DEFAULT);
        assertFalse(UsageAppsManager.isHexlockEnabled(app()));

        setMode(AppOpsManager.MODE_ALLOWED);
        assertTrue(UsageAppsManager.isHexlockEnabled(app()));
    }

    private static void setMode(int mode) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }
}
