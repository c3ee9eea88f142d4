package com.samsung.roomspeaker.common.remote.parser.dataholders.uic;

/**
 * A media server a speaker can play from, with its udn and icon.
 */
public class UicSource {

	private final String udn;
	private final String sourceIcon;

	public UicSource(String udn, String sourceIcon) {
		this.udn = udn;
		this.sourceIcon = sourceIcon;
	}

	public String getUdn() {
		return udn;
	}

	public String getSourceIcon() {
		return sourceIcon;
	}
}
