/*
 * Declares a key-value cache with put, lookup, removal, a size count and full clearing.
 */
package com.lanmelix.core.util;

public interface ICache<K, V> {

  void put(K key, V value);

  V get(K key);

  V remove(K key);

  int size();

  void clearAll();
}
