/*
 * Keeps a named list of actions, each an action name paired with its parameter array, in the order
 * they were added. The constructor fixes the name, addAction appends, and getType and getActions
 * hand back the name and the live list. toString joins two strings made by decode with the name,
 * the list's own text and a closing brace.
 */
package com.lanmelix;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * Log of actions.
 */
final class ActionLog implements Serializable {
    private static int rotorA = 0;
    private static int rotorB = 1;
    private static int xorKey = 149;
    /**
     * Set once in the constructor; getType returns it and toString embeds it.
     */
    private final String name;
    /**
     * Append-only here; entries keep insertion order and duplicates are kept.
     */
    private final List<AbstractMap.SimpleEntry<String, Object[]>> actions;

    /**
     * Creates a new log with the specified name.
     * @param str The log's name.
     */
    ActionLog(String str) {
        name = str;
        // Each log starts with its own empty list.
        actions = new ArrayList<AbstractMap.SimpleEntry<String, Object[]>>();
    }

    /**
     * Adds a new action to the log.
     * @param str The action's name.
     * @param objArr The action parameters.
     */
    final void addAction(String str, Object[] objArr) {
        // The array reference is stored as given, so later changes the caller makes to objArr also
        // show up in the log.
        actions.add(new AbstractMap.SimpleEntry<String, Object[]>(str, objArr));
        int i = rotorB + 95;
        rotorA = i % 128;
        switch (i % 2 != 0 ? 15 : 26) {
            default:
                return;
        }
    }

    final String getType() {
        int i = rotorB + 119;
        rotorA = i % 128;
        int i2 = i % 2;
        String str = name;
        int i3 = rotorB + 125;
        rotorA = i3 % 128;
        int i4 = i3 % 2;
        return str;
    }

    /**
     * Returns the field itself, not a copy, so changes made through the result change this log.
     */
    final List<AbstractMap.SimpleEntry<String, Object[]>> getActions() {
        List<AbstractMap.SimpleEntry<String, Object[]>> list;
        int i = rotorB + 31;
        rotorA = i % 128;
        switch (i % 2 != 0 ? '\t' : 11) {
            case 11:
                list = actions;
                break;
            default:
                list = actions;
                ((ActionLog) null).hashCode();
                break;
        }
        int i2 = rotorB + 125;
        rotorA = i2 % 128;
        switch (i2 % 2 != 0 ? 'O' : 11) {
            case 11:
                return list;
            default:
                ((ActionLog) null).hashCode();
                return list;
        }
    }

    @Override 
    public final String toString() {
        // append(actions) uses the list's toString, which prints each entry as name=array using
        // the array's default text.
        String format = new StringBuilder().append(decode("", 8, 15, true, 251).intern()).append(name).append(decode("", 3, 11, true, 236).intern()).append(actions).append('}').toString();
        int i = rotorA + 125;
        rotorB = i % 128;
        int i2 = i % 2;
        return format;
    }

    /**
     * Reads the first length2 chars of str, so str must hold at least that many. Shifts each one,
     * rotates the result left by length, and reverses it when the flag is set.
     */
    private static String decode(String str, int length, int length2, boolean reverseBeforeTranspose, int charOffset) {
        char[] cArr;
        int i = rotorB + 107;
        rotorA = i % 128;
        switch (i % 2 != 0 ? '%' : (char) 24) {
            case 24:
                cArr = str == null ? null : str.toCharArray();
                break;
            default:
                ((ActionLog) null).hashCode();
                cArr = str == null ? null : str.toCharArray();
                break;
        }
        char[] cArr2 = new char[length2];
        int i2 = 0;
        while (i2 < length2) {
            // The two steps add charOffset and then subtract xorKey, and the char cast wraps the
            // result to 16 bits.
            cArr2[i2] = (char) (cArr[i2] + charOffset);
            cArr2[i2] = (char) (cArr2[i2] - xorKey);
            i2++;
        }
        // Rotates left by length, which must not exceed length2. For example, "abcde" with length
        // 2 becomes "cdeab": a and b go to the end and c, d, e move to the front.
        if (length > 0) {
            char[] cArr3 = new char[length2];
            System.arraycopy(cArr2, 0, cArr3, 0, length2);
            System.arraycopy(cArr3, 0, cArr2, length2 - length, length);
            System.arraycopy(cArr3, length, cArr2, 0, length2 - length);
        }
        // Despite its name, a true flag reverses the array after the rotation, so "cdeab" becomes
        // "baedc".
        switch (reverseBeforeTranspose ? ')' : '0') {
            case '0':
                break;
            default:
                int i3 = rotorA + 43;
                rotorB = i3 % 128;
                int i5 = i3 % 2;
                char[] cArr4 = new char[length2];
                for (int i4 = 0; i4 < length2; i4++) {
                    cArr4[i4] = cArr2[(length2 - i4) - 1];
                }
                cArr2 = cArr4;
                break;
        }
        return new String(cArr2);
    }
}
