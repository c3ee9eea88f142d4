package com.samsung.roomspeaker.modes.controllers.services;

import android.text.TextUtils;

import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.speaker.model.NowPlaying;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;

/**
 * Spotify Connect: Spotify is played from the Spotify app, which hands the playback to a speaker.
 */
public class SpotifyConnectHelper {

	/**
	 * Whether a Spotify app has handed its playback to the connected speaker: the speaker's source
	 * (GetMainInfo's source, kept as its NowPlaying's name) is Spotify and it plays, or holds a
	 * Spotify track (songId, the track's name) while paused. A speaker set to Spotify that no app
	 * has handed a track stands stopped with none.
	 */
	public static boolean isConnected() {
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker == null) {
			return false;
		}
		NowPlaying nowPlaying = speaker.getNowPlaying();
		return PlayerType.fromSource(nowPlaying.getName()) == PlayerType.SPOTIFY
				&& (nowPlaying.isPlaying() || !TextUtils.isEmpty(nowPlaying.getTrackInfo().songId));
	}
}
