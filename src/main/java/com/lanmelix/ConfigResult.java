/*
 * Wraps a map of configuration values behind typed lookups, converting stored numbers with
 * intValue, longValue or doubleValue and reading booleans from either Boolean or String entries.
 * Getters take a non-null key and return null when the entry is absent. Equality is a deep
 * comparison of the backing maps that recurses into arrays and nested maps. Serialization writes
 * only the map, so the weak parent link is lost, and the static rdr method can later point
 * unparented nested sections at their containing section.
 */
package com.lanmelix;

import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

final class ConfigResult implements ArgsBundle, Serializable {
    // Branch counters; certain parities lead into branches that dereference null on purpose.
    private static int flowCounter;
    /**
     * flowCounter and flowSeed are shared by all instances; each update takes the other counter
     * plus a constant modulo 128, so both stay in 0 to 127.
     */
    private static int flowSeed;
    private static long decodeKey;
    private static char[] encodedChars;

    /**
     * The map passed to the constructor, held by reference rather than copied; after readObject it
     * is whatever map was serialized.
     */
    private Map values;
    /**
     * Null when no parent was given or after deserialization; a weak reference means a child never
     * keeps its parent reachable by itself.
     */
    private WeakReference<ArgsBundle> parent;

    static {
        flowCounter = 0;
        flowSeed = 1;
        decodeKey = 5124099263333727944L;
        encodedChars = new char[]{};
        new Logger();
        flowCounter = (flowSeed + 39) % 128;
    }

    ConfigResult(Map values, ArgsBundle parent) {
        // A null map is rejected here, so every getter can call values.get without a null check
        // unless readObject later assigns null.
        if (values == null) {
            throw new NullPointerException(decode(0, 27, '\ua262').intern());
        }
        this.values = values;
        if (parent != null) {
            this.parent = new WeakReference<>(parent);
        }
    }

    /**
     * Non-String values are turned into text with String.valueOf, for example an Integer 42
     * becomes "42"; a missing key and a key mapped to null both give null.
     */
    @Override
    public final String getString(String key) {
        decode(45, 37, '\0').intern();
        if (key == null) {
            throw new NullPointerException(decode(27, 18, '\0').intern());
        }
        Object v = values.get(key);
        if (v == null) {
            flowCounter = (flowSeed + 55) % 128;
            return null;
        }
        if (!(v instanceof String)) {
            return String.valueOf(v);
        }
        flowCounter = (flowSeed + 47) % 128;
        return (String) v;
    }

    @Override
    public final Integer sxc(String key) {
        flowSeed = (flowCounter + 97) % 128;
        decode(82, 34, '\ua834').intern();
        if (key == null) {
            throw new NullPointerException(decode(27, 18, '\0').intern());
        }
        Number number = (Number) values.get(key);
        if (number == null) {
            flowSeed = (flowCounter + 91) % 128;
            return null;
        }
        if (number instanceof Integer) {
            return (Integer) number;
        }
        return number.intValue();
    }

    @Override
    public final Boolean viq(String key) {
        decode(116, 38, '\uef79').intern();
        if (key == null) {
            throw new NullPointerException(decode(27, 18, '\0').intern());
        }
        Object parsed = values.get(key);
        if (parsed instanceof String) {
            flowSeed = (flowCounter + 95) % 128;
            String text = (String) parsed;
            Boolean parsedObj = Boolean.valueOf(text);
            // only the literal false spelling is accepted besides true
            if (!parsedObj.booleanValue() && !text.equalsIgnoreCase(decode(154, 5, '\0').intern())) {
                throw new ClassCastException();
            }
            return parsedObj;
        }
        if (parsed instanceof Boolean) {
            flowSeed = (flowCounter + 71) % 128;
        }
        return (Boolean) parsed;
    }

    @Override
    public final Set<String> jpm() {
        flowCounter = (flowSeed + 67) % 128;
        // Per the Map contract this is a live view of the keys, so later changes to the backing
        // map show through it.
        Set n = values.keySet();
        int e = flowCounter + 61;
        flowSeed = e % 128;
        if (e % 2 == 0) {
            ((ConfigResult) null).superHashCode();
        }
        return n;
    }

