/*
 * Mute state of a speaker; getCode gives its lowercase form, "on" or "off".
 */
package com.samsung.roomspeaker.common.speaker.enums;

public enum MuteStatus {
	ON,
	OFF;

	public String getCode() {
		return name().toLowerCase();
	}
}
