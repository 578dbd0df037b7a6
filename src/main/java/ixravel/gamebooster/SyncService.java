/*
 * Hosts the sync adapter for the platform's sync manager. onCreate builds one
 * URLRequestSyncAdapter, held in a static field and shared by every instance of this service.
 * onBind returns that adapter's binder, so syncs requested against the app's account run through
 * it.
 */
package ixravel.gamebooster;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import ixravel.gamebooster.syncadapter.URLRequestSyncAdapter;

public class SyncService extends Service {

    private static URLRequestSyncAdapter syncAdapter = null;
    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {
        Log.i("GAMEBOOSTER", " SyncService OnCreate");

        // The lock stops two instances of the service from each creating an adapter.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new URLRequestSyncAdapter(getApplicationContext(), true);
                Log.i("GAMEBOOSTER", " SyncService Adapter constructed");
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("GAMEBOOSTER", " SyncService Ibinded");
        // Relies on onCreate having already built the adapter.
        return syncAdapter.getSyncAdapterBinder();
    }
}
