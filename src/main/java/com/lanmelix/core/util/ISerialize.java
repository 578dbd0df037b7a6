/*
 * Declares conversion of T objects to bytes and back, with failures reported as
 * SerializeException.
 */
package com.lanmelix.core.util;

public interface ISerialize<T> {

  byte[] toBytes(T object) throws SerializeException;

  T fromBytes(byte[] bytesObject) throws SerializeException;
}
