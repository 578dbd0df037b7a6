package com.ixravel.thecleaner.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.ixravel.thecleaner.R;
import com.jirbo.adcolony.AdColony;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void resetStandIns() {
        InAppBilling.reset();
        AdColony.reset();
    }

    private ThemeSelectorActivity openSelectorAt(int page) {
        ThemeSelectorActivity activity = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        return activity;
    }

    private static String activateText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.activate_text)).getText().toString();
    }

    @Test
    public void selectorReturnsAnOwnedSkin() {
        prefs.edit().putBoolean("has_c_theme", true).commit();
        ThemeSelectorActivity activity = openSelectorAt(2);
        assertEquals("Activate", activateText(activity));

        activity.findViewById(R.id.activate).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(12, shadowOf(activity).getResultIntent().getIntExtra("theme", 0));
    }

    @Test
    public void aPremiumUserOwnsEverySkin() {
        prefs.edit().putBoolean("is_premium", true).commit();
        ThemeSelectorActivity activity = openSelectorAt(3);
        assertEquals("Activate", activateText(activity));

        activity.findViewById(R.id.activate).performClick();

        assertEquals(13, shadowOf(activity).getResultIntent().getIntExtra("theme", 0));
    }

    @Test
    public void unownedSkinShowsTheStorePriceAndAnUnpaidPurchaseFails() {
        InAppBilling.setPrice("theme_e", "1,99 €");
        ThemeSelectorActivity activity = openSelectorAt(3);
        assertEquals("Buy", activateText(activity));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
        assertEquals("1,99 €", activateText(activity));

        activity.findViewById(R.id.activate).performClick();

        assertFalse(activity.isFinishing());
        assertFalse(prefs.getBoolean("has_e_theme", false));
    }

    @Test
    public void aPurchaseTheStoreAcceptsGrantsAndReturnsTheSkin() {
        InAppBilling.setPurchasable("theme_d");
        ThemeSelectorActivity activity = openSelectorAt(3);

        activity.findViewById(R.id.activate).performClick();

        assertTrue(prefs.getBoolean("has_d_theme", false));
        assertEquals(13, shadowOf(activity).getResultIntent().getIntExtra("theme", 0));
    }

    @Test
    public void inventoryRestoresOnlyWhatTheStoreSaysIsOwned() {
        InAppBilling.setOwned("theme_f");
        InAppBilling.setOwned("premium");
        openSelectorAt(0);
        assertTrue(prefs.getBoolean("has_f_theme", false));
        assertTrue(prefs.getBoolean("is_premium", false));
        assertFalse(prefs.getBoolean("has_a_theme", false));
    }

    @Test
    public void themeGiftGrantsTheThemeItShows() {
        ThemeGiftActivity activity = Robolectric.buildActivity(ThemeGiftActivity.class).setup().get();
        assertEquals("Get it free", ((TextView) activity.findViewById(R.id.button)).getText().toString());

        activity.findViewById(R.id.button_container).performClick();

        int theme = shadowOf(activity).getResultIntent().getIntExtra("theme", 0);
        assertEquals(activity.getThemeName(theme), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        String key = "has_" + (char) ('a' + theme - 10) + "_theme";
        assertTrue(key, prefs.getBoolean(key, false));
    }

    @Test
    public void unlockerRewardsOnlyAfterEveryVideoIsWatched() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeUnlockerActivity.class)
                .putExtra("theme", "Neon");
        ThemeUnlockerActivity activity = Robolectric.buildActivity(ThemeUnlockerActivity.class, intent).setup().get();
        assertFalse(activity.findViewById(R.id.play).isEnabled());

        AdColony.setVideos(2, 1);
        activity = Robolectric.buildActivity(ThemeUnlockerActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.desc)).getText().toString().endsWith("Neon"));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.tags)).getChildCount());
        activity.findViewById(R.id.play).performClick();
        AdColony.completeVideo();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.play).performClick();
        AdColony.completeVideo();
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void freeThemeIsWornOnlyWhenOwned() {
        FreeThemeActivity activity = Robolectric.buildActivity(FreeThemeActivity.class).setup().get();
        activity.findViewById(R.id.activate).performClick();
        assertEquals(11, prefs.getInt("skin_color", 11));

        prefs.edit().putBoolean("has_a_theme", true).commit();
        activity = Robolectric.buildActivity(FreeThemeActivity.class).setup().get();
        activity.findViewById(R.id.activate).performClick();
        assertEquals(10, prefs.getInt("skin_color", 11));
        assertEquals(FreeThemeActivity.ACTIVATED_FREE_THEME, shadowOf(activity).getResultCode());
    }
}
