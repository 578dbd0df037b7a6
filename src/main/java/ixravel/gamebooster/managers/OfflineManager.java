package ixravel.gamebooster.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

import ixravel.gamebooster.activity.SendBroadcastActivity;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.entity.GameBoosterData;
import ixravel.gamebooster.util.AppsManager;

public class OfflineManager {

    public static final String FAIL = "FAIL";
    private RuntimeExceptionDao<GameBoosterData, Integer> gameBoosterDao = null;
    private SharedPreferences prefs;
    private PersistenceManager persistenceManager;

    /*
     * Add all applications to the database that are not stored yet
     */
    public void addAllAppsOffline(Context context) {
        Log.i("OfflineManager", "Offline Manager Starting...");
        // Must be set before sendBroadcast runs, since that method reads prefs and would throw if
        // it were still null.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Mode 4 is MODE_MULTI_PROCESS.
        SharedPreferences pref = context.getSharedPreferences("boosterPrefs", 4);
        List<AlphaApp> appList = AppsManager.getAlphaApps(context);
        // The broadcast activity is started before any rows are written, with the count of
        // installed apps, not of games.
        sendBroadcast(context, appList.size());

        if (persistenceManager == null) {
            persistenceManager = new PersistenceManager(context);
        }

        if (gameBoosterDao == null) {
            gameBoosterDao = persistenceManager.openHelper();
        }

        try {
            for (int i = 0; i < appList.size(); i++) {

                // Create a Game Booster Data object to add to the database
                // For our constructor we must supply 
                // - packageName, isChecked, appType, isSuccess, isNewGame
                GameBoosterData thisApp = new GameBoosterData(appList.get(i).getPackageName(), true, FAIL, true, false);
                
                boolean found = false;
                // Scans the whole table once per app, so the cost grows with apps times rows; the
                // iterator is closed in finally so the connection is released even if the scan
                // throws.
                CloseableIterator<GameBoosterData> iterator = gameBoosterDao.closeableIterator();
                try {
                    while (iterator.hasNext()) {
                        GameBoosterData dupCheckGB = iterator.next();
                        String packageName = dupCheckGB.getPackageName();
                        // Keeps looping after a match; found only needs to become true once.
                        if(packageName.equals(appList.get(i).getPackageName())) {
                            found = true;
                        }
                    }
                } finally {
                    iterator.closeQuietly();
                }    
                if(!found) {
                    gameBoosterDao.createIfNotExists(thisApp);
                    Log.i("OfflineManager", "name saved to Dao" + appList.get(i).getPackageName());
                }
            }
        } catch (RuntimeException e) {
            Log.i("OfflineManager", "Duplicate entry, aborting create " + e);
        }
        
        // Use an editor to make changes to the shared preferences object
        SharedPreferences.Editor editable = pref.edit();

        // Editing boolean
        editable.putBoolean("first_scan_complete", true);

        // Commit the changes
        editable.commit();
    }

    /*
     * Starts the SendBroadcastActivity unless the booster has already been initialized.
     */
    public void sendBroadcast(Context context, int numOfGames) {

        // booster_init is read from the default preferences, while first_scan_complete goes to
        // "boosterPrefs".
        boolean isInitialized = prefs.getBoolean("booster_init", false);
        if (!isInitialized) {

            // Create the sendBroadcast activity intent
            Intent send_broadcast = new Intent(context, SendBroadcastActivity.class);

            // Add some info to the broadcast
            send_broadcast.putExtra("gamebooster", true);
            send_broadcast.putExtra("numberOfGames", numOfGames);

            // Equivalent to 0x10000000, the activity is a member of a new task
            send_broadcast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(send_broadcast);
        }
    }

}
