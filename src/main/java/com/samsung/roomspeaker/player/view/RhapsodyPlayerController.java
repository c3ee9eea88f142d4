/*
 * Shows a queue-based player for the speaker. The constructor wires a ServiceListAdapter into the
 * queue list, and onPlayerResponse turns the speaker's answers into the shown track, play button,
 * progress timer and queue rows. A start request waits in playUdn until onServiceConnected sends
 * it through sendStartCommand, which empties it. currentSong is shared state: initPlayerSession
 * clears it, a different track replaces it, and the queue's selected row is looked up from it
 * whenever the track or the queue changes.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.common.ServiceListAdapter;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;

/**
 * Player screen for Rhapsody: a queue player. Napster, Bugs, 7digital and the phone source reuse it
 * under their own names.
 * It shows the speaker's current track and play state, and its queue, whose rows play on a tap.
 */
class RhapsodyPlayerController extends QueuePlayerView {

	private ServiceListAdapter queueAdapter;

	public RhapsodyPlayerController(Context context, View root) {
		super(context, root);
		queueAdapter = new ServiceListAdapter(context, null, "", "", Priority.DEFAULT);
		// Row taps come back to onItemClick, which hands the position to playQueueItem.
		getQueueListView().setOnItemClickListener(this);
		getQueueListView().setAdapter(queueAdapter);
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
		// The EQ row of the view inflated in setupViews serves as the mini play button view.
		return getDialogView().findViewById(R.id.player_eq_option);
	}

	@Override
	protected String getTagString() {
		return getClass().getSimpleName();
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_rhapsody";
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.RHAPSODY;
	}

	@Override
	protected int getPlayerId() {
		return 0;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.rhapsody);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	protected void onRestoreState(Parcelable state) {
		// The speaker's track, play state and queue are asked for; the answers show them.
		currentSong = (UicSongItem) state;
		messageSender.requestTrackInfo();
		messageSender.requestPlayStatus();
		onPlaylistChanged(0, 360);
		super.onRestoreState(state);
	}

	@Override
	protected void onPlayerResponse(int message, Bundle data) {
		switch (message) {
			case 20001: {
				UicSongItem newSong = data.getParcelable("player_new_track");
				// A track is taken only when none is shown or its trackId differs from the shown
				// one. A repeated answer for the same track therefore doesn't reset the session,
				// the progress max or the listeners. The play button is updated either way.
				if (newSong != null && (currentSong == null || !CommonUtils.areEqual(newSong.trackId, currentSong.trackId))) {
					initPlayerSession();
					currentSong = newSong;
					setSongInfo(currentSong);
					refreshTitle();
					setProgressMax(currentSong.duration);
					notifyListenersUpdate(currentSong);
					// Selects the queue row that holds the new track.
					queueAdapter.setSelectedPosition(queueAdapter.findPosition(currentSong));
				}
				updatePlayButton();
			}
			break;
			case 20016: {
				updatePlayButton();
				// The timer runs from the reported play_time up to the bar's max, which
				// setProgressMax set from the track's duration.
				startProgressTimerRange(parseNumber(data.getString("play_time")), getProgressBar().getMax());
				// onHide also enables next and previous again, after onShow disabled them.
				onHide();
			}
			break;
			case 20025:
			case 20026: {
				updatePlayButton();
				stopProgressTimer();
				// The timer is stopped and the bar is left at the reported play_time.
				updateTimeSpent(parseNumber(data.getString("play_time")));
				onHide();
			}
			break;
			case 20019: {
				hideQueueListProgress();
				ArrayList<UicSongItem> songs = data.getParcelableArrayList("current_playlist");
				// A missing list counts as empty, so the speaker's stored playlist and the rows
				// still get updated.
				if (songs == null) {
					songs = new ArrayList<UicSongItem>();
				}
				SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(songs);
				// An answer starting at index 0 replaces the rows, and an answer with any other
				// start_index appends to them. For example, start 0 with 10 songs clears the rows
				// and adds 10; a following answer with start 10 adds more.
				if (data.getInt("start_index") == 0) {
					queueAdapter.clearItems();
				}
				queueAdapter.addItems(songs);
				queueAdapter.setSelectedPosition(queueAdapter.findPosition(currentSong));
			}
			break;
			case 20048: {
				initPlayerSession();
				setTrackInfoRes(R.string.loading_failed, -1, -1);
				stopProgressTimer();
				updatePlayButton();
				onHide();
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onPlayerEvent(int message, Bundle data) {
		// For this message the session is reset and a loading failure is shown. Every event
		// updates the play button, runs onHide and toasts the error built from error_message and
		// error_code.
		if (message == 20001) {
			initPlayerSession();
			setTrackInfoRes(R.string.loading_failed, -1, -1);
		}
		updatePlayButton();
		onHide();
		showToast(CommonUtils.getErrorMessage(context, data.getString("error_message"), data.getString("error_code")));
	}

	@Override
	protected void onServiceConnected() {
		// sendStartCommand empties playUdn, so one connection starts one playback.
		if (!TextUtils.isEmpty(playUdn)) {
			initPlayerSession();
			sendStartCommand();
		}
	}

	@Override
	protected void initPlayerSession() {
		// Clearing currentSong lets the next track answer pass the check in onPlayerResponse, even
		// for the same trackId.
		currentSong = null;
		setTrackInfoRes(R.string.loading_data, -1, -1);
	}

	@Override
	protected void sendStartCommand() {
		stopProgressTimer();
		messageSender.startPlayer(playUdn);
		// Emptying playUdn keeps a later connection from starting the same playback again.
		playUdn = "";
	}

	@Override
	public void onShow() {
		super.onShow();
		// Next and previous stay disabled from onShow until onHide.
		disableView(getNextButton());
		disableView(getPrevButton());
	}

	@Override
	public void onHide() {
		super.onHide();
		enableView(getNextButton());
		enableView(getPrevButton());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		playQueueItem(position);
	}

	/**
	 * Plays the row at index of the queue; the row's track id is sent as the item to play.
	 */
	public void playQueueItem(int index) {
		// queueAdapter is null after onRelease, so a tap arriving then does nothing.
		if (queueAdapter != null) {
			UicSongItem song = queueAdapter.getSongItem(index);
			// The row's track id fills the %s of the CPM command.
			startPlayerCommand(new CpmCommand("CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
					.withArgs(new Object[]{song.getTrackId()}).build(), true);
		}
	}

	@Override
	protected void resetPlayerState() {
		super.resetPlayerState();
		if (queueAdapter != null) {
			queueAdapter.clearItems();
		}
	}

	@Override
	public void onRelease() {
		super.onRelease();
		if (queueAdapter != null) {
			queueAdapter.clearItems();
			// The adapter is cleared and dropped, which turns later taps into no-ops.
			queueAdapter = null;
		}
	}
}
