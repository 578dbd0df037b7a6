package com.lanmelix;

import java.util.Map;

/**
 * A model that can be written out as a map.
 */
interface MapConvertible<K, V> {

    Map<K, V> toMap();
}
