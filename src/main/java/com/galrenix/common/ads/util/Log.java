package com.galrenix.common.ads.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An extended logging utility for debug and error reporting.
 */
public final class Log {

	/**
	 * Every msg-and-throwable overload calls this before the platform log. tr is optional, as
	 * their docs say: a null one has no stack trace to print.
	 */
	private static void debug(final String tag, final String msg, final Throwable tr) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		if (tr != null) {
			tr.printStackTrace(pw);
		}
		pw.close();
		try {
			sw.close();
		} catch (final IOException ioe) {
			android.util.Log.w("Log.debug", "", ioe);
		}
	}

	/**
	 * Check if the log level is {@link android.util.Log#INFO} or higher.
	 * 
	 * @param tag
	 *            The tag to check log level for.
	 * @return true, if the level is loggable.
	 */
	public static boolean isLoggable(String tag, int level) {
		// The tag is ignored, and only INFO and above pass. The v and d methods therefore always
		// return UNLOGGABLE and write nothing.
		return (level >= android.util.Log.INFO);
	}

	public static boolean isLoggable(int level) {
		return isLoggable(TAG, level);
	}

	/**
	 * Joins the String representations of all objects, separated by spaces.
	 * 
	 * @param msgs
	 *            An array or arguments to be formed in to a single string for
	 *            logging purpose.
	 * @return the joined string.
	 */
	private static String join(Object[] msgs) {
		// Nulls become empty text, and every item, including the last, is followed by one space.
		// For example, {"a", null, 3} gives "a  3 ".
		final StringBuilder m = new StringBuilder();
		for (Object msg : msgs) {
			if (msg == null) {
				msg = "";
			}
			m.append(msg).append(' ');
		}
		return m.toString();
	}

	public static final String TAG = "MobNativeAds";

	/**
	 * Returned in place of the android.util.Log result whenever the level is filtered out.
	 */
	public static final int UNLOGGABLE = -1;
	/**
	 * These values match the android.util.Log levels of the same names, but the methods below test
	 * the android.util.Log constants, not these.
	 */
	public static final int VERBOSE = 2;

	/**
	 * Create a new verbose log line entry.
	 * 
	 * @param msgs
	 *            The verbose log message.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int v(Object... msgs) {
		if (!isLoggable(android.util.Log.VERBOSE)) {
			return UNLOGGABLE;
		}
		return v(join(msgs));
	}

	/**
	 * Create a new verbose log line entry.
	 * 
	 * @param msg
	 *            The verbose log message.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int v(final String msg) {
		if (!isLoggable(android.util.Log.VERBOSE)) {
			return UNLOGGABLE;
		}

		// A null message is logged as empty text. The same rule holds in every single-string
		// overload.
		return android.util.Log.v(TAG, (msg == null ? "" : msg));
	}

	/**
	 * Create a new verbose log line entry.
	 * 
	 * @param tr
	 *            The throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int v(final Throwable tr) {
		// Delegates with an empty message, so the throwable rules of v(String, Throwable) apply.
		return v("", tr);
	}

	/**
	 * Create a new verbose log line entry with throwable information.
	 * 
	 * @param msg
	 *            The verbose log message.
	 * @param tr
	 *            The optional throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int v(final String msg, final Throwable tr) {
		if (!isLoggable(android.util.Log.VERBOSE)) {
			return UNLOGGABLE;
		}
		final String m = (msg == null ? "" : msg);
		debug(TAG, m, tr);
		return android.util.Log.v(TAG, m, tr);
	}

	public static final int DEBUG = 3;

	/**
	 * Writes a String representation of all objects in the collection to the
	 * DEBUG log.
	 * 
	 * @param msgs
	 *            An array or arguments to be formed in to a single string for
	 *            logging purpose.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int d(Object... msgs) {
		// The level is checked before join, so filtered calls skip building the string. The String
		// overload then checks the level again.
		if (!isLoggable(android.util.Log.DEBUG)) {
			return UNLOGGABLE;
		}
		return d(join(msgs));
	}

	/**
	 * Create a new debug log line entry.
	 * 
	 * @param msg
	 *            The debug log message.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int d(final String msg) {
		if (!isLoggable(android.util.Log.DEBUG)) {
			return UNLOGGABLE;
		}
		return android.util.Log.d(TAG, (msg == null ? "" : msg));
	}

	/**
	 * Create a new debug log line entry.
	 * 
	 * @param tr
	 *            The throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int d(final Throwable tr) {
		return d("", tr);
	}

	/**
	 * Create a new debug log line entry with throwable information.
	 * 
	 * @param msg
	 *            The debug log message.
	 * @param tr
	 *            The optional throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int d(final String msg, final Throwable tr) {
		if (!isLoggable(android.util.Log.DEBUG)) {
			return UNLOGGABLE;
		}
		final String m = (msg == null ? "" : msg);
		debug(TAG, m, tr);
		return android.util.Log.d(TAG, m, tr);
	}

	public static final int INFO = 4;

	/**
	 * Create a new info log line entry.
	 * 
	 * @param msg
	 *            The info log message.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int i(final String msg) {
		if (!isLoggable(android.util.Log.INFO)) {
			return UNLOGGABLE;
		}
		return android.util.Log.i(TAG, (msg == null ? "" : msg));
	}

	/**
	 * Create a new info log line entry.
	 * 
	 * @param msgs
	 *            The info log message(s).
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int i(Object... msgs) {
		if (!isLoggable(android.util.Log.INFO)) {
			return UNLOGGABLE;
		}
		return i(join(msgs));
	}

	/**
	 * Create a new info log line entry with throwable information.
	 * 
	 * @param msg
	 *            The info log message.
	 * @param tr
	 *            The optional throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int i(final String msg, final Throwable tr) {
		if (!isLoggable(android.util.Log.INFO)) {
			return UNLOGGABLE;
		}

		final String m = (msg == null ? "" : msg);
		debug(TAG, m, tr);
		return android.util.Log.i(TAG, m, tr);
	}

	public static final int WARN = 5;

	/**
	 * Create a new warning log line entry.
	 * 
	 * @param msg
	 *            The warning log message.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int w(final String msg) {
		if (!isLoggable(android.util.Log.WARN)) {
			return UNLOGGABLE;
		}
		return android.util.Log.w(TAG, (msg == null ? "" : msg));
	}

	/**
	 * Writes a String representation of all objects in the collection to the
	 * WARN log.
	 * 
	 * @param msgs
	 *            An array or arguments to be formed in to a single string for
	 *            logging purpose.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int w(Object... msgs) {
		if (!isLoggable(android.util.Log.WARN)) {
			return UNLOGGABLE;
		}

		return w(join(msgs));
	}

	/**
	 * Create a new warning log line entry with throwable information.
	 * 
	 * @param msg
	 *            The warning log message.
	 * @param tr
	 *            The Throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int w(final String msg, final Throwable tr) {
		if (!isLoggable(android.util.Log.WARN)) {
			return UNLOGGABLE;
		}

		final String m = (msg == null ? "" : msg);
		debug(TAG, m, tr);
		return android.util.Log.w(TAG, m, tr);
	}

	/**
	 * Create a new warning log line entry.
	 * 
	 * @param tr
	 *            The throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int w(final Throwable tr) {
		return w("", tr);
	}

	public static final int ERROR = 6;

	public static final int ASSERT = 7;

	/**
	 * Create a new error log line entry.
	 * 
	 * @param msgs
	 *            The error log message.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int e(Object... msgs) {
		// As with the other varargs overloads, joined output ends with a trailing space.
		if (!isLoggable(android.util.Log.ERROR)) {
			return UNLOGGABLE;
		}
		return e(join(msgs));
	}

	/**
	 * Create a new error log line entry.
	 * 
	 * @param msg
	 *            The error log message.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int e(final String msg) {
		if (!isLoggable(android.util.Log.ERROR)) {
			return UNLOGGABLE;
		}
		return android.util.Log.e(TAG, (msg == null ? "" : msg));
	}

	/**
	 * Create a new error log line entry.
	 * 
	 * @param tr
	 *            The throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int e(final Throwable tr) {
		// Logs with an empty message.
		return e("", tr);
	}

	/**
	 * Create a new error log line entry with throwable information.
	 * 
	 * @param msg
	 *            The error log message.
	 * @param tr
	 *            The optional throwable.
	 * @return The android.util.Log result, or UNLOGGABLE.
	 */
	public static int e(final String msg, final Throwable tr) {
		if (!isLoggable(android.util.Log.ERROR)) {
			return UNLOGGABLE;
		}

		final String m = (msg == null ? "" : msg);
		debug(TAG, m, tr);
		return android.util.Log.e(TAG, m, tr);
	}

}
