package com.alrano.android.listener;

/**
 * Callbacks of a module controller to the loader that made it.
 */
public interface AppModuleLoaderListener {

    /**
     * @param visible whether the module is now on screen
     */
    void onModuleDisplayed(boolean visible);

    /**
     * @param description "ad download ok", "data error", "connection timeout" or "no fill"
     * @param moduleToCache whether the module was asked for the cache
     */
    void onModuleCompleted(String description, boolean moduleToCache);
}
