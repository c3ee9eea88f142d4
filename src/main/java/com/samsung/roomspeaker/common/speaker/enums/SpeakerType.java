package com.samsung.roomspeaker.common.speaker.enums;

/**
 * Model family of a speaker.
 */
public enum SpeakerType {
	M3,
	M5,
	M7,
	R1,
	R3,
	R5,
	AMB_MOVABLE,
	AMB_SOLO,
	SOUND_BAR,
	LINK_MATE;

	/** Reads the speaker's type value; anything unknown is M5. */
	public static SpeakerType of(String value) {
		for (SpeakerType type : values()) {
			if (type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}
		return M5;
	}

	/** Room speakers are the stand-alone speakers: neither a sound bar nor a link mate. */
	public boolean isRoomSpeaker() {
		return this != SOUND_BAR && this != LINK_MATE;
	}
}
