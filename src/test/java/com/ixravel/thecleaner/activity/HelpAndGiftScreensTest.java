package com.ixravel.thecleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.HelpFragment;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.ixravel.thecleaner.util.RatingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpAndGiftScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void faqTopicOpensItsHelpPage() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        faq.findViewById(R.id.lock_faq).performClick();
        Intent help = shadowOf(faq).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("App locker", ((TextView) activity.findViewById(R.id.help)).getText().toString());
        assertEquals(7, ((ListView) activity.findViewById(R.id.listtext)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void onTabletsHelpOpensOverTheFaq() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        faq.findViewById(R.id.storage_faq).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(faq).getNextStartedActivity());
        HelpFragment help = (HelpFragment) faq.getSupportFragmentManager().findFragmentByTag("activity_help");
        assertTrue(help.getShowsDialog());
        assertEquals("Storage cleaner", ((TextView) help.getView().findViewById(R.id.help)).getText().toString());
    }

    @Test
    public void socialGiftOpensTheShareLinkAndRecordsIt() {
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class,
                new Intent(app, GiftActivity.class).putExtra("option", "gift_social")).setup().get();
        assertEquals("Share", ((TextView) activity.findViewById(R.id.button)).getText().toString());

        activity.findViewById(R.id.button_container).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContainerSingleton.getContainer().getString("social_option_url"), view.getDataString());
        assertTrue(prefs.getLong("last_social_share", 0) > 0);
    }

    @Test
    public void aRecreatedGiftScreenHoldsOneGift() {
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class,
                new Intent(app, GiftActivity.class).putExtra("option", "gift_social")).setup().recreate().get();

        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void featuredAppGiftOpensTheStoreAndHandsThePackageBack() {
        Container container = ContainerSingleton.getContainer();
        container.setValue("gift_option_featured_app_uri", "market://details?id=org.example.app");
        container.setValue("gift_option_featured_app_package_name", "org.example.app");
        try {
            GiftActivity activity = Robolectric.buildActivity(GiftActivity.class,
                    new Intent(app, GiftActivity.class).putExtra("option", "gift_featured_app")).setup().get();
            activity.findViewById(R.id.button_container).performClick();

            assertEquals("market://details?id=org.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("org.example.app", shadowOf(activity).getResultIntent().getStringExtra("pkg"));
        } finally {
            container.setValue("gift_option_featured_app_uri", "");
            container.setValue("gift_option_featured_app_package_name", "");
        }
    }

    @Test
    public void gameboosterSettingsStoreTheNotificationAndDataChoices() {
        GameboosterNotificationActivity activity =
                Robolectric.buildActivity(GameboosterNotificationActivity.class).setup().get();
        activity.findViewById(R.id.gamebooster_options).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.booster_notif_off).performClick();
        activity.findViewById(R.id.gamebooster_options_data).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.enable_data_button).performClick();

        assertEquals(false, app.getSharedPreferences("boosterPrefs", Context.MODE_MULTI_PROCESS)
                .getBoolean("notification_option", true));
        assertTrue(prefs.getBoolean("booster_data_permission", false));
        assertEquals("Deactivated", ((TextView) activity.findViewById(R.id.gamebooster_options_value)).getText().toString());
        assertEquals("Activated", ((TextView) activity.findViewById(R.id.gamebooster_data_value)).getText().toString());
    }

    @Test
    public void ratingYesLeadsToTheStoreAndCancelKeepsTheHeartPending() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        AlertDialog dialog = RatingUtils.showRatingDialog(activity, ContainerSingleton.getContainer());
        dialog.findViewById(R.id.option1).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnrate).getVisibility());
        dialog.findViewById(R.id.btnrate).performClick();

        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("already_rate_or_feedback", false));

        RatingUtils.showRatingDialog(activity, ContainerSingleton.getContainer()).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("heart_pending", false));
    }
}
