/*
 * Drives the Amazon player panel, turning numbered player responses and error events into UI
 * updates, a queue list and wearable notifications. Replies arrive through onPlayerResponse and
 * failures through onPlayerEvent, both synchronized, and both share currentSong, the playing flag
 * and totalCount with the queue helpers. A new track becomes a one-item queue when its prime field
 * is "1"; otherwise onPlaylistChanged is called from index 0, and loadPlaylist fills the list from
 * the reply that carries current_playlist. onStop asks for the remainder whenever totalCount
 * exceeds the rows the adapter holds. The adapter exists only between initViews and onRelease, so
 * several paths test it for null first.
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
import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.content.list.adapter.SongListAdapterFactory;
import com.samsung.roomspeaker.speaker.widget.item.SpeakerItem;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.List;

class AmazonPlayerViewController extends QueuePlayerView {
	// list

	private SongListAdapter adapter;

	// other data
	private boolean playing;
	/**
	 * Total playlist size from the last playlist reply, or 1 for a single prime track; onStop
	 * compares it with the adapter's row count to decide whether more rows are needed.
	 */
	private int totalCount;

	public AmazonPlayerViewController(Context context, View panelLayout) {
		super(context, panelLayout);
		// Makes this controller the queue list's item click listener, so row taps reach
		// onItemClick and from there playTrack.
		setQueueItemClickListener();
	}

	@Override
	protected void initViews() {
		super.initViews();
		applyWhiteText();
		// Repeat state is seeded from the now-playing info only when that info exists.
		if (getNowPlaying() != null)
			setRepeatMode(getNowPlaying().getRepeatMode());
		updateVolumeVisibility();

		// Kept in line with isSeekSupported returning false.
		getProgressBar().setSeekEnabled(false);

		// The adapter is created here, not in the constructor, so it is null before initViews and
		// again after onRelease.
		adapter = SongListAdapterFactory.create(context, "Songs", "Songs",
				null, null);
		getQueueListView().setAdapter(adapter);

	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.AMAZON;
	}

	@Override
	public void onRelease(){
		super.onRelease();
		if(adapter != null){
			adapter.clearItems();
			adapter = null;
		}
	}

	@Override
	protected int getPlayerId() {
		return R.drawable.setting_list_icon_amazon_prime;
	}

	@Override
	public boolean isSeekSupported() {
		return false;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.amazon);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	protected void setupViews() {
		inflateDialogView(R.layout.player_amazon_option_menu_item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		playTrack(position);
	}


	/**
	 * The row position is sent as the decimal selectitemid, so tapping row 3 yields val="3". The
	 * list selection moves to that row right away, without waiting for the speaker's reply.
	 */
	public void playTrack(int position) {
		startPlayerCommand(new CpmCommand(
				"CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
				.withArgs(Integer.valueOf(position)).build(), true);
		if (adapter != null)
			adapter.setSelectedPosition(position);
	}

	@Override
	protected int getPlayerMode() {
		// 0 while the EQ panel is hidden, 1 while it is shown.
		return !isEqPanelVisible() ? 0 : 1;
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
		return "com.samsung.rsmainserver.broadcast_player_service_connected_amazon";
	}

	// requests the rest of the playlist when not all tracks are loaded yet
	@Override
	public void onStop() {
		// With totalCount 500 and 360 rows loaded, for example, this calls onPlaylistChanged(360,
		// 360), starting where the adapter's rows end.
		if (adapter != null && totalCount > adapter.getCount())
			onPlaylistChanged(adapter.getCount(), 360);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Next, previous and the other controls are disabled here and re-enabled by onHide, so the
		// two methods must keep acting on the same set.
		disableView(getNextButton());
		disableView(getPrevButton());
		setControlsEnabled(false);
	}

	@Override
	public void onHide() {
		super.onHide();
		enableView(getNextButton());
		enableView(getPrevButton());
		setControlsEnabled(true);
	}

	@Override
	protected void onControlClicked(View v, int id) {
		super.onControlClicked(v, id);
		// Every control tap stops the local progress timer once the base class has handled the
		// tap.
		stopProgressTimer();
	}

	@Override
	protected void onRestoreState(Parcelable restoreState) {
		// The saved state must be a UicSongItem or null. A null state skips straight to onHide and
		// the base restore.
		currentSong = (UicSongItem) restoreState;
		if (currentSong != null) {
			setSongInfo(currentSong);
			setSourceType(currentSong.title);
			messageSender.requestPlayerState();
			notifyListenersUpdate(currentSong);
			selectTrack(currentSong);
			// Non-prime tracks request the playlist from index 0. A prime track ("1") is instead
			// shown as a one-item queue, and that queue is pushed to the wearable.
			if (!"1".equals(currentSong.prime))
				onPlaylistChanged(0, 360);

			else {
				loadSingleTrack(currentSong);
				WearableUtils.sendQueueDataOnRequest();
			}

			WearableUtils.sendNowPlayingDataOnRequest();

		}
		onHide();
		super.onRestoreState(restoreState);
	}

	@Override
	protected void onSpeakerItemSelected(SpeakerItem item) {
		super.onSpeakerItemSelected(item);
	}

	@Override
	protected synchronized void onPlayerResponse(int what,
			Bundle response) {
		switch (what) {
		case 10019:
			try {
				// A null or non-numeric current_play_time throws before anything is written, so
				// the speaker's track info and the wearable stay untouched and only a toast
				// appears.
				int playtime = Integer.parseInt(response
						.getString("current_play_time"));
				SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo()
						.getTrackInfo()
						.playTime = response.getString("current_play_time");
				WearableUtils.sendSpeakerData("playTime",
						response.getString("current_play_time"));
				// can_start_timer chooses between running the timer from playtime up to the bar's
				// max and simply placing the bar at playtime.
				if (response.getBoolean("can_start_timer")) {
					startProgressTimerRange(playtime, getProgressBar().getMax());
				} else {
					getProgressBar().setProgress(playtime);
				}
			} catch (NumberFormatException e) {
				showShortToastRes(R.string.cant_obtain_current_playing_time);
			}
			break;
		case 20001:
			UicSongItem song = response.getParcelable("player_new_track");
			// A new track is taken when nothing is current or its content id differs. The same id
			// again is ignored, and so is a null track.
			if (song != null && (currentSong == null
					|| !CommonUtils.areEqual((Object)song.contentId, (Object)currentSong.contentId))) {
				// initPlayerSession nulls currentSong, so the new song must be assigned below
				// before any of the calls that use it.
				initPlayerSession();
				updatePlayButton();
				onHide();
				currentSong = song;
				// single prime tracks are shown as a one-item queue
				boolean amazonPrime = "1".equals(currentSong.prime);
				if (amazonPrime) {
					loadSingleTrack(currentSong);
					WearableUtils.sendQueueDataOnRequest();
				}
				setSongInfo(currentSong);
				setSourceType(currentSong.title);
				setSongName(currentSong.title);
				notifyListenersUpdate(currentSong);
				selectTrack(currentSong);
				// autoPlay makes only the first non-prime track after it was set request the
				// playlist. It is then cleared, so later tracks do not request again.
				if (autoPlay && !amazonPrime) {
					onPlaylistChanged(0, 360);
					autoPlay = false;
				}
				WearableUtils.sendNowPlayingDataOnRequest();
			}
			break;
		case 20003:
			updatePlayButton();
			// Rows are redrawn only when the adapter exists and holds items.
			if (adapter != null && !adapter.isEmpty())
				adapter.notifyDataSetChanged();
			break;
		case 20004:
			stopProgressTimer();
			updatePlayButton();
			onHide();
			if (adapter != null && !adapter.isEmpty())
				adapter.notifyDataSetChanged();
			break;
		case 20008:
			setRepeatMode(PlayerUtils.parseRepeatMode(response
					.getString("repeat_mode")));
			break;
		case 20009:
			SpeakerManager.getInstance().getConnectedSpeaker()
					.setShuffle(response.getBoolean("shuffle_mode"));
			setShuffleOn(response.getBoolean("shuffle_mode"));
			break;
		case 20014:
			// Acts only after the 20016 branch has set playing; the 20018 branch is guarded the
			// same way.
			if (playing) {
				onHide();
				startProgressTimer();
			}
			break;
		case 20016:
			updatePlayButton();
			int playTime = parseNumber(response.getString("play_time"));
			SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = response
					.getString("play_time");
			startProgressTimerRange(playTime, getProgressBar().getMax());
			onHide();
			// playing is set only here and is cleared only by the 20025 branches of both handlers.
			playing = true;
			WearableUtils.sendSpeakerData("playStatus", "play");
			WearableUtils.sendSpeakerData("playTime",
					response.getString("play_time"));
			break;
		case 20018:
			if (playing) {
				onShow();
				stopProgressTimer();
			}
			break;
		case 20019:
			// The list spinner is hidden before loading, then the new queue is pushed to the
			// wearable.
			hideQueueListProgress();
			loadPlaylist(response);
			WearableUtils.sendQueueDataOnRequest();
			break;
		case 20025:
			updatePlayButton();
			stopProgressTimer();
			playing = false;
			WearableUtils.sendSpeakerData("playStatus", "stop");
			break;
		case 20026:
			updatePlayButton();
			onHide();
			stopProgressTimer();
			WearableUtils.sendSpeakerData("playStatus", "pause");
			WearableUtils.sendSpeakerData("playTime",
					response.getString("play_time"));
			break;
		case 20028:
			updatePlayButton();
			onHide();
			break;
		case 20032:
			updatePlayButton();
			// Listeners and highlightTrack receive an empty UicSongItem rather than null, and
			// currentSong is cleared last.
			notifyListenersUpdate(new UicSongItem());
			highlightTrack(new UicSongItem());
			currentSong = null;
			break;
		case 20048:
			initPlayerSession();
			setTrackInfoRes(R.string.loading_failed, -1, -1);
			hideQueueListProgress();
			updatePlayButton();
			notifyListenersUpdate(new UicSongItem());
			highlightTrack(new UicSongItem());
			onHide();
			showLongToastRes(R.string.media_buffer_error_msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected synchronized void onPlayerEvent(int what,
			Bundle errorInfo) {
		if (currentSong != null)
			setSongInfo(currentSong);
		String errorCode = errorInfo.getString("error_code");
		String message = errorInfo.getString("error_message");
		// The toast text is built once from the message and code before the switch; only the
		// branches that call showToast use it.
		String toastMessage = CommonUtils.getErrorMessage(context,message,errorCode) ;
		switch (what) {
		case 10019:
			showShortToastRes(R.string.cant_obtain_current_playing_time);
			break;
		case 20001:
			initPlayerSession();
			setTrackInfoRes(R.string.loading_failed, -1, -1);
			hideQueueListProgress();
			updatePlayButton();
			notifyListenersUpdate(new UicSongItem());
			highlightTrack(new UicSongItem());
			onHide();
			showToast(toastMessage);
			break;
		case 20003:
			showShortToastRes(R.string.cant_play_this_track);
			break;
		case 20004:
			showShortToastRes(R.string.cant_pause_this_track);
			break;
		case 20005:
			startProgressTimer();
			onHide();
			showToast(toastMessage);
			break;
		case 20019:
			hideQueueListProgress();
			showToast(toastMessage);
			showShortToastRes(R.string.cant_load_playlist);
			break;
		case 20025:
			updatePlayButton();
			initPlayerSession();
			stopProgressTimer();
			playing = false;
			break;
		case 20027:
			// The literal is the receiver, so a null code simply fails the case-insensitive match.
			if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errorCode))
				showLongToastRes(R.string.media_buffer_error_msg);
			break;
		case 20028:
			onHide();
			break;
		case 20035:
			stopProgressTimer();
			onHide();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initPlayerSession() {
		// Returns the view to a loading state: no current song, loading text, and zero total and
		// elapsed time.
		currentSong = null;
		setTrackInfoRes(R.string.loading_data, -1, -1);
		setTotalTimeText(formatTime(0));
		updateTimeSpent(0);
	}

	@Override
	protected void sendStartCommand() {
		stopProgressTimer();
		messageSender.startPlayer(playUdn);
		// playUdn is cleared after use, so a later onServiceConnected, which acts only on a
		// non-empty value, does not start the player a second time.
		playUdn = "";
	}

	@Override
	protected void onServiceConnected() {
		if (!TextUtils.isEmpty(playUdn)) {
			initPlayerSession();
			sendStartCommand();
			if (getNowPlaying() != null) {
				setShuffleOn(getNowPlaying().isShuffleOn());
				setRepeatMode(getNowPlaying().getRepeatMode());
			}
		}
	}

	private void loadPlaylist(Bundle response) {
		// start_index 0 marks a fresh list, so existing rows are cleared before adding. Any other
		// index appends rows after the current ones rather than placing them at that index.
		int index = response.getInt("start_index");
		int count = response.getInt("total_list_count");
		List<UicSongItem> items = response
				.getParcelableArrayList("current_playlist");
		SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(items);
		// totalCount is stored even when the page turns out to be empty.
		totalCount = count;
		if (!items.isEmpty()) {
			if (index == 0) {
				adapter.clearItems();
			}
			adapter.addItems(items);
			highlightTrack(currentSong);
		} else {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker()
					.setPlaylist((List) null);
		}
	}

	private void loadSingleTrack(UicSongItem track) {
		List<UicSongItem> items = new ArrayList<UicSongItem>();
		items.add(track);
		SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(items);
		totalCount = 1;
		totalCount = Math.max(totalCount, 1);
		if (!items.isEmpty()) {
			// The list is always replaced, never appended, so any earlier playlist rows disappear.
			adapter.clearItems();
			adapter.addItems(items);
			highlightTrack(currentSong);
		} else {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker()
					.setPlaylist((List) null);
		}
	}

	private void selectTrack(UicSongItem currentTrack) {
		if (adapter != null && currentTrack != null) {
			// Only a position from 0 to count-1 moves the list; any other result leaves it as it
			// is.
			int position = adapter.findPosition(currentTrack);
			if (position >= 0 && position < adapter.getCount())
				getQueueListView().setSelection(position);
		}
	}
	private void highlightTrack(UicSongItem currentTrack) {
		if (adapter != null && currentTrack != null) {
			// Uses the same lookup and range check as selectTrack to scroll the list to the
			// track's row.
			int position = adapter.findPosition(currentTrack);
			if (position >= 0 && position < adapter.getCount())
				getQueueListView().setSelection(position);
		}
	}
	@Override
	protected void resetPlayerState() {
		super.resetPlayerState();
		// Clears the queue rows after the base reset, or does nothing if the adapter is already
		// gone.
		if(adapter!=null)
			adapter.clearItems();
	}
	private void setQueueItemClickListener() {
		getQueueListView().setOnItemClickListener(this);
	}

}
