/*
 * Wraps one event callback into three Intent handlers, for screen on, screen off and screen on for
 * the user, and attaches or detaches them through the EventMonitor singleton. The constructor
 * fills a map from event type to handler. registerAll walks that map and adds each handler under a
 * key string produced by decodeString, while the static registerScreenCallbacks removes the same
 * three event types with the decode of the same input. When invoked, a handler passes only its own
 * event type on to the wrapped callback, never the Intent. Static and per-handler counters are
 * advanced modulo 128 on most paths, and their parity selects branches.
 */
package com.lanmelix;

import android.content.Intent;

import com.cipher.util.BlockCipher;
import com.cipher.util.CharCipher2;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.GenericEventType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles events for turning on and off the screen.
 * Forwards each screen event type to the given callback.
 */

final class ScreenEventHandler {
    // Counters whose parity selects between branch variants.
    private static int branchCounter = 0;
    private static int branchSeed = 1;
    /**
     * Fixed key for decodeString; it feeds CharCipher2.decode and, multiplied by the character
     * position, the extra XOR step. Nothing in the class reassigns it.
     */
    private static long stringKey = -1869627516930236165L;
    /**
     * One logger shared by every instance and handed out by getLogger.
     */
    private static final ILogger logger = new Logger();
    /**
     * May be null; each handler tests it and skips forwarding when it is, so a null callback makes
     * the handlers only update their counters.
     */
    private final ICallback<GenericEventType> callback;
    /**
     * One entry per screen event type, filled in the constructor. A HashMap keeps no insertion
     * order, so registerAll adds the handlers in hash order rather than in the order they were
     * put.
     */
    private Map<GenericEventType, SuccessCallback<Intent>> callbacks;

    static {
        // Runs once at class load, after the field initializers, so branchSeed becomes (0 + 73) %
        // 128 = 73 before any method reads it.
        int i = branchCounter + 73;
        branchSeed = i % 128;
    }

    /**
     * Besides returning the shared logger, this sets branchCounter from branchSeed; with
     * branchSeed at 73 that gives (73 + 113) % 128 = 58.
     */
    static ILogger getLogger() {
        int i = branchSeed + 113;
        branchCounter = i % 128;
        return logger;
    }

