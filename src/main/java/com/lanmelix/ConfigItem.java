package com.lanmelix;

import java.util.Map;

/**
 * A configuration entry that is reported as a map.
 */
interface ConfigItem {

    Map<String, Object> toMap();
}
