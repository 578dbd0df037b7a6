/*
 * Base class for builders that turn a list of schedule entries into background jobs. Each builder
 * holds a key and a Context. Subclasses supply the entries through getSchedules. scheduleJob first
 * calls canBeScheduled, which needs a boolean setting to be true and both supportedByOs and
 * hasPermission to hold. It then schedules a periodic job through JobSetup for every entry, plus a
 * windowed job with the same tag and period when the entry is enabled. A Logger is created when
 * the class is first initialized.
 */
package com.lanmelix;

import android.content.Context;

import com.lanmelix.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for job builders that schedule periodic jobs.
 */
abstract class BaseJobBuilder implements IJobBuilder {
    private static int rotorA = 0;
    private static int rotorB = 1;
    private static char[] reverseTable = new char[]{};
    private static boolean forwardOrder = true;
    private static int offset = 124;
    private static boolean useArray = true;
    /**
     * Given by the subclass constructor; it appears only in the argument arrays built in
     * canBeScheduled.
     */
    private final String key;
    /**
     * Passed to JobSetup.scheduleBuilder for every job this builder schedules.
     */
    private final Context context;

    static {
        // The instance is not kept anywhere.
        new Logger();
        int i = rotorB + 63;
        rotorA = i % 128;
        int i2 = i % 2;
    }

    /**
     * Returns the Context given to the constructor; subclasses can read it here because the field
     * is private.
     */
    final Context getContext() {
        int i = rotorB + 115;
        rotorA = i % 128;
        int i3 = i % 2;
        Context context = this.context;
        int i2 = rotorB + 65;
        rotorA = i2 % 128;
        int i4 = i2 % 2;
        return context;
    }

    /**
     * Creates a builder for the given key.
     */
    BaseJobBuilder(String str, Context context) {
        key = str;
        this.context = context;
    }

    /**
     * The class for intervals of firing jobs.
     */
    final class ScheduleEntry {
        private BaseJobBuilder outer;
        /**
         * Used as the interval for both the periodic and the windowed job built from this entry.
         */
        long period;
        String tag;
        /**
         * Starts true, so by default each entry yields two jobs; setting it false before
         * scheduleJob runs skips the windowed one.
         */
        boolean enabled;

        ScheduleEntry(long j, String str) {
            outer = BaseJobBuilder.this;
            period = j;
            tag = str;
            enabled = true;
        }
    }

    /**
     * The base version always returns true; subclasses may override it because it is not final.
     */
    @Override 
    public boolean supportedByOs() {
        int i = rotorB + 9;
        rotorA = i % 128;
        int i4 = i % 2;
        int i2 = rotorA + 105;
        rotorB = i2 % 128;
        int i3 = i2 % 2;
        return true;
    }

    /**
     * Like supportedByOs, the base version returns true and can be overridden.
     */
    @Override 
    public boolean hasPermission() {
        int i = rotorB + 51;
        rotorA = i % 128;
        int i4 = i % 2;
        int i2 = rotorA + 61;
        rotorB = i2 % 128;
        int i3 = i2 % 2;
        return true;
    }

    /**
     * Called only from scheduleJob after canBeScheduled has passed; entries are scheduled in list
     * order.
     */
    abstract List<ScheduleEntry> getSchedules(SettingsStore settingsStore) throws UnsupportedEncodingException;

    @Override 
    public boolean canBeScheduled(SettingsStore settingsStore) throws UnsupportedEncodingException {
        int i = rotorB + 69;
        rotorA = i % 128;
        int i3 = i % 2;
        // A false setting ends the check at once, without consulting OS support or permission.
        boolean z = settingsStore.getBoolean(decode(null, 127, null, "").intern());
        if (!z) {
            // The message and its arguments are built but not used
            decode(null, 127, null, "").intern();
            (new Object[1])[0] = key;
            return false;
        } else if (supportedByOs()) {
            int i2 = rotorA + 103;
            rotorB = i2 % 128;
            int i4 = i2 % 2;
            if (hasPermission()) {
                return true;
            }
        }
        decode(null, 127, null, "").intern();
        Object[] args = {key, supportedByOs(), hasPermission()};
        return false;
    }

