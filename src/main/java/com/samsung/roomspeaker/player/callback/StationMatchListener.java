/*
 * Callback given the id and name of a station that matched.
 */
package com.samsung.roomspeaker.player.callback;

public interface StationMatchListener {

	void onStationMatched(String stationId, String stationName);

}
