/*
 * Stores and reads values in a two-level map, where an outer key selects an inner map and an inner
 * key selects the value; putNested creates the inner HashMap on first use and getNested returns
 * null for any missing level. Both work on raw Maps and advance shared static counters held in
 * 0..127. A private routine builds strings char by char from a static byte table and key values,
 * and the static initializer constructs a Logger when the class loads.
 */
package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.util.HashMap;
import java.util.Map;

final class ValueResolver {
    // Rolling counters; their parity picks between equivalent code paths.
    private static int phase = 0;
    private static int lastPhase = 1;
    /**
     * offset is added to active_mask to get the string length and also adjusts table reads.
     */
    private static int offset = 118;
    private static int keySeed = 1368863731;
    private static int charKey = -1554238073;
    private static byte[] dataBytes = new byte[]{ };

    static {
        // The Logger instance is created and dropped at once; only its construction runs.
        new Logger();
        int next = phase + 123;
        lastPhase = next % 128;
        if (next % 2 == 0) {
            ((ValueResolver) null).hashCodeOf();
        }
    }

    static void putNested(Map map, String key, Object innerKey, Object value) {
        int next = phase + 101;
        lastPhase = next % 128;

        // A null map, inner key or value makes the call do nothing; the outer key is not checked.
        if (map == null) {
            return;
        }
        if (innerKey == null) {
            return;
        }
        if (value == null) {
            return;
        }

        // Debug message is built but never emitted.
        new StringBuilder().append(decodeString(-101, (byte) 47, -1368863731, 1554238138, (short) 0).intern()).append(innerKey).append(decodeString(-113, (byte) -95, -1368863715, 1554238105, (short) 0).intern()).append(value);

        Map inner;
        // A missing outer key gets a fresh HashMap; an existing inner map is reused, so its other
        // entries stay and only innerKey is replaced.
        if (!map.containsKey(key)) {
            inner = new HashMap<>();
        } else {
            inner = (Map) map.get(key);
            int after = lastPhase + 101;
            phase = after % 128;
            if (after % 2 != 0) {
                ((ValueResolver) null).hashCodeOf();
            }
        }
        inner.put(innerKey, value);
        // Writing the inner map back is what attaches a newly created one; for a reused one it
        // stores the same reference again.
        map.put(key, inner);
    }

    static Object getNested(Map map, String key, Object innerKey) {
        int next = phase + 113;
        lastPhase = next % 128;

        // putNested never stores null values, so for maps filled through it a null result means
        // some level was missing.
        if (map != null && innerKey != null && map.containsKey(key)) {
            if (((Map) map.get(key)).containsKey(innerKey)) {
                return ((Map) map.get(key)).get(innerKey);
            }
        }

        Object result = null;
        int after = phase + 85;
        lastPhase = after % 128;
        return result;
    }

    private static String decodeString(final int active_mask, final byte tag_key_value, final int index, final int key_index_value, final short short_index) {
        int skip = 0;
        StringBuilder sb = new StringBuilder();
        // The length is active_mask + offset; only when that sum is -1 is it read from the table
        // instead, and a length of zero or less yields an empty string.
        int length = active_mask + offset;
        int fromTable = length == -1 ? 1 : 0;

        if (fromTable != 0) {
            int next = phase + 95;
            lastPhase = next % 128;
            if (dataBytes != null) {
                int inner = lastPhase + 85;
                phase = inner % 128;
                if (inner % 2 != 0) {
                    length = (byte) (dataBytes[keySeed ^ index] - offset);
                } else {
                    length = (byte) (dataBytes[keySeed + index] + offset);
                }
            } else {
                short tableValue = (short) (((short[]) null)[keySeed + index] + offset);
                int inner = lastPhase + 31;
                phase = inner % 128;
                length = tableValue;
            }
        }

        if (length > 0) {
            int next = phase + 65;
            lastPhase = next % 128;
            int position = keySeed + (index + length - 2);
            if (fromTable != 0) {
                int first = lastPhase + 87;
                phase = first % 128;
                int second = lastPhase + 77;
                phase = second % 128;
                skip = 1;
            }
            int i = skip + position;
            // The first char is charKey + key_index_value; each later char is derived from the
            // previous one and a table entry, walking the table from the computed start position.
            char temp = (char) (charKey + key_index_value);
            sb.append(temp);
            for (int k = 1; k < length; k++) {
                int nextIndex;
                if (dataBytes != null) {
                    int inner = lastPhase + 69;
                    phase = inner % 128;
                    if (inner % 2 != 0) {
                        nextIndex = i + 66;
                        temp = (char) ((byte) (dataBytes[i] % short_index) - tag_key_value & temp);
                    } else {
                        nextIndex = i - 1;
                        temp = (char) (((byte) (dataBytes[i] + short_index) ^ tag_key_value) + temp);
                    }
                } else {
                    nextIndex = i - 1;
                    temp = (char) (((short) (((short[]) null)[i] + short_index) ^ tag_key_value) + temp);
                    int inner = phase + 85;
                    lastPhase = inner % 128;
                }
                sb.append(temp);
                i = nextIndex;
            }
        }

        return sb.toString();
    }

    private int hashCodeOf() {
        return super.hashCode();
    }
}
