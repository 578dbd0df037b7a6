/*
 * Stand-in for a decoder of the SDK's hidden strings, missing from the sources. It has the
 * called signatures only and decodes nothing.
 */
package com.strings.cipher;

public final class BlockCipher {

    public static void processBlock(char[] block, int[] key, boolean decrypt) {
    }
}
