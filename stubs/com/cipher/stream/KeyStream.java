/*
 * Stand-in for a decoder of the SDK's hidden strings, missing from the sources. It has the
 * called signatures only and decodes nothing.
 */
package com.cipher.stream;

public final class KeyStream {

    public static void step(char[] state, char[] seed, int index) {
    }
}
