/*
 * Adapts a native container record into a DmsEntry by reading its fields from the wrapped
 * container on each call, and always reports the type as DIRECTORY; it keeps no state of its own.
 */
package com.samsung.roomspeaker.common.dms;

import com.spika.dms.LMCContainer;

public class DmsContainerEntry implements DmsEntry {

	private final LMCContainer container;
	
	public DmsContainerEntry(LMCContainer container) {
		super();
		this.container = container;
	}

	@Override
	public String getBrowseId() {
		return container.browseID;
	}

	@Override
	public String getTitle() {
		return container.title;
	}

	@Override
	public String getAlbumArtUri() {
		return container.albumArtUri;
	}

	@Override
	public DmsEntryType getType() {
		return DmsEntryType.DIRECTORY;
	}

	@Override
	public String getAlbumArtLocalPath() {
		return container.albumArtLocalPath;
	}

}
