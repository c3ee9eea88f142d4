package com.samsung.roomspeaker.common.text;

import android.content.Context;

/**
 * Text built from the app's string resources.
 */
public class StringResources {

	public static class Formatter {

		/** The string resource used as a format for the given arguments. */
		public static String format(Context context, int resId, Object[] args) {
			return String.format(context.getString(resId), args);
		}
	}
}
