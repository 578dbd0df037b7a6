/*
 * Runs as a sync adapter that sends package names to a classification server and stores each one
 * as a game, app or failed row. onPerformSync sets up the preferences and persistence manager.
 * getInitialAndroidApps then picks the packages: every app on the first scan, afterwards only rows
 * stored as FAIL. makeRequest POSTs them through Volley as a form body with Basic auth. The
 * response callback hands the JSON to parseResponse, which splits it into three lists, may post a
 * notification for the first game, and calls saveList once per list. saveList writes rows on
 * background tasks and sets first_scan_complete, which switches later syncs to retrying failures.
 */
package ixravel.gamebooster.syncadapter;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixravel.gamebooster.R;
import ixravel.gamebooster.activity.BoosterResultActivity;
import ixravel.gamebooster.activity.SendBroadcastActivity;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.entity.GameBoosterData;
import ixravel.gamebooster.managers.OfflineManager;
import ixravel.gamebooster.managers.PersistenceManager;
import ixravel.gamebooster.util.AnalyticsUtil;
import ixravel.gamebooster.util.AppsManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLRequestSyncAdapter extends AbstractThreadedSyncAdapter {

    // <editor-fold desc="Public fields">
    public static final String GAMEBOOSTERDATA = "com.ixravel.thecleaner.GAMEBOOSTER_DATA";
    /**
     * Type tags stored as a row's app type and always compared with contains(). In parseResponse
     * and saveList GAME is tested before APP, so a value containing both counts as a game.
     */
    public static final String APP = "APP";
    public static final String GAME = "GAME";
    public static final String FAIL = "FAIL";
    /**
     * A fixed id means each new-game notification replaces the previous one instead of stacking.
     */
    public static final int NOTIF_ID = 1010;
    /** The classification server the installed apps are posted to. */
    public static String serverUrl = "https://service.example/playStoreApps";
    // </editor-fold>

    // <editor-fold desc="Private fields">
    // Define a variable to contain a content resolver instance
    final ContentResolver contentResolver;
    private final Context context;
    /**
     * Opened in getInitialAndroidApps and used later by saveList's background tasks; closeHelper
     * sets it back to null.
     */
    private RuntimeExceptionDao<GameBoosterData, Integer> gameDao;
    /**
     * Both preference fields and persistenceManager are assigned only in onPerformSync, and every
     * other method reads them, so none of those methods may run before a sync has started.
     */
    private SharedPreferences defaultPrefs;
    private SharedPreferences boosterPrefs;
    private PersistenceManager persistenceManager;
    private JSONObject responseJson;
    /**
     * Holds packages of stored FAIL rows whose new-game flag is false; it is rebuilt on each
     * getInitialAndroidApps call. It stays empty on the first scan, and parseResponse uses it to
     * suppress the notification.
     */
    private List<String> nonNewGamePackages;
    // </editor-fold>

    // <editor-fold desc="Public constructor">
    /**
     * Set up the sync adapter
     */
    public URLRequestSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
      /*
       * If your app uses a content resolver, get an instance of it
       * from the incoming Context
       */
        contentResolver = context.getContentResolver();
    }
    /**
     * Set up the sync adapter, optionally allowing parallel syncs
     */
    public URLRequestSyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        // With allowParallelSyncs the framework may run onPerformSync for several accounts at
        // once, and those runs share the instance fields assigned there.
        super(context, autoInitialize, allowParallelSyncs);
        this.context = context;
      /*
       * If your app uses a content resolver, get an instance of it
       * from the incoming Context
       */
        contentResolver = context.getContentResolver();

    }
    // </editor-fold>

    // <editor-fold desc="Public methods">
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult){
        Log.i("URLSyncAdapter", "onPerformSync");
        // These objects are rebuilt on every sync before getInitialAndroidApps, which needs them.
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so values written by
        // another process are seen.
        persistenceManager = new PersistenceManager(getContext());
        defaultPrefs =PreferenceManager.getDefaultSharedPreferences(getContext());
        boosterPrefs = getContext().getSharedPreferences("boosterPrefs", Context.MODE_MULTI_PROCESS );
        // makeRequest only queues the request. Volley delivers the response later on the main
        // thread, not inside this sync call.
        makeRequest(getInitialAndroidApps());
    }

    public List<String> getInitialAndroidApps(){
        gameDao = persistenceManager.openHelper();
        boolean firstScanComplete = boosterPrefs.getBoolean("first_scan_complete", false);
        // Reset on each call, so it reflects only this sync's stored rows.
        nonNewGamePackages = new ArrayList<>();
        ArrayList<String> stringApps = new ArrayList<>();
        Log.i("URLSyncAdapter", "first scan complete? " + firstScanComplete);
        // Once an earlier save has set first_scan_complete, only packages whose stored type
        // contains FAIL are sent again. Otherwise every app from AppsManager.getAlphaApps is sent.
        // E.g. rows {a: GAME, b: FAIL not new, c: FAIL new} return [b, c] and leave
        // nonNewGamePackages as [b].
        if (boosterPrefs.getBoolean("first_scan_complete", false)){
            Log.i("URLSyncAdapter", "getInitialAndroidApps first scan complete, parsing from DB");
            List<GameBoosterData> dataList = gameDao.queryForAll();
            for (int x =0; x<dataList.size(); x++){
                if (dataList.get(x).getAppType().contains(FAIL)){
                    Log.i("URLSyncAdapter", FAIL + ": " + dataList.get(x).getPackageName());
                    stringApps.add(dataList.get(x).getPackageName());
                    if (!dataList.get(x).isNewGame())nonNewGamePackages.add(dataList.get(x).getPackageName());
                }
            }
        } else {
            Log.i("URLSyncAdapter", "getInitialAndroidApps");
            List<AlphaApp> packageList = AppsManager.getAlphaApps (getContext());
            for (int i = 0; i < packageList.size(); i++){
                stringApps.add(packageList.get(i).getPkgName());
            }
        }
        return   stringApps;
    }


    public void makeRequest(List<String> stringList){
        // An empty list sends nothing, so on that sync no response handling, saving or
        // first_scan_complete update happens.
        if (stringList.size() != 0) {
            // A new queue is made per request, and whichever listener fires stops it after its
            // single request.
            final RequestQueue queue = Volley.newRequestQueue(getContext());
            final String URL = serverUrl;
            // The body is packageName= followed by the names joined with commas and no trailing
            // comma: [a.b, c.d] gives packageName=a.b,c.d.
            final StringBuilder stringBuilder = new StringBuilder("packageName=");
            for (int i = 0; i < stringList.size(); i++) {
                stringBuilder.append(stringList.get(i));
                if (i != stringList.size()-1)stringBuilder.append(",");
            }
            Log.i("URLSyncAdapter", "String Builder built:  " + stringBuilder.toString());
            final String requestBody = stringBuilder.toString();
            // A null JSON object is passed because getBody below supplies the actual payload.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("URLSyncAdapter", "OnResponse JsON request ");
                            queue.stop();
                            // parseResponse does all classification, notification and saving; the
                            // game list it returns is only logged here.
                            responseJson = response;
                            List<String> strings = parseResponse(responseJson);
                            for (int i = 0; i < strings.size(); i++){
                                Log.i("URLSyncAdapter", "FINAL GAME LIST: " + strings.get(i));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // networkResponse is null when no HTTP reply arrived, e.g. on a timeout or
                    // with no connection. Only replies that carry a status are reported to
                    // analytics.
                    if (error.networkResponse != null) {
                        Log.i("URLSyncAdapter", "Server request status " + error.networkResponse.statusCode);
                        AnalyticsUtil.sendEvent(getContext(), "gamebooster", "value", "server_error_" + error.networkResponse.statusCode);
                        // Every HTTP error status except 404 falls back to
                        // OfflineManager.addAllAppsOffline. Errors without a response skip that
                        // fallback.
                        if(error.networkResponse.statusCode !=404)new OfflineManager().addAllAppsOffline(getContext());
                    }
                    Log.i("URLSyncAdapter", "Server request error " + error.getMessage());
                    queue.stop();
                }
            })

            {
                    @Override
                    public String getBodyContentType() {

                        // Matches the form-style body built above rather than Volley's JSON
                        // content type.
                        return "application/x-www-form-urlencoded";

                    }

                    @Override
                    public byte[] getBody() {

                        // Encodes with the platform default charset, which is UTF-8 on Android.
                        return requestBody.getBytes();

                    }

                    @Override
                    public Map<String, String> getHeaders() {

                        return getBasicAuth();

                    }
            };
                    // Add the request to the RequestQueue.
                    queue.add(jsObjRequest);


        }
    }

    /**
     * Builds a Basic Authorization header from "user:password" Base64-encoded on one line, since a
     * header value may not hold the line break that Base64.DEFAULT appends.
     */
    public static Map<String, String> getBasicAuth() {
        HashMap<String, String> params = new HashMap<>();
        String authString = String.format("%s:%s", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
        String encodedString = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
        // Each call returns a new map whose only entry is this Authorization header.
        params.put("Authorization", "Basic " + encodedString);
        return params;
    }

    private List<String> parseResponse (JSONObject response){
        // gameList is the result. When requestStatus is FAILURE it is returned early and empty.
        List<String> gameList = new ArrayList<>();
        List<String> appList = new ArrayList<>();
        List<String> failedList = new ArrayList<>();
        JSONArray mainList;
        try {
            // A missing content array, requestStatus or item field throws JSONException, which is
            // caught below. Execution then carries on with whatever was parsed so far, so
            // notification, analytics and saving still run on partial or empty lists.
            mainList = response.getJSONArray("content");
            Log.i("URLSyncAdapter", " mainlist lenght " + mainList.length() );
            // When the whole request reports FAILURE, nothing is stored and the method returns
            // before the analytics, first-launch and save steps, so the next sync asks again.
            if (!response.getString("requestStatus").equals("FAILURE")){
                for(int i = 0; i < mainList.length(); i++) {
                    JSONObject jsonObject = mainList.getJSONObject(i);
                    String packageName =  jsonObject.getString("packageName");
                    String appStatus = jsonObject.getString("status");
                    // An item whose status contains FAILURE goes to failedList without its type
                    // being read.
                    if (appStatus.contains("FAILURE")){
                        Log.i("URLSyncAdapter", "FAILED TO GET DATA FOR ELEMENT: " + packageName);
                        failedList.add(packageName);
                    }else {
                        String appType = jsonObject.getString("type");
                        Log.i("URLSyncAdapter", "PACKAGE NAME FOR ELEMENT: " + packageName);
                        // An empty type leaves the package out of all three lists, so it is
                        // neither saved nor retried. Any other non-empty type without GAME or APP
                        // counts as failed. E.g. GAME_X gives a game, MY_APP gives an app, OTHER
                        // gives failed.
                        if (!appType.isEmpty()) {
                            if (appType.contains(GAME)) {
                                gameList.add(packageName);
                            } else if (appType.contains(APP)) {
                                appList.add(packageName);
                            } else {
                                failedList.add(packageName);
                                Log.i("URLSyncAdapter", FAIL + " type " + jsonObject.getString("type"));
                                Log.i("URLSyncAdapter", FAIL + " status " + jsonObject.getString("status"));
                            }
                        }
                    }
                }
            } else {
                Log.i("URLSyncAdapter", "FAILURE " + response.getString("requestStatus"));
                return gameList;


            }
                    for (int i = 0; i < gameList.size(); i++){
                        Log.i("URLSyncAdapter", "GAME LIST: " + gameList.get(i));
                    }
                    for (int i = 0; i < appList.size(); i++) {
                        Log.i("URLSyncAdapter", "APP LIST: " + appList.get(i));
                    }
                    for (int i = 0; i < failedList.size(); i++) {
                        Log.i("URLSyncAdapter", FAIL + " LIST: " + failedList.get(i));
                    }
                } catch(Exception e){
                    Log.i("URLSyncAdapter", "ERROR :" + e.toString());
                }
                // The notification appears only after the first scan and only for the first game
                // in response order. During the first scan the flag is still false, because
                // saveList sets it afterwards.
                if (gameList.size() > 0 && boosterPrefs.getBoolean("first_scan_complete", false)) {
                    try {
                        Log.i("URLSyncAdapter", "Notification starting ");
                        final NotificationManager mNotifyMgr =
                                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // cancelAll removes every notification this app is showing, even when the
                        // notification below is then skipped.
                        mNotifyMgr.cancelAll();
                        Intent resultIntent = new Intent(getContext(), BoosterResultActivity.class);
                        resultIntent.putExtra("pkgName", gameList.get(0));
                        resultIntent.putExtra("fromNotif", true);
                        resultIntent.setAction(Intent.ACTION_VIEW);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // overwrites its extras, so it always carries the latest package.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Throws NameNotFoundException if the first game is not installed, which
                        // skips the whole notification.
                        Drawable drawable = getContext().getPackageManager().getApplicationIcon(gameList.get(0));
                        Bitmap largeIconBitmap = drawableToBitmap(drawable);
                    Log.i("URLSyncAdapter", "NOtif option " +boosterPrefs.getBoolean("notification_option", true) );
                        // notification_option defaults to true, so notifications show until it is
                        // stored as false.
                        if (boosterPrefs.getBoolean("notification_option", true)){
                            NotificationCompat.Builder builder =
                                    new NotificationCompat.Builder(getContext())
                                            .setSmallIcon(R.drawable.ic_notification)
                                            .setLargeIcon(largeIconBitmap)
                                            .setColor(getContext().getResources().getColor(R.color.key_memory))
                                            .setContentTitle(getContext().getResources().getString(R.string.new_game_notif) + " " + AppsManager.getNormalAppName(gameList.get(0),getContext()))
                                            .setContentText(getContext().getResources().getString(R.string.boost_and_play))
                                            .setContentIntent(resultPendingIntent)
                                                                        .setPriority(Notification.PRIORITY_MAX)
                                            .setVibrate(new long[0])
                                            .setAutoCancel(true);
                            // Skipped when the game was stored earlier as a FAIL row not marked
                            // new, as recorded in nonNewGamePackages.
                            boolean skipNotification = false;
                            for (String notAllowed : nonNewGamePackages){
                                if (notAllowed.equals(gameList.get(0)) ) skipNotification= true;
                            }
                            if (!skipNotification){
                                mNotifyMgr.notify(NOTIF_ID, builder.build());
                                SharedPreferences.Editor editor = boosterPrefs.edit();
                                // Records which package the shown notification opens; commit
                                // writes synchronously.
                                editor.putString("current_notif_package", gameList.get(0));
                                editor.commit();
                            }

                        }
                    } catch (PackageManager.NameNotFoundException e){
                        Log.e ("URLSyncAdapter", "ERROR " + e.toString());
                    }

                    }
                // Until booster_init is true in the default preferences, each parsed response
                // starts SendBroadcastActivity with the game count; nothing in this class sets
                // that flag. FLAG_ACTIVITY_NEW_TASK is needed because the sync context is not an
                // Activity.
                if (!defaultPrefs.getBoolean("booster_init", false)) {
                Intent launchService = new Intent(getContext(), SendBroadcastActivity.class);
                launchService.putExtra("gamebooster", true);
                launchService.putExtra("numberOfGames", gameList.size());
                launchService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(launchService);
                }
                // After the first scan this counts only games among the retried packages, not
                // every game stored.
                AnalyticsUtil.sendEvent(getContext(), "gamebooster", "value", "number_of_apps_in_folder", Long.valueOf(gameList.size()));
                Log.i("URLSyncAdapter", "End of JSON parse");
                // Each call starts its own AsyncTask. execute() runs them one after another on the
                // default serial executor, and each one sets first_scan_complete when it finishes.
                saveList(gameList, GAME);
                saveList(appList, APP);
                saveList(failedList, FAIL);
                return gameList;
            }


            public static Bitmap drawableToBitmap (Drawable drawable){
                // A BitmapDrawable's own bitmap is returned directly, not copied, as long as it is
                // non-null.
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        return bitmapDrawable.getBitmap();
                    }
                }

                Bitmap bitmap;
                // Drawables without an intrinsic size, such as a color drawable reporting -1, are
                // drawn into a 1×1 bitmap. Otherwise the bitmap matches the intrinsic width and
                // height.
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                }

                Canvas canvas = new Canvas(bitmap);
                // The bounds must match the canvas, or the drawable would draw at its previous
                // bounds or not at all.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }

            /**
             * Writes each package as a GameBoosterData row on a background thread. A full-table
             * scan per package chooses between createIfNotExists and updateAppFromDB, so the cost
             * grows with list size times table size.
             */
            public void saveList(final List<String> gameList, final String APP_TYPE) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... unused) {
                        try {
                            // The tag is matched with contains, in the order GAME, then APP;
                            // anything else, including FAIL, takes the last branch.
                            if (APP_TYPE.contains(GAME)) {

                                for (int i = 0; i < gameList.size(); i++) {
                                    GameBoosterData gData = new GameBoosterData(gameList.get(i), true, APP_TYPE, true, false);
                                    // A fresh iterator per package; closeQuietly in finally
                                    // releases it even if a read throws.
                                    CloseableIterator<GameBoosterData> iterator = gameDao.closeableIterator();
                                    boolean containsElement = false;
                                    try {
                                        while (iterator.hasNext()) {
                                            GameBoosterData entry = iterator.next();
                                            if (entry.getPackageName().equals(gameList.get(i)))
                                                containsElement = true;

                                        }
                                    } finally {
                                        iterator.closeQuietly();
                                    }
                                    if (!containsElement) {
                                        gameDao.createIfNotExists(gData);
                                        Log.i("URLSyncAdapter", "name saved to Dao" + gameList.get(i));
                                    } else {
                                        // Carries over the stored new-game flag. get(0) expects
                                        // getGBDataFromName to find the row the scan just matched.
                                        List<GameBoosterData> dataList = persistenceManager.getGBDataFromName(gameList.get(i));
                                        gData.setIsNewGame(dataList.get(0).isNewGame()); // TO keep NewGame value
                                        persistenceManager.updateAppFromDB(gData);
                                        Log.i("URLSyncAdapter", "name updated to Dao" + gameList.get(i) + " newgame? " + gData.isNewGame());

                                    }

                                }}else if (APP_TYPE.contains(APP)){
                                    for (int i = 0; i < gameList.size(); i++) {
                                        GameBoosterData gData = new GameBoosterData(gameList.get(i), false, APP_TYPE, true, false);
                                        CloseableIterator<GameBoosterData> iterator = gameDao.closeableIterator();
                                        boolean containsElement = false;
                                        try {
                                            while (iterator.hasNext()) {
                                                GameBoosterData entry = iterator.next();
                                                if (entry.getPackageName().equals(gameList.get(i)))
                                                    containsElement = true;

                                            }
                                        } finally {
                                            iterator.closeQuietly();
                                        }
                                        if (!containsElement) {
                                            gameDao.createIfNotExists(gData);
                                            Log.i("URLSyncAdapter", "name saved to Dao" + gameList.get(i));
                                        } else {
                                            // Overwrites the existing row without carrying over
                                            // its stored new-game flag, unlike the GAME branch.
                                            persistenceManager.updateAppFromDB(gData);
                                            Log.i("URLSyncAdapter", "name updated to Dao" + gameList.get(i));
                                        }

                                    }

                        } else {
                                    for (int i = 0; i < gameList.size(); i++) {
                                        GameBoosterData gData = new GameBoosterData(gameList.get(i), false, APP_TYPE, false, false);
                                        CloseableIterator<GameBoosterData> iterator = gameDao.closeableIterator();
                                        boolean containsElement = false;
                                        try {
                                            while (iterator.hasNext()) {
                                                GameBoosterData entry = iterator.next();
                                                if (entry.getPackageName().equals(gameList.get(i)))
                                                    containsElement = true;

                                            }
                                        } finally {
                                            iterator.closeQuietly();
                                        }
                                        if (!containsElement) {
                                            // Failed packages are stored as not new in both cases,
                                            // which places them in nonNewGamePackages on the next
                                            // sync's read.
                                            gData.setIsNewGame(false);
                                            gameDao.createIfNotExists(gData);
                                            Log.i("URLSyncAdapter", "name saved to Dao" + gameList.get(i));
                                        } else {
                                            gData.setIsNewGame(false);
                                            persistenceManager.updateAppFromDB(gData);
                                            Log.i("URLSyncAdapter", "name updated to Dao" + gameList.get(i));
                                        }

                                    }
                                }
                        } catch (RuntimeException e) {
                            // RuntimeExceptionDao wraps SQL errors as RuntimeException. Any such
                            // error stops the rest of this list, but onPostExecute still runs.
                            Log.i("URLSyncAdapter", "Duplicate entry, aborting create " + e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        SharedPreferences.Editor editor = boosterPrefs.edit ();
                        // Set after any save, even an empty or aborted one, so the next sync reads
                        // FAIL rows from the database instead of scanning installed apps.
                        editor.putBoolean("first_scan_complete", true);
                        editor.commit ();
                    }
                }.execute();
            }
            public void closeHelper(){
                // Closes only when a helper was opened. Clearing gameDao makes a second call do
                // nothing, and saveList then needs getInitialAndroidApps to reopen it.
                if(gameDao !=null && persistenceManager !=null){
                    persistenceManager.closeHelper();
                    gameDao = null;
                }
            }
        }
