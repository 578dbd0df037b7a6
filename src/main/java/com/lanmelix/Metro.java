package com.lanmelix;

import android.content.Context;

import com.lanmelix.core.ui.EmptyEulaPopup;
import com.lanmelix.core.ui.EulaPopup;

public class Metro {

    public static void start(final Context context) {
        start(context, new EmptyEulaPopup(), false);
    }

    public static void start(final Context context, final EulaPopup eula) {
        start(context, eula, false);
    }

    /**
     * Main method of the sdk. Call this to start the sdk.
     *
     * @param context     the context of the application
     * @param eula        Instance of the sdk for showing the eula in your own design
     * @param dismissable Information, if eula is dismissable
     */
    public static void start(final Context context, final EulaPopup eula, final boolean dismissable) {
        ReceiverRegistrar.showEulaAndStart(context, JobReceiverType.class, eula, dismissable);
    }

    /**
     * Stops the sdk.
     *
     * @param context context of the application
     */
    public static void stop(final Context context) {
        ReceiverRegistrar.stop(context, JobReceiverType.class);
    }


    /**
     * @param context context of the application
     * @return The status, of if the sdk is running
     */
    public static boolean isRunning(final Context context) {
        return ReceiverRegistrar.isRunning(context, JobReceiverType.class);
    }

}
