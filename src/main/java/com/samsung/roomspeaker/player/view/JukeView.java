/*
 * Drives the now-playing screen for the Juke source. It builds a queue list and an options dialog,
 * sends play and My Juke commands through the inherited message sender, and reacts to numbered
 * player responses and error events. initPlayerViews must run before any handler, because
 * setSourceType, onShow, onHide and updateJukeState use the option views and text it assigns. On a
 * track change the session is reset and the new song goes into currentSong. Single-track and
 * station songs then get a one-item local queue; other songs call onPlaylistChanged(0, 360), and
 * the pages that come back through response 20019 reach updateQueueFromBundle. Several branches
 * pick other text or visibility when the connected speaker reports version 2.3 or higher.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.GlobalFlags;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.common.PlaylistAdapter;
import com.samsung.roomspeaker.modes.controllers.services.juke.JukeAdapter;
import com.samsung.roomspeaker.modes.controllers.services.juke.JukeDialog;
import com.samsung.roomspeaker.modes.controllers.services.jukeNew.NewJukeAdapter;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;

/**
 * Player view composite for Juke source type.
 */
class JukeView extends QueuePlayerView {

	/**
	 * Written over currentSong.trackId when playback stops (20025), so a later incoming track with
	 * a real id compares unequal in the 20001 check and is treated as new.
	 */
	private static final String clearedIdMarker = "com.samsung.rsmainserver.clearedid";

	/**
	 * Category string handed to whichever queue adapter initPlayerViews builds.
	 */
	private static final String queueCategory = "QUEUE_CATEGORY";

	private View jukeOption;
	private PlaylistAdapter queueAdapter;
	/**
	 * Queue length the speaker last reported; onStop compares it with the adapter's count to
	 * decide whether more items must be fetched.
	 */
	private int totalListCount;
	private View mixtapesOption;
	private TextView jukeText;
	private TextView mixtapesText;
	/**
	 * Set only by setSourceType; getPlayerMode and onHide read it to choose layout and control
	 * state.
	 */
	private boolean isStation;
	/**
	 * Flipped at once when the user taps the My Juke option, before any reply; responses
	 * 20041/20042 confirm it, and error events restore it from currentSong.inMyJuke.
	 */
	private boolean isInJuke;
	/**
	 * Raised when a My Juke toggle is sent and lowered when a matching response or error event
	 * arrives.
	 */
	private boolean jukeActionPending;

	public JukeView(Context context, View rootView) {
		super(context, rootView);
		initPlayerViews();

	}

