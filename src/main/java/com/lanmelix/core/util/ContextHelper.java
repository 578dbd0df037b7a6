/*
 * Wraps the application context of the given Context and, while constructing, gets an
 * ActivityManager by reflectively calling a method on that context with a string argument. The
 * class name, method name and argument of that call are each built by decodeString from static
 * seeds. The getters then return the stored wrapper, the stored manager, and the wrapper's
 * PackageManager. Any throwable raised during construction leaves the constructor unchecked
 * through rethrow.
 */
package com.lanmelix.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public final class ContextHelper implements IContext {

    private ContextWrapper contextWrapper;
    private ActivityManager activityManager;

    public ContextHelper(Context context) {
        try {
            // Keeps the application context rather than the passed one, so getContext and
            // getPackageManager work from it.
            contextWrapper = new ContextWrapper(context.getApplicationContext());
            String argument = decodeString((short) 81, -123, -110028431, 595333019, (byte) 76).intern();
            Object result;
            // Reflective call on the given context, unwrapping the cause of any failure
            try {
                result = Class.forName(decodeString((short) -63, -123, -110028423, 595333019, (byte) -6).intern())
                        .getMethod(decodeString((short) -61, -123, -110028400, 595333025, (byte) 42).intern(), String.class)
                        .invoke(context, new Object[]{argument});
            } catch (Throwable e) {
                // Method.invoke wraps a failure of the called method in InvocationTargetException,
                // so throwing its cause surfaces the original error; failures without a cause,
                // such as a lookup error, are rethrown as they are.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // A null result casts without error and leaves activityManager null; a result of
            // another type throws ClassCastException, which the outer catch rethrows.
            activityManager = (ActivityManager) result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final ContextWrapper getContext() {
        return contextWrapper;
    }

    @Override
    public final ActivityManager getActivityManager() {
        return activityManager;
    }

    @Override
    public final PackageManager getPackageManager() {
        return contextWrapper.getPackageManager();
    }

    /**
     * Decodes a string from the encoded byte table. Each character is the previous one
     * plus the next table byte (read backwards) shifted by addKey and xored with xorKey.
     */
    private static String decodeString(short addKey, int lengthSeed, int offset, int charSeed, byte xorKey) {
        StringBuilder builder = new StringBuilder();
        // Each call here passes -123, so length is -123 + 122 = -1, which selects reading the
        // length from the table.
        int length = lengthSeed + decodeShift;
        // A length of -1 means the real length is stored in the table
        boolean lengthInTable = length == -1;
        if (lengthInTable) {
            length = encodedBytes != null
                    ? (byte) (encodedBytes[decodeBase + offset] + decodeShift)
                    : (short) (encodedBytes[decodeBase + offset] + decodeShift);
        }

        if (length > 0) {
            // The first character comes from decodeCharKey + charSeed; the other length - 1
            // characters come from the bytes after the length byte, read from last to first.
            int index = offset + length - 2 + decodeBase + (lengthInTable ? 1 : 0);
            char key = (char) (decodeCharKey + charSeed);
            builder.append(key);
            for (int i = 1; i < length; i++) {
                key = (char) ((encodedBytes != null
                        ? (byte) (encodedBytes[index] + addKey) ^ xorKey
                        : (short) (encodedBytes[index] + addKey) ^ xorKey) + key);
                index--;
                builder.append(key);
            }
        }

        return builder.toString();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased type parameter lets checked exceptions pass without a throws
        // clause, and the return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    private static int decodeBase = 110028431, decodeShift = 122, decodeCharKey = -595332922;
    private static byte[] encodedBytes = {};
}
