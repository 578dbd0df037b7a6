package com.lanmelix.core.log;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.util.Utility;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * A customized logger. The level methods only build the caller tag; error-
 * and user-level messages are forwarded to methods looked up by reflection.
 */
public class Logger implements ILogger {

	/**
	 * Priority constant for debug messages.
	 */
	public static final int DEBUG = 3;

	/**
	 * Priority constant for info messages.
	 */
	public static final int INFO = 4;

	/**
	 * Priority constant for warnings.
	 */
	public static final int WARN = 5;

	/**
	 * Priority constant for errors.
	 */
	public static final int ERROR = 6;

	/**
	 * Priority constant for assert-level messages.
	 */
	public static final int ASSERT = 7;

	/**
	 * Priority constant for verbose messages.
	 */
	public static final int VERBOSE = 2;

	// Encoded string table and key used by decode()
	private static char[] decodeTable = new char[]{};
	private static long decodeKey = 904392979699467988L;

	private static String defaultTag = decode(92, 10, '\u0000').intern();

	protected static int mCurrentLevel = Logger.VERBOSE;

	protected static boolean mIsEnabled = true;

	private String mTag = null;

	private static Method errorMethod;

	private static Method userMethod;

	static {
		try {
			Method[] methods = Class
					.forName(decode(102, 12, '\u0000').intern()
							+ decode(114, 4, '\u76ae').intern()).getMethods();
			for (Method m : methods) {
				if (decode(118, 1, '\u0000').intern().equals(m.getName())) {
					errorMethod = m;
				} else if (decode(119, 1, '\u573c').intern().equals(m.getName())) {
					userMethod = m;
				}
			}
		} catch (final Throwable e) {
			CaughtExceptionManager.handleException(e);
			decode(120, 6, '\u9220').intern();
			decode(126, 18, '\uacab').intern();
			e.getMessage();
		}
	}

	public Logger() {
	}

	/**
	 * Creates a logger with the given tag.
	 * 
	 * @param tag
	 *            the tag for all log statements of this logger
	 */
	public Logger(final String tag) {
		mTag = tag;
	}

	/**
	 * Sets global default tag
	 * 
	 * @param tag
	 *            the tag used when a logger has no own tag
	 */
	public static void setGlobalDefaultTag(final String tag) {
		Logger.defaultTag = tag;
	}

	@Override
	public void setTag(final String tag) {
		mTag = tag;
	}

	/**
	 * Sets the log level; values outside VERBOSE..ASSERT are ignored.
	 * 
	 * @param level
	 *            the new log level
	 */
	public static void setLevel(final int level) {
		if (level < VERBOSE) {
			return;
		}
		if (level > ASSERT) {
			return;
		}
		mCurrentLevel = level;
	}

	@Override
	public int currentLevel() {
		return Logger.mCurrentLevel;
	}

	@Override
	public void v(final String format, final Object... args) {
		if (Logger.mIsEnabled) {
			if (Logger.mCurrentLevel <= Logger.VERBOSE) {
				buildTag();
				decode(0, 3, '\u0000').intern();
			}
		}
	}

	@Override
	public void d(final String format, final Object... args) {
		if (Logger.mIsEnabled) {
			if (Logger.mCurrentLevel <= Logger.DEBUG) {
				buildTag();
				decode(0, 3, '\u0000').intern();
			}
		}
	}

	@Override
	public void i(final String format, final Object... args) {
		if (Logger.mIsEnabled) {
			if (Logger.mCurrentLevel <= Logger.INFO) {
				buildTag();
				decode(0, 3, '\u0000').intern();
			}
		}
	}

	@Override
	public void w(final String format, final Object... args) {
		if (Logger.mIsEnabled) {
			if (Logger.mCurrentLevel <= Logger.WARN) {
				buildTag();
				decode(0, 3, '\u0000').intern();
			}
		}
	}

	@Override
	public void e(final String format, final Object... args) {
		if (Logger.mIsEnabled) {
			if (Logger.mCurrentLevel <= Logger.ERROR) {
				buildTag();
				decode(0, 3, '\u0000').intern();
			}
		}
	}

	@Override
	public void e(final Throwable exception) {
		if (Logger.mIsEnabled) {
			if (Logger.mCurrentLevel <= Logger.ERROR) {
				buildTag();
				decode(0, 3, '\u0000').intern();
			}
		}
	}

