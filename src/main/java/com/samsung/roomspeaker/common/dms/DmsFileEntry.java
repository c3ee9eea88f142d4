/*
 * Adapts a native item record into a DmsItem, reading each field from the wrapped item on every
 * call and reporting the type as FILE. The ids are mapped crosswise: getObjectId returns the
 * item's browseID, while getBrowseId returns its parentID.
 */
package com.samsung.roomspeaker.common.dms;

import com.spika.dms.LMCItem;

public class DmsFileEntry implements DmsItem {

	private final LMCItem item;

	public DmsFileEntry(LMCItem item) {
		super();
		this.item = item;
	}

	@Override
	public String getObjectId() {
		return item.browseID;
	}

	@Override
	public String getBrowseId() {
		return item.parentID;
	}

	@Override
	public String getTitle() {
		return item.title;
	}

	@Override
	public String getLocalFilePath() {
		return item.localFilePath;
	}

	@Override
	public String getArtist() {
		return item.artist;
	}

	@Override
	public String getGenre() {
		return item.genre;
	}

	@Override
	public String getAlbum() {
		return item.album;
	}

	@Override
	public String getYear() {
		return item.year;
	}

	@Override
	public long getDuration() {
		// Returned exactly as the native item holds it; no unit conversion is done here.
		return item.duration;
	}

	@Override
	public String getAlbumArtUri() {
		return item.albumArtUri;
	}

	@Override
	public DmsEntryType getType() {
		return DmsEntryType.FILE;
	}

	@Override
	public String getAlbumArtLocalPath() {
		return item.albumArtLocalPath;
	}

	@Override
	public long getMediaId() {
		return item.mediaID;
	}

	@Override
	public long getAlbumId() {
		return item.albumID;
	}

	@Override
	public long getArtistId() {
		return item.artistID;
	}

}
