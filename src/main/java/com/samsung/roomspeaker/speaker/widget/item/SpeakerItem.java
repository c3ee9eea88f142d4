package com.samsung.roomspeaker.speaker.widget.item;

import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;

/**
 * One row of a speaker list: the speaker it stands for.
 */
public class SpeakerItem {

	private final SpeakerDevice speaker;

	public SpeakerItem(SpeakerDevice speaker) {
		this.speaker = speaker;
	}

	public SpeakerDevice getSpeaker() {
		return speaker;
	}
}
