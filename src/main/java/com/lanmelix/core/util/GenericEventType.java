package com.lanmelix.core.util;

/**
 * The events that the event receivers dispatch to their callbacks.
 */
public enum GenericEventType {
    ScreenOn, ScreenOff, ScreenOnUser, AllScreenEvents,
    ConnectedByWiFi, ConnectedByMobile, NotConnected, AllNetworkEvents
}
