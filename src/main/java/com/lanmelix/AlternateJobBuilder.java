package com.lanmelix;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Job builder that schedules two periodic jobs.
 */
final class AlternateJobBuilder extends BaseJobBuilder {
    private static int rotorA = 0;
    private static int rotorB = 1;
    private static long longKey = 6718315259899231312L;
    private static char[] charKeys = new char[]{};

    /**
     * Creates the job builder.
     * @param context The current context.
     */
    AlternateJobBuilder(Context context) {
        super(decode(0, 4, '\u0000').intern(), context);
    }

    @Override 
    final List<BaseJobBuilder.ScheduleEntry> getSchedules(SettingsStore settingsStore) {
        long firstPeriod = settingsStore.getLong(decode(4, 13, '\ucc12').intern()).longValue();
        long secondPeriod = settingsStore.getLong(decode(17, 16, '\ufa7c').intern()).longValue();
        List<BaseJobBuilder.ScheduleEntry> entries = Arrays.asList(new BaseJobBuilder.ScheduleEntry(secondPeriod, JobSetup.alternateFirstTag), new BaseJobBuilder.ScheduleEntry(firstPeriod, JobSetup.alternateSecondTag));
        int i = rotorA + 27;
        rotorB = i % 128;
        int i2 = i % 2;
        return entries;
    }

    private static String decode(int start, int length, char charKey) {
        int i2 = rotorA + 97;
        rotorB = i2 % 128;
        char[] resultChars;
        int i;
        if (i2 % 2 == 0) {
            resultChars = new char[length];
            i = 1;
        } else {
            resultChars = new char[length];
            i = 0;
        }
        int i3 = rotorB + 69;
        rotorA = i3 % 128;
        while (i < length) {
            resultChars[i] = (char) (int) (charKeys[start + i] ^ (i * longKey) ^ charKey);
            i++;
        }
        return new String(resultChars);
    }
}
