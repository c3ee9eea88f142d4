package com.samsung.roomspeaker.common.remote.parser.dataholders.uic;

/**
 * A speaker that joins the network through another speaker.
 */
public class MultihopChild {

	private final String name;

	public MultihopChild(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
