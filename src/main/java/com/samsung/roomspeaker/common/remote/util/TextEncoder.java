package com.samsung.roomspeaker.common.remote.util;

/**
 * Makes free text safe to put into a speaker command's XML.
 */
public class TextEncoder {

	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
