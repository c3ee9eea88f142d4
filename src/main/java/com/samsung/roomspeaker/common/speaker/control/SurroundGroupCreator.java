package com.samsung.roomspeaker.common.speaker.control;

import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.speaker.model.AvSource;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;

import java.util.List;

/**
 * Makes a stereo or surround group: each speaker is told the main speaker's MAC, the channel it
 * plays (its view's position) and the AV source the group plays from. The speakers answer
 * MultichGroup with their new groupmainmac and channelposition, which SpeakerManager takes.
 */
public class SurroundGroupCreator {

	static final String SET_GROUP = "UIC?cmd=<pwron>on</pwron><name>SetMultichGroup</name>"
			+ "<p type=\"str\" name=\"mainmac\" val=\"%s\"/><p type=\"str\" name=\"channel\" val=\"%s\"/>"
			+ "<p type=\"str\" name=\"avsourcemac\" val=\"%s\"/>";

	public static void create(SpeakerInfoView main, List<SpeakerInfoView> others, AvSource avSource) {
		String mainMac = main.getSpeakerInfo().getMacAddress();
		String source = avSource == null || avSource.getMacAddress() == null ? "" : avSource.getMacAddress();
		join(main, mainMac, source);
		for (SpeakerInfoView other : others) {
			join(other, mainMac, source);
		}
	}

	private static void join(SpeakerInfoView view, String mainMac, String source) {
		RemoteCommandSender.sendCommand(view.getSpeakerInfo().getIp(), SET_GROUP, mainMac,
				view.getSpeakerPosition().getCode(), source);
	}

	/** Takes the speaker out of its group: it plays alone again, on no channel. */
	public static void leave(SpeakerDevice speaker) {
		RemoteCommandSender.sendCommand(speaker.getIp(), SET_GROUP, "", "none", "");
	}
}
