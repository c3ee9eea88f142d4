/*
 * Runs the Qobuz player screen. It keeps the current song, the queue list, the progress timer and
 * the control states in step with numbered player responses and error events from the speaker. It
 * also offers favorite and "why this" options through a dialog view. onPlayerResponse and
 * onPlayerEvent branch on message codes and update currentSong, the song adapter and the favorite
 * flags that the option labels read. onShow disables the controls while a request is pending and
 * onHide enables them again, so most branches end in onHide. Playlists arrive in pieces that
 * loadPlaylist appends, and onStop asks for more while fewer items are loaded than the reported
 * total.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.samsung.roomspeaker._genwidget.EllipsizeTextView;
import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.qobuz.QobuzSongAdapter;
import com.samsung.roomspeaker.player.callback.PlayerStateListener;
import com.samsung.roomspeaker.player.widgets.WhyThisDialog;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.List;

class QobuzPlayerView extends BasePlayerView implements PlayerStateListener {

	/**
	 * Written into currentSong.trackId on stop, so that a later new-track response compares
	 * unequal and rebuilds the view even for the same track.
	 */
	private static final String CLEARED_ID = "com.samsung.rsmainserver.clearedid";

	/**
	 * Filled by loadPlaylist and showSingleTrack, and set to null in onRelease; methods that use
	 * it check for null first.
	 */
	private QobuzSongAdapter qobuzSongAdapter;
	/**
	 * Total length reported by the speaker. onStop compares it with the adapter's count to decide
	 * whether more items must be requested.
	 */
	private int qobuzPlayListCount;

	/**
	 * Read by refreshFavoriteLabels and negated by the option clicks. Set from the song in
	 * updateFavorites or from responses 20041 and 20042.
	 */
	private boolean favoriteTrack;
	private boolean favoriteArtist;
	private boolean favoriteAlbum;

	private TextView artistText;
	private TextView trackText;
	private TextView albumText;

	private View artistOption;
	private View albumOption;
	private View trackOption;
	private View moreInfoButton;

	private BaseDialog whyThisDialog;

	public QobuzPlayerView(Context mContext, View view) {
		super(mContext, view);
		initQueueAndOptions();
	}
	
	/**
	 * Starts with an empty adapter and binds each option view that the dialog layout contains.
	 * Each click dismisses the dialog first, then sends the toggled state through onStateChanged
	 * with action 3 for artist, 4 for album and 1 for track.
	 */
	public void initQueueAndOptions() {
		getProgressBar().reset();

		qobuzSongAdapter = new QobuzSongAdapter(context, null, "", "", Priority.DEFAULT);
		getQueueListView().setOnItemClickListener(this);
		getQueueListView().setAdapter(qobuzSongAdapter);
		artistOption = getDialogView().findViewById(R.id.player_favorite_option);
		if (artistOption != null) {
			artistText = (EllipsizeTextView) artistOption.findViewById(R.id.player_favorite_artist_text);
			artistOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissOptionsDialog();
					// Passing the negation toggles the state. If favoriteArtist is true, this
					// requests removal.
					onStateChanged(3, !favoriteArtist);
				}
			});
		}
		albumOption = getDialogView().findViewById(R.id.player_favorite_option1);
		if (albumOption != null) {
			albumText = (EllipsizeTextView) albumOption.findViewById(R.id.player_favorite_album_text);
			albumOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissOptionsDialog();
					onStateChanged(4, !favoriteAlbum);
				}
			});
		}
		trackOption = getDialogView().findViewById(R.id.player_favorite_option2);
		if (trackOption != null) {
			trackText = (EllipsizeTextView) trackOption.findViewById(R.id.player_favorite_track_text);
			trackOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissOptionsDialog();
					onStateChanged(1, !favoriteTrack);
				}
			});
		}
		moreInfoButton = getDialogView().findViewById(R.id.player_more_info);
		if (moreInfoButton != null) {
			moreInfoButton.setOnClickListener(new View.OnClickListener() {
				@Override	
				public void onClick(View v) {
					dismissOptionsDialog();
					requestWhyThisInfo();
				}
			});
		}
	}

	@Override
	protected void setupViews() {
		// Inflates the option menu layout whose views initQueueAndOptions looks up by id.
		inflateDialogView(R.layout.player_qobuz_option_menu_item);
	}

	@Override
	protected int getPlayerMode() {
		return !isEqPanelVisible() ? 4 : 5;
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
		return "com.samsung.rsmainserver.broadcast_player_service_connected_qobuz";
	}

	@Override
	protected int getPlayerId() {
		return R.drawable.source_ic_qobuz;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.qobuz);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	protected void onRestoreState(Parcelable state) {
		// The saved state is cast back to the song. A null state only shows a toast, and onHide
		// still runs afterwards.
		currentSong = (UicSongItem) state;
		if (currentSong != null) {
			setSongInfo(currentSong);
			setSourceType(currentSong.title);
			messageSender.refreshPlayerState();
			notifyListenersUpdate(currentSong);
			selectSong(currentSong);
			setPrevButtonVisible(currentSong.playMode == 1);
			setQuality(currentSong.quality);
			updateFavorites(currentSong);
			WearableUtils.sendNowPlayingDataOnRequest();

			// A singleTrack value of "1" builds the one-item queue locally. Any other value
			// requests the playlist from index 0.
			if(!"1".equals(currentSong.singleTrack)) {
				onPlaylistChanged(0, 360);
			} else {
				showSingleTrack(currentSong);
				WearableUtils.sendQueueDataOnRequest();
			}
		} else {
			showShortToastRes(R.string.cant_restore_player);
		}
		onHide();
		super.onRestoreState(state);
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.QOBUZ;
	}

	@Override
	public void onStop() {
		// Request the rest of the playlist when only part of it has been loaded
		if (qobuzSongAdapter != null && qobuzPlayListCount > qobuzSongAdapter.getCount()) {
			// Example: with a total of 500 and 360 items loaded, this shows progress and requests
			// from index 360.
			showQueueListProgress();
			onPlaylistChanged(qobuzSongAdapter.getCount(), 360);
		}
	}

	@Override
	protected void onControlClicked(View view, int id) {
		super.onControlClicked(view, id);
		if (!view.isEnabled()) return;
	}

	@Override
	protected synchronized void onPlayerResponse(int messageType, Bundle data) {
		switch (messageType) {
			case 20008:
				setRepeatMode(PlayerUtils.parseRepeatMode(data.getString("repeat_mode")));
				break;

			case 20009:
				// The shuffle flag is stored both on the connected speaker model and in the
				// on-screen control.
				SpeakerManager.getInstance().getConnectedSpeaker()
						.setShuffle(data.getBoolean("shuffle_mode"));
				setShuffleOn(data.getBoolean("shuffle_mode"));
				break;

			case 10019:
				try {
					// The raw string is stored before parsing. A non-numeric value is therefore
					// still saved on the track info while the catch shows the error toast.
					SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime =
							data.getString("current_play_time");
					int time = Integer.parseInt(data.getString("current_play_time"));
					WearableUtils.sendSpeakerData("playTime",
							data.getString("current_play_time"));
					// When can_start_timer is set, the timer runs from the reported time up to the
					// bar's maximum. Otherwise only the elapsed time is shown.
					if (data.getBoolean("can_start_timer")) {
						startProgressTimerRange(time, getProgressBar().getMax());
					} else {
						updateTimeSpent(time);
					}
				} catch (NumberFormatException exception) {
					showShortToastRes(R.string.cant_obtain_current_playing_time);
				}
				break;

			case 20016:
				updatePlayButton();
				SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime =
						data.getString("play_time");
				startProgressTimerRange(parseNumber(data.getString("play_time")),
						getProgressBar().getMax());
				onHide();
				WearableUtils.sendSpeakerData("playStatus", "play");
				WearableUtils.sendSpeakerData("playTime",
						data.getString("play_time"));
				break;

			case 20018:
				onShow();
				break;

			case 20026:
				updatePlayButton();
				onHide();
				stopProgressTimer();
				WearableUtils.sendSpeakerData("playStatus", "pause");
				WearableUtils.sendSpeakerData("playTime",
						data.getString("play_time"));
				break;

			case 20032:
				updatePlayButton();
				break;

			case 20025:
				updatePlayButton();
				stopProgressTimer();
				// Clearing the id makes the next 20001 response count as a new track, even if the
				// speaker resends the same one.
				if (currentSong != null)
					currentSong.trackId = CLEARED_ID;

				WearableUtils.sendSpeakerData("playStatus", "stop");
				break;

			case 20001:
				// A song without a new trackId skips the rebuild, but the now-playing data is
				// still sent below.
				UicSongItem song = data.getParcelable("player_new_track");
				
				// Only a new track id rebuilds the view; no track is ignored. initPlayerSession nulls
				// currentSong, so it must run before the assignment below.
				if (song != null && (currentSong == null || !song.trackId.equals(currentSong.trackId))) {
					initPlayerSession();
					currentSong = song;
					// A single track fills the queue at once. Otherwise the playlist is requested
					// only when autoPlay is set, and autoPlay is then cleared so that later track
					// changes do not request it again.
					boolean isSingleTrack = "1".equals(currentSong.singleTrack) ;
					if(isSingleTrack) {
						showSingleTrack(currentSong);
						WearableUtils.sendQueueDataOnRequest();
					}
					updatePlayButton();
					setSourceType(currentSong.title);
					setSongName(currentSong.title);
					setSongInfo(currentSong);
					notifyListenersUpdate(currentSong);
					selectSong(currentSong);
					
					setPrevButtonVisible(currentSong.playMode == 1);
					
					setQuality(currentSong.quality);

					updateFavorites(currentSong);
					
					if (autoPlay && !isSingleTrack) {
						onPlaylistChanged(0, 360);
						autoPlay = false;
					}
				}
				WearableUtils.sendNowPlayingDataOnRequest();
				break;

			case 20048:
				// Treated as a failed load. An empty UicSongItem goes to the listeners and to
				// selectSong in place of a song.
				setTrackInfoRes(R.string.loading_failed, -1, -1);
				stopProgressTimer();
				updatePlayButton();
				notifyListenersUpdate(new UicSongItem());
				selectSong(new UicSongItem());
				onHide();
				showLongToastRes(R.string.media_buffer_error_msg);
				break;

			case 20028:
				updatePlayButton();
				onHide();
				break;

			case 20003:
			case 20004:
				// Only redraws the list when it already has items.
				if (qobuzSongAdapter != null && !qobuzSongAdapter.isEmpty())
					qobuzSongAdapter.notifyDataSetChanged();
				break;

			case 20014:
				onHide();
				break;

			case 20015:
				onHide();
				break;
				
			case 20019:
				// The progress indicator is hidden before the items are added, whether or not the
				// list turns out to be empty.
				hideQueueListProgress();
				loadPlaylist(data);
				WearableUtils.sendQueueDataOnRequest();
				break;
				
			case 20041:
			case 20042:
				favoriteTrack = data.getBoolean("favorite_track");
				favoriteArtist = data.getBoolean("favorite_artist");
				favoriteAlbum = data.getBoolean("favorite_album");
				// Only the option labels change. The click listeners were set once in
				// initQueueAndOptions.
				refreshFavoriteLabels();
				break;

			case 10020:
				// The dialog opens only if a current song exists. Otherwise a toast says the
				// information has not arrived.
				String title = data.getString("why_this_title");
				String time = data.getString("time_length");
				String person = data.getString("why_this_performers");
				showWhyThisDialog(title, time, person);
				onHide();
				break;

			default:
				break;
		}
	}

	@Override
	protected synchronized void onPlayerEvent(int messageType, Bundle data) {
		// The song info is redrawn on every event, and the error text is built from the message
		// and code before any branch.
		if (currentSong != null) {
			setSongInfo(currentSong);
		}
		String message = data.getString("error_message");
		String errorCode = data.getString("error_code");
		String errorText = CommonUtils.getErrorMessage(context, message, errorCode);

		switch (messageType) {
			case 20035:
				stopProgressTimer();
				updatePlayButton();
				onHide();
				showToast(errorText);
				break;

			// A failed new track: the same reset as response 20048, but the toast shows the
			// speaker's error text.
			case 20001: {
				setTrackInfoRes(R.string.loading_failed, -1, -1);
				stopProgressTimer();
				updatePlayButton();
				notifyListenersUpdate(new UicSongItem());
				selectSong(new UicSongItem());
				onHide();
				showToast(errorText);
				break;
			}
			case 10020:
				onHide();
				showToast(errorText);
				break;

			case 20005:
				onHide();
				// The timer restarts only when now-playing reports that playback is still running.
				if (getNowPlaying() != null && getNowPlaying().isPlaying()) {
					startProgressTimer();
				}
				showToast(errorText);
				break;

			case 20024:
				updatePlayButton();
				onHide();
				// Shows the raw error code instead of errorText.
				showToast(data.getString("error_code"));
				break;

			case 20027:
				// Only a MEDIA_BUFFER_ERROR code, matched case-insensitively, produces a toast
				// here. Other codes stay silent.
				if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errorCode)) {
					showLongToastRes(R.string.media_buffer_error_msg);
				}
				break;

			case 20028:
				updatePlayButton();
				onHide();
				break;

			case 20015:
			case 20016:
				onHide();
				break;

            case 20025:
                updatePlayButton();
                initPlayerSession();
                stopProgressTimer();
                if (currentSong != null)
                    currentSong.trackId = CLEARED_ID;
                break;

            case 20041:
            case 20042:
                showToast(errorText);
            	break;
                
			case 20019:
				hideQueueListProgress();
				// Shows the toast only when the current song's playMode is non-zero.
				if (currentSong != null && currentSong.playMode != 0) {
					showShortToastRes(R.string.cant_load_playlist);					
				}	
				break;
			
			default:
				break;
		}
	}

	@Override
	protected void onServiceConnected() {
		// Start is sent only while playUdn is set. sendStartCommand empties it, so a repeated
		// connect does not start again.
		if (!TextUtils.isEmpty(playUdn)) {
			initPlayerSession();
			sendStartCommand();
			if (getNowPlaying() != null) {
				setShuffleOn(getNowPlaying().isShuffleOn());
				setRepeatMode(getNowPlaying().getRepeatMode());
			}
		}
	}

	/**
	 * Appends one received piece of the playlist. A start index of 0 clears the adapter first, so
	 * a fresh request replaces the queue, while for example start 360 adds after the first 360
	 * items. The speaker model always holds the last received piece, and null when that piece is
	 * empty.
	 */
	private void loadPlaylist(Bundle bundle) {
		List<UicSongItem> playlist = bundle.getParcelableArrayList("current_playlist");
		SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(playlist);
		qobuzPlayListCount = bundle.getInt("total_list_count");
		int startIndex = bundle.getInt("start_index");
		if (!playlist.isEmpty()) {
			if (startIndex == 0) {
				qobuzSongAdapter.clearItems();
			}
			qobuzSongAdapter.addItems(playlist);
			selectSong(currentSong);
		} else {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
		}
	}

	/**
	 * Builds a queue that holds only the given song. With the count set to 1, onStop never
	 * requests more items.
	 */
	private void showSingleTrack(UicSongItem currentSong) {
		List<UicSongItem> playlist = new ArrayList<UicSongItem>();
		playlist.add(currentSong);
		SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(playlist);
		qobuzPlayListCount = 1;
		if (!playlist.isEmpty()) {
			qobuzSongAdapter.clearItems();
			qobuzSongAdapter.addItems(playlist);
			selectSong(currentSong);
		} else {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
		}
	}
	
	/**
	 * Moves the list to the song's position. A null adapter after onRelease, a null song, or a
	 * position outside the list leaves the selection unchanged.
	 */
	private void selectSong(UicSongItem song) {
		if (qobuzSongAdapter == null || song == null) return;
		int position = qobuzSongAdapter.findPosition(song);
		if (position >= 0 && position < qobuzSongAdapter.getCount()) {
			getQueueListView().setSelection(position);
		}
	}

	@Override
	protected void initPlayerSession() {
		currentSong = null;
		setTrackInfoRes(R.string.loading_data, -1, -1);
	}

	@Override
	public void onRelease() {
		super.onRelease();
		// Setting the adapter to null makes the null checks in selectSong, onStop and
		// playQueueItem skip their work after release.
		if (qobuzSongAdapter != null) {
			qobuzSongAdapter.clearItems();
			qobuzSongAdapter = null;
		}
		
		if (moreInfoButton != null)
			moreInfoButton.setOnClickListener(null);
	}

	@Override
	public boolean isSeekSupported() {
		return true;
	}

	private void setPrevButtonVisible(boolean visible) {
		if (getPrevButton() != null) {
			// INVISIBLE keeps the button's layout space, so the other controls do not shift when
			// playMode changes.
			getPrevButton().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onShow() {
			// Disables navigation, the controls and every option while a request is pending.
			// onHide reverses each of these steps.
			super.onShow();
			disableView(getNextButton());
			disableView(getPrevButton());
			setControlsEnabled(false);
			artistOption.setEnabled(false);
			albumOption.setEnabled(false);
			trackOption.setEnabled(false);
			moreInfoButton.setEnabled(false);
		}

	@Override
	public void onHide() {
		super.onHide();
		enableView(getNextButton());
		enableView(getPrevButton());
		setControlsEnabled(true);
		artistOption.setEnabled(true);
		albumOption.setEnabled(true);
		trackOption.setEnabled(true);
		moreInfoButton.setEnabled(true);
		
		// Enabling the previous button above does not decide its visibility. Visibility is derived
		// again from the song's playMode.
		if (currentSong != null) {
			setPrevButtonVisible(currentSong.playMode == 1);
		}
	}

	@Override
	protected void sendStartCommand() {
        // The progress timer is stopped so that the old track's progress does not keep running
        // while the start command is sent.
        stopProgressTimer();
        messageSender.sendStart(playUdn);
        playUdn = "";
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		playQueueItem(position);
	}

	// Plays the queue entry at the given position
	public void playQueueItem(int position) {
		if (qobuzSongAdapter != null) {
			UicSongItem item = qobuzSongAdapter.getSongItem(position);
			// The media id fills the %s placeholder in the CPM command template, which selects
			// that track of the current playlist.
			String qobuzMediaID = item.getMediaId();
			CpmCommand command = new CpmCommand(
					"CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
					.withArgs(new Object[]{qobuzMediaID});
			startPlayerCommand(command.build(), true);
		}		
	}
	
	/**
	 * Sets each label from the stored flags. onStateChanged does not change the flags, so a label
	 * changes only after updateFavorites or a 20041 or 20042 response.
	 */
	private void refreshFavoriteLabels() {
		if (favoriteTrack) {
			trackText.setText(R.string.remove_trcak_from_favourites);
		} else {
			trackText.setText(R.string.add_track_to_favourites);	
		}

		if (favoriteAlbum) {
			albumText.setText(R.string.remove_album_from_favourites);
		} else {
			albumText.setText(R.string.add_album_to_favourites);
		}

		if (favoriteArtist) {
			artistText.setText(R.string.remove_artist_from_favourites);
		} else {
			artistText.setText(R.string.add_artist_to_favourites);	
		}
	}

    /**
     * Takes the flags carried by the song and redraws the labels from them.
     */
    private void updateFavorites(UicSongItem currentSong) {
        favoriteTrack = currentSong.favoriteTrack;
        favoriteAlbum = currentSong.favoriteAlbum;
        favoriteArtist = currentSong.favoriteArtist;
        refreshFavoriteLabels();
    }
    
    private void requestWhyThisInfo() {
    	// Controls stay disabled until a 10020 response or event calls onHide.
    	onShow();
        messageSender.requestWhyThisInfo();
    }

	@Override
	public void onStateChanged(int action, boolean status) {
		if (status) {
			messageSender.addFavorite(action);
		} else {
			messageSender.removeFavorite(action);
		}
		refreshFavoriteLabels();
		switch (action) {
			case 1:
				if (status) {
					showShortToastRes(R.string.added_track_to_favourites);
				} else {
					showShortToastRes(R.string.removed_track_to_favourites);
				}
				break;
			case 3:
				if (status) {
					showShortToastRes(R.string.added_artist_to_favourites);
				} else {
					showShortToastRes(R.string.removed_artist_to_favourites);
				}
				break;
			case 4:
				if (status) {
					showShortToastRes(R.string.added_album_to_favourites);
				} else {
					showShortToastRes(R.string.removed_album_to_favourites);
				}
				break;
		}
	}

	@Override
	public void reset() {
		// Only redraws the labels from the stored flags. The flags themselves are kept.
		refreshFavoriteLabels();
	}

    private void dismissWhyThisDialog() {
        if (whyThisDialog != null) {
            whyThisDialog.dismiss();
            whyThisDialog = null;
        }
    }
    /**
     * Any open dialog is dismissed first, so only one dialog is shown at a time.
     */
    private void showWhyThisDialog(String title, String time, String person) {
        if (currentSong != null) {
            dismissWhyThisDialog();
            whyThisDialog = new WhyThisDialog(context, title, time, person);
            whyThisDialog.show();
        } else {
            showShortToastRes(R.string.information_has_not_yet_received);
        }
    }
    
    @Override
    protected void resetPlayerState() {
    	super.resetPlayerState();
    	
        // Empties the queue after the base reset but keeps the adapter for later playlists.
        if (qobuzSongAdapter != null)
        	qobuzSongAdapter.clearItems();
    }
}
