package ixravel.gamebooster;

import static ixravel.gamebooster.BoosterTestSupport.addRow;
import static ixravel.gamebooster.BoosterTestSupport.app;
import static ixravel.gamebooster.BoosterTestSupport.boosterPrefs;
import static ixravel.gamebooster.BoosterTestSupport.defaultPrefs;
import static ixravel.gamebooster.BoosterTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import ixravel.gamebooster.entity.GameBoosterData;

@RunWith(RobolectricTestRunner.class)
public class InstallationReceiverTest {

    @Before
    public void setUp() throws Exception {
        BoosterTestSupport.resetSingletons();
    }

    /** The system's broadcast when a package comes or goes, to a new instance of each receiver the manifest names. */
    private static void packageEvent(String action, String packageName) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_UID, 10123);
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app(), intent);
    }

    @Test
    public void tracksInstalledAndRemovedPackages() throws Exception {
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.racer");
        GameBoosterData added = row("com.example.racer");
        assertEquals("FAIL", added.getAppType());
        assertTrue(added.isNewGame());
        assertTrue(defaultPrefs().getBoolean("new_game_pending", false));
        Account account = new Account(InstallationReceiver.ACCOUNT, InstallationReceiver.ACCOUNT_TYPE);
        assertEquals(1, ShadowContentResolver.getStatus(account, InstallationReceiver.AUTHORITY).syncRequests);

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1010, new Notification());
        boosterPrefs().edit().putString("current_notif_package", "com.example.racer").commit();
        addRow("com.example.notes", "APP", false, false);

        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.racer");
        assertNull(row("com.example.racer"));
        assertEquals("APP", row("com.example.notes").getAppType());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(boosterPrefs().getBoolean("uninstall_pending", false));
    }
}
