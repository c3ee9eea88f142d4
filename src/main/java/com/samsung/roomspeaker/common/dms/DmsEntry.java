package com.samsung.roomspeaker.common.dms;

/**
 * One entry of the DMS content tree: a directory or a file.
 */
public interface DmsEntry {

	String getBrowseId();

	String getTitle();

	String getAlbumArtUri();

	DmsEntryType getType();

	String getAlbumArtLocalPath();
}
