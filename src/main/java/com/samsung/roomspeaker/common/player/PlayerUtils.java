package com.samsung.roomspeaker.common.player;

import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;

/**
 * Helpers for the values of the player's answers.
 */
public class PlayerUtils {

	/** The repeat mode a speaker names "off", "one", "all" or "random"; OFF for anything else. */
	public static RepeatMode parseRepeatMode(String mode) {
		if ("one".equalsIgnoreCase(mode)) {
			return RepeatMode.ONE;
		}
		if ("all".equalsIgnoreCase(mode)) {
			return RepeatMode.ALL;
		}
		if ("random".equalsIgnoreCase(mode)) {
			return RepeatMode.RANDOM;
		}
		return RepeatMode.OFF;
	}
}
