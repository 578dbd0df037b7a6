package com.lanmelix.core.ui;

import android.app.Activity;

import com.lanmelix.core.async.ICallback;

/**
 * The popup for a host app that asks for the user's consent itself, before it starts the SDK:
 * it shows nothing, so it needs no activity, and answers accepted.
 */
public class EmptyEulaPopup extends EulaPopup {

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void show(ICallback<Boolean> result) {
        result.onFinished(true);
    }
}
