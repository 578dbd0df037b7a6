/*
 * Converts objects to and from byte arrays with standard Java serialization, as an ISerialize
 * implementation. toBytes writes one object through an ObjectOutputStream into an in-memory
 * buffer, and fromBytes reads one object back and casts it to T. Both reject null input with
 * NullPointerException, wrap stream failures in SerializeException, and close the object stream in
 * a finally block. A static initializer constructs a Logger when the class loads.
 */
package com.lanmelix.core.util;

import com.lanmelix.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * 工具类 - 对象序列化通用方法
 *
 * @param <T> 类型
 */
public class SerializeUtility<T> implements ISerialize<T> {

    /**
     * The object and everything it references must be Serializable; otherwise writeObject throws
     * NotSerializableException, an IOException, which is rethrown as SerializeException.
     */
    @Override
    public byte[] toBytes(T object) throws SerializeException {
        if (object == null) {
            throw new NullPointerException(decodeString("").intern());
        }
        ByteArrayOutputStream bytes = null;
        ObjectOutputStream oos = null;
        byte[] result = null;
        try {
            bytes = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bytes);
            oos.writeObject(object);
            // Flushing pushes data still buffered inside ObjectOutputStream into the byte buffer,
            // so toByteArray returns the complete stream.
            oos.flush();
            bytes.flush();
            result = bytes.toByteArray();
        } catch (IOException e) {
            decodeString("").intern();
            throw new SerializeException(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Throwable throwable) {
                    decodeString("").intern();
                }
            }
        }
        return result;
    }

    /**
     * The cast to T is unchecked, so a payload of another type is not caught here and shows up as
     * ClassCastException where the caller uses the value.
     */
    @SuppressWarnings(value = {"unchecked"})
    @Override
    public T fromBytes(byte[] bytes) throws SerializeException {
        if (bytes == null) {
            throw new NullPointerException(decodeString("").intern());
        }
        ObjectInputStream ois = null;
        ByteArrayInputStream bytesStream = null;
        T object = null;
        try {
            bytesStream = new ByteArrayInputStream(bytes);
            // The constructor reads and checks the stream header, so empty or non-serialized bytes
            // fail here and are wrapped.
            ois = new ObjectInputStream(bytesStream);
            object = (T) ois.readObject();
        } catch (OptionalDataException e) {
            decodeString("").intern();
            throw new SerializeException(e);
        } catch (StreamCorruptedException e) {
            decodeString("").intern();
            throw new SerializeException(e);
        } catch (IOException e) {
            decodeString("").intern();
            throw new SerializeException(e);
        } catch (ClassNotFoundException e) {
            decodeString("").intern();
            throw new SerializeException(e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Throwable throwable) {
                    decodeString("").intern();
                }
            }
        }
        return object;
    }

    /**
     * Only the low 16 bits of this value survive the char cast in each decoded character.
     */
    private final static long decodeKey = 7376350056413130977L;

    // 解码混淆后的字符串：首字符为密钥，其余字符逐一异或还原
    private static java.lang.String decodeString(java.lang.String encoded) {
        char[] decoded;
        if ((encoded) != null) {
            decoded = encoded.toCharArray();
        } else {
            decoded = null;
        }
        char key = decoded[0];
        char[] original = new char[decoded.length - 1];
        for (int i = 1; i < decoded.length; ++i) {
            // Multiplying the key by the position makes the same stored character decode
            // differently at each index.
            original[i - 1] = ((char) (((decoded[i]) ^ (key * i) ^ (decodeKey))));
        }
        return new String(original);
    }

    static {
        // The Logger is built once during class initialization and is not kept.
        new Logger();
    }

}