    @Override
    public final SortedSet<String> xzx() {
        // A sorted copy by natural key order; TreeSet throws on null keys, and keys that are not
        // mutually comparable cause ClassCastException.
        TreeSet k = new TreeSet(values.keySet());
        int toto = flowSeed + 81;
        flowCounter = toto % 128;
        if (toto % 2 != 0) {
            ((ConfigResult) null).superHashCode();
        }
        return k;
    }

    @Override
    public final boolean sal(String key) {
        if (!values.containsKey(key)) {
            int u = flowCounter + 93;
            flowSeed = u % 128;
            return false;
        }
        if (values.get(key) != null) {
            flowCounter = (flowSeed + 45) % 128;
            return true;
        }
        return false;
    }

    @Override
    public final Long getLong(String key) {
        decode(159, 35, '\u60e6').intern();
        if (key == null) {
            throw new NullPointerException(decode(27, 18, '\0').intern());
        }
        Number number = (Number) values.get(key);
        if (number == null) {
            flowSeed = (flowCounter + 17) % 128;
            return null;
        }
        if (number instanceof Long) {
            flowCounter = (flowSeed + 35) % 128;
            return (Long) number;
        }
        return number.longValue();
    }

    @Override
    public final Double ylm(String key) {
        flowCounter = (flowSeed + 77) % 128;
        decode(194, 37, '\0').intern();
        if (key == null) {
            throw new NullPointerException(decode(27, 18, '\0').intern());
        }
        Number number = (Number) values.get(key);
        if (number == null) {
            return null;
        }
        if (number instanceof Double) {
            flowSeed = (flowCounter + 21) % 128;
            return (Double) number;
        }
        return number.doubleValue();
    }

    @Override
    public final List<ArgsBundle> vvg(String key) {
        flowCounter = (flowSeed + 45) % 128;
        decode(231, 49, '\0').intern();
        if (key == null) {
            throw new NullPointerException(decode(27, 18, '\0').intern());
        }
        // The cast checks only that the value is a List, so wrongly typed elements fail later,
        // when the caller reads them.
        List list = (List) values.get(key);
        flowCounter = (flowSeed + 19) % 128;
        return list;
    }

    @Override
    public final List<String> ceq(String key) {
        flowCounter = (flowSeed + 83) % 128;
        decode(280, 42, '\ud876').intern();
        if (key == null) {
            throw new NullPointerException(decode(27, 18, '\0').intern());
        }
        // Same unchecked List cast as vvg, so element types are not verified here.
        List list = (List) values.get(key);
        flowCounter = (flowSeed + 45) % 128;
        return list;
    }

    @Override
    public final ArgsBundle jfj(String key) {
        flowCounter = (flowSeed + 17) % 128;
        decode(322, 48, '\u7607').intern();
        if (key == null) {
            throw new NullPointerException(decode(27, 18, '\0').intern());
        }
        // A stored value that is not an ArgsBundle throws ClassCastException; the parent link
        // plays no part in the lookup.
        ArgsBundle argsBundle1 = (ArgsBundle) values.get(key);
        int u = flowSeed + 71;
        flowCounter = u % 128;
        if (u % 2 != 0) {
            ((ConfigResult) null).superHashCode();
        }
        return argsBundle1;
    }

