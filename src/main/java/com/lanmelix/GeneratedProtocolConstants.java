/*
 * Holds three public version constants and three static getters that each return an interned
 * string built by decodeText from the shared static charTable. Every method updates the shared
 * counters lastIndex and nextIndex by adding an odd number and taking modulo 128, and chooses some
 * branches by their parity. decodeText picks one of three input forms through static flags: bytes
 * first, then chars, then ints.
 */
package com.lanmelix;

import java.io.UnsupportedEncodingException;

public class GeneratedProtocolConstants {

    /**
     * These constants are read directly; the getters below compute their strings through
     * decodeText and do not return these fields.
     */
    public static final String PROTOCOL_VERSION_VALUE = "2.7";
    public static final String SDK_VERSION_VALUE = "4.7.2";
    public static final String ACCESSIBILITY_CONFIG_PROTOCOL = "3";
    /**
     * Counters kept in 0..127 by modulo 128; for example, getSdkVersion adds 9 to a nextIndex of
     * 1, giving lastIndex 10.
     */
    private static int lastIndex = 0;
    private static int nextIndex = 1;
    /**
     * Lookup table: each input code, shifted by the shift argument, is an index here, and the
     * entry minus tableOffset is the output char.
     */
    private static char[] charTable = {};
    /**
     * Only consulted when decodeBytes is false.
     */
    private static boolean decodeChars = true;
    private static int tableOffset = 74;
    /**
     * Checked first in decodeText, so while it is true the char and int paths are never reached.
     */
    private static boolean decodeBytes = true;
    
    public static String getSdkVersion() throws UnsupportedEncodingException {
        final int index = nextIndex + 9;
        lastIndex = index % 128;
        if (index % 2 != 0) {}
        // Shift 127 with null chars and ints relies on the byte path being selected.
        final String intern = decodeText(null, 127, null, "").intern();
        final int index2 = nextIndex + 47;
        lastIndex = index2 % 128;
        if (index2 % 2 != 0) {
            ((GeneratedProtocolConstants) null).superHashCode();
        }
        return intern;
    }

    public static String getProtocolVersion() throws UnsupportedEncodingException {
        final int index = nextIndex + 121;
        lastIndex = index % 128;
        final String intern;
        if (index % 2 != 0) {
            intern = decodeText(null, 127, null, "").intern();
            ((GeneratedProtocolConstants) null).superHashCode();
        }
        else {
            intern = decodeText(null, 127, null, "").intern();
        }
        return intern;
    }

    public static String getAccConfigVersion() throws UnsupportedEncodingException {
        final int index = nextIndex + 77;
        lastIndex = index % 128;
        final String intern;
        if (index % 2 != 0) {
            intern = decodeText(null, 127, null, "").intern();
            ((GeneratedProtocolConstants) null).superHashCode();
        }
        else {
            intern = decodeText(null, 127, null, "").intern();
        }
        // Unlike the other getters, this one also writes nextIndex after decoding.
        final int index2 = lastIndex + 27;
        nextIndex = index2 % 128;
        if (index2 % 2 == 0) {
            ((GeneratedProtocolConstants) null).superHashCode();
        }
        return intern;
    }
    
    /**
     * Decodes an obfuscated string through the character table, reading the input in reverse order.
     */
    private static String decodeText(final String encodedChars, final int shift, final int[] encodedInts, final String encodedBytes) throws UnsupportedEncodingException {
        int position = 0;
        final int index = lastIndex + 7;
        nextIndex = index % 128;
        // ISO-8859-1 gives exactly one byte per char, but Java bytes are signed, so char 0xFF
        // becomes -1, and with shift 127 it reads index 126.
        final byte[] bytes = encodedBytes != null ? encodedBytes.getBytes("ISO-8859-1") : null;
        char[] chars;
        if (encodedChars != null) {
            final int index2 = lastIndex + 29;
            nextIndex = index2 % 128;
            if (index2 % 2 == 0) {
                chars = encodedChars.toCharArray();
                ((GeneratedProtocolConstants) null).superHashCode();
            }
            else {
                chars = encodedChars.toCharArray();
            }
        }
        else {
            chars = null;
        }
        final char[] table = charTable;
        final int offset = tableOffset;
        String result;
        if (decodeBytes) {
            // bytes is null when encodedBytes is null, so this path requires a non-null
            // encodedBytes.
            final int length = bytes.length;
            final char[] decoded = new char[length];
            while (position < length) {
                // Reads back to front: with length 3, position 0 takes bytes[2] and position 2
                // takes bytes[0], so the output is reversed.
                decoded[position] = (char) (table[bytes[length - 1 - position] + shift] - offset);
                position++;
                final int step = nextIndex + 27;
                lastIndex = step % 128;
            }
            result = new String(decoded);
        }
        else if (decodeChars) {
            final int length = chars.length;
            final char[] decoded = new char[length];
            while (position < length) {
                // The char path subtracts the shift where the byte path adds it.
                decoded[position] = (char) (table[chars[length - 1 - position] - shift] - offset);
                position++;
            }
            result = new String(decoded);
            final int step = nextIndex + 29;
            lastIndex = step % 128;
            return result;
        }
        else {
            final int length = encodedInts.length;
            final char[] decoded = new char[length];
            final int index3 = lastIndex + 63;
            nextIndex = index3 % 128;
            int intPosition = 0;
            while (intPosition < length) {
                final int step = lastIndex + 57;
                nextIndex = step % 128;
                if (step % 2 == 0) {
                    decoded[intPosition] = (char) (table[encodedInts[length * 0 << intPosition] & shift] & offset);
                    intPosition += 116;
                    continue;
                }
                // Same reversed read as the other paths, subtracting shift and tableOffset.
                decoded[intPosition] = (char) (table[encodedInts[length - 1 - intPosition] - shift] - offset);
                intPosition++;
            }
            result = new String(decoded);
        }
        return result;
    }

    // Called on a null receiver in guard branches.
    private int superHashCode() {
        return super.hashCode();
    }
}
