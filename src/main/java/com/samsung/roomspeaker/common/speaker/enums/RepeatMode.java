package com.samsung.roomspeaker.common.speaker.enums;

/**
 * Repeat setting of a queue: off, one track, the whole queue; RANDOM is the USB player's shuffle
 * play.
 */
public enum RepeatMode {
	OFF,
	ONE,
	ALL,
	RANDOM
}
