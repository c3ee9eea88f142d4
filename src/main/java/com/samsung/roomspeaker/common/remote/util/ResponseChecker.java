package com.samsung.roomspeaker.common.remote.util;

import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;

public class ResponseChecker {

	/** True when the answer is a successful answer of the given method. */
	public static boolean isResponseOf(UicResponse response, String method) {
		return response != null && response.isOk() && method.equalsIgnoreCase(response.getMethod());
	}
}
