package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.view.View;

/**
 * Queue player base of QobuzPlayerView: QueuePlayerView's members plus the audio quality hook.
 */
abstract class BasePlayerView extends QueuePlayerView {

	protected BasePlayerView(Context context, View rootView) {
		super(context, rootView);
	}

	/**
	 * Takes the current track's audio quality as the speaker reports it and passes it to
	 * updateExtraText.
	 */
	protected void setQuality(String quality) {
		updateExtraText(quality);
	}
}
