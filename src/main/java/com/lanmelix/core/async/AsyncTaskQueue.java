/*
 * Runs tasks one at a time on a dedicated HandlerThread, and holds back any tasks posted before
 * that thread's looper is ready. start launches the thread. Once the looper is prepared, raw
 * creates the Handler, sends every held task at its recorded uptime due time, marks the queue
 * RUNNING and reports true through the start callback. While RUNNING, each post goes straight to
 * the Handler as a message whose what is the task token and whose obj is the task. The handler
 * callback then moves the task from Running to a finished status. The instance monitor guards the
 * public methods, lock guards the pending list, its due times and the switch to RUNNING, and quit
 * stops the looper.
 */
package com.lanmelix.core.async;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.cipher.core.BlockCipher;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.IContext;
import com.lanmelix.core.util.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AsyncTaskQueue<T extends Task> {

    public static final int PRIORITY_DEFAULT = Process.THREAD_PRIORITY_DEFAULT;
    public static final int PRIORITY_FOREGROUND = Process.THREAD_PRIORITY_FOREGROUND;
    public static final int PRIORITY_BACKGROUND = Process.THREAD_PRIORITY_BACKGROUND;

    /**
     * decodeLiteral mixes i times this value into the XOR for character i.
     */
    private static long stringKey = 5299405519315661135L;
    private static char[] encodedStrings = new char[]{};
    private static final int[] blockKey = {};

    private final static ILogger logger = new Logger();

    private IContext context;
    private Handler handler;
    private final HandlerThread handlerThread;
    /**
     * Moves CREATED to STARTING in start and STARTING to RUNNING in raw; quit sets QUIT from any
     * state, and no method leaves QUIT.
     */
    private volatile QueueState state;

    /**
     * Makes the RUNNING check in postDelayedTask atomic with raw's drain, so a task lands either
     * in the pending list before the drain or directly on the Handler after it.
     */
    private final Object lock = new Object();
    private final List<T> pendingTasks = new ArrayList<T>();
    // when each pending task is due, on the uptime clock
    private final Map<T, Long> pendingDueTimes = new HashMap<T, Long>();

    /**
     * Gets true once raw has sent the pending tasks; it is never called if quit wins before the
     * looper is prepared.
     */
    private ICallback<Boolean> callback;

    ///////////////////////////////////////////////////////////////////////////

    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            // A message with no task is logged and reported as unhandled.
            if (msg.obj == null) {
                logger.w(decodeBlocks(new int[]{}, 30).intern());
                return false;
            }

            // Status goes to Running before execute and to FinishedSuccessfully before onFinished
            // gets the result; only this path returns true.
            Task task = (Task) msg.obj;
            try {
                task.updateStatus(Status.Running);
                Object rawResult = task.execute();
                task.updateStatus(Status.FinishedSuccessfully);
                task.onFinished(rawResult);
                logger.d(decodeBlocks(new int[]{}, 21).intern(),
                        String.format(decodeBlocks(new int[]{}, 30).intern(), task.getToken(),
                                task.getTotalDuration(), task.getRunDuration()));
            } catch (Throwable e) {
                // Catches a Throwable from execute or from onFinished. If onFinished threw, the
                // status already set to FinishedSuccessfully is overwritten with FinishedWithError
                // after onError runs.
                String message = String.format(decodeBlocks(new int[]{}, 30).intern(), task.getToken(),
                        task.getTotalDuration(), task.getRunDuration());
                CaughtExceptionManager.handleException(new Exception(message, e));
                logger.error(decodeBlocks(new int[]{}, 17).intern(), e.getMessage());
                task.onError(e);
                task.updateStatus(Status.FinishedWithError);
                return false;
            }
            return true;
        }
    };

    ///////////////////////////////////////////////////////////////////////////

    public AsyncTaskQueue(String name, IContext context) {
        this(name, context, PRIORITY_DEFAULT);
    }

    public AsyncTaskQueue(String name) {
        this(name, null, PRIORITY_DEFAULT);
    }

    /**
     * Only builds the thread; nothing runs until start. The context may be null, as the
     * one-argument constructor passes, and each task receives it through setContext just before it
     * is sent.
     */
    public AsyncTaskQueue(String name, IContext context, int priority) {
        if (name == null) {
            throw new NullPointerException(decodeLiteral(0, 51, '\u78a7').intern());
        }
        this.context = context;
        this.handlerThread = new HandlerThread(name, priority) {
            @Override
            protected final void onLooperPrepared() {
                try {
                    super.onLooperPrepared();

                    raw();
                } catch (Throwable e) {
                    CaughtExceptionManager.handleException(e);
                }
            }
        };
        this.state = QueueState.CREATED;
    }

    /**
     * handlerThread.start returns before the looper is ready, so the state is STARTING and posts
     * made in the meantime are held in the pending list.
     */
    public synchronized void start(ICallback<Boolean> callback) {
        if (this.state == QueueState.CREATED) {
            this.callback = callback;
            this.handlerThread.start();
            this.state = QueueState.STARTING;
        } else {
            logger.w(decodeLiteral(51, 42, '\u6ea4').intern(), this.state.toString());
        }
    }

    /**
     * With a Handler, drops every queued message that has not yet been delivered; a task already
     * executing is not affected. Before that, it empties the pending list.
     */
    public synchronized void removeAllTasks() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        } else {
            synchronized (this.lock) {
                this.pendingTasks.clear();
            }
        }
    }

    /**
     * Cases: already QUIT does nothing. STARTING without a Handler just returns. CREATED without a
     * Handler throws, after the state is already QUIT. With a Handler, queued messages are
     * dropped, the looper is stopped and the Handler is cleared.
     */
    public synchronized void quit() {
        if (this.state != QueueState.QUIT) {
            boolean starting = this.state == QueueState.STARTING;
            this.state = QueueState.QUIT;
            if (this.handler == null) {
                if (starting) {
                    // the looper is not prepared yet: raw() stops the thread when it sees QUIT
                    return;
                }
                throw new IllegalStateException(decodeLiteral(93, 41, '\000').intern());
            }
            this.handler.removeCallbacksAndMessages(null);
            this.handler.getLooper().quit();
            this.handler = null;
            // quitSafely exists from API 18; earlier versions fall back to quit.
            if (Build.VERSION.SDK_INT >= 18) {
                logger.i(decodeLiteral(134, 21, '\u12b0').intern(), String.valueOf(Build.VERSION.SDK_INT));
                this.handlerThread.quitSafely();
            } else {
                logger.i(decodeLiteral(134, 21, '\u12b0').intern(), String.valueOf(Build.VERSION.SDK_INT));
                this.handlerThread.quit();
            }
        }
    }

    /**
     * Holds the instance monitor on the handler thread, so no post, quit or stopTasks can
     * interleave with the drain. If quit came first, the thread is stopped and no Handler is made.
     */
    private synchronized void raw() {
        if (this.state == QueueState.QUIT) {
            this.handlerThread.quit();
            return;
        }
        AsyncTaskQueue.this.handler = new Handler(this.handlerThread.getLooper(), this.handlerCallback);

        // push all the pending tasks
        synchronized (this.lock) {
            for (final T task : this.pendingTasks) {
                try {
                    logger.v(decodeLiteral(155, 44, '\u2745').intern(), String.valueOf(task.getToken()));
                    task.setContext(this.context);
                    // Example: a task posted at uptime 1000 with delay 500 while STARTING is
                    // stored as due at 1500 and sent for 1500, so its wait while held counts
                    // toward the delay; a due time already past is delivered at once.
                    this.handler.sendMessageAtTime(
                            Message.obtain(null, task.getToken(), task),
                            this.pendingDueTimes.get(task)
                    );
                } catch (Throwable e) {
                    CaughtExceptionManager.handleException(e);
                }
            }
            // Clearing and switching to RUNNING inside lock means later posts go directly to the
            // Handler.
            this.pendingTasks.clear();
            this.pendingDueTimes.clear();
            this.state = QueueState.RUNNING;
        }

        // Called on the handler thread while the monitor is still held.
        if (this.callback != null) {
            this.callback.onFinished(true);
        }
    }

    public synchronized void postTask(final T task) {
        this.postDelayedTask(task, 0L);
    }

    /**
     * Checks run in order: QUIT logs and drops the task (even a null one), CREATED throws, and a
     * null task throws. Only Initialize or FinishedSuccessfully tasks are accepted; any other
     * status, such as Pending or FinishedWithError, throws with that status appended.
     */
    public synchronized void postDelayedTask(final T task, long delay) {
        if (this.state == QueueState.QUIT) {
            logger.w(decodeLiteral(199, 48, '\000').intern());
        } else if (this.state == QueueState.CREATED) {
            throw new IllegalStateException(decodeLiteral(247, 54, '\000').intern());
        } else if (task == null) {
            throw new NullPointerException(decodeLiteral(456, 18, '\000').intern());
        } else {
            switch (task.getTaskStatus()) {
                case Initialize:
                case FinishedSuccessfully:
                    logger.v(decodeLiteral(474, 44, '\u0612').intern(), String.valueOf(task.getToken()));
                    // Marked Pending before enqueueing, so posting it again before it runs hits
                    // the default case.
                    task.updateStatus(Status.Pending);
                    synchronized (this.lock) {
                        if (this.state == QueueState.RUNNING) {
                            logger.v(decodeLiteral(301, 40, '\000').intern(), String.valueOf(task.getToken()));
                            task.setContext(this.context);
                            // The delay here is relative to now, unlike the absolute due time kept
                            // for held tasks.
                            this.handler.sendMessageDelayed(
                                    Message.obtain(null, task.getToken(), task),
                                    delay);
                        } else {
                            logger.v(decodeLiteral(341, 73, '\ub4d8').intern(), String.valueOf(task.getToken()));
                            this.pendingTasks.add(task);
                            this.pendingDueTimes.put(task, SystemClock.uptimeMillis() + delay);
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException(decodeLiteral(518, 34, '\u9115').intern() + task.getTaskStatus());
            }
        }
    }

    /**
     * Removes every queued task sharing the token, not just one; a task already executing keeps
     * running.
     */
    public synchronized void stopTasks(int token) {
        if (this.state != QueueState.QUIT) {
            // tasks are posted with their token as the message's "what"; until the looper is
            // prepared, they wait in the pending list
            if (this.handler != null) {
                this.handler.removeMessages(token);
            } else {
                synchronized (this.lock) {
                    for (Iterator<T> pending = this.pendingTasks.iterator(); pending.hasNext(); ) {
                        if (pending.next().getToken() == token) {
                            pending.remove();
                        }
                    }
                }
            }
        } else {
            logger.v(decodeLiteral(414, 42, '\u7d3e').intern());
        }
    }

    // Decodes an obfuscated string literal from the string table.
    private static String decodeLiteral(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedStrings[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    // Decodes an obfuscated string literal stored as packed character blocks.
    private static String decodeBlocks(int[] data, int length) {
        // Every two ints unpack into four characters, the high then low 16 bits of each. These are
        // deciphered together and written in order, and the result is trimmed to length.
        char[] block = new char[4];
        char[] result = new char[data.length << 1];
        // Deciphering works on a copy, which keeps the shared blockKey out of reach of decipher.
        int[] key = blockKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.decipher(block, key, false);
            result[i << 1] = block[0];
            result[(i << 1) + 1] = block[1];
            result[(i << 1) + 2] = block[2];
            result[(i << 1) + 3] = block[3];
        }
        return new String(result, 0, length);
    }
}
