package com.samsung.roomspeaker.common.speaker.model;

import com.samsung.roomspeaker.common.speaker.enums.SpeakerPosition;

import java.util.List;

/**
 * Speakers that play together, the main speaker first. A speaker that is in no group is a group
 * of one.
 */
public class SpeakerGroup {

	private final int id;
	private final String name;
	private final List<SpeakerDevice> speakers;

	SpeakerGroup(int id, String name, List<SpeakerDevice> speakers) {
		this.id = id;
		this.name = name;
		this.speakers = speakers;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public SpeakerDevice getMainSpeaker() {
		return speakers.isEmpty() ? null : speakers.get(0);
	}

	public List<SpeakerDevice> getSpeakers() {
		return speakers;
	}

	public int getSpeakerCount() {
		return speakers.size();
	}

	/** The channels of a stereo or surround group: its speakers that play a channel position. */
	public int getChannelCount() {
		int count = 0;
		for (SpeakerDevice speaker : speakers) {
			if (SpeakerPosition.of(speaker.getChannelPosition()) != SpeakerPosition.NONE) {
				count++;
			}
		}
		return count;
	}

	/** The group's volume: the average of its speakers' volumes. */
	public float getVolume() {
		float sum = 0;
		for (SpeakerDevice speaker : speakers) {
			sum += speaker.getVolume();
		}
		return speakers.isEmpty() ? 0 : sum / speakers.size();
	}
}
