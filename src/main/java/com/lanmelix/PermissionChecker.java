/*
 * Answers yes/no permission and availability questions about the running app by calling platform
 * methods reflectively. The class names, method names and arguments for those calls are produced
 * at run time by decodeString. Each check resolves a target from the context, invokes a two-String
 * method on it, and compares the int result with zero or PackageManager.PERMISSION_GRANTED. The
 * static counters cursor and lastCursor are shared by every method and stepped modulo 128 as calls
 * proceed; inside decodeString their parity chooses between per-character transforms. Exceptions
 * from reflection are unwrapped to their cause and rethrown unchecked through rethrowUnchecked, so
 * no method declares throws.
 */
package com.lanmelix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.IContext;

import java.io.UnsupportedEncodingException;

final class PermissionChecker {

    /**
     * Invokes a decoded two-String method on the context's PackageManager with a decoded
     * permission name and this app's package name, and reports whether the int result equals
     * PERMISSION_GRANTED.
     */
    static boolean isPermissionGranted(final IContext ctx) {
        try {
            // Advances the shared counters; starting from cursor 0, step is 91 and lastCursor
            // becomes 91.
            int step = cursor + 91;
            lastCursor = step % 128;
            final PackageManager pm = ctx.getPackageManager();
            // Decoded and interned permission name; with myPkg it forms the two String arguments
            // of the reflective call below.
            final String perm = decodeString(null, 127, null,
                    "").intern();
            final String myPkg = ctx.getContext().getPackageName();
            step = cursor + 123;
            lastCursor = step % 128;
            step = cursor + 17;
            lastCursor = step % 128;
            int permissionCheck;
            try {
                permissionCheck = ((Integer) Class.forName(decodeString(null, 127, null,
                                "").intern())
                        .getMethod(decodeString(null, 127, null,
                                "").intern(), String.class, String.class)
                        .invoke(pm, perm, myPkg))
                        .intValue();
            } catch (final Throwable $e) {
                // Method.invoke wraps a failure of the called method in an exception whose cause
                // is the real error, so the cause is rethrown to surface the original exception,
                // and the caught exception itself is rethrown when it has no cause.
                final Throwable $cause = $e.getCause();
                if ($cause != null) {
                    throw $cause;
                }
                throw $e;
            }
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        } catch (final Throwable $e) {
            // Passes any Throwable, checked or not, out of a method whose signature declares none.
            throw rethrowUnchecked($e);
        }
    }

    /**
     * Returns true only when the first reflective probe is non-null, the two-String check returns
     * 0 and the platform is below API level 21. A null probe, a nonzero status, API 21 or higher,
     * or a RuntimeException in the inner block all give false, while other Throwables propagate
     * unchecked.
     */
    static boolean isRestricted(final Context context) {
        try {
            Object probe;
            try {
                probe = Class.forName(decodeString(null, 127, null,
                                "").intern())
                        .getMethod(decodeString(null, 127, null,
                                "").intern(), null)
                        .invoke(context, null);
            } catch (final Throwable $e) {
                final Throwable $cause = $e.getCause();
                if ($cause != null) {
                    throw $cause;
                }
                throw $e;
            }
            // A null probe ends the check before any further reflective calls are made.
            if (probe == null) {
                return false;
            }
            int step = lastCursor + 45;
            cursor = step % 128;
            step = cursor + 83;
            lastCursor = step % 128;
            try {
                Object target;
                try {
                    target = Class.forName(decodeString(null, 127, null,
                                    "").intern())
                            .getMethod(decodeString(null, 127, null,
                                    "").intern(), null)
                            .invoke(context, null);
                } catch (final Throwable $e) {
                    final Throwable $cause = $e.getCause();
                    if ($cause != null) {
                        throw $cause;
                    }
                    throw $e;
                }
                // The two String arguments come from a decoded constant and from the result of
                // another reflective call on the context.
                final String argument = decodeString(null, 127, null,
                        "").intern();
                Object value;
                try {
                    value = Class.forName(decodeString(null, 127, null,
                                    "").intern())
                            .getMethod(decodeString(null, 127, null,
                                    "").intern(), null)
                            .invoke(context, null);
                } catch (final Throwable $e) {
                    final Throwable $cause = $e.getCause();
                    if ($cause != null) {
                        throw $cause;
                    }
                    throw $e;
                }
                int status;
                try {
                    status = ((Integer) Class.forName(decodeString(null, 127, null,
                                    "").intern())
                            .getMethod(decodeString(null, 127, null,
                                    "").intern(), String.class, String.class)
                            .invoke(target, argument, value)).intValue();
                } catch (final Throwable $e) {
                    final Throwable $cause = $e.getCause();
                    if ($cause != null) {
                        throw $cause;
                    }
                    throw $e;
                }
                // Status 0 means the check passed; any other value makes the method answer false.
                if (status != 0) {
                    return false;
                }
                // Even a passing status answers false on API 21 and above, so true is reachable
                // only on older platforms.
                if (Build.VERSION.SDK_INT >= 21) {
                    return false;
                }
            } catch (final RuntimeException e) {
                // The decoded string is computed and discarded; the RuntimeException is swallowed
                // and answered with false.
                decodeString(null, 127, null,
                        "").intern();
                return false;
            }
            // Reached only when the status was 0 and the API level is below 21.
            step = cursor + 5;
            lastCursor = step % 128;
            return true;
        } catch (final Throwable $e) {
            throw rethrowUnchecked($e);
        }
    }

