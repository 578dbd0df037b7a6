/*
 * Schedules two periodic jobs whose periods are read from the settings store under keys produced
 * by decode. The first entry uses the second value read and legacyFirstTag; the second uses the
 * first value and legacySecondTag. decode turns the input into pairs of chars and passes each
 * pair, together with four fixed chars, to CharCipher.decryptPair.
 */
package com.lanmelix;

import android.content.Context;

import com.cipher.core.CharCipher;

import java.util.Arrays;
import java.util.List;

final class LegacyJobBuilder extends BaseJobBuilder {
    private static int rotorA = 0;
    private static int rotorB = 1;
    /**
     * These four values are passed to decryptPair in reverse order: keyD, keyC, keyB, keyA.
     */
    private static char keyA = '\u5d53';
    private static char keyB = '\uf3e1';
    private static char keyC = '\u79e6';
    private static char keyD = '\ue57c';

    LegacyJobBuilder(Context context) {
        super(decode("").intern(), context);
    }
    
    @Override 
    final List<ScheduleEntry> getSchedules(SettingsStore settingsStore) {
        long period = settingsStore.getLong(decode("").intern()).longValue();
        long secondPeriod = settingsStore.getLong(decode("").intern()).longValue();
        // The periods are crossed: the entry tagged legacyFirstTag gets secondPeriod.
        List<ScheduleEntry> legacyJobs = Arrays.asList(new ScheduleEntry(secondPeriod, JobSetup.legacyFirstTag), new ScheduleEntry(period, JobSetup.legacySecondTag));
        int i = rotorB + 83;
        rotorA = i % 128;
        switch (i % 2 != 0 ? ',' : 'N') {
            case ',':
                ((LegacyJobBuilder) null).hashCode();
                break;
        }
        return legacyJobs;
    }

    // Decodes the input two characters at a time; the first result character holds the length
    private static String decode(String input) {
        char[] inputChars = null;
        if (input != null) {
            inputChars = input.toCharArray();
            int i3 = rotorA + 95;
            rotorB = i3 % 128;
        }
        char[] resultChars = new char[inputChars.length];
        char[] pair = new char[2];
        int i = 0;
        while (i < inputChars.length) {
            int i2 = rotorA + 91;
            rotorB = i2 % 128;
            if (i2 % 2 == 0) {
                pair[1] = inputChars[i];
                pair[1] = inputChars[i % 1];
                CharCipher.decryptPair(pair, keyD, keyC, keyB, keyA);
                resultChars[i] = pair[1];
                resultChars[i / 0] = pair[0];
                i += 73;
            } else {
                // decryptPair changes the pair in place, and both chars are written back at their
                // original positions. An odd input length would make i + 1 run past the end.
                pair[0] = inputChars[i];
                pair[1] = inputChars[i + 1];
                CharCipher.decryptPair(pair, keyD, keyC, keyB, keyA);
                resultChars[i] = pair[0];
                resultChars[i + 1] = pair[1];
                i += 2;
            }
        }
        // Index 0 is left out of the result. For example, with 6 input chars and a first decoded
        // value of 4, chars 1 to 4 are returned and char 5 is dropped.
        return new String(resultChars, 1, resultChars[0]);
    }
}
