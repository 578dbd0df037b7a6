package com.ixravel.thecleaner.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.GDPRUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void resetStandIn() {
        Batch.Unlock.reset();
    }

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static AlertDialog redeem(SettingsActivity activity, String code) {
        activity.findViewById(R.id.redeem).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.redeem1)).setText(code);
        dialog.findViewById(R.id.codebtn).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void redeemedCodeUnlocksItsOfferAndAppliesTheTheme() {
        Batch.Unlock.addCode("SPRING", new Offer("SPRING_OFFER",
                Arrays.asList(new Feature("DTHEME"), new Feature("PREMIUM"))));
        SettingsActivity activity = open();
        AlertDialog dialog = redeem(activity, "SPRING");

        assertTrue(prefs.getBoolean("has_d_theme", false));
        assertTrue(prefs.getBoolean("is_premium", false));
        assertEquals("Get it", text(dialog, R.id.codebtn));
        dialog.findViewById(R.id.codebtn).performClick();
        assertEquals(13, prefs.getInt("skin_color", 11));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachRedeemFailureReasonShowsItsMessageAndGrantsNothing() {
        int[] messages = {R.string.code_error_no_network, R.string.code_error_deactivated,
                R.string.code_error_invalidkey, R.string.code_error_invalidcode, R.string.code_error_conditions,
                R.string.no_internet_dialog_message, R.string.code_error_unknown};
        SettingsActivity activity = open();
        for (FailReason reason : FailReason.values()) {
            Batch.Unlock.setFailReason(reason);
            AlertDialog dialog = redeem(activity, "NOPE");
            assertEquals(reason.name(), app.getString(messages[reason.ordinal()]), text(dialog, R.id.codemsg));
            assertEquals("Try again", text(dialog, R.id.codebtn));
        }
        assertFalse(prefs.getBoolean("is_premium", false));
        assertFalse(prefs.getBoolean("has_a_theme", false));
    }

    @Test
    public void withoutNetworkNoCodeIsSent() {
        Batch.Unlock.addCode("SPRING", new Offer("SPRING_OFFER", Collections.singletonList(new Feature("ATHEME"))));
        SettingsActivity activity = open();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlertDialog dialog = redeem(activity, "SPRING");

        assertEquals(app.getString(R.string.code_error_no_network), text(dialog, R.id.codemsg));
        assertFalse(prefs.getBoolean("has_a_theme", false));
    }

    @Test
    public void restoreOnStartUnlocksTheFirstFeatureOnceItSucceeds() {
        open();
        assertTrue(prefs.getBoolean("restore_failed", true));

        Batch.Unlock.setRestoredFeatures(Arrays.asList(new Feature("ETHEME"), new Feature("FTHEME")));
        open();
        assertTrue(prefs.getBoolean("has_e_theme", false));
        assertFalse(prefs.getBoolean("has_f_theme", false));
        assertFalse(prefs.getBoolean("restore_failed", true));
    }

    @Test
    public void themeChosenInTheSelectorIsStored() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.skin_color).performClick();
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ThemeSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().putExtra("theme", 14));
        assertEquals(14, prefs.getInt("skin_color", 11));
    }

    @Test
    public void rowsOpenTheirScreensAndPremiumUsersAreNotOfferedPremium() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.get_premium).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyPremiumActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("settings", buy.getStringExtra("from"));
        activity.findViewById(R.id.memory_notifications).performClick();
        assertEquals(MemoryNotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.applock_settings).performClick();
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockScreenActivity.class.getName(), lock.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_OK, null);
        assertEquals(ApplockSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("is_premium", true).commit();
        assertEquals(View.GONE, open().findViewById(R.id.buy_premium_layout).getVisibility());
    }

    @Test
    public void dataCollectionSwitchStoresTheChoice() {
        SettingsActivity activity = open();
        boolean allowed = GDPRUtils.isUserDataCollectionAllowed(activity);
        activity.findViewById(R.id.allow_data_collect).performClick();
        assertEquals(!allowed, GDPRUtils.isUserDataCollectionAllowed(activity));
    }
}
