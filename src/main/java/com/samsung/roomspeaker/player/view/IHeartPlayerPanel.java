/*
 * Drives the iHeart now-playing panel: the constructor wires the option, next and thumb views,
 * then resets the session to a loading state. Speaker replies arrive in onPlayerResponse and
 * failures in onPlayerEvent, keyed by integer event codes; they update currentSong, the thumb and
 * favorite state, the progress timer and the wearable data. onShow and onHide bracket each
 * command: onShow disables the controls and schedules a spinner after 2 s, and onHide cancels it
 * and enables them again. One shared click listener sends commands through messageSender, and
 * favoriteRequested links a favorite click to its later reply.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.player.callback.StationMatchListener;
import com.samsung.roomspeaker.widget.RoomspeakerWidget;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/*package*/class IHeartPlayerPanel extends BasePlayerViewController implements
		StationMatchListener {

	private ImageView iconView;
	private View plusOptionView;
	private TextView plusOptionText;
	private View thumbUpView;
	private View thumbDownView;
	/**
	 * isLiked and isDisliked are both false when neither thumb is chosen; they block repeat clicks
	 * on the chosen thumb and keep the theme tint off its selected drawable.
	 */
	private boolean isLiked;
	private boolean isDisliked;
	/**
	 * Mirrors the plus-option label; a click flips it before the speaker answers, and a failure
	 * event flips it back.
	 */
	private boolean isFavorite;
	boolean isPlaying;
	/**
	 * Last parsed play position; used as the start of timer ranges and as the fallback when a
	 * later position string fails to parse.
	 */
	private int playTime;

	/**
	 * True from a favorite click until the first favorite reply or failure, so favorite replies
	 * not started from this panel show no toast and undo nothing.
	 */
	private boolean favoriteRequested = false;

	public IHeartPlayerPanel(Context context, View panelLayout) {
		super(context, panelLayout);
		// initPlayerViews must run before initPlayerSession, which writes to the thumb views and
		// favorite text it looks up.
		initPlayerViews();
		initPlayerSession();
	}

	protected void initPlayerViews() {
		// Starts with no queue, no progress bar and the thumb layout until a track's showThumbs
		// says otherwise.
		setQueueButtonEnabled(false);
		setProgressControllerVisible(false);
		setShuffleRepeatVisible(false);
		setPlayerStoppable(true);
		applyThumbLayout();

		getNextButton().setOnClickListener(clickListener);

		// The plus option lives in the options dialog inflated by setupViews; its text is looked
		// up only when the option exists.
		plusOptionView = getDialogView().findViewById(R.id.player_plus_option);
		if (plusOptionView != null) {
			plusOptionText = (TextView) getDialogView().findViewById(
					R.id.player_plus_text);
			plusOptionView.setOnClickListener(clickListener);
		}

		thumbUpView = getRootView().findViewById(R.id.thumb_up_btn);
		thumbUpView.setOnClickListener(clickListener);

		thumbDownView = getRootView().findViewById(R.id.thumb_down_btn);
		thumbDownView.setOnClickListener(clickListener);

	}

	@Override
	protected void setupViews() {
		inflateDialogView(R.layout.player_iheart_option_menu_item);
	}

	@Override
	protected int getPlayerMode() {
		// Returns 1 while the EQ panel is hidden and 2 while it is shown.
		return !isEqPanelVisible() ? 1 : 2;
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
		return "com.samsung.rsmainserver.broadcast_player_service_connected_i_heart";
	}

	@Override
	protected void onRestoreState(Parcelable state) {
		// The saved state is the UicSongItem kept in currentSong; a favoriteState of 0 means the
		// station is a favorite.
		currentSong = (UicSongItem) state;
		if (currentSong != null) {
			showSongInfo(currentSong);
			setThumbsVisible(currentSong.showThumbs);
			setThumbsEnabled(currentSong.ratingEnabled);
			setFavoriteState(currentSong.favoriteState == 0);
			updateSourceType(currentSong.sourceType);
			// When sourceType is null, contentType decides the station or track layout instead.
			if (currentSong.sourceType == null) updateSourceType(currentSong.contentType);
			WearableUtils.sendNowPlayingDataOnRequest();
		}
		
		// Asks for the play status to refresh the buttons, and clears any busy state left before
		// the restore; listeners are notified even when no song was saved.
		messageSender.requestPlayStatus();
		onHide();

		notifyListenersUpdate(currentSong);
	}

	@Override
	protected void onControlClicked(View v, int id) {
		if (id == R.id.player_next) {
			onShow();
			// Shows loading text and the busy state until the next reply calls onHide.
			setTrackInfoRes(R.string.loading_data, -1,
					-1);
			messageSender.playNext();
		}
	}

	@Override
	protected int getPlayerId() {
		return R.drawable.source_ic_iheart_radio;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.iheart);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	protected synchronized void onPlayerResponse(int event, Bundle b) {
		switch (event) {
		case 10019:
			try {
				// The raw string is stored in the speaker model before parsing, so even an
				// unparsable value reaches it; a parse failure then skips the wearable update, the
				// timer and the new maximum.
				SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = b.getString("current_play_time");

				playTime = Integer.parseInt(b.getString("current_play_time"));
				WearableUtils.sendSpeakerData("playTime", b.getString("current_play_time"));

				String maxTime = b.getString("time_length");
				// The timer range uses the bar maximum read before setProgressMax below, so the
				// new maximum applies only from the next range.
				if (b.getBoolean("can_start_timer"))
					startProgressTimerRange(playTime, getProgressBar()
							.getMax());
				else
					updateTimeSpent(playTime);

				setProgressMax(parseNumber(maxTime));
			} catch (NumberFormatException e) {
				showShortToastRes(R.string.cant_obtain_current_playing_time);
			}

			break;
		case 20001:
			// A track counts as new when the title, mediaId and artist differ, ignoring case, or
			// when no song is current. Only a new track resets the session; no track is ignored.
			if (b.getParcelable("player_new_track") != null
					&& !isSameSong(b.getParcelable("player_new_track"))) {
				initPlayerSession();
				updatePlayButton();

				currentSong = b.getParcelable("player_new_track");
				setThumbsVisible(currentSong.showThumbs);

				// likeStatus 0 selects dislike, 1 selects like, any other value leaves both thumbs
				// clear.
				setLikeStatus(currentSong.likeStatus);
				setFavoriteState(currentSong.favoriteState == 0);
				updateSourceType(currentSong.sourceType);
				if (currentSong.sourceType == null) updateSourceType(currentSong.contentType);
				startProgressTimerRange(playTime, getProgressBar().getMax());

				showSongInfo(currentSong);

				notifyListenersUpdate(currentSong);
			}

			// Runs for repeated tracks too: the wearable gets now-playing data and the speaker's
			// playlist is cleared before the queue data is sent.
			WearableUtils.sendNowPlayingDataOnRequest();
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
			WearableUtils.sendQueueDataOnRequest();

			break;
		case 20003:
			updatePlayButton();
			onHide();
			startProgressTimer();
			break;
		case 20004:
		case 20039:
			stopProgressTimer();
			updatePlayButton();
			onHide();
			break;
		case 20005:
			onHide();
			break;
		case 20014: {
			int position;
			try {
				position = Integer.parseInt(b.getString("play_time"));
			} catch (NumberFormatException e) {
				// An unparsable position falls back to one before the last known one, e.g.
				// playTime 42 gives 41.
				position = playTime - 1;
			}

			if (b.getBoolean("can_start_timer"))
				startProgressTimerFrom(position);

			onHide();
			break;
		}
		case 20016:
			onHide();
			updatePlayButton();
			SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = b.getString("play_time");

			// Keeps the previous playTime when the string does not parse, e.g. "abc" leaves 42 in
			// place.
			playTime = parseNumberOrDefault(b.getString("play_time"), playTime);
			startProgressTimerRange(playTime, getProgressBar().getMax());
			isPlaying = true;
			WearableUtils.sendSpeakerData("playStatus", "play");
			WearableUtils.sendSpeakerData("playTime", b.getString("play_time"));

			break;
		case 20018:
			onShow();
			break;
		case 20023: {
			// Bundle.getInt returns 0 for a missing key, so a reply without is_liked is treated as
			// a dislike; values other than 1, 0 and -1 leave the flags unchanged.
			int liked = b.getInt("is_liked");
			onHide();
			if (liked == 1) {
				isLiked = true;
				isDisliked = false;
			} else if (liked == -1) {
				isLiked = false;
				isDisliked = false;
			} else if (liked == 0) {
				isLiked = false;
				isDisliked = true;
			}

			// Re-enables the thumbs that sendThumbUp or sendThumbDown disabled, then reapplies the
			// theme tint to whichever thumbs are not selected.
			setThumbsEnabled(true);
			onColorThemeChanged();
			break;
		}
		case 20025:
			// Zeroing playTime makes the next timer range start from the beginning.
			playTime = 0;
			isPlaying = false;
			updatePlayButton();
			stopProgressTimer();

			WearableUtils.sendSpeakerData("playStatus", "stop");
			break;
		case 20026:
			stopProgressTimer();
			updatePlayButton();
			WearableUtils.sendSpeakerData("playStatus", "pause");
			WearableUtils.sendSpeakerData("playTime", b.getString("play_time"));
			break;
		case 20030:
			onHide();
			break;
		case 20036: {
			// Clearing the flag means only the first matching reply after a click shows the toast.
			if (favoriteRequested) {
				favoriteRequested = false;
				showToast(context.getResources().getString(
						R.string.station_added_to_your_favorites));
			}
			break;
		}
		case 20038: {
			if (favoriteRequested) {
				favoriteRequested = false;
				showToast(context.getResources().getString(
						R.string.station_removed_from_your_favorites));
			}
			break;
		}
		case 20048:
			onHide();
			// Replaces the loading text left by onControlClicked or onShow with a failure text.
			setTrackInfoRes(R.string.loading_failed, -1,
					-1);
			showLongToastRes(R.string.media_buffer_error_msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected synchronized void onPlayerEvent(int event, Bundle b) {		if (currentSong != null)			showSongInfo(currentSong);

		String msg = b.getString("error_message");
		String errorCode = b.getString("error_code");
		msg = CommonUtils.getErrorMessage(context, msg, errorCode);

		switch (event) {
		case 20001:
			onHide();
			showToast(msg);
			break;
		case 20002:
			onHide();
			showToast(msg);
			break;
		case 20003:
			onHide();
			updatePlayButton();
			showShortToastRes(R.string.cant_play_this_track);
			break;
		case 20004:
		case 20039:
			onHide();
			showShortToastRes(R.string.cant_pause_this_track);
			break;
		case 20005:
			onHide();
			showToast(msg);
			break;
		// A failed rating clears both thumbs and re-enables them, undoing the selection
		// showLikeFeedback drew on click.
		case 20023:
			onHide();
			setThumbsEnabled(true);
			clearThumbs();
			showToast(msg);
			break;
		case 20025:
			isPlaying = false;
			stopProgressTimer();
			playTime = 0;
			updatePlayButton();
			break;
		case 20030:
			onHide();
			break;
		case 20035:
			updatePlayButton();
			onHide();
			break;
		case 20036:
			if (favoriteRequested) {
				favoriteRequested = false;
				// Undoes the click's flip, e.g. a click set true, so the failure sets false and
				// restores the "add" label.
				isFavorite = !isFavorite;
				setFavoriteState(isFavorite);
				showShortToastRes(R.string.cant_save_preset);
			}
			break;
		case 20038:
			if (favoriteRequested) {
				favoriteRequested = false;
				isFavorite = !isFavorite;
				setFavoriteState(isFavorite);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onServiceConnected() {
		notifyPlayerPrepared();
		sendStartCommand();
	}

	private boolean isSameSong(UicSongItem newSong) {
		// A null title on the new song counts as a different song; all three fields must match
		// ignoring case.
		return newSong != null
				&& currentSong != null
				&& newSong.title != null && newSong.title
						.equalsIgnoreCase(currentSong.title)
				&& newSong.mediaId
						.equalsIgnoreCase(currentSong.mediaId)
				&& newSong.artist
						.equalsIgnoreCase(currentSong.artist);
	}

	@Override
	protected void initPlayerSession() {
		// Clearing currentSong makes the next track from the speaker count as new in isSameSong.
		currentSong = null;
		setThumbsEnabled(true);
		stopProgressTimer();
		setTrackInfoRes(R.string.loading_data, -1,
				-1);
		setProgressMax(0);
		setFavoriteState(false);
	}

	@Override
	public void onStationMatched(String stationName, String stationId) {
	}

	protected void showSongInfo(UicSongItem song) {
		setSongName(song.title);
		setArtistName(song.artist);
		if (currentSong != null) {
			// The cover comes from currentSong, not the song passed in, so a cover shows only once
			// currentSong is set.
			setCoverThumb(currentSong.thumbnailUrl);
		}
	}

	/**
	 * Resets the flags and draws both thumbs unselected; setLikeStatus calls it first so only one
	 * thumb ends up selected.
	 */
	private void clearThumbs() {
		isLiked = false;
		isDisliked = false;
		thumbDownView.setBackgroundResource(R.drawable.now_playing_ic_dislike);
		thumbUpView.setBackgroundResource(R.drawable.now_playing_ic_like);
	}

	private void setThumbsEnabled(boolean enable) {
		if (enable) {
			enableView(thumbUpView);
			enableView(thumbDownView);
		} else {
			disableView(thumbUpView);
			disableView(thumbDownView);
		}
	}

	// Shows the play controls spinner unless the panel is collapsed
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored; the spinner appears only if the panel exists and is
			// not collapsed when the delayed message fires.
			DebugLog.debug(getTagString(), "showProgress");
			if (getPanelLayout() == null
					|| getPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
				return;
			}
			getPlayControlsProgressBar().setVisibility(View.VISIBLE);
		}

	};

	private void setThumbsAndFavoriteEnabled(boolean enabled) {
		setThumbsEnabled(enabled);
		// Expects plusOptionView and plusOptionText to have been found in initPlayerViews.
		plusOptionView.setEnabled(enabled);
		plusOptionText.setEnabled(enabled);

	}

	private void setLikeStatus(int value) {
		clearThumbs();
		switch (value) {
		case 0:
			this.isDisliked = true;
			this.isLiked = false;
			thumbDownView
					.setBackgroundResource(R.drawable.now_playing_ic_dislike_selected);
			break;
		case 1:

			this.isDisliked = false;
			this.isLiked = true;
			thumbUpView
					.setBackgroundResource(R.drawable.now_playing_ic_like_selected);
			break;
		default:
			break;
		}
	}

	/**
	 * true shows the "remove" label and false the "add" label, keeping isFavorite in step.
	 */
	private void setFavoriteState(boolean isFavorite) {
		if (isFavorite) {
			this.isFavorite = true;
			plusOptionText.setText(R.string.remove_from_favorites);
		} else {
			this.isFavorite = false;
			plusOptionText.setText(R.string.add_to_favorites);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.player_plus_option) {
				// The flag is set before sending so the reply or failure can be matched to this
				// click; the label flips at once.
				favoriteRequested = true;
				dismissOptionsDialog();
				isFavorite = isFavorite ? false : true;
				sendFavorite(isFavorite);
				setFavoriteState(isFavorite);
			} else if (id == R.id.player_next) {
				onShow();
				messageSender.playNext();
			} else if (id == R.id.thumb_up_btn) {
				// A thumb already chosen is not sent again; sendThumbUp disables both thumbs until
				// a rating reply or failure enables them.
				if (!isLiked) {
					sendThumbUp();
					showLikeFeedback(id);
					onShow();
				}
			} else if (id == R.id.thumb_down_btn) {
				if (!isDisliked) {
					sendThumbDown();
					showLikeFeedback(id);
					onShow();
				}
			}
		}
	};

	private void setThumbsVisible(boolean visible) {
		if (visible)
			applyThumbLayout();
		else
			applyNextLayout();
	}

	private void updateSourceType(String sourceType) {
		// "station" makes the player stoppable with no progress bar, the scan icon and a title
		// with the station name; any other value, null included, shows the next icon, resets the
		// bar and uses the plain title.
		boolean stationType = "station".equals(sourceType);
		setPlayerStoppable(stationType);
		setProgressControllerVisible(!stationType);

		if (stationType) {
			getNextButton().setBackgroundResource(R.drawable.now_playing_ic_scan);
			// Reads currentSong, which both callers set before calling.
			if (currentSong.stationName != null) {
				setSourceTitle(getPlayerName() + " / " + currentSong.stationName);
			}
		} else {
			getNextButton().setBackgroundResource(R.drawable.player_music_next_selector);
			getProgressBar().reset();
			setSourceTitle(getPlayerName());
		}
	}

	@Override
	public void onShow() {
		// The spinner shows only after 2000 ms; onHide removes the message, so a reply within that
		// time never shows it.
		progressHandler.sendEmptyMessageDelayed(0, 2000);
		super.onShow();
		disableView(getPlayPauseToggle());
		disableView(getNextButton());
		// Thumbs and the favorite option stay disabled until onHide runs.
		setThumbsAndFavoriteEnabled(false);
		RoomspeakerWidget.updateWidget(context, getCurrentSpeaker(), false);
	}

	@Override
	public void onHide() {
		progressHandler.removeMessages(0);
		super.onHide();
		getPlayControlsProgressBar().setVisibility(View.GONE);
		enableView(getPlayPauseToggle());
		enableView(getNextButton());
		enableView(getOptionButton());
		setThumbsAndFavoriteEnabled(true);
		RoomspeakerWidget.updateWidget(context, getCurrentSpeaker(), true);
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.I_HEART;
	}

	@Override
	public boolean isLiveStream() {
		return true;
	}

	@Override
	protected void sendStartCommand() {
		// playUdn is emptied after use, so each value starts playback once even if the service
		// reconnects.
		if (!TextUtils.isEmpty(playUdn)) {
			messageSender.startPlayback(playUdn);
			playUdn = "";
		}
	}

	private void sendFavorite(boolean isFavorite) {
		messageSender.setFavorite(isFavorite);
	}

	private void sendThumbUp() {
		setThumbsEnabled(false);
		messageSender.sendRating(true);
	}

	private void sendThumbDown() {
		setThumbsEnabled(false);
		messageSender.sendRating(false);
	}

	private void showLikeFeedback(int code) {
		// Without a current song no selection is drawn and no toast appears.
		if (currentSong == null)
			return;

		int message = -1;
		if (code == R.id.thumb_up_btn) {
			message = R.string.station_like_glad_you_like_it;
			thumbUpView
					.setBackgroundResource(R.drawable.now_playing_ic_like_selected);
			thumbDownView.setBackgroundResource(R.drawable.now_playing_ic_dislike);
		} else if (code == R.id.thumb_down_btn) {
			message = R.string.station_dislike_thanks_for_the_feedback;
			thumbDownView
					.setBackgroundResource(R.drawable.now_playing_ic_dislike_selected);
			thumbUpView.setBackgroundResource(R.drawable.now_playing_ic_like);
		}
		if (message != -1)
			showShortToastRes(message);

	}

	@Override
	public void onRelease() {
		super.onRelease();
		// Each listener is detached only when its view was found.
		if (plusOptionView != null)
			plusOptionView.setOnClickListener(null);
		if (thumbUpView != null)
			thumbUpView.setOnClickListener(null);
		if (thumbDownView != null)
			thumbDownView.setOnClickListener(null);
	}

	@Override
	protected void onColorThemeChanged() {
		LightingColorFilter filter;
		// With a multiply and add of all ones the filter turns the drawable white on dark themes;
		// all zeros turns it black on light themes.
		if (isDarkTheme())
			filter = new LightingColorFilter(0xffffffff, 0xffffffff);
		else
			filter = new LightingColorFilter(0xff000000, 0xff000000);

		// A selected thumb is left unfiltered so its selected drawable keeps its own colors.
		if (!isLiked) {
			thumbUpView.getBackground().setColorFilter(filter);
		}

		if (!isDisliked) {
			thumbDownView.getBackground().setColorFilter(filter);
		}
	}
}
