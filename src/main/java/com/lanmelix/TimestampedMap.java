/*
 * Holds one timestamp, set by the constructor and read through getTimeStamp. toString joins a
 * prefix built by the private decode helper, the timestamp and a closing brace; decode shifts each
 * character, rotates the array left and can reverse it.
 */
package com.lanmelix;

import java.util.Map;

/** A simple {@link MapConvertible} that holds a timestamp. */
final class TimestampedMap implements MapConvertible<String, Object> {
    private static int charShift = 62;

    private long timeStamp = 0;

    TimestampedMap(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    final long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public final Map<String, Object> toMap() {
        return null;
    }

    @Override
    public final String toString() {
        return new StringBuilder()
                .append(decode("", 14, 34, true, 164).intern()).append(timeStamp).append('}').toString();
    }

    /** Decodes an encoded string literal: shifts, rotates and optionally reverses its characters. */
    private static String decode(String encoded, int rotation, int length, boolean reverse, int offset) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character becomes source[i] + offset - charShift; with offset 164 and charShift
            // 62, that is a net shift of 102.
            chars[i] = (char) (source[i] + offset);
            chars[i] -= charShift;
        }
        if (rotation > 0) {
            // A copy is needed because the two arraycopy calls below write into chars while
            // reading the pre-rotation order.
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            // Together these move the first rotation characters to the end; for "abcde" with
            // rotation 2 the result is "cdeab".
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = chars[length - i - 1];
            }
        } else {
            result = chars;
        }
        return new String(result);
    }
}
