package com.ixravel.thecleaner.activity;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.util.ConstantsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    @Test
    public void setUpSetsAPinTypedTwice() {
        SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        assertTrue(setUp.isFinishing());
        LockScreenActivity screen = open(shadowOf(setUp).getNextStartedActivity());

        type(screen, "1234");
        assertEquals(app().getString(R.string.pin_confirm), message(screen));
        type(screen, "1234");

        assertEquals(HexlockPersistenceManager.SECURITY_MODE_PIN, HexlockPersistenceManager.getSecurityMode(app()));
        assertTrue(HexlockPersistenceManager.isPinCorrect(app(), "1234"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewPinMustBeLongEnoughAndConfirmed() {
        LockScreenActivity screen = open(new Intent(app(), LockScreenActivity.class));

        type(screen, "12");
        assertEquals(app().getString(R.string.pin_too_short), message(screen));
        type(screen, "1234");
        type(screen, "4321");

        assertEquals(app().getString(R.string.pin_mismatch), message(screen));
        assertEquals(HexlockPersistenceManager.SECURITY_MODE_NONE, HexlockPersistenceManager.getSecurityMode(app()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void onlyTheRightPinGivesTheSettingsTheirResult() {
        HexlockPersistenceManager.setPin(app(), "2468");
        LockScreenActivity screen = open(new Intent(app(), LockScreenActivity.class));

        type(screen, "1357");
        assertEquals(app().getString(R.string.pin_wrong), message(screen));
        assertFalse(screen.isFinishing());

        type(screen, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theUsageNoticeLeadsOnToUsageAccess() {
        HexlockPersistenceManager.setPin(app(), "2468");
        LockScreenActivity screen = open(new Intent(app(), LockScreenActivity.class).putExtra("open_from", "notification"));

        type(screen, "2468");

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void leavingTheLockOfAnAppGoesHome() {
        HexlockPersistenceManager.setPin(app(), "2468");
        LockScreenActivity screen = open(new Intent(app(), LockScreenActivity.class)
                .putExtra(ConstantsUtils.FROM_SERVICE_KEY, true).putExtra(ConstantsUtils.PACKAGE_NAME_KEY, "com.example.chat"));

        screen.onBackPressed();

        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    private static LockScreenActivity open(Intent intent) {
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.pin_input)).setText(pin);
        screen.findViewById(R.id.pin_ok).performClick();
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.pin_message)).getText().toString();
    }
}