    @Override
    public final boolean equals(Object obj) {
        flowSeed = (flowCounter + 37) % 128;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConfigResult)) {
            return false;
        }
        ConfigResult other = (ConfigResult) obj;
        boolean m = mapsEqual(values, other.values);
        flowSeed = (flowCounter + 75) % 128;
        return m;
    }

    /**
     * Arrays are compared element by element, recursing into nested arrays and maps, and a null
     * element in the first array makes the result false. A null obj1 outside the array branch
     * throws NullPointerException, which mapsEqual catches and turns into false.
     */
    private boolean valuesEqual(Object obj1, Object obj2) {
        if (obj1 != null && obj1.getClass().isArray() && obj2 != null && obj2.getClass().isArray()) {
            int length = Array.getLength(obj1);
            if (length != Array.getLength(obj2)) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                Object item1 = Array.get(obj1, i);
                Object item2 = Array.get(obj2, i);
                if (item1 == null) {
                    return false;
                }
                if (!valuesEqual(item1, item2)) {
                    flowSeed = (flowCounter + 27) % 128;
                    return false;
                }
            }
            flowCounter = (flowSeed + 119) % 128;
            return true;
        }
        if (obj1 instanceof Map && obj2 instanceof Map) {
            return mapsEqual((Map) obj1, (Map) obj2);
        }
        return obj1.equals(obj2);
    }

    /**
     * Both null gives true and exactly one null gives false; otherwise sizes must match and each
     * key of map1 must find a non-null value in map2 that valuesEqual accepts. Two maps that both
     * hold null for the same key therefore compare unequal.
     */
    private boolean mapsEqual(Map map1, Map map2) {
        if (map1 == null && map2 == null) {
            flowSeed = (flowCounter + 11) % 128;
            return true;
        }
        if (map1 != null) {
            flowCounter = (flowSeed + 89) % 128;
            if (map2 == null) {
                return false;
            }
        }
        if (map1 == null) {
            return false;
        }
        if (map1.size() != map2.size()) {
            return false;
        }
        try {
            Iterator iterator = map1.keySet().iterator();
            while (iterator.hasNext()) {
                flowSeed = (flowCounter + 21) % 128;
                Object otherKey = iterator.next();
                Object otherValue = map1.get(otherKey);
                Object temp = map2.get(otherKey);
                if (temp != null) {
                    if (!valuesEqual(otherValue, temp)) {
                        return false;
                    }
                    continue;
                }
                int q = flowSeed + 7;
                flowCounter = q % 128;
                return false;
            }
            flowSeed = (flowCounter + 29) % 128;
            return true;
        } catch (ClassCastException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        if (values == null) {
            flowCounter = (flowSeed + 39) % 128;
            return 0;
        }
        flowSeed = (flowCounter + 57) % 128;
        return values.hashCode();
    }

    /**
     * Only the map is written and defaultWriteObject is never called, so the parent reference is
     * not part of the serialized form.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        flowSeed = (flowCounter + 65) % 128;
        out.writeObject(values);
    }

    /**
     * The parent field is not restored here, so a deserialized section starts without a parent.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        flowCounter = (flowSeed + 31) % 128;
        values = (Map) in.readObject();
        flowCounter = (flowSeed + 25) % 128;
    }

    /**
     * Points every nested section without a parent back at the given section.
     *
     * @param section the section whose direct children are linked
     */
    protected static void rdr(ConfigResult section) {
        int temp2 = flowSeed + 111;
        flowCounter = temp2 % 128;
        if (section != null) {
            Iterator valuesIterator = section.values.values().iterator();
            while (valuesIterator.hasNext()) {
                flowSeed = (flowCounter + 81) % 128;
                Object value = valuesIterator.next();
                if (!(value instanceof ConfigResult)) {
                    continue;
                }
                int i = flowSeed + 35;
                flowCounter = i % 128;
                ConfigResult child = (ConfigResult) value;
                if (i % 2 != 0) {
                    ((ConfigResult) null).superHashCode();
                }
                if (child.parent != null) {
                    continue;
                }
                child.parent = new WeakReference<>(section);
                flowSeed = (flowCounter + 23) % 128;
            }
        } else {
            int temp3 = flowSeed + 75;
            flowCounter = temp3 % 128;
            if (temp3 % 2 != 0) {
                ((ConfigResult) null).superHashCode();
            }
        }
    }

    /**
     * Reads length chars starting at offset in encodedChars and XORs each with the low 16 bits of
     * i times decodeKey and with mask, where i is the position within the result.
     */
    private static String decode(int offset, int length, char mask) {
        flowSeed = (flowCounter + 123) % 128;
        char[] chars = new char[length];
        flowSeed = (flowCounter + 33) % 128;
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

    /**
     * Calls Object.hashCode, which ignores the overridden hashCode and the map contents.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
