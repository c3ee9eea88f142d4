package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.view.View;

import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker3.tablet.R;

/**
 * Player screen for the phone source: the speaker plays this device's music from its media
 * server (DMS). The queue player of RhapsodyPlayerController, whose rows play from the queue the
 * speaker holds from that server.
 */
class PhonePlayerController extends RhapsodyPlayerController {

	public PhonePlayerController(Context context, View root) {
		super(context, root);
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_phone";
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.PHONE;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.phone);
	}

	/**
	 * Plays the row at index of the queue: the speaker plays that entry of the queue it holds from
	 * the media server it plays from.
	 */
	@Override
	public void playQueueItem(int index) {
		SpeakerDevice speaker = getCurrentSpeaker();
		if (speaker != null) {
			startPlayerCommand(String.format("UIC?cmd=<name>ScrollPlay</name><p type=\"str\" name=\"device_udn\" val=\"%s\"/><p type=\"dec\" name=\"playIndex\" val=\"%s\"/>",
					speaker.getNowPlaying().getDeviceUdn(), index), true);
		}
	}
}
