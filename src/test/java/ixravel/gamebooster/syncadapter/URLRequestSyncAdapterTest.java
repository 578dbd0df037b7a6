package ixravel.gamebooster.syncadapter;

import static ixravel.gamebooster.BoosterTestSupport.addRow;
import static ixravel.gamebooster.BoosterTestSupport.app;
import static ixravel.gamebooster.BoosterTestSupport.boosterPrefs;
import static ixravel.gamebooster.BoosterTestSupport.dao;
import static ixravel.gamebooster.BoosterTestSupport.installApp;
import static ixravel.gamebooster.BoosterTestSupport.row;
import static ixravel.gamebooster.BoosterTestSupport.waitFor;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import example.service.PlayStoreAppsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import ixravel.gamebooster.BoosterTestSupport;
import ixravel.gamebooster.SyncService;
import ixravel.gamebooster.activity.BoosterResultActivity;
import ixravel.gamebooster.activity.SendBroadcastActivity;
import ixravel.gamebooster.entity.GameBoosterData;

@RunWith(RobolectricTestRunner.class)
public class URLRequestSyncAdapterTest {

    private PlayStoreAppsServer server;

    @Before
    public void setUp() throws Exception {
        BoosterTestSupport.resetSingletons();
        installApp("com.example.notes", "Notes", false);
        installApp("com.example.racer", "Racer", false);
        installApp("com.example.odd", "Odd", false);
        installApp("com.android.settings", "Settings", true);
        server = new PlayStoreAppsServer(singletonList("com.example.racer"), singletonList("com.example.odd"));
        URLRequestSyncAdapter.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The sync framework (the system) binds SyncService and starts a sync through its binder. */
    private void sync() throws Exception {
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class)
                .create().get().onBind(new Intent("android.content.SyncAdapter")));
        adapter.startSync(null, "com.ixravel.gamebooster.syncadapter.provider",
                new Account("Gamebooster", "com.ixravel.gamebooster.syncadapter"), new Bundle());
    }

    private static int rows() {
        return (int) dao().countOf();
    }

    @Test
    public void firstSyncFilesEveryInstalledAppByItsClass() throws Exception {
        sync();
        waitFor(() -> rows() == 3 && boosterPrefs().getBoolean("first_scan_complete", false));

        assertEquals(singletonList(asList("com.example.notes", "com.example.odd", "com.example.racer")),
                server.requests());
        GameBoosterData racer = row("com.example.racer");
        assertEquals("GAME", racer.getAppType());
        assertTrue(racer.isChecked());
        assertEquals("APP", row("com.example.notes").getAppType());
        assertFalse(row("com.example.notes").isChecked());
        assertEquals("FAIL", row("com.example.odd").getAppType());
        Intent bridge = shadowOf(app()).getNextStartedActivity();
        assertEquals(SendBroadcastActivity.class.getName(), bridge.getComponent().getClassName());
        assertEquals(1, bridge.getIntExtra("numberOfGames", -1));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void laterSyncsPostOnlyFailedRowsAndAnnounceANewGame() throws Exception {
        boosterPrefs().edit().putBoolean("first_scan_complete", true).commit();
        addRow("com.example.notes", "APP", false, false);
        addRow("com.example.odd", "FAIL", false, false);
        addRow("com.example.racer", "FAIL", false, true);

        sync();
        waitFor(() -> "GAME".equals(row("com.example.racer").getAppType()) && !row("com.example.odd").isSuccess());

        assertEquals(singletonList(asList("com.example.odd", "com.example.racer")), server.requests());
        assertTrue(row("com.example.racer").isNewGame());
        Notification notification = shadowOf(notifications()).getNotification(URLRequestSyncAdapter.NOTIF_ID);
        assertEquals("New game: Racer", shadowOf(notification).getContentTitle().toString());
        Intent boost = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BoosterResultActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("com.example.racer", boost.getStringExtra("pkgName"));
        assertEquals("com.example.racer", boosterPrefs().getString("current_notif_package", null));
    }

    @Test
    public void aFailedRequestLeavesTheFirstScanToTheNextSync() throws Exception {
        server.stop();
        server = new PlayStoreAppsServer(singletonList("com.example.racer"),
                asList("com.example.notes", "com.example.odd", "com.example.racer"));
        URLRequestSyncAdapter.serverUrl = server.url();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sync();
        waitFor(() -> ShadowLog.getLogsForTag("URLSyncAdapter").stream()
                .anyMatch(log -> log.msg.equals("FAILURE FAILURE")));

        assertEquals(0, rows());
        assertFalse(boosterPrefs().getBoolean("first_scan_complete", false));
    }

    @Test
    public void serverErrorFilesEveryAppOffline() throws Exception {
        server.failWith(500);
        sync();
        waitFor(() -> rows() == 3);

        assertEquals("FAIL", row("com.example.racer").getAppType());
        assertNull(row("com.android.settings"));
        assertTrue(boosterPrefs().getBoolean("first_scan_complete", false));
    }

    @Test
    public void notFoundFilesNothing() throws Exception {
        server.failWith(404);
        sync();
        waitFor(() -> ShadowLog.getLogsForTag("GoogleAnalytics").stream()
                .anyMatch(log -> log.msg.contains("server_error_404")));

        assertEquals(0, rows());
        assertFalse(boosterPrefs().getBoolean("first_scan_complete", false));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
