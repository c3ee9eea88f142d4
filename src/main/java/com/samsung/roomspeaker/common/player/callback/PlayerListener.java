package com.samsung.roomspeaker.common.player.callback;

import com.samsung.roomspeaker.common.player.model.PlayableItem;

/**
 * Hears a player controller: its track, its start and its release.
 */
public interface PlayerListener {

	void onTrackChanged(PlayableItem item);

	void onPlayerPrepared();

	void onPlayerReleased();
}
