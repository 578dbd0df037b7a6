/*
 * Stand-in for a decoder of the SDK's hidden strings, missing from the sources. It has the
 * called signatures only and decodes nothing.
 */
package com.text.cipher;

public final class CharBitMath {

    /** Returns 0, as do the other methods. */
    public static int rowOf(char c, char gridSize) {
        return 0;
    }

    public static int columnOf(char c, char gridSize) {
        return 0;
    }

    public static int wrapNext(int position, char gridSize) {
        return 0;
    }

    public static int cellIndex(int row, int column, char gridSize) {
        return 0;
    }
}
