/*
 * Static helpers for the core package: random strings, a Base64 round trip using a charset name
 * from decodeString, reading the app's manifest meta-data, a hashed device identity built from
 * Build fields, stack trace formatting, a screen-on check and a split that uses no regular
 * expressions. Several helpers call Context methods through reflection, using class, method and
 * service names returned by decodeString. When the invoked method throws, the original Throwable
 * is unwrapped before it is handled. Most methods rewrite the shared static counters branchSeed
 * and branchState, and no synchronization guards them across threads.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.view.Display;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.UUID;

public class Utility {

    // Counters whose parity selects between the branches below
    private static int branchSeed = 0;
    /**
     * Each update takes the other counter plus a constant modulo 128, so values stay in 0..127;
     * branch tests read the parity of such sums.
     */
    private static int branchState;

    // Key and table used to decode the embedded strings
    private static long decodeKey;
    private static char[] decodeTable;

    static {
        branchState = 1;
        decodeKey = 3708603229574551620L;
        decodeTable = new char[]{};
        // The new Logger is not kept; only the constructor's own effects remain.
        new Logger();
        // With branchSeed still 0, this sets branchState to 11.
        branchState = (branchSeed + 11) % 128;
    }


    /**
     * Generates a random string
     *
     * @param min The minimum value of generated characters
     * @param max The maximum value of generated characters
     * @param len The length of the generated String
     * @return The generated String
     */
    public static String randomString(int min, int max, int len) {
        branchSeed = (branchState + 123) % 128;
        // A zero or negative length gives null, not an empty string.
        if (len <= 0) {
            return null;
        }

        Random rand = new Random();
        char[] result = new char[len];
        int i = 0;
        while (true) {
            // Case 1 fills one character per pass, and case 0 returns once all len slots are set.
            switch (i < len ? 1 : 0) {
                case 1:
                    branchSeed = (branchState + 9) % 128;
                    // The bound max - min + 1 makes both ends inclusive: min 65 and max 90 gives
                    // nextInt(26) + 65, so 'A'..'Z'. If max is below min the bound is not positive
                    // and Random throws IllegalArgumentException.
                    result[i] = (char) (rand.nextInt(max - min + 1) + min);
                    i++;
                    branchState = (branchSeed + 35) % 128;
                    break;
                case 0:
                    return new String(result);
            }
        }
    }


    public static String base64(String s) throws UnsupportedEncodingException {
        int check = branchSeed + 63;
        branchState = check % 128;
        String encoded;
        // The counter parity picks the flags, so two calls with the same input can differ in their
        // trailing '=' padding; the Android decoder treats that padding as optional.
        switch (check % 2 == 0 ? 33 : 96) {
            case 33:
                // An unknown charset name makes getBytes throw UnsupportedEncodingException to the
                // caller.
                encoded = Base64.encodeToString(s.getBytes(decodeString(0, 5, (char) 3117).intern()), Base64.NO_PADDING);
                break;
            default:
                encoded = Base64.encodeToString(s.getBytes(decodeString(0, 5, (char) 3117).intern()), Base64.DEFAULT);
                break;
        }
        branchState = (branchSeed + 55) % 128;
        return encoded;
    }

    public static String unBase64(String s) throws UnsupportedEncodingException {
        // DEFAULT decoding reads output from either branch of base64, padded or not.
        byte bytes[] = Base64.decode(s, Base64.DEFAULT);
        // Uses the same charset name as base64, so the bytes round-trip back to the original text.
        String asB64 = new String(bytes, decodeString(0, 5, (char) 3117).intern());
        int check = branchState + 29;
        branchSeed = check % 128;
        if (check % 2 != 0) {
            ((Utility) null).baseHashCode();
        }

        return asB64;
    }

    public static Bundle getApplicationMetaData(Context mContext) {
        branchState = (branchSeed + 97) % 128;

        PackageManager pm;
        try {
            // A method with no arguments, found by name, is invoked on mContext, and its result is
            // cast to PackageManager.
            pm = (PackageManager) Class.forName(decodeString(5, 23, (char) 0).intern()).getMethod(decodeString(28, 17, (char) 0).intern()).invoke(mContext);
        } catch (Throwable e) {
            try {
                // Method.invoke wraps errors thrown by the target in InvocationTargetException;
                // taking the cause hands the original error to the handler, while errors without a
                // cause go through unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
                // The string is built and interned but not used, so each failure path still ends
                // in null.
                decodeString(59, 32, (char) 0).intern();

                return null;
            }

        }
        branchState = (branchSeed + 7) % 128;
        String packageName;
        try {
            // A second method of the same class supplies the package name for getApplicationInfo.
            packageName = (String) Class.forName(decodeString(5, 23, (char) 0).intern()).getMethod(decodeString(45, 14, (char) 44546).intern()).invoke(mContext);
        } catch (Throwable e) {
            try {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
                decodeString(59, 32, (char) 0).intern();

                return null;
            }

        }

        Bundle metaData;
        try {
            // No reflection here, so a NameNotFoundException goes straight to the handler. The
            // returned Bundle is null when the manifest declares no meta-data.
            metaData = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;

        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
            decodeString(59, 32, (char) 0).intern();

            return null;
        }
        branchState = (branchSeed + 21) % 128;
        return metaData;
    }


    public static int getUniquePhoneIdentity() {
        // Every length term is reduced modulo 10 or less, so each adds one digit: a BOARD of
        // length 12 adds "2" and a BRAND of length 9 adds "1". The same device therefore builds
        // the same prefix on each call.
        String m_szDevIDShort = decodeString(91, 2, (char) 38112).intern() + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 8) + (Build.CPU_ABI.length() % 7) + (Build.DEVICE.length() % 6) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 8) + (Build.PRODUCT.length() % 7);
        int hashCode;
        try {
            // Reads a static Build field by name; a missing field or a null value throws, which
            // sends control to the fallback.
            String serial = Build.class.getField(decodeString(93, 6, (char) 30801).intern()).get(null).toString();
            // The two int hash codes are widened to the UUID's longs, and the hash of its
            // 36-character text form is the result.
            hashCode = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString().hashCode();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            // A fixed decoded value stands in for the serial, so the identity then depends only on
            // the Build-length digits.
            String fallbackSerial = decodeString(99, 6, (char) 0).intern();
            return new UUID(m_szDevIDShort.hashCode(), fallbackSerial.hashCode()).toString().hashCode();
        }
        branchState = (branchSeed + 91) % 128;
        return hashCode;
    }

    /**
     * Gets the current stacktrace
     *
     * @param currentThread The thread to get the stacktrace of
     * @return The string representation of the stacktrace
     */
    public static String getCurrentStacktrace(Thread currentThread) {
        // 500 is only the starting capacity; the buffer grows as needed.
        StringBuffer sb = new StringBuffer(500);
        // A thread that is not alive yields an empty array, and the result is then an empty
        // string.
        StackTraceElement[] stackTrace = currentThread.getStackTrace();
        for (int i = 0; i < stackTrace.length; i++) {
            // Each frame gets the same decoded prefix and suffix around its toString text.
            sb.append(decodeString(105, 5, (char) 0).intern() + stackTrace[i].toString() + decodeString(110, 1, (char) 57541).intern());
            branchState = (branchSeed + 43) % 128;
        }
        return sb.toString();
    }


    /**
     * Gets the stacktrace string from an Exception
     *
     * @param e The Exception
     * @return The stacktrace string
     */
    public static String getStacktraceString(Throwable e) {
        StringBuffer sb = new StringBuffer(500);
        StackTraceElement[] stackTrace = e.getStackTrace();
        // String concatenation writes a null message as "null". Only e's own frames follow; the
        // cause chain is not walked.
        sb.append(e.getClass().getName() + decodeString(111, 2, (char) 18169).intern() + e.getMessage() + decodeString(110, 1, (char) 57541).intern());
        for (int i = 0; i < stackTrace.length; i++) {
            sb.append(decodeString(105, 5, (char) 0).intern() + stackTrace[i].toString() + decodeString(110, 1, (char) 57541).intern());
        }
        String result = sb.toString();
        branchState = (branchSeed + 85) % 128;
        return result;
    }

    public static boolean isScreenOn(Context context) {
        try {
            boolean screenOn;

            // Display.getState first appeared at API 20, so older releases use PowerManager
            // instead.
            if (Build.VERSION.SDK_INT >= 20) {
                String displayService = decodeString(113, 7, (char) 54608).intern();
                DisplayManager dm;
                try {
                    // A method taking one String is invoked on context with the decoded service
                    // name; its result is cast to DisplayManager.
                    dm = (DisplayManager) Class.forName(decodeString(5, 23, (char) 0).intern()).getMethod(decodeString(120, 16, (char) 21952).intern(), String.class).invoke(context, displayService);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                screenOn = false;
                // The loop does not stop early, so the result is true if any display is on, and
                // false when there are no displays.
                for (Display displays : dm.getDisplays()) {
                    branchSeed = (branchState + 79) % 128;
                    // Any state but STATE_OFF counts as on, including doze and unknown states.
                    if (displays.getState() != Display.STATE_OFF) {
                        branchSeed = (branchState + 101) % 128;
                        screenOn = true;
                    }
                    int check = branchSeed + 19;
                    branchState = check % 128;
                    if (check % 2 == 0) {
                        ((Utility) null).baseHashCode();
                    }
                }
            } else {
                String SCREEN_SERVICE = decodeString(136, 5, (char) 49384).intern();
                branchState = (branchSeed + 115) % 128;
                PowerManager pm;
                try {
                    pm = (PowerManager) Class.forName(decodeString(5, 23, (char) 0).intern()).getMethod(decodeString(120, 16, (char) 21952).intern(), String.class).invoke(context, SCREEN_SERVICE);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // A null PowerManager reports the screen as off instead of throwing.
                if (pm != null) {
                    screenOn = pm.isScreenOn();
                } else {
                    branchState = (branchSeed + 11) % 128;
                    screenOn = false;
                }
            }
            return screenOn;
        } catch (Throwable thrown) {
            // rethrow never returns. The leading throw lets this method compile with no return
            // after it, and any checked Throwable escapes without a throws clause.
            throw rethrow(thrown);
        }
    }


    /**
     * Splits a string at every occurrence of a delimiter character without using regular expressions.
     * Runs of delimiters do not produce empty entries; if nothing is found, a single empty string is returned.
     *
     * @param string    The string to split
     * @param delimiter The delimiter character
     * @return The parts of the string
     */
    public static String[] fastSplit(String string, char delimiter) {
        branchState = (branchSeed + 107) % 128;
        int col = 0;
        int lastDelimiterIndex = -1;
        int splitCount = 0;
        // The first pass counts parts. A delimiter adds one only when col shows a non-delimiter
        // since the last delimiter, so ",a,,b" counts just the "a" at this stage.
        for (int i = 0; i < string.length(); i++) {

            if (string.charAt(i) != delimiter) {
                col = 1;
            } else {
                switch (col != 0 ? 73 : 7) {
                    case 7:
                        break;
                    default:
                        branchState = (branchSeed + 7) % 128;
                        switch (i != 0 ? 55 : 82) {
                            case 82:
                                break;
                            default:
                                if (i != lastDelimiterIndex + 1) {
                                    splitCount++;
                                }
                        }

                }

                col = 0;
                lastDelimiterIndex = i;
            }
        }

        // A part after the last delimiter adds one, falling through to the break. For "a,,b," the
        // count stays 2; for "abc" the index is -1, giving 1; for "" or ",," it stays 0.
        switch (lastDelimiterIndex < string.length() - 1 ? 49 : 23) {
            default:
                splitCount++;
            case 23:
                break;
        }

        if (splitCount == 0) {
            branchSeed = (branchState + 99) % 128;
            String[] res = {""};
            return res;
        }

        String[] res = new String[splitCount];
        int nextValueIndex = 0;
        int lastValueIndex = 0;
        for (int i = 0; i < splitCount; i++) {

            while (true) {
                // Skips leading delimiters. If the scan runs off the end, the start goes back to
                // just past the previous delimiter.
                if (lastValueIndex >= string.length()) {
                    lastValueIndex = nextValueIndex;
                    break;
                }
                if (string.charAt(lastValueIndex) != delimiter) {
                    break;
                }
                lastValueIndex++;
            }
            int nextDelimiterIndex = string.indexOf(delimiter, lastValueIndex);
            switch (nextDelimiterIndex == -1 ? 27 : 93) {
                case 93:
                    res[i] = string.substring(lastValueIndex, nextDelimiterIndex);
                    break;
                default:
                    // With no further delimiter the part runs to the end, so ",a" yields "a".
                    res[i] = string.substring(lastValueIndex, string.length());
            }

            nextValueIndex = nextDelimiterIndex + 1;
            branchState = (branchSeed + 31) % 128;
            // The start is set on the delimiter itself, and the skip loop on the next pass steps
            // over it and any run that follows. For "a,,b," this gives ["a", "b"].
            lastValueIndex = nextDelimiterIndex;
        }
        return res;
    }

    /**
     * Builds a string of length characters from decodeTable at offset, mixing each entry with
     * decodeKey, its position and mask. The counter parity picks the first position and which of
     * two per-character formulas runs: one reads offset * index and jumps 51 positions, the other
     * reads offset + index and moves one. The char cast keeps the low 16 bits.
     */
    private static String decodeString(int offset, int length, char mask) {
        int check = branchSeed + 113;
        branchState = check % 128;
        char chars[] = new char[length];
        int index = check % 2 == 0 ? 1 : 0;
        while (index < length) {
            int step = branchState + 37;
            branchSeed = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) ((decodeTable[offset * index] & (index | decodeKey)) + mask);
                index += 51;
                continue;
            }
            chars[index] = (char) (decodeTable[offset + index] ^ index * decodeKey ^ mask);
            index++;
        }

        return new String(chars);
    }

    /**
     * The cast to T is unchecked and erased, so the same Throwable object is thrown unchanged. The
     * RuntimeException return type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int baseHashCode() {
        return super.hashCode();
    }

}
