/*
 * Compresses strings or byte arrays into deflate or gzip bytes and restores them. The chosen
 * stream class is built through reflection around an in-memory buffer. The two generic compress
 * and decompress methods do the work. The other public methods pick the stream class and turn any
 * exception into a null result; the string methods convert text with a charset name taken from
 * decodeText. Null input yields null output.
 */
package com.lanmelix.core.util;

import com.lanmelix.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressionLibrary {

  // Data table used by decodeText.
  private static final char[] TABLE = new char[]{};

  private static final boolean DECODE_CHARS = true;

  private static final int CHAR_BIAS = 121;

  private static final boolean DECODE_BYTES = true;

  static {
    new Logger();
  }

  /**
   * A null string returns null. Otherwise the string is encoded with the charset named by
   * decodeText and passed to the byte-array overload.
   */
  public static byte[] compress(String string, Class<? extends
      OutputStream> streamClass) throws IOException,
      IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException {
    byte[] buf = null;
    if ((string == null))
      return buf;
    buf = compress(string.getBytes(decodeText(null, 127, null, "").intern()), streamClass);
    return buf;
  }

  public static byte[] compress(byte[] bytes, Class<? extends
      OutputStream> streamClass)
      throws IOException, IllegalAccessException,
      InstantiationException, NoSuchMethodException,
      InvocationTargetException {
    if ((bytes == null)) {
      return null;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // streamClass must declare a constructor that takes one OutputStream, as DeflaterOutputStream
    // and GZIPOutputStream do. Otherwise NoSuchMethodException is thrown.
    OutputStream os = streamClass.getDeclaredConstructor
        (OutputStream.class).newInstance(baos);
    try {
      os.write(bytes);
      os.flush();

    } finally {
      // Closing finishes the compressing stream, which writes its remaining deflate data and, for
      // gzip, the trailer. That is why baos is read only after the finally block.
      if (os != null) {
        os.close();
      }
    }
    byte[] compressed = baos.toByteArray();
    return compressed;
  }

  /**
   * Uses DeflaterOutputStream, which produces the zlib format. Any failure is swallowed and null
   * is returned.
   */
  public static byte[] compress(String string) {
    byte[] compressed = null;
    try {
      compressed = compress(string, DeflaterOutputStream.class);
    } catch (Exception ex) {
      decodeText(null, 127, null, "").intern();
    }
    return compressed;
  }

  public static byte[] compress(byte[] bytes) {
    byte[] compressed = null;
    try {
      compressed = compress(bytes, DeflaterOutputStream.class);
    } catch (Exception ex) {
      decodeText(null, 127, null, "").intern();
    }
    return compressed;
  }

  /**
   * Gzip counterpart of compress(String), with the same rule that any exception gives null.
   */
  public static byte[] compressGzip(String string) {
    try {
      return compress(string, GZIPOutputStream.class);
    } catch (Exception ex) {
      decodeText(null, 127, null, "").intern();
      return null;
    }
  }

  public static byte[] compressGzip(byte[] bytes) {
    try {
      return compress(bytes, GZIPOutputStream.class);
    } catch (Exception ex) {
      decodeText(null, 127, null, "").intern();
      return null;
    }
  }

  /**
   * streamClass must declare a constructor that takes one InputStream, such as InflaterInputStream
   * or GZIPInputStream.
   */
  public static byte[] decompress(byte[] bytes,
                                  Class<? extends InputStream> streamClass)
      throws IOException, IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException {
    byte[] buf = null;
    if ((bytes == null)) {
      return buf;
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    InputStream is = streamClass.getDeclaredConstructor(InputStream.class)
        .newInstance(bais);
    // The output buffer starts at the compressed size and grows as the inflated data exceeds it.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream
        (bytes.length);
    byte[] byteBuffer = new byte[1024 * 4];
    int amountRead;
    try {
      // Reads in 4096-byte chunks until read returns -1, so input of any length is fully inflated.
      while ((amountRead = is.read(byteBuffer)) != -1) {
        byteArrayOutputStream.write(byteBuffer, 0, amountRead);
      }
      byteArrayOutputStream.flush();
    } finally {
      if (is != null) {
        is.close();
      }
    }
    buf = byteArrayOutputStream.toByteArray();
    return buf;
  }

  /**
   * Reverses compress(String): it inflates with InflaterInputStream and decodes with the same
   * charset name. A failure, including null input, yields null.
   */
  public static String decompress(byte[] bytes) {
    try {
      byte[] bytesObject = decompress(bytes, InflaterInputStream.class);
      String string = new String(bytesObject, decodeText(null, 127, null, "").intern());
      return string;
    } catch (Exception ex) {
      decodeText(null, 127, null, "").intern();
      return null;
    }
  }

  public static String decompressGzip(byte[] input) {
    try {
      byte[] bytesObject = decompress(input, GZIPInputStream.class);
      String string = new String(bytesObject, decodeText(null, 127, null, "").intern());
      return string;
    } catch (Exception ex) {
      decodeText(null, 127, null, "").intern();
      return null;
    }
  }

  /**
   * Unlike decompressGzip, this keeps the raw inflated bytes without text decoding.
   */
  public static byte[] decompressGzipToByteArray(byte[] input) {
    try {
      byte[] bytesObject = decompress(input, GZIPInputStream.class);
      return bytesObject;
    } catch (Exception ex) {
      decodeText(null, 127, null, "").intern();
    }
    return null;
  }

  /**
   * Reverses compress(byte[]); any exception leaves the result null.
   */
  public static byte[] decompressToByteArray(byte[] input) {
    byte[] bytesObject = null;
    try {
      bytesObject = decompress(input, InflaterInputStream.class);
    } catch (Exception ex) {
      decodeText(null, 127, null, "").intern();
    }
    return bytesObject;

  }

  /**
   * Because DECODE_BYTES is fixed true, only the first branch runs. Each input byte, taken from
   * last to first, plus scale indexes TABLE, and CHAR_BIAS is subtracted from the entry. So
   * output[0] comes from the final byte.
   */
  private static String decodeText(String str, int scale, int[] indexParam,
                                  String unused) {
    try {
      byte[] byteStrHelper = unused == null ? null : unused.getBytes
          ("");
      char[] charStrHelper = str == null ? null : str.toCharArray();
      char[] table = TABLE;
      int bias = CHAR_BIAS;
      char[] output;

      if (DECODE_BYTES) {
        int em = byteStrHelper.length;
        output = new char[em];
        for (int i = 0; i < em; ++i) {
          output[i] = (char) (table[byteStrHelper[em - 1 - i] + scale] - bias);
        }
      } else if (DECODE_CHARS) {
        int em = charStrHelper.length;
        output = new char[em];
        for (int i = 0; i < em; ++i) {
          output[i] = (char) (table[charStrHelper[em - 1 - i] - scale] - bias);
        }
      } else {
        int em = indexParam.length;
        output = new char[em];
        for (int i = 0; i < em; i++) {
          output[i] = (char) (table[indexParam[em - 1 - i] - scale] - bias);
        }
      }
      return new String(output);
    } catch (Throwable t) {
      throw doThrow(t);
    }
  }

  /**
   * The cast to T is erased, so the original throwable leaves without being wrapped or declared.
   * The RuntimeException return type lets callers write throw doThrow(t).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException doThrow(Throwable t) throws T {
    throw (T) t;
  }

}
