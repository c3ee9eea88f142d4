/*
 * A single shared instance builds UIC SetVolume and SetMute commands and sends them at HIGH
 * priority to the speaker's address. The unsent path writes the speaker model directly and
 * notifies SpeakerDataNotifier with CHANGE_VOLUME or CHANGE_MUTE.
 */
package com.samsung.roomspeaker.common.speaker.model;

import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.speaker.control.SpeakerDataNotifier;
import com.samsung.roomspeaker.common.speaker.enums.MuteStatus;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;

import java.util.Locale;

/**
 * Sets a speaker's volume and mute. Sent to the speaker, the model follows the speaker's answer;
 * not sent, only the model changes.
 */
public class VolumeController {

	private static final String SET_VOLUME =
			"UIC?cmd=<name>SetVolume</name><p type=\"dec\" name=\"volume\" val=\"%d\"/>";
	private static final String SET_MUTE =
			"UIC?cmd=<name>SetMute</name><p type=\"str\" name=\"mute\" val=\"%s\"/>";

	private static final VolumeController instance = new VolumeController();

	public static VolumeController getInstance() {
		return instance;
	}

	public void setVolume(SpeakerDevice speaker, float volume, boolean send) {
		// Rounds to the nearest whole level before sending or storing: 42.5 becomes 43 and 42.4
		// becomes 42.
		setVolume(speaker, Math.round(volume), send);
	}

	public void setVolume(SpeakerDevice speaker, int volume, boolean send) {
		if (send) {
			// Locale.US keeps the digits of the level ASCII whatever the device locale is.
			RemoteCommandSender.send(speaker.getIp(), String.format(Locale.US, SET_VOLUME, volume),
					Priority.HIGH);
		} else {
			speaker.setVolume(volume);
			// Listeners are told only after the model holds the new level, so they read the new
			// value.
			SpeakerDataNotifier.getInstance().notifyDataChanged(speaker, SpeakerDataType.CHANGE_VOLUME);
		}
	}

	public void setMute(SpeakerDevice speaker, MuteStatus mute, boolean send) {
		if (send) {
			// The mute status's code fills the %s of the str parameter.
			RemoteCommandSender.send(speaker.getIp(), String.format(SET_MUTE, mute.getCode()),
					Priority.HIGH);
		} else {
			speaker.setMute(mute);
			SpeakerDataNotifier.getInstance().notifyDataChanged(speaker, SpeakerDataType.CHANGE_MUTE);
		}
	}
}
