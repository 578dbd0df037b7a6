package com.lanmelix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.core.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts and stops the SDK as the GDPR screens do. Its strings are hidden, so its logger cannot
 * be initialized, and everything that holds one fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MetroTest {

    @Test
    public void startFromAScreenStopsAtTheConsentStepAndLeavesTheSdkOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Metro.start(activity);

        assertFalse(Metro.isRunning(activity));
        assertTrue(activity.getSharedPreferences(EulaPopupManager.class.getName(), Context.MODE_PRIVATE).getAll().isEmpty());
        try {
            new Logger();
            fail();
        } catch (LinkageError expected) {
            // the logger's string table is empty
        }
    }

    @Test
    public void stopDisablesTheReceiverOfARunningSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, JobReceiverType.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        assertTrue(Metro.isRunning(activity));

        Metro.stop(activity);

        assertFalse(Metro.isRunning(activity));
        try {
            JobManager.create(activity);
            fail();
        } catch (LinkageError expected) {
            // the reschedule service that the job manager starts holds a logger
        }
    }

    @Test
    public void stopDisablesTheReceiverThatTheSdkWasStartedWith() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, HostReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        assertTrue(ReceiverRegistrar.isRunning(activity, HostReceiver.class));

        ReceiverRegistrar.stop(activity, HostReceiver.class);

        assertFalse(ReceiverRegistrar.isRunning(activity, HostReceiver.class));
    }

    public static class HostReceiver extends JobReceiverType {
    }
}
