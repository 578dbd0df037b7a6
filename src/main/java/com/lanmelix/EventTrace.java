package com.lanmelix;

import java.io.Serializable;

/**
 * One span of a package's event history; the span is closed at a given time.
 */
interface EventTrace extends MapConvertible<String, Object>, Serializable {

    void closeSpan(long timestamp);
}