    ScreenEventHandler(ICallback<GenericEventType> callback) {
        this.callback = callback;
        this.callbacks = new HashMap<>();
        // The three handlers are the same apart from the event type they forward. Each keeps its
        // own counters and cipherKey, separate from the static ones, so a change to one must be
        // repeated in the other two.
        this.callbacks.put(GenericEventType.ScreenOn, new SuccessCallback<Intent>() {
            private int branchCounter = 0;
            private int branchSeed = 1;
            // Empty key array; decodeInts clones it on each call, so BlockCipher.process works on
            // a copy rather than this array.
            private int[] cipherKey = {};

            @Override
            public final void onFinished(Intent intent) {
                int i = branchSeed + 67;
                branchCounter = i % 128;
                // Forwarding happens only when a callback was supplied.
                if (callback != null) {
                    int i1 = branchSeed + 79;
                    branchCounter = i1 % 128;
                    ScreenEventHandler.getLogger();
                    decodeInts(new int[]{}, 49).intern();
                    // An odd counter yields an empty array, so the store below throws.
                    Object[] args = new Object[i1 % 2 != 0 ? 0 : 1];
                    args[0] = GenericEventType.ScreenOn.toString();
                    // Reports only the fixed event type, so the receiver cannot tell which Intent
                    // triggered it.
                    callback.onFinished(GenericEventType.ScreenOn);
                    int i2 = branchSeed + 121;
                    branchCounter = i2 % 128;
                }
                // Runs whether or not a callback is present, so the counters move on every event.
                int i3 = branchCounter + 99;
                branchSeed = i3 % 128;
            }

            // Splits each pair of ints into four 16-bit chars, high half before low half, runs
            // them through BlockCipher.process with a copy of cipherKey and the false flag, and
            // stores them at result positions 2*index to 2*index+3. For example, an int 0x00410042
            // gives the chars 0x0041 and 0x0042 before decryption. The parity of branchCounter +
            // 65 chooses the result size and whether reading starts at index 0 or 1. The returned
            // string is the first length chars of the result.
            private String decodeInts(int[] encoded, int length) {
                int i1 = branchCounter + 65;
                branchSeed = i1 % 128;
                char[] block = new char[4];
                char[] result;
                int[] key;
                int index;
                if (i1 % 2 == 0) {
                    result = new char[encoded.length | 1];
                    key = (int[]) cipherKey.clone();
                    index = 1;
                } else {
                    result = new char[encoded.length << 1];
                    key = (int[]) cipherKey.clone();
                    index = 0;
                }
                while (index < encoded.length) {
                    int i3 = branchCounter + 73;
                    branchSeed = i3 % 128;
                    block[0] = (char) (encoded[index] >> 16);
                    block[1] = (char) encoded[index];
                    block[2] = (char) (encoded[index + 1] >> 16);
                    block[3] = (char) encoded[index + 1];
                    BlockCipher.process(block, key, false);
                    result[index << 1] = block[0];
                    result[(index << 1) + 1] = block[1];
                    result[(index << 1) + 2] = block[2];
                    result[(index << 1) + 3] = block[3];
                    // Steps two ints at a time, one four-char block per pass. Each pass also reads
                    // encoded[index + 1], so the ints from the start index on must come in pairs.
                    index += 2;
                }
                return new String(result, 0, length);
            }
        });
        // Same shape as the ScreenOn handler, forwarding ScreenOff instead.
        this.callbacks.put(GenericEventType.ScreenOff, new SuccessCallback<Intent>() {
            private int branchCounter = 0;
            private int branchSeed = 1;
            private int[] cipherKey = {};

            @Override
            public final void onFinished(Intent intent) {
                int i = branchSeed + 67;
                branchCounter = i % 128;
                if (callback != null) {
                    int i1 = branchSeed + 79;
                    branchCounter = i1 % 128;
                    ScreenEventHandler.getLogger();
                    decodeInts(new int[]{}, 49).intern();
                    // An odd counter yields an empty array, so the store below throws.
                    Object[] args = new Object[i1 % 2 != 0 ? 0 : 1];
                    args[0] = GenericEventType.ScreenOff.toString();
                    callback.onFinished(GenericEventType.ScreenOff);
                    int i2 = branchSeed + 121;
                    branchCounter = i2 % 128;
                }
                int i3 = branchCounter + 99;
                branchSeed = i3 % 128;
            }

            private String decodeInts(int[] encoded, int length) {
                int i1 = branchCounter + 65;
                branchSeed = i1 % 128;
                char[] block = new char[4];
                char[] result;
                int[] key;
                int index;
                if (i1 % 2 == 0) {
                    result = new char[encoded.length | 1];
                    key = (int[]) cipherKey.clone();
                    index = 1;
                } else {
                    result = new char[encoded.length << 1];
                    key = (int[]) cipherKey.clone();
                    index = 0;
                }
                while (index < encoded.length) {
                    int i3 = branchCounter + 73;
                    branchSeed = i3 % 128;
                    block[0] = (char) (encoded[index] >> 16);
                    block[1] = (char) encoded[index];
                    block[2] = (char) (encoded[index + 1] >> 16);
                    block[3] = (char) encoded[index + 1];
                    BlockCipher.process(block, key, false);
                    result[index << 1] = block[0];
                    result[(index << 1) + 1] = block[1];
                    result[(index << 1) + 2] = block[2];
                    result[(index << 1) + 3] = block[3];
                    index += 2;
                }
                return new String(result, 0, length);
            }
        });
        // Same shape again, forwarding ScreenOnUser.
        this.callbacks.put(GenericEventType.ScreenOnUser, new SuccessCallback<Intent>() {
            private int branchCounter = 0;
            private int branchSeed = 1;
            private int[] cipherKey = {};

            @Override
            public final void onFinished(Intent intent) {
                int i = branchSeed + 67;
                branchCounter = i % 128;
                if (callback != null) {
                    int i1 = branchSeed + 79;
                    branchCounter = i1 % 128;
                    ScreenEventHandler.getLogger();
                    decodeInts(new int[]{}, 49).intern();
                    // An odd counter yields an empty array, so the store below throws.
                    Object[] args = new Object[i1 % 2 != 0 ? 0 : 1];
                    args[0] = GenericEventType.ScreenOnUser.toString();
                    callback.onFinished(GenericEventType.ScreenOnUser);
                    int i2 = branchSeed + 121;
                    branchCounter = i2 % 128;
                }
                int i3 = branchCounter + 99;
                branchSeed = i3 % 128;
            }

            private String decodeInts(int[] encoded, int length) {
                int i1 = branchCounter + 65;
                branchSeed = i1 % 128;
                char[] block = new char[4];
                char[] result;
                int[] key;
                int index;
                if (i1 % 2 == 0) {
                    result = new char[encoded.length | 1];
                    key = (int[]) cipherKey.clone();
                    index = 1;
                } else {
                    result = new char[encoded.length << 1];
                    key = (int[]) cipherKey.clone();
                    index = 0;
                }
                while (index < encoded.length) {
                    int i3 = branchCounter + 73;
                    branchSeed = i3 % 128;
                    block[0] = (char) (encoded[index] >> 16);
                    block[1] = (char) encoded[index];
                    block[2] = (char) (encoded[index + 1] >> 16);
                    block[3] = (char) encoded[index + 1];
                    BlockCipher.process(block, key, false);
                    result[index << 1] = block[0];
                    result[(index << 1) + 1] = block[1];
                    result[(index << 1) + 2] = block[2];
                    result[(index << 1) + 3] = block[3];
                    index += 2;
                }
                return new String(result, 0, length);
            }
        });
    }

