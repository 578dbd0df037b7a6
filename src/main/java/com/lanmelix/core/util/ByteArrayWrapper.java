package com.lanmelix.core.util;

/**
 * Holds a byte array, so that it can be passed where an object type is expected.
 */
public class ByteArrayWrapper {

    private final byte[] bytes;

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
