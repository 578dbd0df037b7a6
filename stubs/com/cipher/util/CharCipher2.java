/*
 * Stand-in for a decoder of the SDK's hidden strings, missing from the sources. It has the
 * called signatures only and decodes nothing.
 */
package com.cipher.util;

public final class CharCipher2 {

    /** Returns the characters as given. */
    public static char[] decode(long key, char[] chars) {
        return chars;
    }
}
