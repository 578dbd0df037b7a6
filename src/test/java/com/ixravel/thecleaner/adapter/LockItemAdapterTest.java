package com.ixravel.thecleaner.adapter;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixravel.thecleaner.activity.ApplockSettingsActivity;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.HexlockApp;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.receiver.UninstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockItemAdapterTest {

    private static final String SETTINGS = "com.android.settings";

    private final BaseActivity host = Robolectric.buildActivity(ApplockSettingsActivity.class).setup().get();

    @Test
    public void aRowLocksAndUnlocksItsApp() {
        View row = boundRow("com.example.chat");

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

        boundRow(SETTINGS).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(HexlockPersistenceManager.isAppLocked(app(), SETTINGS));
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("dialog_unlock_settings"));
    }

    private View boundRow(String packageName) {
        HexlockApp app = new HexlockApp(packageName, packageName, 0);
        app.setChecked(HexlockPersistenceManager.isAppLocked(host, packageName));
        LockItemAdapter adapter = new LockItemAdapter(host, Collections.<App>singletonList(app),
                new LockItemAdapter.OnAppsLockedCounter() {
                    @Override
                    public void updateCounter() {
                    }

                    @Override
                    public void animateCounter() {
                    }
                }, null);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }
}
