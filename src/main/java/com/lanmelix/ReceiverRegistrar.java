package com.lanmelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.ui.EulaPopup;

/**
 * Starts and stops the SDK. It starts once the user has accepted its popup: the given receiver
 * (declared disabled in the manifest) is enabled, the event receivers are registered and the job
 * manager is created, which reschedules the stored jobs. The SDK runs while that receiver is
 * enabled; stop and isRunning are given the same receiver. Errors go to the CaughtExceptionManager,
 * as everywhere in the SDK.
 */
final class ReceiverRegistrar {

    static void showEulaAndStart(Context context, final Class<?> receiverType, EulaPopup popup, boolean dismissable) {
        final Context appContext = context.getApplicationContext();
        try {
            EulaPopupManager.showEula(context, popup, dismissable, new SuccessCallback<EulaPopupManager.PopupState>() {
                @Override
                public void onFinished(EulaPopupManager.PopupState state) {
                    if (state == EulaPopupManager.PopupState.ACCEPTED) {
                        start(appContext, receiverType);
                    }
                }
            });
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
        }
    }

    private static void start(Context context, Class<?> receiverType) {
        setEnabled(context, new ComponentName(context, receiverType), true);
        EventMonitor.getInstance().start(context);
        JobManager.create(context);
    }

    static void stop(Context context, Class<?> receiverType) {
        try {
            Context appContext = context.getApplicationContext();
            setEnabled(appContext, new ComponentName(appContext, receiverType), false);
            EventMonitor.getInstance().stop(appContext);
            JobManager.create(appContext).cancelAll();
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
        }
    }

    static boolean isRunning(Context context, Class<?> receiverType) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, receiverType))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private static void setEnabled(Context context, ComponentName component, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(component, enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
