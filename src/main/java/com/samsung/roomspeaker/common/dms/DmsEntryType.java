/*
 * Marks whether a DMS content-tree entry is a directory or a file.
 */
package com.samsung.roomspeaker.common.dms;

public enum DmsEntryType {
	DIRECTORY,
	FILE
}
