package com.samsung.roomspeaker.common.speaker.enums;

/**
 * The input a speaker plays from: a network source (WIFI) or one of its other inputs.
 */
public enum ModeType {
	WIFI,
	USB,
	BLUETOOTH,
	HDMI,
	HDMI1,
	HDMI2,
	AUX,
	OPTICAL,
	COAXIAL,
	DEVICE,
	SOUND_SHARE,
	MSF,
	DMR,
	MIRACAST,
	OCF,
	ALEXA,
	/** The speaker plays a device's music from its media server (DMS): the phone source. */
	DLNA;

	/** Reads the speaker's "function" value ("wifi", "bt" ...); anything unknown is WIFI. */
	public static ModeType of(String value) {
		if ("bt".equalsIgnoreCase(value)) {
			return BLUETOOTH;
		}
		for (ModeType mode : values()) {
			if (mode.name().equalsIgnoreCase(value)) {
				return mode;
			}
		}
		return WIFI;
	}

	public boolean isWifiMode() {
		return this == WIFI;
	}

	/** Only network sources, USB and a device's media server take play, pause and track commands from the app. */
	public boolean isPlayControlable() {
		return this == WIFI || this == USB || this == DLNA;
	}

	/** The speaker plays from a TV or other AV input, which a surround group can play. */
	public boolean isAvSourceMode() {
		return this == HDMI || this == HDMI1 || this == HDMI2 || this == OPTICAL || this == COAXIAL
				|| this == AUX || this == SOUND_SHARE;
	}

	public boolean isSmartViewDisplay() {
		return this == MSF || this == DMR || this == MIRACAST || this == OCF;
	}
}
