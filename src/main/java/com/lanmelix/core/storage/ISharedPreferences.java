/*
 * Declares a key-value preference store: typed getters that fall back to a caller-given default,
 * typed setters, removal of one key, and clearing everything.
 */
package com.lanmelix.core.storage;

public interface ISharedPreferences {
  boolean containsKey(String key);

  String getString(String key, String defaultValue);

  Integer getInt(String key, Integer defaultValue);

  Boolean getBoolean(String key, Boolean defaultValue);

  Double getDouble(String key, Double defaultValue);

  Long getLong(String key, Long defaultValue);

  void removeValue(String key);

  void putString(String key, String value);

  void putInt(String key, Integer value);

  void putBoolean(String key, Boolean value);

  void putDouble(String key, Double value);

  void putLong(String key, Long value);

  void clear();
}
