package com.lanmelix;

import android.content.Context;
import android.content.Intent;

import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.util.EventBroadcastReceiver;
import com.lanmelix.core.util.GenericEventType;
import com.lanmelix.core.util.NetworkEventsReceiver;
import com.lanmelix.core.util.ScreenEventsReceiver;

/**
 * The SDK's screen and network event receivers. Started with a context, they hand each event to
 * the callbacks added here by type and tag; before that, adding or removing one is refused.
 */
final class EventMonitor {

    private static final EventMonitor instance = new EventMonitor();

    private ScreenEventsReceiver screenEvents;
    private NetworkEventsReceiver networkEvents;

    static EventMonitor getInstance() {
        return instance;
    }

    synchronized void start(Context context) {
        if (screenEvents != null) {
            return;
        }
        screenEvents = new ScreenEventsReceiver();
        screenEvents.registerReceiver(context);
        networkEvents = new NetworkEventsReceiver(context);
        networkEvents.registerReceiver(context);
    }

    synchronized void stop(Context context) {
        if (screenEvents == null) {
            return;
        }
        screenEvents.unregisterReceiver(context);
        networkEvents.unregisterReceiver(context);
        screenEvents = null;
        networkEvents = null;
    }

    void addCallback(GenericEventType type, String tag, ICallback<Intent> callback) throws IllegalAccessException {
        receiverFor(type).registerCallback(type, tag, callback);
    }

    void removeCallback(GenericEventType type, String tag) throws IllegalAccessException {
        receiverFor(type).unregisterCallback(type, tag);
    }

    private synchronized EventBroadcastReceiver receiverFor(GenericEventType type) throws IllegalAccessException {
        EventBroadcastReceiver receiver;
        switch (type) {
            case ScreenOn:
            case ScreenOff:
            case ScreenOnUser:
            case AllScreenEvents:
                receiver = screenEvents;
                break;
            default:
                receiver = networkEvents;
                break;
        }
        if (receiver == null) {
            throw new IllegalAccessException();
        }
        return receiver;
    }
}
