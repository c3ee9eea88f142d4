package com.samsung.roomspeaker.common.log;

import android.util.Log;

/**
 * The app's log: every message goes to android.util.Log under its tag.
 */
public class DebugLog {

	public static void d(String tag, String message) {
		debug(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void debug(String tag, String message, Throwable t) {
		Log.d(tag, String.valueOf(message), t);
	}

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void warn(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void trace(String tag, String message, Throwable t) {
		Log.v(tag, String.valueOf(message), t);
	}

	/** Writes the message at info level, or at error level when it reports a failure. */
	public static void write(String tag, String message, boolean isError) {
		if (isError) {
			error(tag, message);
		} else {
			info(tag, message);
		}
	}
}
