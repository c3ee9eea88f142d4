package com.samsung.roomspeaker.player.service;

import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.testing.PlayerScreenTest;

/** Starts the app against a stand-in speaker playing a music service's queue, and what a user does there. */
abstract class ServicePlayerTest extends PlayerScreenTest {

	/** A playlist of the user's at the service, made on the speaker. */
	protected void makePlaylist(String name) {
		RemoteCommandSender.request(speaker.getAddress(), "CPM?cmd=<name>SetCreateCpPlaylist</name>"
				+ "<p type=\"str\" name=\"playlistname\" val=\"" + name + "\"/>"
				+ "<p type=\"str\" name=\"trackids\" val=\"\"/>");
	}
}
