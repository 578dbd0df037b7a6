package com.ixravel.thecleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.facebook.FacebookSdk;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.GDPRUtils;
import com.lanmelix.JobReceiverType;
import com.lanmelix.Metro;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GDPRDataSettingsActivityTest {

    private final PersonalInfoManager moPubPrivacy = new PersonalInfoManager();
    private GDPRDataSettingsActivity activity;

    @Before
    public void setUp() {
        MoPub.setPersonalInformationManager(moPubPrivacy);
        activity = Robolectric.buildActivity(GDPRDataSettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MoPub.setPersonalInformationManager(null);
        GoogleAnalytics.getInstance(activity).setAppOptOut(false);
    }

    private boolean analyticsLogged() {
        return !ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty();
    }

    @Test
    public void switchingOffStoresTheFlagAndDisablesTheSdks() {
        // as a started data-collection SDK leaves it
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, JobReceiverType.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        SwitchCompat allow = activity.findViewById(R.id.sw_allow_data_collect);
        assertTrue(allow.isChecked());

        activity.findViewById(R.id.ll_allow_data_collect).performClick();
        assertFalse(allow.isChecked());
        activity.findViewById(R.id.tv_accept).performClick();
        assertTrue(GDPRUtils.isUserDataCollectionAllowed(activity));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(GDPRUtils.isUserDataCollectionAllowed(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(FacebookSdk.getLimitEventAndDataUsage(activity));
        assertFalse(moPubPrivacy.canCollectPersonalInformation());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertFalse(Metro.isRunning(activity));
        ShadowLog.clear();
        GoogleAnalytics.getInstance(activity).newTracker(R.xml.app_tracker_booster).send(new java.util.HashMap<String, String>());
        assertFalse(analyticsLogged());

        // AnalyticsUtils itself sends nothing while collection is disallowed
        GoogleAnalytics.getInstance(activity).setAppOptOut(false);
        AnalyticsUtils.sendEvent(activity, "gdpr", "click");
        assertFalse(analyticsLogged());
    }

    @Test
    public void switchingOnStoresTheFlagAndStartsTheSdksButTheDataCollectionSdkStaysOff() {
        GDPRUtils.setUserDataCollectionAllowed(activity, false);
        activity = Robolectric.buildActivity(GDPRDataSettingsActivity.class).setup().get();

        activity.findViewById(R.id.ll_allow_data_collect).performClick();
        activity.findViewById(R.id.tv_accept).performClick();

        assertTrue(GDPRUtils.isUserDataCollectionAllowed(activity));
        assertTrue(activity.isFinishing());
        assertFalse(FacebookSdk.getLimitEventAndDataUsage(activity));
        assertTrue(moPubPrivacy.canCollectPersonalInformation());
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        // Metro.start stopped at its consent step: the SDK's logger cannot be initialized
        assertFalse(Metro.isRunning(activity));
        ShadowLog.clear();
        AnalyticsUtils.sendEvent(activity, "gdpr", "click");
        assertTrue(analyticsLogged());
    }
}