    @Override 
    public boolean scheduleJob(SettingsStore settingsStore) throws UnsupportedEncodingException {
        // Nothing is scheduled unless every check in canBeScheduled passes.
        if (!canBeScheduled(settingsStore)) {
            return false;
        }
        int i = rotorB + 1;
        rotorA = i % 128;
        int i3 = i % 2;
        Iterator<ScheduleEntry> it = getSchedules(settingsStore).iterator();
        int i2 = rotorB + 87;
        rotorA = i2 % 128;
        int i4 = i2 % 2;
        while (true) {
            switch (it.hasNext() ? '\'' : 'Y') {
                case 'Y':
                    // Reached once the iterator is exhausted, so an empty schedule list still
                    // returns true with no jobs added.
                    return true;
                default:
                    ScheduleEntry scheduleEntry = it.next();
                    // The periodic job is scheduled for every entry, whatever its enabled flag.
                    JobSetup.scheduleBuilder(JobSetup.buildPeriodic(scheduleEntry.tag, scheduleEntry.period), context);
                    switch (!scheduleEntry.enabled ? 'Y' : '&') {
                        case 'Y':
                            break;
                        default:
                            // The windowed job is added only for entries whose enabled flag is
                            // set.
                            JobSetup.scheduleBuilder(JobSetup.buildWindowed(scheduleEntry.tag, scheduleEntry.period), context);
                            break;
                    }
            }
        }
    }

    /**
     * With useArray set, takes the ISO-8859-1 bytes of str2 from last to first. For each byte it
     * looks up reverseTable at byte + length and subtracts offset, so the output comes out in
     * reverse order.
     */
    private static String decode(String str, int length, int[] numArr, String str2) throws UnsupportedEncodingException {
        int i = 0;
        int i2 = rotorB + 21;
        rotorA = i2 % 128;
        byte[] bytes;
        if (i2 % 2 != 0) {
            ((BaseJobBuilder) null).hashCode();
        }
        if (str2 == null) {
            bytes = null;
        } else {
            int i3 = rotorA + 73;
            rotorB = i3 % 128;
            // ISO-8859-1 maps each char from U+0000 to U+00FF to one byte, and the encoding name
            // is why the method declares UnsupportedEncodingException.
            bytes = str2.getBytes("ISO-8859-1");
        }
        char[] cArr = str == null ? null : str.toCharArray();
        char[] cArr2 = reverseTable;
        int i4 = offset;
        String str3;
        switch (useArray ? 0 : 1) {
            case 1:
                if (forwardOrder) {
                    int length2 = cArr.length;
                    char[] cArr3 = new char[length2];
                    for (int i5 = 0; i5 < length2; i5++) {
                        cArr3[i5] = (char) (cArr2[cArr[(length2 - 1) - i5] - length] - i4);
                    }
                    return new String(cArr3);
                }
                int length3 = numArr.length;
                char[] cArr5 = new char[length3];
                for (; i < length3; i++) {
                    cArr5[i] = (char) (cArr2[numArr[(length3 - 1) - i] - length] - i4);
                }
                str3 = new String(cArr5);
                break;
            default:
                int length4 = bytes.length;
                char[] cArr4 = new char[length4];
                while (i < length4) {
                    // Java bytes are signed, from -128 to 127, so adding length shifts them into a
                    // non-negative table index.
                    cArr4[i] = (char) (cArr2[bytes[(length4 - 1) - i] + length] - i4);
                    i++;
                    int i6 = rotorB + 61;
                    rotorA = i6 % 128;
                }
                str3 = new String(cArr4);
                break;
        }
        return str3;
    }
}
