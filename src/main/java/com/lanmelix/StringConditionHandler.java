package com.lanmelix;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class StringConditionHandler extends NodeActionHandler<String>
{
    @Override
    final boolean matches(final Map variables, final List statements,
                          final AccessibilityNodeInfo node, final AccessibilityEventRecord event,
                          final String expression, final Object[] rawArgs)
    {
        final String[] params = (String[]) rawArgs;
        if (params == null || params.length < 3 || params[0] == null || params[1] == null) {
            decodeString(0, 62, '\0').intern();
            return false;
        }

        if (params[2] == null) {
            decodeString(0, 62, '\0').intern();
            return false;
        }

        decodeString(62, 35, '\u529b').intern();
        decodeString(97, 12, '\0').intern();
        Arrays.toString(params);

        // Resolve args
        Object text = ValueResolver.getNested(variables, expression, params[1]);
        Object stringValue = ValueResolver.getNested(variables, expression, params[2]);
        if (text == null)
            text = params[1];
        if (stringValue == null)
            stringValue = params[2];
        decodeString(109, 31, '\uad38').intern();
        decodeString(140, 7, '\u6d0e').intern();
        String condition = params[0];

        boolean isRequired = (text == null);

        // Map the condition operator to one of the four comparisons
        int operator;
        switch (condition.hashCode()) {
            case 3244:
                operator = condition.equals(decodeString(147, 2, '\0').intern()) ? 0 : -1;
                break;
            case 108954:
                operator = condition.equals(decodeString(149, 3, '\0').intern()) ? 1 : -1;
                break;
            case 99:
                operator = condition.equals(decodeString(152, 1, '\0').intern()) ? 2 : -1;
                break;
            case 3509:
                operator = condition.equals(decodeString(153, 2, '\u4d41').intern()) ? 3 : -1;
                break;
            default:
                operator = -1;
                break;
        }

        switch (operator) {
            case 0: {
                final boolean result = !isRequired && text.equals(stringValue);
                decodeString(155, 32, '\u2695').intern();
                decodeString(187, 11, '\0').intern();
                return result;
            }
            case 1: {
                final boolean result = isRequired || !text.equals(stringValue);
                decodeString(155, 32, '\u2695').intern();
                decodeString(198, 15, '\ue167').intern();
                return result;
            }
            case 2: {
                final boolean result = !isRequired
                        && ((String) text).contains((String) stringValue);
                decodeString(155, 32, '\u2695').intern();
                decodeString(213, 13, '\u9db2').intern();
                return result;
            }
            case 3: {
                final boolean result = isRequired || !((String) text).contains((String) stringValue);
                decodeString(155, 32, '\u2695').intern();
                decodeString(226, 17, '\u5f1d').intern();
                return result;
            }
        }

        decodeString(243, 64, '\uce9b').intern();
        return false;
    }

    // Decodes an obfuscated string stored in encodedChars
    private static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ (i * mask) ^ key);
        }
        return new String(chars);
    }

    private static int lastIndex = 0;
    private static int nextIndex = 1;

    private static char[] encodedChars = {};

    private static long mask = -5179480701971404653L;

    private final int OP_TWO = 2;
    private final int OP_ONE = 1;
    private final int OP_NONE = 0;
}
