package com.samsung.roomspeaker.modes.controllers.services;

import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;

/**
 * Spotify Connect: Spotify is played from the Spotify app, which hands the playback to a speaker.
 */
public class SpotifyConnectHelper {

	/**
	 * Whether the connected speaker plays a Spotify Connect session: the source it reports
	 * (GetMainInfo's source, kept as its NowPlaying's name) is Spotify.
	 */
	public static boolean isConnected() {
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		return speaker != null
				&& PlayerType.fromSource(speaker.getNowPlaying().getName()) == PlayerType.SPOTIFY;
	}
}
