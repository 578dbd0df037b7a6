package com.lanmelix.core.log;

/**
 * Abstract interface to control logging operations (similar to Android's native
 * "Logger"-class but without Android dependency).
 */
public interface ILogger {

	/**
	 * Sets specified tag for this logger.
	 * 
	 * @param tag
	 *            the preceeding tag for all log statements
	 */
	public void setTag(String tag);

	/**
	 * Returns the current log level for this logger namespace.
	 */
	public int currentLevel();

	/**
	 * Log a user message.
	 */
	public void user(String format, Object... args);

	/**
	 * Log a verbose messages.
	 */
	public void v(String format, Object... args);

	/**
	 * Log a debug message.
	 */
	public void d(String format, Object... args);

	/**
	 * Log an info message.
	 */
	public void i(String format, Object... args);

	/**
	 * Log a warning.
	 */
	public void w(String format, Object... args);

	/**
	 * Log an error.
	 */
	public void e(String format, Object... args);

	/**
	 * Log an exception
	 */
	public void e(Throwable exception);

	/**
	 * Log an exception with additional text.
	 */
	public void e(Throwable exception, String message,
			Object... args);

	/**
	 * Logs a message at assert level.
	 */
	public void s(String format, Object... args);

	/**
	 * Logs a message at assert level.
	 */
	public void x(String format, Object... args);

	/**
	 * Logs a message through the reflected error method.
	 */
	public void error(String format, Object... args);

	/**
	 * Builds a log line which contains the caller's file name and line number.
	 */
	public String getLogLine();
}
