package com.samsung.roomspeaker.common.remote;

import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;

/**
 * Hears every answer a speaker gives to a command, on the main thread.
 */
public interface RemoteResponseListener {

	void onResponse(UicResponse response);
}
