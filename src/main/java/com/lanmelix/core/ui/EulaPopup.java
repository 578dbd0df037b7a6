package com.lanmelix.core.ui;

import android.app.Activity;

import com.lanmelix.core.async.ICallback;

/**
 * The consent popup that the SDK shows before it starts; a host app may give one in its own
 * design. It is shown on the activity set here, and hands the user's answer (true = accepted) to
 * the callback.
 */
public abstract class EulaPopup {

    public abstract void setActivity(Activity activity);

    public abstract void show(ICallback<Boolean> result);
}