    /**
     * Uses the same probe and two-String check as isRestricted but has no API-level gate. It is
     * true exactly when the probe is non-null and the status is 0, and false on a RuntimeException
     * from the inner block.
     */
    static boolean isAvailable(final Context context) {
        try {
            int step = cursor + 113;
            lastCursor = step % 128;
            step = lastCursor + 21;
            cursor = step % 128;
            Object probe;
            try {
                probe = Class.forName(decodeString(null, 127, null,
                                "").intern())
                        .getMethod(decodeString(null, 127, null,
                                "").intern(), null)
                        .invoke(context, null);
            } catch (final Throwable $e) {
                final Throwable $cause = $e.getCause();
                if ($cause != null) {
                    throw $cause;
                }
                throw $e;
            }
            if (probe == null) {
                return false;
            }
            try {
                Object target;
                try {
                    target = Class.forName(decodeString(null, 127, null,
                                    "").intern())
                            .getMethod(decodeString(null, 127, null,
                                    "").intern(), null)
                            .invoke(context, null);
                } catch (final Throwable $e) {
                    final Throwable $cause = $e.getCause();
                    if ($cause != null) {
                        throw $cause;
                    }
                    throw $e;
                }
                final String argument = decodeString(null, 127, null,
                        "").intern();
                step = cursor + 93;
                lastCursor = step % 128;
                Object value;
                try {
                    value = Class.forName(decodeString(null, 127, null,
                                    "").intern())
                            .getMethod(decodeString(null, 127, null,
                                    "").intern(), null)
                            .invoke(context, null);
                } catch (final Throwable $e) {
                    final Throwable $cause = $e.getCause();
                    if ($cause != null) {
                        throw $cause;
                    }
                    throw $e;
                }
                int status;
                try {
                    status = ((Integer) Class.forName(decodeString(null, 127, null,
                                    "").intern())
                            .getMethod(decodeString(null, 127, null,
                                    "").intern(), String.class, String.class)
                            .invoke(target, argument, value)).intValue();
                } catch (final Throwable $e) {
                    final Throwable $cause = $e.getCause();
                    if ($cause != null) {
                        throw $cause;
                    }
                    throw $e;
                }
                if (status == 0) {
                    return true;
                }
            } catch (final RuntimeException e) {
                decodeString(null, 127, null,
                        "").intern();
                return false;
            }
            // Reached only when the status was nonzero.
            step = cursor + 37;
            lastCursor = step % 128;
            return false;
        } catch (final Throwable $e) {
            throw rethrowUnchecked($e);
        }
    }

    /**
     * Runs the same two-String reflective check with no probe step and no RuntimeException
     * handler, so any failure propagates unchecked through rethrowUnchecked rather than becoming
     * false.
     */
    static boolean hasPackagePermission(final Context context) {
        try {
            int step = lastCursor + 87;
            cursor = step % 128;
            Object target;
            try {
                target = Class.forName(decodeString(null, 127, null,
                                "").intern())
                        .getMethod(decodeString(null, 127, null,
                                "").intern(), null)
                        .invoke(context, null);
            } catch (final Throwable $e) {
                final Throwable $cause = $e.getCause();
                if ($cause != null) {
                    throw $cause;
                }
                throw $e;
            }
            final String argument = decodeString(null, 127, null,
                    "").intern();
            Object value;
            try {
                value = Class.forName(decodeString(null, 127, null,
                                "").intern())
                        .getMethod(decodeString(null, 127, null,
                                "").intern(), null)
                        .invoke(context, null);
            } catch (final Throwable $e) {
                final Throwable $cause = $e.getCause();
                if ($cause != null) {
                    throw $cause;
                }
                throw $e;
            }
            step = cursor + 45;
            lastCursor = step % 128;
            int status;
            try {
                status = ((Integer) Class.forName(decodeString(null, 127, null,
                                "").intern())
                        .getMethod(decodeString(null, 127, null,
                                "").intern(), String.class, String.class)
                        .invoke(target, argument, value)).intValue();
            } catch (final Throwable $e) {
                final Throwable $cause = $e.getCause();
                if ($cause != null) {
                    throw $cause;
                }
                throw $e;
            }
            if (status == 0) {
                step = cursor + 107;
                lastCursor = step % 128;
                return true;
            }
            return false;
        } catch (final Throwable $e) {
            throw rethrowUnchecked($e);
        }
    }

