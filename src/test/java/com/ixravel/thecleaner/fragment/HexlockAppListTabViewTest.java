package com.ixravel.thecleaner.fragment;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.ApplockSettingsActivity;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.receiver.UninstallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * The lock tab's app list, hosted here by another of the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HexlockAppListTabViewTest {

    private static final String SETTINGS = "com.android.settings";

    private BaseActivity host;

    @Before
    public void setUp() {
        installApp("com.example.chat", "Chat", false, 0);
        installApp(SETTINGS, "Settings", true, 0);
        // the list loads at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(ApplockSettingsActivity.class).setup().get();
    }

    @Test
    public void aRowLocksAndUnlocksItsApp() {
        View row = showRow("Chat");

        row.performClick();
        assertTrue(HexlockPersistenceManager.isAppLocked(app(), "com.example.chat"));
        assertEquals(1, HexlockPersistenceManager.getLockedAppsCount(app()));

        row.performClick();
        assertFalse(HexlockPersistenceManager.isAppLocked(app(), "com.example.chat"));
    }

    @Test
    public void settingsStayLockedWhileUninstallIsPrevented() {
        HexlockPersistenceManager.setAppLocked(app(), SETTINGS, true);
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app(), UninstallReceiver.class));

        showRow("Settings").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(HexlockPersistenceManager.isAppLocked(app(), SETTINGS));
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("dialog_unlock_settings"));
    }

    private View showRow(String label) {
        host.setContentView(new HexlockAppListTabView().show(host));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = (RecyclerView) host.findViewById(R.id.apps_list_id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(label + " is not listed");
    }
}