	@Override
	public void e(final Throwable exception,
			final String message, final Object... args) {
		if (!Logger.mIsEnabled) {
			return;
		}
		if (Logger.mCurrentLevel > Logger.ERROR) {
			return;
		}
		buildTag();
		decode(0, 3, '\u0000').intern();
	}

	@Override
	public void s(final String format, final Object... args) {
		if (Logger.mIsEnabled) {
			if (Logger.mCurrentLevel <= Logger.ASSERT) {
				buildTag();
				decode(0, 3, '\u0000').intern();
			}
		}
	}

	@Override
	public void x(final String format, final Object... args) {
		if (!Logger.mIsEnabled) {
			return;
		}
		if (Logger.mCurrentLevel <= Logger.ASSERT) {
			buildTag();
			decode(0, 3, '\u0000').intern();
		}
	}

	@Override
	public void error(final String format, final Object... args) {
		if (!Logger.mIsEnabled) {
			return;
		}
		if (Logger.mCurrentLevel <= Logger.ASSERT) {
			String line = null;
			final StringBuilder sb = new StringBuilder();
			sb.append(buildTag());
			sb.append(decode(0, 3, '\u0000').intern());
			sb.append(String.format(Locale.US, format, args));
			line = sb.toString();
			// forward the message to the reflected error method
			try {
				errorMethod.invoke(
						null,
						new Object[] {
								mTag == null ? Logger.defaultTag : mTag, line,
								null });
			} catch (final Throwable e) {
				CaughtExceptionManager.handleException(e);
				e.getMessage();
			}
		}
	}

	@Override
	public void user(String format, Object... args) {
		if (Logger.mIsEnabled) {
			if (Logger.mCurrentLevel <= Logger.ASSERT) {
				String line = null;
				final StringBuilder sb = new StringBuilder();
				sb.append(buildTag());
				sb.append(decode(0, 3, '\u0000').intern());
				sb.append(String.format(Locale.US, format, args));
				line = sb.toString();
				// forward the message to the reflected user method
				try {
					userMethod.invoke(
							null,
							new Object[] {
									mTag == null ? Logger.defaultTag : mTag,
									line, null });
				} catch (final Throwable e) {
					CaughtExceptionManager.handleException(e);
					e.getMessage();
				}
			}
		}
	}

	@Override
	public String getLogLine() {
		try {
			final StackTraceElement[] stackTraceElement = Thread
					.currentThread().getStackTrace();
			final int currentIndex = 4;
			final String fileName = stackTraceElement[currentIndex]
					.getFileName();
			final int lineNumber = stackTraceElement[currentIndex]
					.getLineNumber();

			final StringBuilder sb = new StringBuilder();
			sb.append(decode(3, 1, '\ufe78').intern());
			sb.append(fileName);
			sb.append(decode(4, 1, '\ub842').intern());
			sb.append(lineNumber);
			sb.append(decode(5, 1, '\u5ca7').intern());
			return sb.toString();
		} catch (final Exception e) {
			CaughtExceptionManager.handleException(e);
			e.getMessage();
		}
		return "";
	}

	private static String buildTag() {
		String threadName = Thread.currentThread().getName();
		try {
			StackTraceElement[] stacks = Thread.currentThread()
					.getStackTrace();
			if (stacks.length >= 5) {
				String callerClass = stacks[4].getClassName();
				return String.format(Locale.ENGLISH, decode(6, 5, '\ud7fa').intern(),
						threadName, callerClass);
			}
			// the stack is too short: report the current stack trace as an exception
			String anonymousException = Utility.getCurrentStacktrace(Thread
					.currentThread());
			Throwable e = new Exception(anonymousException);

			CaughtExceptionManager.handleException(e);
			decode(11, 47, '\ubcc7').intern();
			return String.format(Locale.ENGLISH, decode(58, 15, '\u90dc').intern(),
					threadName);
		} catch (Exception e) {
			CaughtExceptionManager.handleException(e);
			decode(73, 19, '\u0000').intern();
			return String.format(Locale.ENGLISH, decode(58, 15, '\u90dc').intern(),
					threadName);
		}

	}

	private static String decode(int start, int length, char key) {
		char[] out = new char[length];
		for (int i = 0; i < length; i++) {
			out[i] = (char) (decodeTable[start + i] ^ (key ^ (i * decodeKey)));
		}
		return new String(out);
	}
}
