package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker3.tablet.R;

/**
 * Player screen for Bugs: a queue player.
 * Player responses and events are not acted on.
 */
class BugsPlayerController extends QueuePlayerView {

	public BugsPlayerController(Context context, View root) {
		super(context, root);
	}

	@Override
	protected void setupViews() {
		inflateDialogView(R.layout.player_myphone_option_menu_item);
	}

	@Override
	protected int getPlayerMode() {
		// The options dialog holds only the EQ entry, so the option button shows only with the EQ
		// panel.
		return isEqPanelVisible() ? 1 : 0;
	}

	@Override
	protected View getMiniPlayButtonView() {
		return getDialogView().findViewById(R.id.player_eq_option);
	}

	@Override
	protected String getTagString() {
		return getClass().getSimpleName();
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_bugs";
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.BUGS;
	}

	@Override
	protected int getPlayerId() {
		return 0;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.bugs);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	protected void onPlayerResponse(int message, Bundle data) {
	}

	@Override
	protected void onPlayerEvent(int message, Bundle data) {
	}

	@Override
	protected void onServiceConnected() {
		// sendStartCommand2 empties playUdn, so one connection starts one playback.
		if (!TextUtils.isEmpty(playUdn)) {
			initPlayerSession();
			sendStartCommand2();
		}
	}

	@Override
	protected void initPlayerSession() {
		currentSong = null;
		setTrackInfoRes(R.string.loading_data, -1, -1);
	}

	@Override
	protected void sendStartCommand2() {
		stopProgressTimer2();
		messageSender.startPlayer(playUdn);
		playUdn = "";
	}

	/**
	 * Plays the row at index of the speaker's queue; the row's track id is sent as the item to
	 * play.
	 */
	public void playQueueItem(int index) {
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker != null && speaker.getPlaylist() != null) {
			UicSongItem song = speaker.getPlaylist().get(index);
			startPlayerCommand2(new CpmCommand("CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
					.withArgs(new Object[]{song.getTrackId()}).build(), true);
		}
	}
}
