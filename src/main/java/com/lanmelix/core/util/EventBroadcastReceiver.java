package com.lanmelix.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class of receivers that dispatch received events to callbacks registered per
 * {@link GenericEventType}. Callbacks (ICallback<Intent>) are held by weak references.
 */
public abstract class EventBroadcastReceiver extends BroadcastReceiver {

    private HandlerThread callbackThread;
    private Handler handler;

    /**
     * By default, events are handled on a callback thread. If set to true, events are handled
     * directly on the thread that calls {@link #onReceive(Context, Intent)}.
     * <b>Hint : Never modfy this fiedl in onReceive run time </b>
     */
    private boolean returnCallbackOnDefaultThread = false;

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    ReceiveMessage message = (ReceiveMessage) msg.obj;
                    handleEvent(message.context, message.intent);
                    return true;
                } catch (Throwable e) {
                    CaughtExceptionManager.handleException(e);
                }
            }

            return false;
        }
    };

    public EventBroadcastReceiver() {
        String name = new StringBuilder(decodeString(0, 3, (char) 0x0).intern()).append(Math.abs(new Random().nextInt()) % 100).toString();
        callbackThread = new HandlerThread(name) {
            @Override
            protected final void onLooperPrepared() {
                super.onLooperPrepared();
                handler = new Handler(callbackThread.getLooper(), messageCallback);
            }
        };

        callbackThread.start();
    }

    private static long decodeKey = -8063662631994999927L;
    private static char[] encodedChars = {};
    private static int counterA = 0;
    private static int counterB = 1;

    static {
        new Logger();
        counterB = (counterA + 5) % 128;
    }


    /**
     * This field will be set when do {@link BroadcastReceiver#onReceive(Context, Intent)}.
     * Usage : In {@link #handleEvent(Context, Intent)} , get current intent
     *
     * @return current intent when on onReceive() {@link #onReceive(Context, Intent)} call
     */
    final Intent getCurrentIntent() {
        counterB = (counterA + 37) % 128;
        boolean sig = counterB % 2 == 0;
        Intent ret = currentIntent;
        if (sig) {
            ((EventBroadcastReceiver) null).superHashCode();
        }
        counterA = (counterB + 41) % 128;
        boolean sig2 = counterA % 2 == 0;
        return ret;
    }

    /**
     * Sets whether events are handled directly on the receiving thread instead of the callback thread.
     * @param _default true to handle events on the receiving thread
     */
    public void setReturnCallbackOnDefaultThread(boolean _default){
        counterB = (counterA + 17) % 128;
        boolean sig = counterB % 2 == 0;
        if (sig) {
            returnCallbackOnDefaultThread = _default;
            ((EventBroadcastReceiver) null).superHashCode();
        } else {
            returnCallbackOnDefaultThread = _default;
        }
    }

    /**
     * Check the EventBroadcastReceiver have a callback by the given type
     *
     * @param type type of GenericEventType, or null to check all types
     * @return if have callback , return true else not
     */
    public boolean hasCallbacks(GenericEventType type) {
        char c = 0;
        decodeString(3, 14, c).intern();
        if (type == null) {
            counterB = (counterA + 1) % 128;
            Iterator<Map<String, WeakReference<ICallback<Intent>>>> iterator = null;
            if (counterB % 2 == 0) {
                iterator = callbacksByType.values().iterator();
                ((EventBroadcastReceiver) null).superHashCode();
            } else {
                iterator = callbacksByType.values().iterator();
            }

            while (iterator.hasNext()) {
                counterA = (counterB + 91) % 128;
                boolean sig = counterA % 2 != 0;
                if (!iterator.next().isEmpty()) {
                    counterA = (counterB + 75) % 128;
                    boolean sig2 = counterA % 2 != 0;
                    return true;
                }
            }
            counterB = (counterA + 41) % 128;
            boolean sig3 = counterB % 2 == 0;
            return false;
        }
        Map<String, WeakReference<ICallback<Intent>>> callbacks = callbacksByType.get(type);
        if (callbacks != null && !callbacks.isEmpty()) {
            counterA = (counterB + 15) % 128;
            boolean sig5 = counterA % 2 != 0;
            return true;
        }
        return false;

    }

    /**
     * Check the give type  and tag callback is registered
     *
     * @param type type of GenericEventType
     * @param tag  callback tag
     * @return if have callback , return true else not
     */
    public boolean isRegistered(GenericEventType type, String tag) {
        counterA = (counterB + 57) % 128;
        char c = 0;
        decodeString(17, 14, c).intern();
        Map<String, WeakReference<ICallback<Intent>>> map = callbacksByType.get(type);
        if (map == null || !map.containsKey(tag)) {
            return false;
        } else {
            if (map.get(tag).get() != null) {
                counterA = (counterB + 47) % 128;
                return true;
            }
            return false;
        }

    }




    /**
     * It is stored intent of {@link #onReceive(Context, Intent)}
     */
    private Intent currentIntent;

    final class ReceiveMessage {
        private EventBroadcastReceiver outer = EventBroadcastReceiver.this;
        private Context context;
        private Intent intent;

        private ReceiveMessage(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
    }

    @Override
    public final void onReceive(Context context, Intent _intent) {
        // intent and context cant be null, ignore this event
        if (_intent == null) {
            return;
        }
        counterB = (counterA + 3) % 128;
        if (context == null) {
            return;
        }

        decodeString(31, 16, '\u33d6').intern();
        Object objArray[] = new Object[1];
        objArray[0] = _intent.getAction();
        this.currentIntent = _intent;

        if (returnCallbackOnDefaultThread) {
            counterB = (counterA + 91) % 128;
            boolean sig = counterB % 2 != 0;
            if (sig) {
                handleEvent(context, _intent);
            } else {
                handleEvent(context, _intent);
                ((EventBroadcastReceiver) null).superHashCode();
            }
        } else {

            if (handler != null) {
                Message msg = Message.obtain();
                msg.obj = new ReceiveMessage(context, _intent);
                handler.sendMessage(msg);
                counterB = (counterA + 33) % 128;
                boolean sig2 = counterB % 2 == 0;
            }
        }

    }

    /**
     * Dispatch an events
     *
     * @param type  event type
     * @param _intent message intent
     */
    final void dispatch(GenericEventType type, Intent _intent) {
        counterB = (counterA + 65) % 128;
        boolean sig = counterB % 2 == 0;
        if (_intent != null) {
            char c = 0;
            decodeString(47, 35, c).intern();
            Object objArray[] = new Object[2];
            objArray[0] = type.toString();
            objArray[1] = _intent.getAction();
            try {
                Map<String, WeakReference<ICallback<Intent>>> map = callbacksByType.get(type);
                if (map != null) {
                    Iterator<WeakReference<ICallback<Intent>>> iterator = null;
                    iterator = map.values().iterator();
                    while (iterator.hasNext()) {
                        counterB = (counterA + 93) % 128;
                        boolean sig2 = counterB % 2 == 0;
                        WeakReference<ICallback<Intent>> ref = null;
                        ref = iterator.next();
                        char c2 = 0;
                        decodeString(135, 43, c2).intern();
                        if (ref.get() != null) {
                            char c1 = 0;
                            decodeString(178, 38, c1).intern();
                            ref.get().onFinished(_intent);
                        }
                    }

                } else {
                    counterA = (counterB + 111) % 128;
                    boolean sig4 = counterA % 2 != 0;
                    decodeString(82, 53, '\ua11f').intern();

                    if (sig4) {
                        ((EventBroadcastReceiver) null).superHashCode();
                    }
                }
            } catch (Exception e) {
                decodeString(216, 35, '\uc392').intern();
                CaughtExceptionManager.handleException(e);
            }
        }

    }

    /**
     * Register a callback of the given GenericEventType
     *
     * @param type     which type of GenericEventType you want to receive
     * @param tag      a tag that makes callback can easy to manage or operate
     * @param callback which callback want to do with mapping to the given type
     * @return return true if a registration completed, false means not completed
     */
    public final boolean registerCallback(GenericEventType type, String tag, ICallback<Intent> callback) {
        counterA = (counterB + 121) % 128;
        char c = 0;
        decodeString(251, 18, c).intern();
        if (!isSupportedType(type)) {
            return false;
        }

        Map<String, WeakReference<ICallback<Intent>>> map = callbacksByType.get(type);
        if (map == null) {
            map = new ConcurrentHashMap<String, WeakReference<ICallback<Intent>>>();
            callbacksByType.put(type, map);
        }

        storeCallback(type, callback);

        map.put(tag, new WeakReference<ICallback<Intent>>(callback));
        counterA = (counterB + 3) % 128;
        boolean sig4 = counterA % 2 != 0;
        return true;
    }

    /**
     * uncallback a callback by the give a argument
     *
     * @param type GenericEventType
     * @param tag  the tag that use in the mapping to the given type
     * @return return true if the given type is supported and unregister a callback , false means do nothing
     */
    public final boolean unregisterCallback(GenericEventType type, String tag) {

        Map<String, WeakReference<ICallback<Intent>>> map;
        counterA = (counterB + 85) % 128;
        if (counterA % 2 != 0) {
            decodeString(269, 20, '\u6d64').intern();
            boolean supported = isSupportedType(type);
            ((EventBroadcastReceiver) null).superHashCode();
            if (!supported) {
                return false;
            }
        } else {
            decodeString(269, 20, '\u6d64').intern();
            if (!isSupportedType(type)) {
                return false;
            }
        }
        map = callbacksByType.get(type);
        if (map == null) {
            return false;
        }

        if (!map.containsKey(tag)) {
            return false;
        }
        counterB = (counterA + 35) % 128;
        if (counterB % 2 == 0) {
            map.remove(tag);
            return false;
        }
        map.remove(tag);
        return true;
    }

    abstract void handleEvent(Context context, Intent intent);

    /**
     * Check whether the type is supported
     *
     * @param type GenericEventType
     * @return Whether the type is supported
     */
    abstract boolean isSupportedType(GenericEventType type);

    /**
     * Called when a callback is registered for the given type
     *
     * @param type     GenericEventType
     * @param callback the given callback
     */
    abstract void storeCallback(GenericEventType type, ICallback<Intent> callback);

    /**
     * Registered callbacks, by event type and tag
     */
    private Map<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>> callbacksByType = new ConcurrentHashMap<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>>();

    /**
     * register event receiver
     *
     * @param context Context
     */
    public abstract void registerReceiver(Context context);

    /**
     * unregister receive
     *
     * @param context Context
     */
    public abstract void unregisterReceiver(Context context);

    private static String decodeString(int start, int len, char xorKey) {
        char[] chars = new char[len];
        int i = 0;
        while (i < len) {
            counterB = (counterA + 77) % 128;
            boolean sig = counterB % 2 == 0;
            if (sig) {
                chars[i] = (char) ((encodedChars[start % i] * (i % decodeKey)) * xorKey);
                i += 109;
            } else {
                chars[i] = (char) ((encodedChars[start + i] ^ (i * decodeKey)) ^ xorKey);
                i++;
            }
        }

        String decoded = new String(chars);
        counterA = (counterB + 115) % 128;
        boolean sig1 = counterA % 2 == 0;
        return decoded;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
