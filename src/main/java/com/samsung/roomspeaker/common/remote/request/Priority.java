package com.samsung.roomspeaker.common.remote.request;

/**
 * Order in which queued speaker commands are sent: HIGH before DEFAULT.
 */
public enum Priority {
	HIGH,
	DEFAULT
}
