package com.lanmelix;

/**
 * Information that is reported as a map.
 */
public interface ScreenInfo<K, V> extends MapConvertible<K, V> {
}
