package com.ixravel.thecleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.CleanerUtil;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.ixravel.thecleaner.util.GTMUtils;
import com.ixravel.thecleaner.util.PreferencesConstants;

/**
 * Base of the cleaner's screens: the preferences, the remote-config container, the skin, the
 * premium and theme ownership flags and the ads session.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The request code MainActivity expects the theme gift's result under.
     */
    private static final int FREE_THEME_REQUEST_CODE = 11;

    /**
     * The look of each skin, skin_color 10 to 15.
     */
    private static final int[] SKIN_THEMES = {R.style.AppTheme_A, R.style.AppTheme_B, R.style.AppTheme_C,
            R.style.AppTheme_D, R.style.AppTheme_E, R.style.AppTheme_F};

    /**
     * Themes that can be given away, in the order the gift offers them.
     */
    private static final int[] GIFT_THEMES = {PreferencesConstants.SKIN_COLOR_A, PreferencesConstants.SKIN_COLOR_C,
            PreferencesConstants.SKIN_COLOR_D, PreferencesConstants.SKIN_COLOR_E, PreferencesConstants.SKIN_COLOR_F};

    protected SharedPreferences prefs;
    protected Container container;
    protected int skinColor;

    /**
     * Whether the app-lock PIN was already entered while this screen lives.
     */
    private boolean sameSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses may set prefs before calling through.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        container = ContainerSingleton.getContainer();
        skinColor = prefs.getInt(PreferencesConstants.SKIN_COLOR, PreferencesConstants.SKIN_COLOR_DEFAULT);
        if (skinColor >= PreferencesConstants.SKIN_COLOR_A && skinColor <= PreferencesConstants.SKIN_COLOR_F) {
            setTheme(SKIN_THEMES[skinColor - PreferencesConstants.SKIN_COLOR_A]);
        }
        super.onCreate(savedInstanceState);
    }

    public static boolean isTablet(Context context) {
        return CleanerUtil.isTablet(context);
    }

    /**
     * Shows the toast on the main thread, whatever thread calls.
     */
    public void toast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean isPremium() {
        return prefs.getBoolean(PreferencesConstants.IS_PREMIUM, false);
    }

    public void setIsPremium(boolean premium) {
        prefs.edit().putBoolean(PreferencesConstants.IS_PREMIUM, premium).commit();
    }

    /**
     * A premium user owns every theme.
     */
    public boolean hasATheme() {
        return isPremium() || prefs.getBoolean(PreferencesConstants.HAS_A_THEME, false);
    }

    public boolean hasCTheme() {
        return isPremium() || prefs.getBoolean(PreferencesConstants.HAS_C_THEME, false);
    }

    public boolean hasDTheme() {
        return isPremium() || prefs.getBoolean(PreferencesConstants.HAS_D_THEME, false);
    }

    public boolean hasETheme() {
        return isPremium() || prefs.getBoolean(PreferencesConstants.HAS_E_THEME, false);
    }

    public boolean hasFTheme() {
        return isPremium() || prefs.getBoolean(PreferencesConstants.HAS_F_THEME, false);
    }

    public void setHasATheme(boolean has) {
        prefs.edit().putBoolean(PreferencesConstants.HAS_A_THEME, has).commit();
    }

    public void setHasCTheme(boolean has) {
        prefs.edit().putBoolean(PreferencesConstants.HAS_C_THEME, has).commit();
    }

    public void setHasDTheme(boolean has) {
        prefs.edit().putBoolean(PreferencesConstants.HAS_D_THEME, has).commit();
    }

    public void setHasETheme(boolean has) {
        prefs.edit().putBoolean(PreferencesConstants.HAS_E_THEME, has).commit();
    }

    public void setHasFTheme(boolean has) {
        prefs.edit().putBoolean(PreferencesConstants.HAS_F_THEME, has).commit();
    }

    public boolean hasAllThemes() {
        return hasATheme() && hasCTheme() && hasDTheme() && hasETheme() && hasFTheme();
    }

    private boolean hasTheme(int skinCode) {
        switch (skinCode) {
            case PreferencesConstants.SKIN_COLOR_A:
                return hasATheme();
            case PreferencesConstants.SKIN_COLOR_C:
                return hasCTheme();
            case PreferencesConstants.SKIN_COLOR_D:
                return hasDTheme();
            case PreferencesConstants.SKIN_COLOR_E:
                return hasETheme();
            case PreferencesConstants.SKIN_COLOR_F:
                return hasFTheme();
            default:
                return true;
        }
    }

    /**
     * Grants the theme of a skin code; the free skin B needs no grant.
     */
    public void unlockTheme(int skinCode) {
        switch (skinCode) {
            case PreferencesConstants.SKIN_COLOR_A:
                setHasATheme(true);
                break;
            case PreferencesConstants.SKIN_COLOR_C:
                setHasCTheme(true);
                break;
            case PreferencesConstants.SKIN_COLOR_D:
                setHasDTheme(true);
                break;
            case PreferencesConstants.SKIN_COLOR_E:
                setHasETheme(true);
                break;
            case PreferencesConstants.SKIN_COLOR_F:
                setHasFTheme(true);
                break;
        }
    }

    /**
     * The first theme not owned yet, after the one last offered, going round the gift themes.
     */
    public int getNextGiftTheme() {
        int last = prefs.getInt(PreferencesConstants.LAST_GIFT_THEME, -1);
        int start = 0;
        for (int i = 0; i < GIFT_THEMES.length; i++) {
            if (GIFT_THEMES[i] == last) {
                start = i + 1;
            }
        }
        for (int i = 0; i < GIFT_THEMES.length; i++) {
            int theme = GIFT_THEMES[(start + i) % GIFT_THEMES.length];
            if (!hasTheme(theme)) {
                return theme;
            }
        }
        return GIFT_THEMES[start % GIFT_THEMES.length];
    }

    public String getThemeName(int skinCode) {
        switch (skinCode) {
            case PreferencesConstants.SKIN_COLOR_A:
                return getString(R.string.cyber);
            case PreferencesConstants.SKIN_COLOR_C:
                return getString(R.string.navy);
            case PreferencesConstants.SKIN_COLOR_D:
                return getString(R.string.forest);
            case PreferencesConstants.SKIN_COLOR_E:
                return getString(R.string.neon);
            case PreferencesConstants.SKIN_COLOR_F:
                return getString(R.string.deep_blue);
            default:
                return getString(R.string.winter);
        }
    }

    /**
     * When the remote config offers a free theme, a user who is not premium and lacks a theme is
     * offered one once; the result comes back for FREE_THEME_REQUEST_CODE.
     */
    public void checkFreeThemeGift() {
        if (container.getBoolean(GTMUtils.FREE_THEME_GIFT) && !isPremium() && !hasAllThemes()
                && !prefs.getBoolean(PreferencesConstants.FREE_THEME_GIFT_ALREADY_SHOWN, false)) {
            prefs.edit().putBoolean(PreferencesConstants.FREE_THEME_GIFT_ALREADY_SHOWN, true).commit();
            startActivityForResult(new Intent(this, ThemeGiftActivity.class), FREE_THEME_REQUEST_CODE);
        }
    }

    /**
     * A new ads session starts once the remote session duration (seconds) has passed since the last
     * interstitial was shown.
     */
    public boolean isNewSession() {
        long last = prefs.getLong(PreferencesConstants.ADS_SESSION_TIME, 0);
        return System.currentTimeMillis() - last > container.getLong(GTMUtils.ADS_SESSION_DURATION) * 1000;
    }

    /**
     * Ad moments that the cleaner tabs report to the main screen hosting them (MainActivity or the
     * older TheCleanerActivity): a scan started, a clean started, a clean finished.
     */
    public void onScanButtonClicked() {
    }

    public void onCleanButtonClicked() {
    }

    public void onCleanFinished() {
    }

    public boolean isSameSession() {
        return sameSession;
    }

    public boolean updateSameSessionStatus(boolean sameSession) {
        this.sameSession = sameSession;
        return sameSession;
    }
}
