/*
 * Logging sink with two overlapping method sets, log-prefixed methods and short level names, each
 * taking a message and, for some levels, an exception.
 */
package com.raltenex.platform;

public interface ILogger {

	void logError(String string, Exception ex);

	void logDebug(String string);

	void logTrace(String string);

	void logWarning(String string, Exception ex);

	void logInfoWithException(String string, Exception ex);

	void logFatal(String string, Exception ex);

	void error(String str);

	void info(String str);

	void error(String str, Exception ex);

	void warn(String str);

	void warn(String str, Exception ex);

	void debug(String str, Exception ex);

	void logException(String str, Exception ex);

}
