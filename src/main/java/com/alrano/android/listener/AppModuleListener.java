package com.alrano.android.listener;

/**
 * Callbacks of a module (an ad) to the app.
 */
public interface AppModuleListener {

    void onModuleFailed(String placement, String reason, boolean moduleToCache);

    void onModuleLoaded(String placement);

    void onModuleCached(String placement);

    void onModuleClicked(String placement);

    void onModuleClosed(String placement);
}
