/*
 * Records package broadcasts as timestamped AppInfoDiff entries, appending them to a persisted
 * AppInfoDiffArrayList. Three ICallback<Intent> fields route finished intents to onPackageAdded,
 * onPackageRemoved and onPackageUpdated. Each handler takes the package name from the intent's
 * data URI, builds a diff and calls saveEvent. saveEvent reads the stored list, appends the diff
 * and writes the whole list back. Errors reported to the callbacks go no further than building a
 * discarded string.
 */
package com.lanmelix;

import android.content.Intent;

import com.crypt.keys.KeyScheduler;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.storage.IPersistence;
import com.lanmelix.core.util.IContext;
import com.lanmelix.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 安装应用信息的事件存储
 */
final class PackageEventStore extends AbstractStore<AppInfoDiffArrayList> {
    private static long stringKey = 4789824014996401288L;
    private static char[] stringData = {};

    /**
     * Finished intents reach onPackageAdded through PackageEventCallback.
     */
    final ICallback<Intent> removeCallback = new PackageEventCallback(this);
    /**
     * Finished intents reach onPackageRemoved.
     */
    final ICallback<Intent> installCallback = new ICallback<Intent>() {
        private static final char KEY_MASK = '\uad96';

        @Override
        public final void onFinished(Intent data) {
            decodeKeyed("", 0, "", '\0', "").intern();
            onPackageRemoved(data);
        }

        @Override
        public final void onError(Object error) {
            decodeKeyed("", 0, "", '\u9759', "").intern();
        }

        // Decodes a string with a key stream advanced once per character.
        private String decodeKeyed(String seed, int seedShift, String key, char keyMask, String encoded) {
            char[] data = encoded != null ? encoded.toCharArray() : null;
            char[] keyChars = key != null ? key.toCharArray() : null;
            char[] seedChars = seed != null ? seed.toCharArray() : null;
            // key must hold at least one char and seed at least three, because index 0 of keyState
            // and index 2 of seedState are adjusted before the loop. Both arrays then go to
            // KeyScheduler.step once per output char.
            char[] keyState = keyChars.clone();
            char[] seedState = seedChars.clone();
            keyState[0] ^= keyMask;
            seedState[2] += (char) seedShift;
            int length = data.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                KeyScheduler.step(keyState, seedState, i);
                // Reads keyState[(i + 3) % 4], so keyState needs at least four chars; for example,
                // i = 0 reads index 3 and i = 1 reads index 0.
                result[i] = (char) (int) ((long) (data[i] ^ keyState[(i + 3) % 4]) ^ KEY_MASK);
            }
            return new String(result);
        }
    };

    /**
     * Finished intents reach onPackageUpdated.
     */
    final ICallback<Intent> updateCallback = new ICallback<Intent>() {
        private static final int CHAR_OFFSET = 184;

        @Override
        public final void onFinished(Intent data) {
            decodeRotated(false, 37, 271, 42, "").intern();
            onPackageUpdated(data);
        }

        @Override
        public final void onError(Object error) {
            decodeRotated(true, 20, 279, 24, "").intern();
        }

        // Decodes a shifted string, then rotates and optionally reverses it.
        private String decodeRotated(boolean reverse, int rotation, int offset, int length, String encoded) {
            char[] data = encoded != null ? encoded.toCharArray() : null;
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                // Net shift is offset - 184; for example, offset 271 adds 87 to each char.
                chars[i] = (char) (data[i] + offset);
                chars[i] -= CHAR_OFFSET;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // Left-rotates by rotation: length 5 and rotation 2 turn abcde into cdeab.
                // rotation must not exceed length.
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = chars[length - i - 1];
                }
            } else {
                result = chars;
            }
            return new String(result);
        }
    };

    PackageEventStore(IPersistence persistence, IContext context) {
        super(persistence, context);
    }

    private void saveEvent(AppInfoDiff appInfoDiff){
        AppInfoDiffArrayList infoArrayList = null;
        // A missing file just means nothing is stored yet. Any other read failure is reported,
        // then the stored data is deleted so a fresh list starts.
        try {
            infoArrayList = persistence.read();
        } catch (FileNotFoundException e) {
            // nothing stored yet
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            decodeString(38, '\u39de', 44).intern();

            try {
                // A missing file here is also only reported; infoArrayList stays null either way.
                persistence.delete();
            } catch (FileNotFoundException e1) {
                CaughtExceptionManager.handleException(e1);
                decodeString(63, '\u8add', 82).intern();
            }
        }
        // Null after a first run or after an unreadable store was deleted.
        if (infoArrayList == null){
            decodeString(35, '\0', 145).intern();
            infoArrayList = new AppInfoDiffArrayList();
        }
        infoArrayList.addItem(appInfoDiff);
        try {
            // Save failures are reported and not retried, so the new event is not persisted.
            persistence.save(infoArrayList);
        } catch (SerializeException e) {
            CaughtExceptionManager.handleException(e);
            decodeString(37, '\0', 180).intern();
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            decodeString(37, '\0', 180).intern();
        }
    }

    final void onPackageAdded(Intent intent) {
        decodeString(24, '\0', 217).intern();
        // Package broadcasts carry a package:<name> URI, so the scheme-specific part is the
        // package name.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        decodeString(36, '\u4975', 241).intern();

        // App info is loaded while the package is present and stored alongside the event time.
        IAppInfo appInfo = AppInfoLoader.getAppInfo(context, packageName);
        AppInfoDiff appInfoDiff = new AppInfoDiff(packageName, AppInfoDiff.EventKind.ADDED, System.currentTimeMillis(), appInfo);
        saveEvent(appInfoDiff);
    }

    final void onPackageUpdated(Intent intent) {
        decodeString(23, '\uf0ab', 277).intern();
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        decodeString(35, '\u33bd', 300).intern();

        IAppInfo appInfo = AppInfoLoader.getAppInfo(context, packageName);
        AppInfoDiff appInfoDiff = new AppInfoDiff(packageName, AppInfoDiff.EventKind.UPDATED, System.currentTimeMillis(), appInfo);
        saveEvent(appInfoDiff);
    }

    final void onPackageRemoved(Intent intent) {
        decodeString(26, '\0', 335).intern();
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        decodeString(38, '\uef04', 361).intern();

        // No app info is loaded for removals; the diff carries null.
        AppInfoDiff appInfoDiff = new AppInfoDiff(packageName, AppInfoDiff.EventKind.REMOVED, System.currentTimeMillis(), null);
        saveEvent(appInfoDiff);
    }

    // Decodes a string from the XOR-encoded character table.
    private static String decodeString(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Same scheme as PackageEventCallback: table entry XOR i * stringKey XOR key, cut to
            // 16 bits.
            chars[i] = (char) (int) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }
}
