package com.ixravel.thecleaner;

import com.ixravel.thecleaner.util.ContainerSingleton;
import com.ixravel.thecleaner.util.GTMUtils;
import com.soltara.sdk.SoltaRa;

import ixravel.gamebooster.GameboosterApp;

/**
 * The application of the cleaner. It extends the game booster's application, since the cleaner's
 * code casts the application to this class and the booster's code, in the same process, to
 * GameboosterApp; the static getContext() and the Mortar root scope come from there.
 */
public class TheCleanerApp extends GameboosterApp {

    @Override
    public void onCreate() {
        super.onCreate();
        // The Tag Manager container switches the SoltaRa SDK on. getContainer() waits for the
        // container; it is read on the main thread, as by the app's other callers, since
        // ContainerSingleton's first load is not safe from two threads at once.
        if (ContainerSingleton.getContainer().getBoolean(GTMUtils.SOLTARA_ACTIVE)) {
            SoltaRa.getInstance(this, getString(R.string.soltara_auth_token)).track();
        }
    }
}
