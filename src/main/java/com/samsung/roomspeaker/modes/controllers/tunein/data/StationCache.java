package com.samsung.roomspeaker.modes.controllers.tunein.data;

/**
 * The TuneIn station last shown by the player.
 */
public class StationCache {

	/** The station's content id. */
	public static String stationId;

	public static String stationName;
}
