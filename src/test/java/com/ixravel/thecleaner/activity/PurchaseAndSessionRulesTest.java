package com.ixravel.thecleaner.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.android.vending.billing.InAppBilling;
import com.batch.android.Batch;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.ixravel.thecleaner.util.FreeThemeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndSessionRulesTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void resetStandIns() {
        InAppBilling.reset();
        Batch.Unlock.reset();
    }

    private static BaseActivity screen() {
        return Robolectric.buildActivity(FaqActivity.class).setup().get();
    }

    @Test
    public void buyPremiumFailsUnpaidAndSucceedsOnlyWhenTheStoreSells() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyPremiumActivity.class).putExtra("from", "settings");
        BuyPremiumActivity activity = Robolectric.buildActivity(BuyPremiumActivity.class, intent).setup().get();
        activity.findViewById(R.id.button_container).performClick();
        assertFalse(activity.isPremium());
        assertFalse(activity.isFinishing());

        InAppBilling.setPurchasable("premium");
        activity.findViewById(R.id.button_container).performClick();
        assertTrue(prefs.getBoolean("is_premium", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeThemeGiftIsOfferedOnceAndNotToPremiumUsers() {
        Container container = ContainerSingleton.getContainer();
        container.setValue("free_theme_gift", true);
        try {
            prefs.edit().putBoolean("is_premium", true).commit();
            BaseActivity activity = screen();
            activity.checkFreeThemeGift();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());

            activity.setIsPremium(false);
            activity.checkFreeThemeGift();
            assertEquals(ThemeGiftActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
            activity.checkFreeThemeGift();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            container.setValue("free_theme_gift", false);
        }
    }

    @Test
    public void adsSessionEndsAfterTheRemoteDuration() {
        BaseActivity activity = screen();
        assertTrue(activity.isNewSession());
        prefs.edit().putLong("ads_session_time", System.currentTimeMillis()).commit();
        assertFalse(activity.isNewSession());
        prefs.edit().putLong("ads_session_time", System.currentTimeMillis() - 1801 * 1000L).commit();
        assertTrue(activity.isNewSession());
    }

    @Test
    public void nextGiftThemeSkipsOwnedThemesAndUnlockMapsSkinCodes() {
        BaseActivity activity = screen();
        activity.unlockTheme(10);
        activity.unlockTheme(12);
        prefs.edit().putInt("last_gift_theme", 10).commit();
        assertEquals(13, activity.getNextGiftTheme());
        assertTrue(activity.hasATheme() && activity.hasCTheme());
        assertFalse(activity.hasAllThemes());
    }

    @Test
    public void theStoredSkinStylesTheScreens() {
        prefs.edit().putInt("skin_color", 12).commit();
        TypedValue primary = new TypedValue();
        screen().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.c_height_tone), primary.data);
    }

    @Test
    public void freeThemeCodeGrantsOnlyThroughTheUnlockServiceAndOnlyToUsersWithoutThemes() {
        BaseActivity activity = screen();
        FreeThemeUtils.giveFreeTheme(activity, "chiquit0s");
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.hasETheme());

        Batch.Unlock.addCode("chiquit0s", new Offer("WILD_OFFER", Collections.singletonList(new Feature("ETHEME"))));
        activity.setIsPremium(true);
        FreeThemeUtils.giveFreeTheme(activity, "chiquit0s");
        shadowOf(getMainLooper()).idle();
        // a premium user owns every theme already; nothing is granted
        assertFalse(prefs.getBoolean("has_e_theme", false));

        activity.setIsPremium(false);
        FreeThemeUtils.giveFreeTheme(activity, "chiquit0s");
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.hasETheme());
    }
}
