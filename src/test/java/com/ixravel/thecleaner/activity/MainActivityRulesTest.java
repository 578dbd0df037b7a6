package com.ixravel.thecleaner.activity;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.activity.MainActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixravel.nativeads.IxravelNativeAdsLoader;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.NativeResultFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import example.service.NativeAdServer;
import ixravel.gamebooster.BoosterTestSupport;
import ixravel.gamebooster.ShadowSyncContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncContentResolver.class)
public class MainActivityRulesTest extends MainScreenTestBase {

    @After
    public void unfill() {
        PublisherInterstitialAd.setFilled(false);
    }

    private void interstitialOnScan() throws Exception {
        config("show_home_interstitial", true);
        config("interstitial_show_moment", 3);
        config("dfp_interstitial_unit_id", "home");
        PublisherInterstitialAd.setFilled(true);
    }

    private static List<String> ads() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Scans and cleans the memory tab, as the user does. */
    private void clean(MainActivity activity) throws Exception {
        View page = page(activity, 0);
        page.findViewById(R.id.pi_chart).performClick();
        waitFor(() -> page.findViewById(R.id.cleaner_clean).isEnabled());
        page.findViewById(R.id.cleaner_clean).performClick();
        waitFor(() -> prefs.getLong("number_of_cleanes_memory", 0) == 1);
    }

    @Test
    public void theInterstitialShowsOnAScanForFreeUsersOnly() throws Exception {
        interstitialOnScan();
        MainActivity activity = launch();
        page(activity, 0).findViewById(R.id.pi_chart).performClick();
        idle(1000);
        assertEquals("[load home, show home]", ads().toString());
        assertTrue(prefs.getLong("ads_session_time", 0) > 0);
        controller.pause().stop().destroy();

        ShadowLog.clear();
        prefs.edit().putBoolean("is_premium", true).putLong("ads_session_time", 0).commit();
        activity = launch();
        page(activity, 0).findViewById(R.id.pi_chart).performClick();
        idle(1000);
        assertTrue(ads().isEmpty());
    }

    @Test
    public void noInterstitialLoadsInTheFirstDayAfterTheInstall() throws Exception {
        interstitialOnScan();
        prefs.edit().putBoolean("first_run", false).putLong("first_install_time", System.currentTimeMillis()).commit();
        MainActivity activity = launch();
        page(activity, 0).findViewById(R.id.pi_chart).performClick();
        idle(1000);

        assertFalse(activity.twentyFourHoursPassed());
        assertTrue(ads().isEmpty());

        prefs.edit().putLong("first_install_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        assertTrue(activity.twentyFourHoursPassed());
    }

    @Test
    public void aPhoneShowsTheResultScreenAfterACleanToFreeUsersOnly() throws Exception {
        // the result comes in a session that already had its interstitial
        prefs.edit().putLong("ads_session_time", System.currentTimeMillis()).commit();
        MainActivity activity = launch();
        clean(activity);

        Intent result = next(activity, NativeResultActivity.class);
        assertEquals(1, result.getIntExtra("nativeResultStyle", 0));
        assertEquals(0, result.getIntExtra("tab", -1));
        controller.pause().stop().destroy();

        prefs.edit().putBoolean("is_premium", true).putLong("number_of_cleanes_memory", 0).commit();
        activity = launch();
        clean(activity);
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(NativeResultActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void aTabletShowsTheResultAsADialogWithItsAd() throws Exception {
        NativeAdServer server = new NativeAdServer();
        String adServer = IxravelNativeAdsLoader.serverUrl;
        IxravelNativeAdsLoader.serverUrl = server.url();
        RuntimeEnvironment.setQualifiers("large");
        prefs.edit().putLong("ads_session_time", System.currentTimeMillis()).commit();
        MainActivity activity = launch();
        clean(activity);

        NativeResultFragment result = (NativeResultFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("activity_NativeResultFragment");
        assertEquals(0, result.getArguments().getInt("tab"));
        assertTrue(result.getDialog().isShowing());
        // the stand-in has no ad for the zone
        waitFor(() -> server.hits().contains("request 1") && !ShadowLog.getLogsForTag("NativeResultFragment").isEmpty());
        server.stop();
        IxravelNativeAdsLoader.serverUrl = adServer;
    }

    @Test
    public void theFreeThemeComesAfterEnoughLaunchesAndCleans() throws Exception {
        prefs.edit().putLong("number_of_launches", 1).putLong("number_of_cleanes_memory", 3)
                .putLong("number_of_cleanes_storage", 2).commit();
        launch();
        assertFalse(prefs.getBoolean("free_theme", false));
        controller.pause().stop().destroy();

        prefs.edit().putLong("number_of_cleanes_storage", 3).commit();
        MainActivity activity = launch();
        assertTrue(prefs.getBoolean("free_theme", false));
        assertTrue(activity.hasATheme());
        next(activity, FreeThemeActivity.class);
    }

    @Test
    public void premiumUsersCountAsHavingTheFreeThemeAndGetNoneMore() throws Exception {
        prefs.edit().putBoolean("is_premium", true).putLong("number_of_launches", 5)
                .putLong("number_of_cleanes_memory", 9).putLong("number_of_cleanes_storage", 9).commit();
        launch();

        assertTrue(prefs.getBoolean("free_theme", false));
        assertFalse(prefs.getBoolean("has_a_theme", false));
    }

    @Test
    public void aGiftedThemeIsUnlockedAndWornOnlyWhenActivated() {
        MainActivity activity = launch();
        activity.onActivityResult(MainActivity.FREE_THEME_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("theme", 12));

        assertTrue(activity.hasCTheme());
        assertFalse(activity.hasDTheme());
        assertEquals(11, prefs.getInt("skin_color", 11));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.activate).performClick();
        assertEquals(12, prefs.getInt("skin_color", 11));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBoosterSendsTheAppListToItsServerOnlyWithPermission() {
        launch();
        Account account = new Account(MainActivity.ACCOUNT, MainActivity.ACCOUNT_TYPE);
        assertEquals(0, ShadowContentResolver.getStatus(account, MainActivity.AUTHORITY).syncRequests);
        assertTrue(BoosterTestSupport.boosterPrefs().getBoolean("first_scan_complete", false));
        controller.pause().stop().destroy();

        prefs.edit().putBoolean("booster_data_permission", true).commit();
        launch();
        assertEquals(1, ShadowContentResolver.getStatus(account, MainActivity.AUTHORITY).syncRequests);
    }

    @Test
    public void onlyAnInstallByThePartnerGivesPremium() throws Exception {
        launch();
        assertFalse(prefs.getBoolean("is_premium", false));
        controller.pause().stop().destroy();

        app().getPackageManager().setInstallerPackageName(app().getPackageName(),
                app().getString(R.string.appgratis_installer));
        launch();
        assertTrue(prefs.getBoolean("is_premium", false));
        assertTrue(prefs.getBoolean("appgratis_check", false));
        assertFalse(prefs.getBoolean("appturbo_splash", false));
    }
}
