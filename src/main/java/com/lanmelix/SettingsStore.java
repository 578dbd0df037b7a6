package com.lanmelix;

/**
 * The SDK's settings, read by key.
 */
interface SettingsStore {
}
