package com.samsung.roomspeaker.common.source;

/**
 * Music services the app names outside their player: each with its id (the source code the speaker
 * reports) and its name as the app shows it.
 */
public enum MusicSource {
	PANDORA("pandora", "Pandora"),
	DEEZER("deezer", "Deezer"),
	TIDAL("tidal", "TIDAL");

	private final String id;
	private final String name;

	MusicSource(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
