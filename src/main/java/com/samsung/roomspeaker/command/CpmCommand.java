package com.samsung.roomspeaker.command;

/**
 * A speaker command made from a format ("CPM?cmd=..." or "UIC?cmd=...") and its arguments.
 */
public class CpmCommand {

	private final String format;
	private Object[] args = new Object[0];

	public CpmCommand(String format) {
		this.format = format;
	}

	public CpmCommand withArgs(Object... args) {
		this.args = args;
		return this;
	}

	public String build() {
		return String.format(format, args);
	}
}
