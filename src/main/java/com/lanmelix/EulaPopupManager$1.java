package com.lanmelix;

import android.content.Context;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.async.SuccessCallback;

final class EulaPopupManager$1 extends ICallback
{
    private static int lastIndex = 0;
    private static long xorKey = 5253274863554862355L;
    private static int nextIndex = 1;

    private Context appContext;
    private SuccessCallback callback;

    @Override
    public final void onError(final Object error) {
        final int lastIndex = EulaPopupManager$1.lastIndex + 53;
        nextIndex = lastIndex % 128;
        switch (lastIndex % 2 == 0 ? 1 : 0) {
            case 1: {
                CaughtExceptionManager.handleException((Throwable)error);
                EulaPopupManager.access$200();
                decodeString("").intern();
                break;
            }
            default: {
                CaughtExceptionManager.handleException((Throwable)error);
                EulaPopupManager.access$200();
                decodeString("").intern();
                break;
            }
        }
    }
    
    @Override
    public final void onFinished(final Object finished) {
        final Boolean b = (Boolean)finished;
        EulaPopupManager.access$200();
        new StringBuilder().append(decodeString("").intern()).append(b);
        EulaPopupManager.PopupState state;
        try {
            if (b) {
                final int index = nextIndex + 41;
                lastIndex = index % 128;
                if (index % 2 != 0) {
                    state = EulaPopupManager.access$1800(appContext, EulaPopupManager.PopupState.ACCEPTED);
                    ((EulaPopupManager$1) null).superHashCode();
                }
                else {
                    state = EulaPopupManager.access$1800(appContext, EulaPopupManager.PopupState.ACCEPTED);
                }
            }
            else {
                state = EulaPopupManager.access$1800(appContext, EulaPopupManager.PopupState.DECLINED);
                final int index = lastIndex + 53;
                nextIndex = index % 128;
                switch (index % 2 == 0 ? 0 : 1) {
                    case 0:
                        break;
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Throwable ex) {
            EulaPopupManager.access$200();
            decodeString("").intern();
            CaughtExceptionManager.handleException(ex);
            return;
        }
        try {
            callback.onFinished(state);
        }
        catch (Throwable ex2) {
            EulaPopupManager.access$200();
            decodeString("").intern();
            CaughtExceptionManager.handleException(ex2);
            return;
        }
        final int lastIndex3 = EulaPopupManager$1.lastIndex + 123;
        nextIndex = lastIndex3 % 128;
        if (lastIndex3 % 2 == 0) {
            return;
        }
    }
    
    EulaPopupManager$1(final Context appContext, final SuccessCallback callback) {
        this.appContext = appContext;
        this.callback = callback;
    }
    
    /**
     * Decodes an obfuscated string; its first character is the key.
     */
    private static String decodeString(final String encoded) {
        final int index = nextIndex + 67;
        lastIndex = index % 128;
        if (index % 2 != 0) {}
        final char[] chars = encoded != null ? encoded.toCharArray() : null;
        final char key = chars[0];
        final char[] decoded = new char[chars.length - 1];
        int position = 1;
        while (position < chars.length) {
            final int step = nextIndex + 29;
            lastIndex = step % 128;
            if (step % 2 != 0) {
                decoded[position >>> 1] = (char) (int) ((chars[position] >> position + key) - xorKey);
                position += 32;
            }
            else {
                decoded[position - 1] = (char) (int) (chars[position] ^ position * key ^ xorKey);
                position++;
            }
        }
        return new String(decoded);
    }

    // Called on a null receiver in guard branches.
    private int superHashCode() {
        return super.hashCode();
    }
}
