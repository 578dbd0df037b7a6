/*
 * Passes exceptions given to handleException to one registered ICaughtExceptionHandler, delivering
 * them later on a dedicated HandlerThread. setCaughtExceptionHandler must run first: it starts the
 * thread once, and later calls only swap the handler. The Handler is created in onLooperPrepared,
 * so exceptions reported before the looper is ready are dropped, as are all exceptions while no
 * handler is set.
 */
package com.lanmelix.core.Exceptions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class CaughtExceptionManager {

    static private final byte[] decodeKeyBytes = new byte[]{};
    static private final int decodeShift = 105;
    static private final int decodeOffset = 335719472;
    static private final int decodeBase = 1552610822;


    static private Handler.Callback messageCallback;
    static private HandlerThread handlerThread;
    static private Handler handler;

    static private ICaughtExceptionHandler exceptionHandler;

    static {
        messageCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {

                // Messages with a null obj return false and are left unhandled.
                if (message.obj != null) {
                    Throwable throwable = (Throwable) message.obj;
                    // Uses whichever handler is registered when the message is delivered, not when
                    // it was sent.
                    CaughtExceptionManager.exceptionHandler.handleException(throwable);

                    return true;
                }

                return false;
            }
        };
    }

    static public synchronized void setCaughtExceptionHandler(ICaughtExceptionHandler exceptionHandler) {
        // Once the thread exists, only the handler is replaced, so repeated calls never start a
        // second thread.
        if (CaughtExceptionManager.handlerThread != null) {
            CaughtExceptionManager.exceptionHandler = exceptionHandler;
            return;
        }

        CaughtExceptionManager.handlerThread = new HandlerThread(decode(-335719472, (byte) 22, (short) 0, -1552610755, -106).intern()) {
            @Override
            protected final void onLooperPrepared() {
                super.onLooperPrepared();

                CaughtExceptionManager.handler = new Handler(CaughtExceptionManager.handlerThread.getLooper(), CaughtExceptionManager.messageCallback);
            }
        };

        CaughtExceptionManager.handlerThread.start();
        CaughtExceptionManager.exceptionHandler = exceptionHandler;
    }

    static public synchronized void handleException(Throwable throwable) {
        // With no registered handler the exception is discarded rather than queued.
        if (CaughtExceptionManager.exceptionHandler == null) {
            return;
        }

        // pass the caught exception to the handler thread
        if (CaughtExceptionManager.handler != null) {
            try {
                // obtain takes a Message from the shared pool; sendMessage queues it for
                // messageCallback on the handler thread.
                Message message = Message.obtain();
                message.obj = throwable;
                CaughtExceptionManager.handler.sendMessage(message);

            } catch(Throwable e) {
                decode(-335719430, (byte) 97, (short) 0, -1552610755, -106).intern();
            }
        }
    }

    // decodes an encrypted string from the key table, walking it backwards
    static private String decode(int offset, byte mask, short shift, int firstChar, int length) {
        StringBuilder builder = new StringBuilder();

        // length is stored minus decodeShift; for example, -106 plus 105 gives -1, which selects
        // the length byte from the table.
        int count = length + decodeShift;
        // a length of -1 means the real length is stored in the table
        boolean lengthInTable = count == -1;
        if (lengthInTable) {
            count = (byte) (decodeKeyBytes[decodeOffset + offset] + decodeShift);
        }

        // A count of zero or below yields an empty string.
        if (count > 0) {
            // Reading starts count - 2 bytes past the start, one further when a length byte fills
            // the first slot, and moves back one byte per char.
            int position = (lengthInTable ? 1 : 0) + decodeOffset + offset + count - 2;
            char current = (char) (decodeBase + firstChar);
            builder.append(current);

            for (int n = 1; n < count; n++) {
                // Each char is the previous char plus a shifted, masked table byte, so every char
                // depends on all before it.
                current = (char) (((byte) (decodeKeyBytes[position] + shift) ^ mask) + current);
                builder.append(current);
                position--;
            }
        }

        return builder.toString();
    }
}
