package com.samsung.roomspeaker.common.speaker.enums;

/**
 * State of the storage a speaker plays from (USB): no stick, a stick with no playable file, a
 * stick being read, a stick ready.
 */
public enum ConnectionState {
	NONE,
	DISCONNECTED,
	CONNECTION_PENDING,
	CONNECTED,
	NO_FILE;

	/** Reads the speaker's value ("connected", "no_file" ...); anything unknown is NONE. */
	public static ConnectionState of(String value) {
		for (ConnectionState state : values()) {
			if (state.name().equalsIgnoreCase(value)) {
				return state;
			}
		}
		return NONE;
	}
}
