/*
 * Stand-in for a decoder of the SDK's hidden strings, missing from the sources. It has the
 * called signatures only and decodes nothing.
 */
package com.crypto.cipher;

public final class BlockCipher {

    public static void transform(char[] block, int[] key, boolean decrypt) {
    }
}
