package com.lanmelix;

import android.content.Context;
import android.os.Build;

import com.lanmelix.core.log.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Class for creating instances of the job builder interface.
 */
final class JobBuilderFactory {
    private static int rotorA = 0;
    private static int rotorB = 1;
    private static long cipherKey = 7397660191882485445L;
    private static char[] cipherTable = new char[]{};

    static {
        new Logger();
        int i = rotorA + 33;
        rotorB = i % 128;
        switch (i % 2 == 0 ? 13 : 9) {
            case 13:
                ((JobBuilderFactory) null).hashCode();
                break;
            default:
                break;
        }
    }

    /**
     * Creates an implementation of the Job Builder class for a given key.
     * @param context The current context.
     * @param str The implementation's key.
     * @return The Job Builder implementation, or null if the key is unknown.
     */
    static IJobBuilder createBuilder(Context context, String str) throws UnsupportedEncodingException {
        BaseJobBuilder legacyJobBuilder = null;
        int i = rotorA + 85;
        rotorB = i % 128;
        int i2 = i % 2;
        int index;
        switch (str.hashCode()) {
            case 1507424:
                index = str.equals(decryptString(0, 4, '\u0000').intern()) ? 0 : -1;
                break;
            case 1507426:
                index = str.equals(decryptString(4, 4, '\u56a6').intern()) ? 1 : -1;
                break;
            case 1507427:
                index = str.equals(decryptString(8, 4, '\u2846').intern()) ? 2 : -1;
                break;
            case 1507428:
                index = str.equals(decryptString(12, 4, '\u0000').intern()) ? 3 : -1;
                break;
            case 1507429:
                index = str.equals(decryptString(16, 4, '\u0000').intern()) ? 4 : -1;
                break;
            case 1507431:
                if (str.equals(decryptString(24, 4, '\u7d07').intern())) {
                    int i3 = rotorB + 59;
                    rotorA = i3 % 128;
                    index = 6;
                } else {
                    index = -1;
                }
                break;
            case 1507432:
                index = str.equals(decryptString(28, 4, '\u0000').intern()) ? 7 : -1;
                break;
            case 1507454:
                index = str.equals(decryptString(32, 4, '\ua501').intern()) ? 8 : -1;
                break;
            case 1507455:
                index = str.equals(decryptString(36, 4, '\u7b6b').intern()) ? 9 : -1;
                break;
            case 1508416:
                if (str.equals(decryptString(20, 4, '\u0000').intern())) {
                    int i4 = rotorA + 93;
                    rotorB = i4 % 128;
                    index = i4 % 2 == 0 ? 4 : 5;
                } else {
                    index = -1;
                }
                break;
            default:
                index = -1;
                break;
        }
        switch (index) {
            case 0:
                legacyJobBuilder = new SystemFeatureCheck(context);
                break;
            case 1:
                legacyJobBuilder = new LegacyPrefsMigrator(context);
                break;
            case 2:
                legacyJobBuilder = new MeasurementSource(context);
                break;
            case 3:
                legacyJobBuilder = new TimestampSource(context);
                break;
            case 4:
                legacyJobBuilder = new GcmJobBuilder(context);
                int i5 = rotorB + 89;
                rotorA = i5 % 128;
                break;
            case 5:
                legacyJobBuilder = new AlternateJobBuilder(context);
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= 21) {
                    legacyJobBuilder = new RawEngagementJobBuilder(context);
                }
                break;
            case 7:
                legacyJobBuilder = new PeriodicJobBuilder(context);
                break;
            case 8:
                legacyJobBuilder = new RepeatingJobBuilder(context);
                break;
            case 9:
                legacyJobBuilder = new LegacyJobBuilder(context);
                break;
            default:
                // The message and its argument are built but not used
                decryptString(40, 56, '\u5f19').intern();
                (new Object[1])[0] = str;
                break;
        }
        return legacyJobBuilder;
    }

    private static String decryptString(int length, int codeSet, char asciiCode) {
        int i2 = rotorB + 91;
        rotorA = i2 % 128;
        int i4 = i2 % 2;
        char[] cArr = new char[codeSet];
        int i = 0;
        while (i < codeSet) {
            int i3 = rotorB + 15;
            rotorA = i3 % 128;
            if (i3 % 2 != 0) {
                cArr[i] = (char) (int) ((cipherTable[length & i] | i - cipherKey) % asciiCode);
                i += 99;
            } else {
                cArr[i] = (char) (int) (cipherTable[length + i] ^ (i * cipherKey) ^ asciiCode);
                i++;
            }
        }
        String str = new String(cArr);
        int i5 = rotorA + 113;
        rotorB = i5 % 128;
        return str;
    }
}
