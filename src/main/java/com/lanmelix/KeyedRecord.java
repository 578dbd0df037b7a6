package com.lanmelix;

import java.io.Serializable;

/**
 * An entry of an {@link ItemRecord}.
 */
interface KeyedRecord extends MapConvertible<String, Object>, Serializable {
}