    /**
     * Adds every handler in the map to EventMonitor, giving each one its event type and the string
     * from decodeString. An IllegalAccessException ends the loop and goes to
     * CaughtExceptionManager, so entries already visited stay registered and the rest are not
     * added.
     */
    final void registerAll() {
        int i = branchSeed + 21;
        branchCounter = i % 128;
        try {
            decodeString("").intern();
            Iterator<Map.Entry<GenericEventType, SuccessCallback<Intent>>> iterator = this.callbacks.entrySet().iterator();
            if (i % 2 != 0) {
                // Deliberate null dereference on an odd counter.
                ((ScreenEventHandler) null).superHashCode();
            }
            while (iterator.hasNext()) {
                Map.Entry<GenericEventType, SuccessCallback<Intent>> entry = iterator.next();
                // Every event type gets the decode of the same input as its key;
                // registerScreenCallbacks passes that same decode when removing.
                EventMonitor.getInstance().addCallback(entry.getKey(), decodeString("").intern(), entry.getValue());
                int i2 = branchSeed + 71;
                branchCounter = i2 % 128;
            }
        } catch (IllegalAccessException e) {
            CaughtExceptionManager.handleException(e);
            decodeString("").intern();
        }
    }

    /**
     * Detaches the three screen handlers from EventMonitor in the order off, on, on-for-user. If
     * one removal throws, the later ones are skipped, the exception goes to
     * CaughtExceptionManager, and the method returns before the final counter update.
     */
    static void registerScreenCallbacks() {
        int i = branchCounter + 63;
        branchSeed = i % 128;
        try {
            decodeString("").intern();
            EventMonitor.getInstance().removeCallback(GenericEventType.ScreenOff, decodeString("").intern());
            EventMonitor.getInstance().removeCallback(GenericEventType.ScreenOn, decodeString("").intern());
            EventMonitor.getInstance().removeCallback(GenericEventType.ScreenOnUser, decodeString("").intern());
        } catch (IllegalAccessException e) {
            CaughtExceptionManager.handleException(e);
            decodeString("").intern();
            return;
        }
        int i1 = branchSeed + 87;
        branchCounter = i1 % 128;
    }

    /**
     * Runs CharCipher2.decode with stringKey. Then, from position 4 on, it XORs each char with
     * decoded[index % 4] and with the low 16 bits of (index - 4) * stringKey; for index 5 that is
     * decoded[1] and stringKey * 1. The cast to char keeps only those low bits.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = CharCipher2.decode(stringKey, chars);
        int i = branchSeed + 15;
        branchCounter = i % 128;
        // The first four chars are the key for the rest.
        int index = 4;
        while (index < decoded.length) {
            decoded[index] = (char) (int) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * stringKey);
            index++;
            int i2 = branchSeed + 61;
            branchCounter = i2 % 128;
        }
        // Needs at least four decoded chars, since the first four are left out of the result and
        // fewer would make the count negative.
        return new String(decoded, 4, decoded.length - 4);
    }

    /**
     * Returns Object's hashCode for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
