package com.lanmelix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.ui.EulaPopup;

final class EulaPopupManager$3 implements Application.ActivityLifecycleCallbacks
{
    private EulaPopup popup;
    private boolean dismissable;
    private Context appContext;
    private SuccessCallback callback;
    
    EulaPopupManager$3(final EulaPopup popup, final boolean dismissable, final SuccessCallback callback, final Context appContext) {
        this.popup = popup;
        this.dismissable = dismissable;
        this.callback = callback;
        this.appContext = appContext;
    }
    
    public final void onActivityCreated(final Activity activity, final Bundle bundle) {
    }
    
    public final void onActivityStarted(final Activity activity) {
    }
    
    public final void onActivityResumed(final Activity activity) {
        if (EulaPopupManager.showPopup(activity, popup, dismissable).equals(EulaPopupManager.PopupState.CANT_PRESENT)) {
            popup.setActivity(activity);
            EulaPopupManager.access$1700(activity, popup, callback);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            ((Application)appContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        }
    }
    
    public final void onActivityPaused(final Activity activity) {
    }
    
    public final void onActivityStopped(final Activity activity) {
    }
    
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) {
    }
    
    public final void onActivityDestroyed(final Activity activity) {
    }
}
