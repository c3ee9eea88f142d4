/*
 * Callback given the id and name of a track that matched.
 */
package com.samsung.roomspeaker.player.callback;

public interface TrackMatchListener {

	void onTrackMatched(String trackId, String trackName);

}
