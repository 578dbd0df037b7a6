/*
 * Declares saving, reading and deleting one stored value, and reporting when it was last saved.
 */
package com.lanmelix.core.storage;

import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface IPersistence<T> {

  void save(T data) throws SerializeException, IOException;

  T read() throws SerializeException, FileNotFoundException;

  void delete();

  long lastSavedTimestamp();
}
