package com.ixravel.thecleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.GDPRUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GDPRDisclaimerActivityTest {

    @Test
    public void showsOnceFromAScreenWhereGdprApplies() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(GDPRUtils.showGDPRDisclaimer(screen));
        assertEquals(GDPRDisclaimerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        GDPRUtils.setGDPRDisclaimerShown(screen, true);
        assertFalse(GDPRUtils.showGDPRDisclaimer(screen));
    }

    @Test
    public void acceptStoresTheFlagAndOpensTheMainScreen() {
        GDPRDisclaimerActivity activity = Robolectric.buildActivity(GDPRDisclaimerActivity.class).setup().get();

        activity.findViewById(R.id.tv_accept).performClick();

        assertTrue(GDPRUtils.isGDPRDisclaimerShown(activity));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manageOpensTheDataSettingsForAResultThatAccepts() {
        GDPRDisclaimerActivity activity = Robolectric.buildActivity(GDPRDisclaimerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.tv_manage_settings).performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(GDPRDataSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);

        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(GDPRUtils.isGDPRDisclaimerShown(activity));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyOpensTheBrowser() {
        GDPRDisclaimerActivity activity = Robolectric.buildActivity(GDPRDisclaimerActivity.class).setup().get();

        activity.findViewById(R.id.tv_show_full_policy).performClick();

        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://app-vendor.example/privacy_policy.html", browse.getDataString());
        assertFalse(GDPRUtils.isGDPRDisclaimerShown(activity));
    }
}
