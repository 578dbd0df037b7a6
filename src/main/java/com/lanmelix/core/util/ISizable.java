/*
 * Declares a single method through which an object reports its size as an int.
 */
package com.lanmelix.core.util;

public interface ISizable {
  int sizeOf();
}
