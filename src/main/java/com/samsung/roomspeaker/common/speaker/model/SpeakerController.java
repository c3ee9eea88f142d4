package com.samsung.roomspeaker.common.speaker.model;

import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.request.Priority;

import java.util.Locale;

/**
 * Sets a speaker's channel volume in a surround group (-6..+6). Sent to the speaker, the model
 * follows the speaker's answer; not sent, only the model changes.
 */
public class SpeakerController {

	private static final String SET_CHANNEL_VOLUME =
			"UIC?cmd=<pwron>on</pwron><name>SetChVolMultich</name><p type=\"dec\" name=\"chvol\" val=\"%d\"/>";

	private static final SpeakerController instance = new SpeakerController();

	public static SpeakerController getInstance() {
		return instance;
	}

	public void setChannelVolume(SpeakerDevice speaker, int channelVolume, boolean send) {
		if (send) {
			RemoteCommandSender.send(speaker.getIp(),
					String.format(Locale.US, SET_CHANNEL_VOLUME, channelVolume), Priority.HIGH);
		} else {
			speaker.setChannelVolume(channelVolume);
		}
	}
}
