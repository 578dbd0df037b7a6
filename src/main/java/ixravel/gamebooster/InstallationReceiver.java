/*
 * Keeps the GameBoosterData table in step with installed apps by reacting to package install and
 * removal broadcasts. A fresh install writes a row flagged as a new game with app type "FAIL", or
 * updates the existing row. It then ensures the sync account exists, requests an expedited manual
 * sync and sets "new_game_pending" in the default preferences. A removal deletes the row and
 * clears this app's notifications when the removed package is the one stored as currently
 * notified. It then sets "uninstall_pending" in the separate "boosterPrefs" file.
 */
package ixravel.gamebooster;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import ixravel.gamebooster.entity.GameBoosterData;
import ixravel.gamebooster.managers.PersistenceManager;

public class InstallationReceiver extends BroadcastReceiver {


    /**
     * The name and type build the sync account, and together with AUTHORITY they are what
     * requestSync routes the sync by.
     */
    public static final String ACCOUNT = "Gamebooster";
    public static final String AUTHORITY = "com.ixravel.gamebooster.syncadapter.provider";
    public static final String ACCOUNT_TYPE = "com.ixravel.gamebooster.syncadapter";
    /**
     * Created on the first broadcast and kept for the life of this receiver instance, while the
     * DAO is fetched again on every broadcast.
     */
    private PersistenceManager persistenceManager;
    private RuntimeExceptionDao<GameBoosterData, Integer> gameDataDao;
    private Account syncAccount;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A named file separate from the default preferences: the new-game flag goes to the
        // default file, while the uninstall flag and the notified package live here.
        final SharedPreferences booster = context.getSharedPreferences("boosterPrefs", Context.MODE_MULTI_PROCESS);
        if (persistenceManager == null) {
            persistenceManager = new PersistenceManager(context);
        }

        gameDataDao = persistenceManager.openHelper();

        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            Bundle extras = intent.getExtras();
            // getBoolean yields false for a missing key, so this test passes exactly when
            // EXTRA_REPLACING is absent. Installs that replace an existing version are therefore
            // skipped.
            if (!extras.containsKey(Intent.EXTRA_REPLACING) &&
                    !extras.getBoolean(Intent.EXTRA_REPLACING)) {
                // The data URI uses the package: scheme, so its scheme-specific part is the bare
                // package name.
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                // The account comes first, since addAppToList requests the sync with it.
                syncAccount = createSyncAccount(context);
                addAppToList(packageName);
                Log.d("InstallationReceiver", "onReceived package name: " + packageName);
                SharedPreferences.Editor editor = settings.edit();
                // Set only after the row is written and the sync is requested.
                editor.putBoolean("new_game_pending", true);
                editor.commit();
            }
        }

        if (action.equals("android.intent.action.PACKAGE_REMOVED") || action.equals(Intent.ACTION_UNINSTALL_PACKAGE)) {
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            removeAppFromList(packageName);

            // The single-space default can't equal a package name, so when no package is stored
            // nothing is cancelled.
            String currentNotifPackage = booster.getString("current_notif_package", " ");
            if (packageName != null && packageName.equals(currentNotifPackage)) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll clears every notification this app has posted, not only the one tied
                // to the removed package.
                notificationManager.cancelAll();

            }
            SharedPreferences.Editor editor = booster.edit();
            editor.putBoolean("uninstall_pending", true);
            editor.commit();

        }
        Log.d("InstallationReceiver", "onReceived");
    }

    public void removeAppFromList(String pkgName) {
        // Looks up the row id for the package name, then deletes by that id.
        long id = persistenceManager.getIDFromPackageName(pkgName);
        gameDataDao.deleteById((int) id);
        Log.i("InstallationReceiver", "remove app from list");
    }

    public void addAppToList(String pkgName) {

        // The row to store for the package: flagged as new, with app type "FAIL".
        GameBoosterData gameBoosterData = new GameBoosterData();
        gameBoosterData.setAppType("FAIL");
        gameBoosterData.setIsNewGame(true);
        gameBoosterData.setPackageName(pkgName);

        boolean containsDupilcate = false;
        // Scans the whole table to learn whether a row for this package already exists. The
        // iterator is closed in finally even if iteration throws.
        CloseableIterator<GameBoosterData> iterator = gameDataDao.closeableIterator();
        try {
            try {
                while (iterator.hasNext()) {
                    GameBoosterData myObj = iterator.next();
                    if (myObj.getPackageName().equals(pkgName)) {
                        containsDupilcate = true;
                    }
                }
            } finally {
                iterator.closeQuietly();
            }
            // A package not yet present gets a new row, while an existing one is handed to the
            // persistence manager's update with these fresh, new-flagged values.
            if (!containsDupilcate) {
                Log.i("InstallationReceiver", "New Game detected creating new entry");
                gameDataDao.createIfNotExists(gameBoosterData);
            } else {
                Log.i("InstallationReceiver", "New Game detected updating entry");
                persistenceManager.updateAppFromDB(gameBoosterData);
            }
        } catch (RuntimeException e) {
            Log.i("InstallationReceiver", "Duplicate entry, aborting create " + e);
        }

        Log.i("GAMEBOOSTER", "Start Gameboost Scan called");
        Bundle settingsBundle = new Bundle();
        // The manual flag lets the sync run even when automatic sync is off, and the expedited
        // flag puts it ahead of queued syncs.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        try {
            // Any exception here is logged and not rethrown, so a failed request leaves the
            // database change in place.
            ContentResolver.requestSync(syncAccount, AUTHORITY, settingsBundle);
        } catch (Exception e) {
            Log.i("GAMEBOOSTER", "ERROR REQUEST SYNC " + e.toString());
        }

    }

    /**
     * Called on every fresh install. addAccountExplicitly returns false when the account already
     * exists, which only changes the log line.
     */
    public Account createSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account(
                ACCOUNT, ACCOUNT_TYPE);
        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);
        /*
         * Add the account and account type, no password or user data.
         * The account is returned whether or not it was added.
         */
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            Log.i("GAMEBOOSTER", "account manager if true");
        } else {
            Log.i("GAMEBOOSTER", "account manager if false");
            /*
             * The account exists or some other error occurred.
             */

        }
        return newAccount;
    }
}
