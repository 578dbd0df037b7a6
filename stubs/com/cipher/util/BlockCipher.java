/*
 * Stand-in for a decoder of the SDK's hidden strings, missing from the sources. It has the
 * called signatures only and decodes nothing.
 */
package com.cipher.util;

public final class BlockCipher {

    public static void process(char[] block, int[] key, boolean decrypt) {
    }
}
