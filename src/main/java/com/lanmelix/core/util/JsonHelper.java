/*
 * Converts a Map into a JSONObject, keying each entry by its key's toString() and turning nested
 * maps and iterables into JSON objects and arrays recursively through wrap. Null, JSON values,
 * boxed primitives and strings are kept as they are. Any other object becomes its toString() only
 * if its class's package name starts with a prefix decoded by decodeWords; otherwise it becomes
 * null.
 */
package com.lanmelix.core.util;

import com.cipher.block.BlockDecoder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {
    public static JSONObject toJSON(Map map) {
        try {
            JSONObject object = new JSONObject();
            // A null key throws on toString() and is rethrown unchecked; keys with the same string
            // form overwrite one another, so the last one put wins.
            for (Object obj : map.keySet())
                object.put(obj.toString(), wrap(map.get(obj)));
            return object;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static Object wrap(Object o) {
        if (o == null
                || o instanceof JSONArray
                || o instanceof JSONObject
                || o.equals(null)) {
            return o;
        }

        if (o instanceof Iterable)
            try {
                JSONArray array = new JSONArray();

                for (Object obj : (Iterable) o)
                    array.put(wrap(obj));

                return array;
            } catch (Exception e) {
                // A failure in any element yields null for the whole array instead of a partial
                // one.
                return null;
            }

        if (o instanceof Map)
            try {
                return toJSON((Map) o);
            } catch (Exception e) {
                return null;
            }

        if (o instanceof Boolean
                || o instanceof Byte
                || o instanceof Character
                || o instanceof Double
                || o instanceof Float
                || o instanceof Integer
                || o instanceof Long
                || o instanceof Short
                || o instanceof String)
            return o;

        try {
            // A class without a package makes getPackage() return null; the resulting exception is
            // caught below and gives null.
            return o.getClass().getPackage().getName().startsWith(decodeWords(new int[]{}, 5).intern())
                    ? o.toString()
                    : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static int[] decodeKeys = {};

    /**
     * Decodes the input words, two at a time, with a copy of the decode keys.
     * @param words The integer array to decode.
     * @param wordCount Number of characters in the result
     * @return A decoded string.
     */
    private static String decodeWords(int[] words, int wordCount) {
        char[] chunk = new char[4];
        char[] output = new char[words.length << 1];
        // Each call passes a fresh copy, so any change decode makes to the key array does not
        // carry over to later calls.
        int[] keyCopy = decodeKeys.clone();

        for (int index = 0; index < words.length; index += 2) {
            // Each int gives two characters, high 16 bits first, for example 0x00410042 gives 'A'
            // then 'B'.
            chunk[0] = (char) (words[index] >> 16);
            chunk[1] = (char) words[index];
            chunk[2] = (char) (words[index + 1] >> 16);
            chunk[3] = (char) words[index + 1];

            BlockDecoder.decode(chunk, keyCopy, false);

            // The four characters of the pair at index i go to output positions 2i through 2i + 3.
            output[index << 1] = chunk[0];
            output[(index << 1) + 1] = chunk[1];
            output[(index << 1) + 2] = chunk[2];
            output[(index << 1) + 3] = chunk[3];
        }

        return new String(output, 0, wordCount);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
