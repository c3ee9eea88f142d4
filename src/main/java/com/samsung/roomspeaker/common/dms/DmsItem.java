package com.samsung.roomspeaker.common.dms;

/**
 * A playable file of the DMS content tree.
 */
public interface DmsItem extends DmsEntry {

	String getObjectId();

	String getLocalFilePath();

	String getArtist();

	String getGenre();

	String getAlbum();

	String getYear();

	long getDuration();

	long getMediaId();

	long getAlbumId();

	long getArtistId();
}
