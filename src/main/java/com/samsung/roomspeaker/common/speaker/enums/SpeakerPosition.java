package com.samsung.roomspeaker.common.speaker.enums;

/**
 * Channel a speaker plays in a stereo or surround group, with the code the speaker uses for it.
 */
public enum SpeakerPosition {
	NONE("none"),
	FL("fl"),
	FR("fr"),
	Center("c"),
	RL("rl"),
	RR("rr"),
	SOUNDBAR("soundbar");

	private final String code;

	SpeakerPosition(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** Reads a speaker's channel code; anything unknown is NONE. */
	public static SpeakerPosition of(String code) {
		for (SpeakerPosition position : values()) {
			if (position.code.equalsIgnoreCase(code)) {
				return position;
			}
		}
		return NONE;
	}
}
