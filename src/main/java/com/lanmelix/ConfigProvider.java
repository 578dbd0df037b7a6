/*
 * Contract for a source that describes itself and resolves a VersionedPackage from a
 * SettingsStore.
 */
package com.lanmelix;

interface ConfigProvider {

    String describe();

    VersionedPackage lookup(SettingsStore storage);

}