    // Counters stepped on most calls; their parity selects the branches in decodeString.
    private static int cursor = 0;
    private static int lastCursor = 1;
    /**
     * Table from which every decoded character is read; decodeString indexes it with transformed
     * input values and combines the entry with decodeKey.
     */
    private static char[] decodeTable = {};
    /**
     * Path selection in decodeString: useAlternateDecode takes the byte path first; otherwise
     * useSimpleDecode chooses the char path over the int-array path.
     */
    private static boolean useSimpleDecode = true;
    /**
     * Combined with each table entry by XOR, subtraction or AND, depending on the branch taken.
     */
    private static int decodeKey = 100;
    private static boolean useAlternateDecode = true;

    static {
        // Runs on class initialisation, before any check: constructs a Logger, then steps the
        // counters once, so lastCursor becomes 5 from cursor 0.
        new Logger();
        final int step = cursor + 5;
        lastCursor = step % 128;
    }

    /**
     * Builds the result one character at a time. An input element is offset by shiftAmount and
     * used to index decodeTable, and the entry is then adjusted by decodeKey. The flags choose
     * which input is read: the bytes of base64Str, literalArray, or the characters of str. Only
     * the chosen input is read, so the others may be null.
     */
    private static String decodeString(final String str, final int shiftAmount, final int[] literalArray, String base64Str) throws UnsupportedEncodingException {

        byte[] byteData;
        if (base64Str == null)
            byteData = null;
        else {
            byteData = base64Str.getBytes("");
            final int step = lastCursor + 55;
            cursor = step % 128;
        }
        char[] charArray;
        if (str == null)
            charArray = null;
        else {
            final int step = cursor + 95;
            lastCursor = step % 128;
            charArray = str.toCharArray();
        }

        final char[] decode = decodeTable;
        final int key = decodeKey;
        String result;
        if (useAlternateDecode) {
            int step = cursor + 17;
            lastCursor = step % 128;
            final int length2 = byteData.length;
            final char[] s = new char[length2];
            step = cursor + 121;
            lastCursor = step % 128;
            int i = 0;
            while (i < length2) {
                step = lastCursor + 25;
                cursor = step % 128;
                // lastCursor does not change inside this loop, so step, and therefore the branch,
                // is the same on every iteration. An odd step, as from lastCursor 0 (step 25),
                // uses the OR/XOR form and advances i by 113, which from i = 0 ends the loop
                // whenever length2 is at most 113.
                if (step % 2 != 0) {
                    s[i] = (char) (decode[byteData[length2 * 0 ^ i] | shiftAmount] ^ key);
                    i += 113;
                    continue;
                }
                // The even branch fills position i from the mirror position; with length2 4, i = 0
                // reads byteData[3], so the bytes are used in reverse order.
                s[i] = (char) (decode[byteData[length2 - 1 - i] + shiftAmount] - key);
                i++;
            }
            result = new String(s);
        } else if (!useSimpleDecode) {
            final int length2 = literalArray.length;
            final char[] s = new char[length2];
            // The int-array path has no counter-driven branch: it always reads back to front and
            // subtracts both shiftAmount and key.
            for (int i = 0; i < length2; i++) s[i] = (char) (decode[literalArray[length2 - 1 - i] - shiftAmount] - key);
            result = new String(s);
        } else {
            int step = lastCursor + 29;
            cursor = step % 128;
            final int length3 = charArray.length;
            final char[] s = new char[length3];
            int j = 0;
            while (j < length3) {
                step = lastCursor + 31;
                cursor = step % 128;
                // As in the byte path, step is fixed for the whole loop because only cursor is
                // written. The odd branch shifts right by shiftAmount, ANDs with key and advances
                // j by 53, while the even branch reads the characters from the end.
                if (step % 2 != 0) {
                    s[j] = (char) (decode[charArray[length3 >>> 0 ^ j] >>> shiftAmount] & key);
                    j += 53;
                } else {
                    s[j] = (char) (decode[charArray[length3 - 1 - j] - shiftAmount] - key);
                    j += 1;
                }
            }
            result = new String(s);
        }
        return result;
    }

    /**
     * Generic casts are erased at run time, so the Throwable is thrown unchanged and the compiler
     * asks for no throws clause for checked types. The RuntimeException return type lets callers
     * write throw rethrowUnchecked(e), so the compiler sees that the branch ends.
     */
    private static final <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable $ex) throws T {
        throw (T) $ex;

    }

}
