package com.ixravel.thecleaner.activity;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.ads.AppIAActivity;
import com.ixravel.thecleaner.lib.ConversationsManager;
import com.ixravel.thecleaner.lib.PhoneProviders;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.jirbo.adcolony.AdColony;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import ixravel.gamebooster.BoosterTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TheCleanerActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
    private ActivityController<TheCleanerActivity> controller;

    @Before
    public void setUp() {
        AdColony.reset();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private TheCleanerActivity launch() {
        // the intent of its own restart, the only one the app has for it
        controller = Robolectric.buildActivity(TheCleanerActivity.class,
                new Intent(app(), TheCleanerActivity.class)).setup();
        idle(0);
        return controller.get();
    }

    @Test
    public void opensAndSwitchesItsFourTabs() {
        TheCleanerActivity activity = launch();
        TextView title = (TextView) activity.findViewById(R.id.screen_title);
        int[] tabs = {R.id.tab_memory, R.id.tab_storage, R.id.tab_apps, R.id.tab_conversations};
        int[] titles = {R.string.memory_booster, R.string.storage_cleaner, R.string.app_uninstaller,
                R.string.conversations};
        int[] backgrounds = {R.drawable.b_title_memory, R.drawable.b_title_storage, R.drawable.b_title_apps,
                R.drawable.b_title_conversations};

        for (int tab = 3; tab >= 0; tab--) {
            activity.findViewById(tabs[tab]).performClick();
            idle(1000);
            assertEquals(tab, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
            assertEquals(activity.getString(titles[tab]), title.getText().toString());
            assertEquals(backgrounds[tab], shadowOf(title.getBackground()).getCreatedFromResId());
            assertTrue(((RadioButton) activity.findViewById(tabs[tab])).isChecked());
            // each tab's scan starts and tells the screen
            View pie = activity.getSupportFragmentManager().getFragments().get(tab).getView()
                    .findViewById(R.id.pi_chart);
            pie.performClick();
            idle(100);
        }
    }

    @Test
    public void cleansTheChosenConversationsOfAContact() throws Exception {
        PhoneProviders.install();
        PhoneProviders.addPhone(1, "Adam", "555-0100");
        PhoneProviders.addPhone(2, "Zoe", "555-0199");
        PhoneProviders.addCall("555-0199", CallLog.Calls.INCOMING_TYPE);
        long missed = PhoneProviders.addCall("555-0100", CallLog.Calls.MISSED_TYPE);
        PhoneProviders.addCall("555-0100", CallLog.Calls.INCOMING_TYPE);
        PhoneProviders.addSms("555-0100", 1);
        long sent = PhoneProviders.addSms("555-0100", 2);
        assertEquals(missed, sent);
        TheCleanerActivity activity = launch();
        activity.findViewById(R.id.tab_conversations).performClick();
        idle(1000);
        View page = TheCleanerActivity.getConversationsFragment(activity).getView();

        page.findViewById(R.id.pi_chart).performClick();
        ListView contacts = (ListView) page.findViewById(R.id.optionsListView);
        BoosterTestSupport.waitFor(() -> {
            idle(100);
            // draws the chart, whose endless spin Robolectric runs for one cycle only
            MainScreenTestBase.frame(page.findViewById(R.id.pi_chart));
            return contacts.getAdapter() != null;
        });
        View adam = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("Adam", ((TextView) adam.findViewById(R.id.name)).getText().toString());
        assertEquals("4 records", ((TextView) adam.findViewById(R.id.time)).getText().toString());

        // Adam's options: incoming and missed calls, received and sent messages
        contacts.performItemClick(adam, 0, 0);
        ListView options = (ListView) page.findViewById(R.id.listView);
        assertEquals(4, options.getAdapter().getCount());
        View clean = activity.findViewById(R.id.clean);
        assertFalse(clean.isEnabled());
        options.getAdapter().getView(1, null, options).performClick();
        options.getAdapter().getView(3, null, options).performClick();
        assertTrue(clean.isEnabled());
        clean.performClick();
        BoosterTestSupport.waitFor(() -> {
            idle(100);
            return contacts.getVisibility() == View.VISIBLE;
        });

        // the missed call leaves the call log and the sent message the messages, though they
        // share an id
        assertEquals("1,3", PhoneProviders.ids(CallLog.Calls.CONTENT_URI));
        assertEquals("1", PhoneProviders.ids(ConversationsManager.SMS_URI));
        assertEquals("2 records", ((TextView) contacts.getAdapter().getView(0, null, contacts)
                .findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void theBannerIsForUsersWithoutPremium() {
        Container container = ContainerSingleton.getContainer();
        container.setValue("show_home_banner", true);
        try {
            ViewGroup banner = (ViewGroup) launch().findViewById(R.id.bottom_banner_container);
            assertTrue(banner.getChildAt(0) instanceof AdView);
            controller.pause().stop().destroy();

            prefs.edit().putBoolean("is_premium", true).commit();
            banner = (ViewGroup) launch().findViewById(R.id.bottom_banner_container);
            assertEquals(0, banner.getChildCount());
        } finally {
            container.setValue("show_home_banner", false);
        }
    }

    @Test
    public void aThemeGiftIsUnlockedByARewardedVideoAndPutOnFromItsNotice() {
        prefs.edit().putString("last_gift_offer", "gift_theme")
                .putLong("last_gift_offer_time", System.currentTimeMillis()).commit();
        TheCleanerActivity activity = launch();
        View giftBox = activity.findViewById(R.id.gift_box);
        assertEquals(View.GONE, giftBox.getVisibility());

        AdColony.setVideos(1, 1);
        idle(0);
        assertEquals(View.VISIBLE, giftBox.getVisibility());
        // the first theme not owned is offered
        assertEquals(10, prefs.getInt("last_gift_theme", 0));
        assertEquals("gift_theme", prefs.getString("last_new_gift_option", ""));

        activity.findViewById(R.id.gift_button).performClick();
        Intent gift = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(View.GONE, giftBox.getVisibility());

        // the gift offers the theme, whose button opens the videos that unlock it
        GiftActivity giftScreen = Robolectric.buildActivity(GiftActivity.class, gift).setup().get();
        assertEquals("Cyber", ((TextView) giftScreen.findViewById(R.id.title)).getText().toString());
        giftScreen.findViewById(R.id.button_container).performClick();
        Intent videos = shadowOf(giftScreen).getNextStartedActivity();
        ThemeUnlockerActivity unlocker = Robolectric.buildActivity(ThemeUnlockerActivity.class, videos).setup().get();
        assertTrue(((TextView) unlocker.findViewById(R.id.desc)).getText().toString().endsWith("Cyber"));
        unlocker.findViewById(R.id.play).performClick();
        AdColony.completeVideo();
        idle(0);
        assertTrue(unlocker.isFinishing());
        shadowOf(giftScreen).receiveResult(videos, shadowOf(unlocker).getResultCode(), shadowOf(unlocker).getResultIntent());
        assertTrue(giftScreen.isFinishing());
        assertFalse(activity.hasATheme());
        shadowOf(activity).receiveResult(gift, shadowOf(giftScreen).getResultCode(), shadowOf(giftScreen).getResultIntent());
        assertTrue(activity.hasATheme());

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.activate_message, "Cyber"),
                ((TextView) notice.findViewById(R.id.button1)).getText().toString());
        notice.findViewById(R.id.button1_container).performClick();
        assertEquals(10, prefs.getInt("skin_color", 11));
        assertTrue(activity.isFinishing());
        assertEquals(TheCleanerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOfferwallGiftOpensTheOfferwall() {
        // with no other offer weighed in, the gift is the offerwall
        TheCleanerActivity activity = launch();
        activity.findViewById(R.id.gift_button).performClick();
        assertEquals(AppIAActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateIsOfferedAfterItsLaunches() {
        Container container = ContainerSingleton.getContainer();
        container.setValue("current_version_number", 2);
        container.setValue("new_update_title", "Version 2");
        try {
            prefs.edit().putInt("launches_before_update", 2).commit();
            launch();
            assertEquals(3, prefs.getInt("launches_before_update", 0));
            controller.pause().stop().destroy();

            launch();
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Version 2", ((TextView) notice.findViewById(R.id.title)).getText().toString());
            assertEquals(0, prefs.getInt("launches_before_update", 3));
            notice.findViewById(R.id.button2_container).performClick();
            assertFalse(notice.isShowing());
            assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());
        } finally {
            container.setValue("current_version_number", 1);
            container.setValue("new_update_title", "");
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
