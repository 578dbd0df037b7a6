/*
 * Bound service that creates one SyncAuthenticator in onCreate and gives every binding client the
 * binder that authenticator supplies.
 */
package ixravel.gamebooster.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticatorService extends Service {

    // <editor-fold desc="Private fields">
    private SyncAuthenticator syncAuthenticator;

    // </editor-fold>

    // <editor-fold desc="Public methods">
    @Override
    public void onCreate(){
        Log.i("GAMEBOOSTER", "AuthenticatorService onCreate ");
        // Create a new authenticator object
        this.syncAuthenticator = new SyncAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent){
        Log.i("GAMEBOOSTER", "AuthenticatorService onBind iBinder ");
        // The service lifecycle calls onCreate before onBind, so the field is already set when
        // this runs.
        return this.syncAuthenticator.getIBinder();
    }
    // </editor-fold>
}