	public void initPlayerViews() {
		getProgressBar().reset();
		SpeakerDevice referenceDevice = SpeakerManager.getInstance().getConnectedSpeaker();
		// Speakers at version 2.3 or above get the newer adapter. With no connected speaker the
		// older one is used; the version string goes through Double.parseDouble, so a non-numeric
		// version throws here.
		if (referenceDevice != null && Double.parseDouble(referenceDevice.getVersion()) >= 2.3) {
			queueAdapter = new NewJukeAdapter(context, null, "", queueCategory, null);
		} else {
			queueAdapter = new JukeAdapter(context, null, "", queueCategory, null);
		}

		queueAdapter.setEditMode(false);
		// Taps on queue rows reach onItemClick, which plays the tapped track.
		getQueueListView().setOnItemClickListener(this);
		getQueueListView().setAdapter(queueAdapter);

		jukeOption = getDialogView().findViewById(R.id.player_add_my_juke_option);
		jukeText = (TextView) getDialogView().findViewById(R.id.player_add_my_juke_text);
		jukeOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the local flag and sends the new value right away; e.g. a song already
				// in My Juke sends setInMyJuke(false) and isInJuke becomes false.
				jukeActionPending = true;
				if (isInJuke) {
					isInJuke = false;
				} else {
					isInJuke = true;
				}
				sendInMyJuke(isInJuke);
				dismissOptionsDialog();
			}
		});
		mixtapesOption = getDialogView().findViewById(R.id.player_add_to_my_mixedtapes_option);
		mixtapesText = (TextView) getDialogView().findViewById(R.id.player_add_to_my_mixedtapes_text);
		SpeakerDevice connectedDevice = SpeakerManager.getInstance().getConnectedSpeaker();
		if (connectedDevice != null && Double.parseDouble(connectedDevice.getVersion()) >= 2.3) {
			mixtapesText.setText(R.string.add_to_playlist);
		} else {
			mixtapesText.setText(R.string.add_to_my_mixtapes);
		}
		mixtapesOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a current song; its id is wrapped in a one-element Integer array for the
				// dialog, otherwise only a toast appears.
				if (currentSong != null) {
					showAddToMixtapesDialog(new Integer[] {CommonUtils.parseInt(
							currentSong.songId, 0) });
				} else {
					showShortToastRes(R.string.cant_show_mixtapes_dialog);
				}
			}
		});

	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.JUKE;
	}

	@Override
	public void onStop() {
		if (queueAdapter != null) {
			// More items are requested only while the speaker reported more than the adapter
			// holds, starting at the adapter's count; e.g. a total of 50 with 20 loaded calls
			// onPlaylistChanged(20, 360).
			if (totalListCount > queueAdapter.getCount()) {
				showQueueListProgress();
				onPlaylistChanged(
						queueAdapter.getCount(),
						360);
			}
		}
	}

	@Override
	public void release() {
		// After release the adapter is null, which onStop, playItem, selectCurrentItem and
		// responses 20003/20004 treat as nothing to do.
		super.release();
		if (queueAdapter != null) {
			queueAdapter.clearItems();
			queueAdapter = null;
		}
		if (jukeOption != null) {
		}
		if (mixtapesOption != null) {
			mixtapesOption.setOnClickListener(null);
		}
	}

	@Override
	public boolean isSeekSupported() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		playItem(position);
	}

	/**
	 * Reads the track id at the tapped position, formats it into the CPM play-track command, sends
	 * it, then marks that row selected locally without waiting for the speaker's reply.
	 */
	public void playItem(int selectedIndex) {
		if (queueAdapter == null) {
			return;
		}
		String trackUri = queueAdapter.getSongItem(selectedIndex).getTrackId();
		String sendCommand = new CpmCommand(
				"CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
				.withArgs(new Object[] {trackUri}).build();
		startPlayerCommand(sendCommand, true);
		queueAdapter.setSelectedPosition(selectedIndex);

	}

	@Override
	protected void setupViews() {
		inflateDialogView(R.layout.player_juke_option_menu_item);
	}

	// Dialog type depends on station mode and EQ panel visibility
	@Override
	protected int getPlayerMode() {
		int type;
		if (isStation) {
			if (isEqPanelVisible()) {
				type = 2;
			} else {
				type = 1;
			}
		} else {
			if (isEqPanelVisible()) {
				type = 3;
			} else {
				type = 2;
			}
		}
		return type;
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
		return "com.samsung.rsmainserver.broadcast_player_service_connected_juke";
	}

	@Override
	protected int getPlayerId() {
		return R.drawable.setting_list_icon_juke;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.juke);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	protected void onRestoreState(Parcelable currentItem) {
		// A null item restores nothing but a toast; onHide and the base restore still run
		// afterwards.
		currentSong = (UicSongItem) currentItem;
		if (currentSong != null) {
			setSongInfo(currentSong);
			// setSourceType runs twice, first with the title and then with the source type, so
			// station state and layout end up following currentSong.sourceType.
			setSourceType(currentSong.title);
			messageSender.requestPlaybackStatus();
			notifyListenersUpdate(currentSong);
			selectCurrentItem(currentSong);
			setSourceType(currentSong.sourceType);
			updateJukeState(currentSong.inMyJuke);

			// Single-track and station songs get a one-item local queue; any other song asks for
			// its playlist from index 0.
			if ("1".equals(currentSong.singleTrack)
					|| "station".equals(currentSong.sourceType)) {
				setQueueFromSong(currentSong);
				WearableUtils.sendQueueDataOnRequest();
			} else {
				onPlaylistChanged(0, 360);
			}
			WearableUtils.sendNowPlayingDataOnRequest();
		} else {
			showShortToastRes(R.string.cant_restore_player);
		}
		onHide();
		super.onRestoreState(currentItem);
	}

	@Override
	protected void onControlClicked(View view, int viewId) {
		super.onControlClicked(view, viewId);
		if (!view.isEnabled()) {
		}
	}

	@Override
	protected synchronized void onPlayerResponse(int eventId, Bundle arguments) {
		switch (eventId) {
		case 10019:
			try {
				// A missing or non-numeric current_play_time throws before the speaker's track
				// info or the wearable is updated; the catch only shows a toast.
				int timeSpent = Integer.parseInt(arguments
						.getString("current_play_time"));
				SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = arguments
						.getString("current_play_time");
				WearableUtils.sendSpeakerData("playTime",
						arguments.getString("current_play_time"));
				// When the timer may start, progress runs from the reported time up to the bar's
				// maximum; otherwise only the elapsed time is shown.
				if (arguments.getBoolean("can_start_timer")) {
					startProgressTimerRange(timeSpent, getProgressBar().getMax());
				} else {
					updateTimeSpent(timeSpent);
				}
			} catch (NumberFormatException e) {
				showShortToastRes(R.string.cant_obtain_current_playing_time);
			}
			break;
		case 20001:
			UicSongItem song = arguments.getParcelable("player_new_track");
			// A track counts as new when there is no current song or the incoming id differs. A
			// null song is ignored.
			if (song != null && (currentSong == null
					|| !song.trackId.equals(currentSong.trackId))) {
				// track changed
				initPlayerSession();
				// initPlayerSession has just cleared currentSong and shown the loading text, so
				// the new song is stored only after that reset.
				currentSong = song;
				boolean isSingleSongInPlaylistMode = "1".equals(currentSong.singleTrack);
				if (isSingleSongInPlaylistMode) {
					setQueueFromSong(currentSong);
					WearableUtils.sendQueueDataOnRequest();
				}
				updatePlayButton();
				setSourceType(currentSong.title);
				setSongName(currentSong.title);
				setSongInfo(currentSong);
				notifyListenersUpdate(currentSong);
				selectCurrentItem(currentSong);
				setSourceType(currentSong.sourceType);
				updateJukeState(currentSong.inMyJuke);
				// Mirrors onRestoreState: anything but a single-track or station song asks for the
				// full playlist from index 0.
				if (!isSingleSongInPlaylistMode
						&& !"station".equals(currentSong.sourceType)) {
					onPlaylistChanged(0, 360);
				}
				WearableUtils.sendNowPlayingDataOnRequest();
			}
			break;
		case 20003:
		case 20004:
			// Only a non-empty queue is redrawn.
			if (queueAdapter != null && !queueAdapter.isEmpty()) {
				queueAdapter.notifyDataSetChanged();
			}
			break;
		case 20009:
			// Shuffle is stored on the connected speaker and reflected in the button from the same
			// flag.
			SpeakerManager.getInstance().getConnectedSpeaker().setShuffle(arguments.getBoolean("shuffle_mode"));
			setShuffleOn(arguments.getBoolean("shuffle_mode"));
			break;
		case 20014:
			onHide();
			break;
		case 20015:
			onHide();
			break;
		case 20016:
			updatePlayButton();
			// Restarts progress from play_time up to the bar's maximum, then records the time on
			// the speaker and sends play status and time to the wearable.
			startProgressTimerRange(
					parseNumber(arguments.getString("play_time")),
					getProgressBar().getMax());
			onHide();
			SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = arguments
					.getString("play_time");
			WearableUtils.sendSpeakerData("playStatus", "play");
			WearableUtils.sendSpeakerData("playTime",
					arguments.getString("play_time"));
			break;
		case 20018:
			onShow();
			break;
		case 20019:
			// A playlist page arrived: the spinner is hidden and the page is merged into the
			// adapter.
			hideQueueListProgress();
			updateQueueFromBundle(arguments);
			if (currentSong != null && !"station".equals(currentSong.sourceType)) {
				WearableUtils.sendQueueDataOnRequest();
			}
			break;
		case 20025:
			updatePlayButton();
			stopProgressTimer();
			if (currentSong != null) {
				// Clearing the id here makes the next 20001 response count as a track change even
				// for the same song.
				currentSong.trackId = clearedIdMarker;
			}
			WearableUtils.sendSpeakerData("playStatus", "stop");
			WearableUtils.sendSpeakerData("playTime",
					arguments.getString("play_time"));
			break;
		case 20026:
			updatePlayButton();
			onHide();
			stopProgressTimer();
			WearableUtils.sendSpeakerData("playStatus", "pause");
			WearableUtils.sendSpeakerData("playTime",
					arguments.getString("play_time"));
			break;
		case 20028:
			updatePlayButton();
			onHide();
			break;
		case 20032:
			updatePlayButton();
			break;
		case 20041:
			SpeakerDevice device = SpeakerManager.getInstance().getConnectedSpeaker();
			// On 2.3+ speakers the toast is skipped once while GlobalFlags.showMyMusicToast is
			// false, and the flag is turned back on; the state is set whatever the source of the
			// response.
			if (device != null && Double.parseDouble(device.getVersion()) >= 2.3) {
				if (GlobalFlags.showMyMusicToast) {
					showToast(String.format(context.getString(R.string.deezer_added_my_music)));
				} else {
					GlobalFlags.showMyMusicToast = true;
				}
				isInJuke = true;
				updateJukeState(isInJuke);
				break;
			}

			// On older speakers only a response tagged with source "player" updates this view;
			// other sources leave isInJuke and jukeActionPending unchanged.
			if (arguments.getString("source").equals("player")) {
				isInJuke = true;
				showToast(String.format(context.getString(R.string.items_added_to), "1", "MY JUKE"));
				updateJukeState(isInJuke);
				jukeActionPending = false;
			}
			break;
		case 20042:
			SpeakerDevice connectedDevice = SpeakerManager.getInstance().getConnectedSpeaker();
			// Same rules as 20041, with the flag set to false and the removal message.
			if (connectedDevice != null && Double.parseDouble(connectedDevice.getVersion()) >= 2.3) {
				if (GlobalFlags.showMyMusicToast) {
					showToast(String.format(context.getString(R.string.deezer_remove_from_my_music)));
				} else {
					GlobalFlags.showMyMusicToast = true;
				}
				isInJuke = false;
				updateJukeState(isInJuke);
				break;
			}

			if (arguments.getString("source").equals("player")) {
				isInJuke = false;
				showToast(String.format(context.getString(R.string.items_removed_from), "1", "MY JUKE"));
				updateJukeState(isInJuke);
				jukeActionPending = false;
			}
			break;
		case 20046:
			// Asks for the playlist again from index 0, except for single-track or station songs,
			// whose queue is built locally.
			if (currentSong != null
					&& !"1".equals(currentSong.singleTrack)
					&& !"station".equals(currentSong.sourceType)) {
				onPlaylistChanged(0, 360);
			}
			break;
		case 20048:
			// Resets to an empty song so listeners and the queue selection see no current item,
			// then shows the buffer error.
			initPlayerSession();
			setTrackInfoRes(R.string.loading_failed, -1, -1);
			stopProgressTimer();
			updatePlayButton();
			notifyListenersUpdate(new UicSongItem());
			selectCurrentItem(new UicSongItem());
			onHide();
			showLongToastRes(R.string.media_buffer_error_msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected synchronized void onPlayerEvent(final int eventId, Bundle arguments) {
		// Song info is refreshed before every event, whatever its id.
		if (currentSong != null) {
			setSongInfo(currentSong);
		}
		String message = arguments.getString("error_message");
		String code = arguments.getString("error_code");
		// One message is built from the event's error message and code and shared by the cases
		// below.
		final String errorString = CommonUtils.getErrorMessage(context,
				message, code);
		switch (eventId) {
		case 20001:
			initPlayerSession();
			setTrackInfoRes(R.string.loading_failed, -1, -1);
			stopProgressTimer();
			updatePlayButton();
			notifyListenersUpdate(new UicSongItem());
			selectCurrentItem(new UicSongItem());
			onHide();
			showToast(errorString);
			break;
		case 20003:
			showToast(errorString);
			onHide();
			break;
		case 20004:
			showToast(errorString);
			onHide();
			break;
		case 20005:
			onHide();
			// Progress resumes only when the now-playing state still reports playing.
			if (getNowPlaying() != null && getNowPlaying().isPlaying()) {
				startProgressTimer();
			}
			showToast(errorString);
			break;
		case 20015:
		case 20016:
			onHide();
			break;
		case 20019:
			hideQueueListProgress();
			// The playlist failure toast is shown only when the current song expects a non-zero
			// list count.
			if (currentSong != null) {
				if (currentSong.listCount != 0) {
					showShortToastRes(R.string.cant_load_playlist);
				}
			}
			break;
		case 20023:
			showToast(errorString);
			break;
		case 20024:
			updatePlayButton();
			onHide();
			// Shows the raw error code instead of the combined message.
			showToast(code);
			break;
		case 20025:
			updatePlayButton();
			initPlayerSession();
			stopProgressTimer();
			if (currentSong != null) {
				currentSong.trackId = clearedIdMarker;
			}
			break;
		case 20027:
			if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(code)) {
				showLongToastRes(R.string.media_buffer_error_msg);
			}
			break;
		case 20028:
			updatePlayButton();
			onHide();
			break;
		case 20035:
			stopProgressTimer();
			updatePlayButton();
			onHide();
			break;
		case 20041:
		case 20042:
			// A failed toggle restores the song's own My Juke value; with no current song the
			// flipped value from the tap remains.
			if (currentSong != null) {
				isInJuke = currentSong.inMyJuke;
			}
			updateJukeState(isInJuke);
			jukeActionPending = false;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onServiceConnected() {
		// A start is sent only while a target device is pending. sendStartCommand clears playUdn,
		// so a reconnect does not restart playback.
		if (!TextUtils.isEmpty(playUdn)) {
			initPlayerSession();
			sendStartCommand();
			if (getNowPlaying() != null) {
				setShuffleOn(getNowPlaying().isShuffleOn());
				notifyListenersUpdate(getNowPlaying().getCurrentItem());
			}
		}
	}

	@Override
	protected void initPlayerSession() {
		// With currentSong null the next 20001 response treats any incoming song as a new track.
		currentSong = null;
		setTrackInfoRes(R.string.loading_data, -1, -1);
	}

	@Override
	protected void setSourceType(String newSource) {
		// Station songs hide the queue and progress controller and use the layout without
		// previous; any other source gets full controls back.
		if ("station".equals(newSource)) {
			isStation = true;
			getOptionButton().setOnClickListener(this);
			setQueueVisible(false);
			applyNextLayout();
			setProgressControllerVisible(false);
		} else {
			isStation = false;
			getOptionButton().setOnClickListener(this);
			setQueueVisible(true);
			applyFullControlsLayout();
			enableView(getPrevButton());
			setProgressControllerVisible(true);
		}
		// The queue button follows the same station test as the layout.
		setQueueButtonEnabled(!"station".equals(newSource));
		SpeakerDevice referenceDevice = SpeakerManager.getInstance().getConnectedSpeaker();
		// On 2.3+ speakers the playlist option stays visible for stations too; older speakers hide
		// it for stations.
		if (referenceDevice != null && Double.parseDouble(referenceDevice.getVersion()) >= 2.3) {
			mixtapesOption.setVisibility(View.VISIBLE);
		} else {
			mixtapesOption.setVisibility("station".equals(newSource) ? View.GONE
					: View.VISIBLE);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// While shown, navigation, playback controls and both dialog options are disabled; onHide
		// turns them back on according to station mode.
		disableView(getNextButton());
		disableView(getPrevButton());
		setControlsEnabled(false);
		jukeOption.setEnabled(false);
		mixtapesOption.setEnabled(false);
	}

	@Override
	public void onHide() {
		super.onHide();
		enableView(getNextButton());
		jukeOption.setEnabled(true);
		mixtapesOption.setEnabled(true);
		// Stations keep playback controls disabled and leave previous disabled from onShow; only
		// next and the dialog options come back.
		if (isStation) {
			setControlsEnabled(false);
			SpeakerDevice referenceDevice = SpeakerManager.getInstance().getConnectedSpeaker();
			if (referenceDevice != null && Double.parseDouble(referenceDevice.getVersion()) >= 2.3) {
				mixtapesOption.setVisibility(View.VISIBLE);
			} else {
				mixtapesOption.setVisibility(View.GONE);
			}

		} else {
			enableView(getPrevButton());
			setControlsEnabled(true);
			mixtapesOption.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void sendStartCommand() {
		// playUdn is cleared after the start is sent, which keeps onServiceConnected from sending
		// it again.
		stopProgressTimer();
		messageSender.startPlayer(playUdn);
		playUdn = "";
	}

	private void updateQueueFromBundle(Bundle arguments) {
		ArrayList list = arguments
				.getParcelableArrayList("current_playlist");
		SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(list);
		// The reported total is stored even when the page is empty.
		totalListCount = arguments.getInt("total_list_count");
		int startIdx = arguments.getInt("start_index");
		// An empty or missing page shows a toast and clears the speaker's playlist but leaves the
		// adapter's items as they were.
		if (list == null || list.isEmpty()) {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
		} else {
			// A page starting at index 0 replaces the adapter's items; later pages append, e.g.
			// pages at 0 and 20 give clear-add then add.
			if (startIdx == 0) {
				queueAdapter.clearItems();
			}
			queueAdapter.addItems(list);
			selectCurrentItem(currentSong);
		}
	}

	private void setQueueFromSong(UicSongItem currentSong) {
		ArrayList list = new ArrayList<>();
		list.add(currentSong);
		SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(list);
		// A total of 1 matches the single item added below, so onStop finds nothing more to fetch.
		totalListCount = 1;

		if (list == null || list.isEmpty()) {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
		} else {
			queueAdapter.clearItems();
			queueAdapter.addItems(list);
			// The field this.currentSong is used here; the parameter of the same name shadows it
			// only inside this method.
			selectCurrentItem(this.currentSong);
		}
	}

	/**
	 * Does not search for the song: it scrolls to the adapter's selected position when the song is
	 * non-null and that position is in range, e.g. a selected position of -1 does nothing.
	 */
	private void selectCurrentItem(UicSongItem currentSong) {
		if (queueAdapter != null) {
			if (currentSong != null) {
				int currentIdx = queueAdapter.getSelectedPosition();
				if (currentIdx >= 0 && currentIdx < queueAdapter.getCount()) {
					getQueueListView().setSelection(currentIdx);
				}
			}
		}
	}

	/**
	 * Handle logic when user taps on Add To My Juke option
	 */
	private void sendInMyJuke(boolean inMyJuke) {
		messageSender.setInMyJuke(inMyJuke);
	}

	private void setJukeOptionEnabled(boolean shouldSetEnable) {
		if (jukeOption != null) {
			jukeOption.setEnabled(shouldSetEnable);
		}
	}

	private void updateJukeState(boolean isInJuke) {
		// Picks one of four labels from the My Juke state and whether the speaker is version 2.3
		// or above.
		this.isInJuke = isInJuke ? true : false;
		SpeakerDevice referenceDevice = SpeakerManager.getInstance().getConnectedSpeaker();
		if (this.isInJuke) {
			if (referenceDevice != null && Double.parseDouble(referenceDevice.getVersion()) >= 2.3) {
				jukeText.setText(R.string.remove_my_music);
			} else {
				jukeText.setText(R.string.remove_from_my_juke);
			}
		} else {
			if (referenceDevice != null && Double.parseDouble(referenceDevice.getVersion()) >= 2.3) {
				jukeText.setText(R.string.deezer_add_my_music);
			} else {
				jukeText.setText(R.string.add_to_myjuke);
			}
		}
	}

	private void showAddToMixtapesDialog(Integer[] data) {
		JukeDialog dialog = new JukeDialog(context, data, true);
		dialog.show();
	}

	@Override
	protected void resetPlayerState() {
		// A reset also empties the queue list when the adapter still exists.
		super.resetPlayerState();
		if (queueAdapter != null) {
			queueAdapter.clearItems();
		}
	}

}
