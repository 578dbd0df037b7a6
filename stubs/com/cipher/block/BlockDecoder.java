/*
 * Stand-in for a decoder of the SDK's hidden strings, missing from the sources. It has the
 * called signatures only and decodes nothing.
 */
package com.cipher.block;

public final class BlockDecoder {

    public static void decode(char[] block, int[] key, boolean decrypt) {
    }
}
