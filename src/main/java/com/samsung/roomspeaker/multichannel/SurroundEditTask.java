package com.samsung.roomspeaker.multichannel;

import com.samsung.roomspeaker.common.speaker.control.SpeakerInfoView;
import com.samsung.roomspeaker.common.speaker.control.SurroundGroupCreator;
import com.samsung.roomspeaker.common.speaker.model.AvSource;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerGroup;

import java.util.List;

/**
 * Changes an existing stereo or surround group to a new arrangement: its speakers that are no
 * longer placed leave the group, then every placed speaker is told its channel (as
 * SurroundGroupCreator makes a group).
 */
public class SurroundEditTask extends Thread {

	private final SpeakerGroup group;
	private final SpeakerInfoView main;
	private final List<SpeakerInfoView> others;
	private final AvSource avSource;

	public SurroundEditTask(SpeakerGroup group, SpeakerInfoView main, List<SpeakerInfoView> others,
			AvSource avSource) {
		this.group = group;
		this.main = main;
		this.others = others;
		this.avSource = avSource;
	}

	@Override
	public void run() {
		for (SpeakerDevice member : group.getSpeakers()) {
			if (!isPlaced(member)) {
				SurroundGroupCreator.leave(member);
			}
		}
		SurroundGroupCreator.create(main, others, avSource);
	}

	private boolean isPlaced(SpeakerDevice speaker) {
		if (speaker.isSameSpeaker(main.getSpeakerInfo())) {
			return true;
		}
		for (SpeakerInfoView other : others) {
			if (speaker.isSameSpeaker(other.getSpeakerInfo())) {
				return true;
			}
		}
		return false;
	}
}
