package com.samsung.roomspeaker.common.speaker.model;

import com.samsung.roomspeaker.common.player.model.PlayableItem;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;

/**
 * What a speaker is playing: its source, play state, shuffle and repeat, the current track and its
 * place in the queue.
 */
public class NowPlaying {

	/** The place of the current track in the speaker's queue. */
	public static class QueueInfo {

		private int playIndex;

		public int getPlayIndex() {
			return playIndex;
		}

		public void setPlayIndex(int playIndex) {
			this.playIndex = playIndex;
		}
	}

	private String name;
	private boolean playing;
	private boolean shuffle;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private UicSongItem trackInfo = new UicSongItem();
	private final QueueInfo queueInfo = new QueueInfo();
	private String deviceUdn;

	/** The source the speaker plays from ("TuneIn", "Deezer" ...). */
	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Whether the speaker plays (the same as isPlaying). */
	public boolean isActive() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isShuffleOn() {
		return shuffle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/** The current track, whose playTime is the play time; never null. */
	public UicSongItem getTrackInfo() {
		return trackInfo;
	}

	public void setTrackInfo(UicSongItem trackInfo) {
		this.trackInfo = trackInfo != null ? trackInfo : new UicSongItem();
	}

	public PlayableItem getCurrentItem() {
		return trackInfo;
	}

	public QueueInfo getQueueInfo() {
		return queueInfo;
	}

	/** The UDN of the device whose music the speaker plays (a phone's media server). */
	public String getDeviceUdn() {
		return deviceUdn;
	}

	public void setDeviceUdn(String deviceUdn) {
		this.deviceUdn = deviceUdn;
	}

	/** Forgets the track and play state; the source stays. */
	public void reset() {
		playing = false;
		shuffle = false;
		repeatMode = RepeatMode.OFF;
		trackInfo = new UicSongItem();
		queueInfo.setPlayIndex(0);
	}
}
