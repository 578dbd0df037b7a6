package com.lanmelix;

/**
 * What a {@link ConfigProvider} looks up; only its type is used.
 */
interface VersionedPackage {
}
