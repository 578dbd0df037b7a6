/*
 * Gives BaseJobBuilder two timed schedule entries read from a SettingsStore. The constructor
 * passes a decoded name and the Android context to the superclass. getSchedules always reads one
 * long setting and reads a second one only when its key exists, falling back to the first value,
 * then tags the two values with JobSetup.jobTagAc and jobTagAe. decodeString turns the stored
 * literals into the name and the setting keys.
 */
package com.lanmelix;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

final class MeasurementSource extends BaseJobBuilder {
    private static int opCounter = 0, opState = 1;
    private static char cipherKey1 = '\u4386', cipherKey2 = '\ue22f', cipherKey3 = '\ucd3c', cipherKey4 = '\ubee1';

    MeasurementSource(Context context) {super(decodeString("").intern(), context);}

    @Override
    final List<ScheduleEntry> getSchedules(SettingsStore cache) {
        opCounter = (opState + 93) % 128;
        long long_1 = cache.getLong(decodeString("").intern());
        long long_2;
        if (cache.hasKey(decodeString("").intern())) {
            opState = (opCounter + 49) % 128;
            long_2 = cache.getLong(decodeString("").intern());
        } else {
            // When the second setting is missing, both entries share the first entry's time.
            long_2 = long_1;
        }
        // Arrays.asList returns a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException; the Ac entry always comes before the Ae entry.
        return Arrays.asList(new ScheduleEntry(long_1, JobSetup.jobTagAc), new ScheduleEntry(long_2, JobSetup.jobTagAe));
    }

    // Deciphers the input two chars at a time; the first decoded char holds the length.
    private static String decodeString(String chars) {
        char key1 = cipherKey1;
        char key2 = cipherKey2;
        char key3 = cipherKey3;
        char key4 = cipherKey4;

        char[] str;
        if (chars != null) {
            opState = (opCounter + 37) % 128;
            str = chars.toCharArray();
        } else {
            str = null;
        }

        // The input must be non-null and of even length, because each loop step reads str[i+1];
        // the four keys go to the cipher in reverse order.
        char[] result = new char[str.length];
        char[] val = new char[2];

        opState = (opCounter + 109) % 128;
        for (int i = 0; i < str.length; i += 2) {
            val[0] = str[i];
            val[1] = str[i + 1];

            com.guard.cipher.CharCipher.decipher(val, key4, key3, key2, key1);
            result[i] = val[0];
            result[i + 1] = val[1];
        }

        // The first decoded char gives how many chars follow, and the rest are ignored. For
        // example, six decoded chars with a first char of 3 yield chars 1 to 3. len must not
        // exceed result.length - 1.
        int len = result[0];
        return new String(result, 1, len);
    }

}
