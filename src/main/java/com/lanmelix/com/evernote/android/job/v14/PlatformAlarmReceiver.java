/*
 * Receives an alarm broadcast whose intent carries an int job id and hands that id to
 * PlatformAlarmService through startWakefulService from the base class. createIntent builds the
 * intent addressed to this receiver, and onReceive reads it back. Both use an extra key computed
 * by decryptString, so the two calls must keep producing the same key.
 */
package com.lanmelix.com.evernote.android.job.v14;

import android.content.Context;
import android.content.Intent;

import com.cipher.util.CharArrayMixer;
import com.lanmelix.com.evernote.android.job.util.support.WakefulBroadcastReceiver;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

public class PlatformAlarmReceiver extends WakefulBroadcastReceiver {

    private static final char XOR_KEY = '\uab95';

    static final String EXTRA_JOB_ID = "";

    private static final ILogger logger = new Logger(
            decryptString("",
                    -481259179, '\0',
                    "",
                    "").intern());

    /**
     * The extra key here must match the one onReceive checks; both come from identical
     * decryptString calls.
     */
    static Intent createIntent(Context context, int jobId) {
        return new Intent(context, PlatformAlarmReceiver.class)
                .putExtra(decryptString("", 0, (char) 0, "", "").intern(), jobId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the extra are dropped, so the -1 default on the next line is returned
        // only if the stored value is not an int.
        if (intent != null && intent.hasExtra(decryptString("", 0, (char) 0, "", "").intern())) {
            startWakefulService(context, PlatformAlarmService.createIntent(context,
                    intent.getIntExtra(decryptString("", 0, (char) 0, "", "").intern(), -1)));
        }
    }

    // Decodes an obfuscated string using two key arrays that are re-mixed for every character.
    private static String decryptString(
            String encrypted,
            int shift_r,
            char default_salt,
            String salt_c,
            String salt_n) {
        char[] salt_0;
        if (salt_n != null) salt_0 = salt_n.toCharArray();
        else salt_0 = null;
        char[] salt_1;
        if (salt_c != null) salt_1 = salt_c.toCharArray();
        else salt_1 = null;
        char[] data_c = encrypted.toCharArray();
        char[] salt_0_copy = salt_0.clone();
        char[] salt_1_copy = salt_1.clone();
        salt_0_copy[0] ^= default_salt;
        salt_1_copy[2] += (char) shift_r;
        char[] ret = new char[data_c.length];
        // Each output char is the input char XORed with slot (i+3)%4 of the mixed salt_0_copy and
        // then with XOR_KEY, so i=0 reads slot 3 and i=1 reads slot 0.
        for (int i = 0; i < ret.length; i++) {
            // Mixing runs before each read, so every position uses a key state re-mixed for its
            // own index i.
            CharArrayMixer.mix(salt_0_copy, salt_1_copy, i);
            ret[i] = (char) (
                    ((long) (data_c[i] ^ salt_0_copy[(i + 3) % 4])
                            ^ XOR_KEY));
        }
        return new String(ret);
    }
}
