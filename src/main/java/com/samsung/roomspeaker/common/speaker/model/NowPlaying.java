package com.samsung.roomspeaker.common.speaker.model;

import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;

/**
 * What a speaker is playing: its source, play state, shuffle and repeat.
 */
public class NowPlaying {

	private String name;
	private boolean playing;
	private boolean shuffle;
	private RepeatMode repeatMode = RepeatMode.OFF;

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

	/** Forgets the track and play state; the source stays. */
	public void reset() {
		playing = false;
		shuffle = false;
		repeatMode = RepeatMode.OFF;
	}
}
