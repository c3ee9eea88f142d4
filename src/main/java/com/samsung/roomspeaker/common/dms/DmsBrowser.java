package com.samsung.roomspeaker.common.dms;

/**
 * Browses the content of the DMS that its DmsManager runs.
 */
public class DmsBrowser {

	private final DmsManager manager;

	public DmsBrowser(DmsManager manager) {
		this.manager = manager;
	}
}
