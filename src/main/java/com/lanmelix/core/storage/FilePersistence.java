/*
 * Keeps one value of type T in a single file. save serializes the value and writes the bytes, read
 * checks the file exists and then deserializes its bytes, delete removes the file if it is
 * present, and lastSavedTimestamp reports the file's modification time. The file and serializer
 * are fixed at construction and shared by every call.
 */
package com.lanmelix.core.storage;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.io.IFile;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.ISerialize;
import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

class FilePersistence<T> implements IPersistence<T> {

  private static final int LENGTH_BIAS = 52;

  private static final int INDEX_BIAS = -1723398409;

  private static final int CHAR_BIAS = -332087138;

  // Data table used by decodeString.
  private static final byte[] TABLE = new byte[]{};

  static {
    new Logger();
  }

  private IFile file;

  private ISerialize<T> serializer;

  FilePersistence(IFile file, ISerialize<T> serializer) {
    this.file = file;
    this.serializer = serializer;
  }

  @Override
  public void save(T data) throws SerializeException, IOException {
    decodeString(1723398429, (byte) 5, (short) -38, 332087253, -41).intern();
    file.filePath();
    // A null value is rejected before serialization, so serializer.toBytes is not called with
    // null.
    if (data == null) {
      throw new NullPointerException(
          decodeString(1723398439, (byte) -55, (short) -34, 332087237, -30).intern());
    }
    byte[] buf = serializer.toBytes(data);
    // When the serializer returns null nothing is written, and the file keeps its previous
    // content.
    if (buf != null) {
      file.save(buf, 0, buf.length);
    }
  }

  @Override
  public T read() throws SerializeException, FileNotFoundException {
    decodeString(1723398460, (byte) -38, (short) 101, 332087252, -41).intern();
    file.filePath();
    // A missing file raises FileNotFoundException, and the message ends with the file path.
    if (!file.exists()) {
      throw new FileNotFoundException(
          decodeString(1723398495, (byte) 0, (short) -19, 332087252, -22).intern()
              + file.filePath());
    }
    byte[] buf = file.readBytes();
    // Null bytes from the file give a null result rather than an exception.
    if (buf != null) {
      return serializer.fromBytes(buf);
    }
    decodeString(1723398470, (byte) -101, (short) -107, 332087252, -26).intern();
    file.filePath();
    return null;
  }

  @Override
  public void delete() {
    if (file.exists()) {
      try {
        decodeString(1723398524, (byte) 86, (short) 55, 332087238, -27).intern();
        file.filePath();
        file.deleteFile();
      } catch (RuntimeException ex) {
        CaughtExceptionManager.handleException(ex);
        decodeString(1723398548, (byte) 67, (short) 73, 332087238, -23).intern();
        file.filePath();
      }
    }
  }

  @Override
  public long lastSavedTimestamp() {
    return file.lastModified();
  }

  /**
   * Starts from the char CHAR_BIAS + charOffset. Each next char is the previous one plus
   * (byte)(TABLE[index] + indexShift) XOR defaultValue, while index walks down the table.
   */
  private static String decodeString(int l, byte defaultValue,
                                     short indexShift, int charOffset,
                                     int cacheFlag) {
    StringBuilder decoded = new StringBuilder();
    // The length comes from cacheFlag; for example, cacheFlag -41 gives 11 chars. A result of -1
    // means the length is read from the table instead.
    int length = cacheFlag + LENGTH_BIAS;
    boolean lengthFromTable = length == -1;
    if (lengthFromTable) {
      length = (byte) (TABLE[INDEX_BIAS + l] + LENGTH_BIAS);
    }

    if (length > 0) {
      int index = l + length - 2 + INDEX_BIAS + (lengthFromTable ? 1 : 0);
      char c = (char) (CHAR_BIAS + charOffset);
      decoded.append(c);

      for (int j = 1; j < length; j++) {
        c = (char) (((byte) (TABLE[index] + indexShift) ^ defaultValue) + c);
        decoded.append(c);
        index--;
      }
    }

    return decoded.toString();
  }
}
