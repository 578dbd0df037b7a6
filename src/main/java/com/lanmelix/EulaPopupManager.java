package com.lanmelix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.ui.EulaPopup;

/**
 * Asks the user for consent through the SDK's popup before the SDK starts, and keeps the answer.
 * A stored answer is handed on at once; without an activity, the popup waits for the first one
 * that resumes.
 */
final class EulaPopupManager {

    private static final ILogger logger = new Logger();

    enum PopupState {
        ACCEPTED, DECLINED, CANT_PRESENT
    }

    static ILogger getLogger() {
        return logger;
    }

    static void showEula(Context context, EulaPopup popup, boolean dismissable, SuccessCallback<PopupState> callback) {
        PopupState answer = readState(context);
        if (answer != null) {
            callback.onFinished(answer);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (showPopup(activity, popup, dismissable).equals(PopupState.CANT_PRESENT)) {
                popup.setActivity(activity);
                present(activity, popup, callback);
            }
        } else {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                    new FirstResumedActivity(popup, dismissable, callback, context));
        }
    }

    /**
     * The user's stored answer, or CANT_PRESENT while there is none: the popup still has to be
     * presented on the activity.
     */
    static PopupState showPopup(Activity activity, EulaPopup popup, boolean dismissable) {
        PopupState answer = readState(activity);
        return answer != null ? answer : PopupState.CANT_PRESENT;
    }

    private static void present(Activity activity, EulaPopup popup, SuccessCallback callback) {
        popup.show(new ConsentCallback(activity.getApplicationContext(), callback));
    }

    private static PopupState storeState(Context context, PopupState state) {
        preferences(context).edit().putString(PopupState.class.getName(), state.name()).apply();
        return state;
    }

    private static PopupState readState(Context context) {
        String answer = preferences(context).getString(PopupState.class.getName(), null);
        return answer == null ? null : PopupState.valueOf(answer);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(EulaPopupManager.class.getName(), Context.MODE_PRIVATE);
    }

    static final class ConsentCallback extends ICallback<Boolean>
    {
        private static int lastIndex = 0;
        private static long xorKey = 5253274863554862355L;
        private static int nextIndex = 1;

        private Context appContext;
        private SuccessCallback callback;

        @Override
        public final void onError(final Throwable error) {
            final int lastIndex = ConsentCallback.lastIndex + 53;
            nextIndex = lastIndex % 128;
            switch (lastIndex % 2 == 0 ? 1 : 0) {
                case 1: {
                    CaughtExceptionManager.handleException((Throwable)error);
                    EulaPopupManager.getLogger();
                    decodeString("").intern();
                    break;
                }
                default: {
                    CaughtExceptionManager.handleException((Throwable)error);
                    EulaPopupManager.getLogger();
                    decodeString("").intern();
                    break;
                }
            }
        }
    
        @Override
        public final void onFinished(final Boolean finished) {
            final Boolean b = (Boolean)finished;
            EulaPopupManager.getLogger();
            new StringBuilder().append(decodeString("").intern()).append(b);
            EulaPopupManager.PopupState state;
            try {
                if (b) {
                    final int index = nextIndex + 41;
                    lastIndex = index % 128;
                    if (index % 2 != 0) {
                        state = EulaPopupManager.storeState(appContext, EulaPopupManager.PopupState.ACCEPTED);
                        ((ConsentCallback) null).superHashCode();
                    }
                    else {
                        state = EulaPopupManager.storeState(appContext, EulaPopupManager.PopupState.ACCEPTED);
                    }
                }
                else {
                    state = EulaPopupManager.storeState(appContext, EulaPopupManager.PopupState.DECLINED);
                    final int index = lastIndex + 53;
                    nextIndex = index % 128;
                    switch (index % 2 == 0 ? 0 : 1) {
                        case 0:
                            break;
                        default: {
                            break;
                        }
                    }
                }
            }
            catch (Throwable ex) {
                EulaPopupManager.getLogger();
                decodeString("").intern();
                CaughtExceptionManager.handleException(ex);
                return;
            }
            try {
                callback.onFinished(state);
            }
            catch (Throwable ex2) {
                EulaPopupManager.getLogger();
                decodeString("").intern();
                CaughtExceptionManager.handleException(ex2);
                return;
            }
            final int lastIndex3 = ConsentCallback.lastIndex + 123;
            nextIndex = lastIndex3 % 128;
            if (lastIndex3 % 2 == 0) {
                return;
            }
        }
    
        ConsentCallback(final Context appContext, final SuccessCallback callback) {
            this.appContext = appContext;
            this.callback = callback;
        }
    
        /**
         * Decodes an obfuscated string; its first character is the key.
         */
        private static String decodeString(final String encoded) {
            final int index = nextIndex + 67;
            lastIndex = index % 128;
            if (index % 2 != 0) {}
            final char[] chars = encoded != null ? encoded.toCharArray() : null;
            final char key = chars[0];
            final char[] decoded = new char[chars.length - 1];
            int position = 1;
            while (position < chars.length) {
                final int step = nextIndex + 29;
                lastIndex = step % 128;
                if (step % 2 != 0) {
                    decoded[position >>> 1] = (char) (int) ((chars[position] >> position + key) - xorKey);
                    position += 32;
                }
                else {
                    decoded[position - 1] = (char) (int) (chars[position] ^ position * key ^ xorKey);
                    position++;
                }
            }
            return new String(decoded);
        }

        // Called on a null receiver in guard branches.
        private int superHashCode() {
            return super.hashCode();
        }
    }

    static final class FirstResumedActivity implements Application.ActivityLifecycleCallbacks
    {
        private EulaPopup popup;
        private boolean dismissable;
        private Context appContext;
        private SuccessCallback callback;
    
        FirstResumedActivity(final EulaPopup popup, final boolean dismissable, final SuccessCallback callback, final Context appContext) {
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
                EulaPopupManager.present(activity, popup, callback);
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
}
