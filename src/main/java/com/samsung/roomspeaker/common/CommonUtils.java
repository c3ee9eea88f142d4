package com.samsung.roomspeaker.common;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.roomspeaker3.tablet.R;

/**
 * Small helpers the screens share: numbers, times, equality and error texts.
 */
public class CommonUtils {

	/** The number the text holds, or the default when it holds none. */
	public static int parseInt(String text, int defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** Seconds as m:ss, or h:mm:ss from one hour on. */
	public static String formatTime(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		int rest = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, rest);
		}
		return String.format("%d:%02d", minutes, rest);
	}

	public static boolean areEqual(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * The text to show for a speaker's error: its message when it has one, otherwise a text naming
	 * its code; empty when it has neither.
	 */
	public static String getErrorMessage(Context context, String message, String code) {
		if (!TextUtils.isEmpty(message)) {
			return message;
		}
		if (!TextUtils.isEmpty(code)) {
			return context.getString(R.string.player_error_code, code);
		}
		return "";
	}
}
