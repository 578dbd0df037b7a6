/*
 * Stand-in for a decoder of the SDK's hidden strings, missing from the sources. It has the
 * called signatures only and decodes nothing.
 */
package com.cipher.util;

public final class CharArrayMixer {

    public static void mix(char[] first, char[] second, int index) {
    }
}
