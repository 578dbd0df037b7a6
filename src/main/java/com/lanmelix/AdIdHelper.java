/*
 * Reads an identifier string and a limit-tracking flag from a bound remote service and returns
 * them together as an AdIdInfo. fetchAdInfo refuses to run on the main looper, makes two
 * reflective calls on the context, then binds with an Intent whose action and package are decoded
 * constants. AdServiceConnection hands the delivered binder to a callable on its own single-thread
 * executor through a one-slot queue, so the caller can wait at most five seconds. RemoteIdProxy
 * then performs two hand-marshalled binder transactions on that binder. String constants come from
 * three table-driven decode helpers.
 */
package com.lanmelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AdIdHelper {

    @SuppressWarnings("unused")
    private static volatile boolean limitAdTracking = false;

    @SuppressWarnings("unused")
    static void setLimitAdTracking(boolean limit) {
        limitAdTracking = limit;
    }

    /**
     * Immutable pair built only after both remote reads succeed, so a caller never gets a
     * half-filled result.
     */
    static final class AdIdInfo {
        final String adId;
        final boolean limitAdTracking;

        AdIdInfo(String adIn, boolean limIn) {
            adId = adIn;
            limitAdTracking = limIn;
        }
    }

    /**
     * Talks to the service's binder directly with Parcels instead of a generated stub, so the
     * interface token and transaction codes must match what the service expects.
     */
    static final class RemoteIdProxy implements IInterface {

        private IBinder binder;

        public RemoteIdProxy(IBinder delegate) {
            binder = delegate;
        }

        @Override
        public final IBinder asBinder() {
            return binder;
        }

        /**
         * Sends transaction code 1 carrying only the interface token; readException turns a remote
         * failure into a thrown exception before the reply string is read, and finally recycles
         * both parcels even when transact throws.
         */
        final String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken(decode(-1732319015, (byte) 0, -1022760402, (short) -123, -28).intern());
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        /**
         * Sends transaction code 2 with the token followed by the int 1, and maps any nonzero
         * reply int to true.
         */
        final boolean isLimitAdTrackingEnabled() throws RemoteException {
            boolean limit;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(decode(-1732319015, (byte) 0, -1022760402, (short) -123, -28).intern());
                data.writeInt(1);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limit = reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limit;
        }

        private static byte[] encodedBytes = {};
        private static int lengthBias = 27, indexBase = 1732319015, charBase = 1022760501;

        // Decodes an obfuscated string constant from encodedBytes.
        private static String decode(int base, byte mask, int charSeed, short shift, int lengthSeed) {
            StringBuilder builder = new StringBuilder();
            // A sum of exactly -1 switches to reading the length from the table entry at indexBase
            // + base, adjusted by lengthBias; any sum of zero or below other than -1 yields an
            // empty string.
            int length = lengthBias + lengthSeed;
            boolean lengthFromTable = false;
            if (length == -1) {
                lengthFromTable = true;
            }
            if (lengthFromTable) {
                length = (byte) (encodedBytes[indexBase + base] + lengthBias);
            }

            if (length > 0) {
                // Starts at the last encoded byte of this constant and walks backward; the extra 1
                // skips past the length byte when the length came from the table.
                int index = (lengthFromTable ? 1 : 0) + (indexBase + (base + length - 2));
                char current = (char) (charBase + charSeed);
                builder.append(current);
                int count = 1;
                while (count < length) {
                    // Each character is the previous character plus the shifted, masked byte, so
                    // one wrong table entry corrupts every later character.
                    current = (char) (((byte) (encodedBytes[index] + shift) ^ mask) + current);
                    builder.append(current);
                    --index;
                    ++count;
                }
            }

            return builder.toString();
        }
    }

    /**
     * Because T is inferred as an unchecked type at each call site, the compiler accepts
     * rethrowing checked exceptions undeclared; the RuntimeException return type lets callers
     * write throw sneakyThrow(e) so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final ILogger logger = new Logger();

    // Must run off the main thread; binds to the remote service and reads its id and flag.
    @SuppressWarnings("unused")
    static AdIdInfo fetchAdInfo(Context context) {
        // Failures raised before binding propagate straight through the inner catch, while
        // failures while bound are held in serviceError until after unbinding; the outer catch
        // rethrows every one unchanged but undeclared.
        try {
            AdIdInfo info = null;
            Exception serviceError = null;
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new IllegalStateException(decode(37, '\0', 0).intern());
                }

                Object target;
                try {
                    // Reflection failures are unwrapped: an InvocationTargetException's cause is
                    // rethrown, so the caller sees the reflected method's own exception instead of
                    // the wrapper.
                    target = Class.forName(decode(23, '\ue761', 37).intern()).getMethod(decode(17, '\0', 60).intern()).invoke(context);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                String lookupName = decode(19, '\0', 77).intern();
                try {
                    // Calls a second reflected method on the first call's result with lookupName
                    // and 0; if it throws, binding is never attempted.
                    Class.forName(decode(33, '\u3174', 96).intern()).getMethod(decode(14, '\uf62f', 129).intern(), String.class, int.class).invoke(target, lookupName, 0);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                AdServiceConnection connection = new AdServiceConnection();
                Intent intent = new Intent(decode(51, '\ucd53', 143).intern());
                intent.setPackage(decode(22, '\0', 194).intern());
                // bindService returning false means no connection will arrive, so the IOException
                // in the else branch is thrown instead of waiting.
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        // A connection object is single-use: the flag is set before waiting, so
                        // reusing the same connection fails with IllegalStateException.
                        if (connection.bound) {
                            throw new IllegalStateException();
                        }

                        connection.bound = true;
                        // The take runs on the connection's executor, and the five-second get
                        // timeout bounds the wait; if the service never connects, a
                        // TimeoutException ends up in serviceError.
                        IBinder binder = (IBinder) connection.executor.submit(connection.new TakeBinderCallable()).get(5L, TimeUnit.SECONDS);
                        RemoteIdProxy proxy = new RemoteIdProxy(binder);
                        info = new AdIdInfo(proxy.getId(), proxy.isLimitAdTrackingEnabled());
                    } catch (Exception e) {
                        // Stored rather than thrown so that the finally block unbinds before the
                        // error reaches the caller.
                        serviceError = e;
                    } finally {
                        context.unbindService(connection);
                    }
                } else {
                    throw new IOException(decode(17, '\u651d', 300).intern());
                }
            } catch (Throwable e) {
                decode(84, '\0', 216).intern();
                throw e;
            }

            // Rethrows the saved service error only after unbindService has run; info stays null
            // in that case.
            if (serviceError != null) {
                throw serviceError;
            }
            decode(84, '\0', 216).intern();
            return info;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static char[] encodedChars = {};
    private static long xorKey = -5906267908067639393L;

    // Decodes an obfuscated string constant from encodedChars.
    private static String decode(int length, char key, int offset) {
        // Each output char is the table char at offset + i XORed with i times xorKey and with key;
        // the cast keeps only the low 16 bits. At i = 0 the product is 0, so the first char is the
        // table value XORed with key alone.
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
        }
        return new String(out);
    }

    static final class AdServiceConnection implements ServiceConnection {

        /**
         * Capacity 1: it holds the single binder between onServiceConnected and the waiting take;
         * a second put blocks until the first is taken.
         */
        private final LinkedBlockingQueue<IBinder> responseQueue = new LinkedBlockingQueue<>(1);
        /**
         * Gives the blocking take its own thread so the caller's get can time out.
         */
        ExecutorService executor = Executors.newSingleThreadExecutor();
        boolean bound = false;

        private AdServiceConnection() {
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // An interrupt while putting leaves the binder undelivered, so the waiting caller
                // times out.
                responseQueue.put(binder);
            } catch (InterruptedException e) {
                decode(null, 127, null, "").intern();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

        private static boolean useByteMode = true, useCharMode = true;
        private static char[] cArray = {};
        private static int charShift = 284;

        // Decodes an obfuscated string constant through the cArray lookup table.
        private static String decode(int[] codes, int offset, String chars, String bytesText) {
            try {
                int index = 0;
                // Input text is read as ISO-8859-1 bytes, so every char below 256 maps to exactly
                // one byte.
                byte[] bytes = bytesText != null ? bytesText.getBytes("ISO-8859-1") : null;
                char[] charArray = chars != null ? chars.toCharArray() : null;
                char[] table = cArray;
                int shift = charShift;
                // In byte mode the input is walked from its last byte to its first; each byte plus
                // offset indexes the table, and shift is subtracted from the entry found.
                if (useByteMode) {
                    int length = bytes.length;
                    char[] out = new char[length];
                    while (index < length) {
                        out[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
                        index++;
                    }
                    return new String(out);
                }

                String result;
                // The char and int-array modes use the same reversed walk but subtract offset from
                // each code instead of adding it.
                if (useCharMode) {
                    int length = charArray.length;
                    char[] out = new char[length];
                    for (; index < length; index++) {
                        out[index] = (char) (table[charArray[length - 1 - index] - offset] - shift);
                    }
                    result = new String(out);
                } else {
                    int length = codes.length;
                    char[] out = new char[length];
                    while (index < length) {
                        out[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
                        index++;
                    }
                    result = new String(out);
                }
                return result;
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Blocks until onServiceConnected queues the binder and returns it as the callable's
         * result.
         */
        final class TakeBinderCallable implements Callable {

            @Override
            public final Object call() throws InterruptedException {
                return AdIdHelper.AdServiceConnection.this.responseQueue.take();
            }
        }
    }
}
