/*
 * Drives the Amazon Prime now-playing screen on top of a queue player view, turning numbered
 * player responses and error events into UI changes, queue loading, wearable updates and
 * like/dislike state. An accepted new track from response 20001 becomes currentSong, and unless it
 * is single-track or a station, onPlaylistChanged is asked for the list, which the 20019 case
 * loads into the adapter through loadPlaylist. onShow disables next/prev, the controls and both
 * like buttons, and onHide turns them back on; like clicks call onShow and the 20023 response or
 * event calls onHide. Response 200050 opens a one- or two-option dialog whose listeners send
 * PopupAction with the chosen option id.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.amazonPrime.AmazonPrimeAdapter;
import com.samsung.roomspeaker.modes.dialogs.DialogFactory;
import com.samsung.roomspeaker.modes.dialogs.DoublePopupDialog;
import com.samsung.roomspeaker.modes.dialogs.SinglePopupDialog;
import com.samsung.roomspeaker.speaker.widget.item.SpeakerItem;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.List;

class AmazonPrimePlayerView extends QueuePlayerView {
	
	/**
	 * Reads the option list saved by showPopup. If option 0's action type is "www" (any case), its
	 * URL opens in a viewing activity, and option 0's id is then sent either way.
	 * FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that is not
	 * an Activity.
	 */
	private final SinglePopupDialog.SinglePopupListener singlePopupListener = new SinglePopupDialog.SinglePopupListener() {
		@Override
		public void onConfirm() {
			if (songItems.get(0).getActionType().equalsIgnoreCase("www")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(songItems.get(0).getActionUrl()));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			// withArgs fills the %s placeholder with the option id before build turns it into the
			// request string.
			CpmCommand cmd = new CpmCommand("CPM?cmd=<name>PopupAction</name><p type=\"dec\" name=\"option_id\" val=\"%s\"/>");
			cmd = cmd.withArgs(songItems.get(0).getOptionId());
			RemoteCommandSender.send(cmd.build());

		}
	};
	
	/**
	 * The first option behaves like the single-popup confirm, with an optional URL launch and then
	 * option 0's id. The second option only sends option 1's id and never opens a URL.
	 */
	private final DoublePopupDialog.DoublePopupListener doublePopupListener = new DoublePopupDialog.DoublePopupListener() {

		@Override
		public void onFirstOption() {
			if (songItems.get(0).getActionType().equalsIgnoreCase("www")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(songItems.get(0).getActionUrl()));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			CpmCommand cmd = new CpmCommand("CPM?cmd=<name>PopupAction</name><p type=\"dec\" name=\"option_id\" val=\"%s\"/>");
			cmd = cmd.withArgs(songItems.get(0).getOptionId());
			RemoteCommandSender.send(cmd.build());
			
		}

		@Override
		public void onSecondOption() {
			CpmCommand cmd = new CpmCommand("CPM?cmd=<name>PopupAction</name><p type=\"dec\" name=\"option_id\" val=\"%s\"/>");
			cmd = cmd.withArgs(songItems.get(1).getOptionId());
			RemoteCommandSender.send(cmd.build());
			
		}
		
	};

	/**
	 * Created in initViews and cleared and set to null in onRelease. The methods that check it for
	 * null are the ones that tolerate calls after release.
	 */
	private AmazonPrimeAdapter adapter;
	/**
	 * Playlist length reported by the speaker. onStop compares it with the adapter count to see
	 * whether rows remain to be fetched, and setSingleTrackQueue sets it to 1.
	 */
	private int totalListCount;

	/**
	 * Both are found in initViews. Their enabled state comes from setLikeButtonsEnabled, which
	 * onShow and onHide also drive.
	 */
	private View likeButton, dislikeButton;
	/**
	 * These flags mirror the highlighted drawables and are written by setLiked and setDisliked,
	 * with the like click handler setting liked first. onColorThemeChanged reads them to skip
	 * tinting a highlighted button.
	 */
	private boolean liked, disliked;

	/**
	 * Set only by setSourceType. When true, the queue button is disabled again after a playlist
	 * load or a load failure.
	 */
	private boolean isStation;
	
	/**
	 * Options from the latest popup. The listeners read index 0, and index 1 for the second
	 * option, matching the dialog that showPopup picked by list size.
	 */
	private ArrayList<UicSongItem> songItems;

	public AmazonPrimePlayerView(final Context c, final View rootView) {
		super(c, rootView);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		getProgressBar().reset();
		
		// Starts empty, and rows arrive later through loadPlaylist or setSingleTrackQueue.
		adapter = new AmazonPrimeAdapter(context, null, "", "", Priority.DEFAULT);
		getQueueListView().setAdapter(adapter);
		getQueueListView().setOnItemClickListener(this);
		
		applyWhiteText();
		
		// getNowPlaying may be null before any speaker state is known, and in that case repeat
		// mode is left unchanged.
		if (getNowPlaying() != null) {
			setRepeatMode(getNowPlaying().getRepeatMode());
		}
		
		updateVolumeVisibility();
		
		likeButton = getRootView().findViewById(R.id.like_btn);
        likeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The like highlight changes at once and the dislike highlight is cleared.
				// sendLikeState sends 1 or 0 and disables both buttons until onHide re-enables
				// them.
				if (!liked) {
					liked = true;
					sendLikeState(1);
					onShow();
					setLiked(true);
				} else {
					liked = false;
					sendLikeState(0);
					onShow();
					setLiked(false);
				}
				setDisliked(false);
				// onColorThemeChanged re-tints only the button that is not highlighted, after the
				// backgrounds were swapped above.
				onColorThemeChanged();
			}
		});
        
        dislikeButton = getRootView().findViewById(R.id.dislike_btn);
        dislikeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Toggles between -1 and 0. disliked is updated through setDisliked after the
				// send, and the like highlight is always cleared afterwards.
				if (!disliked) {
					sendLikeState(-1);
					onShow();
					setDisliked(true);
				} else {
					sendLikeState(0);
					onShow();
					setDisliked(false);
				}
				setLiked(false);
				onColorThemeChanged();
			}
		});
	}

	@Override
	protected void setupViews() {
		inflateDialogView(R.layout.player_amazon_option_menu_item);
	}

	@Override
	protected int getPlayerMode() {
		// Returns 1 while the EQ panel is visible, otherwise 0.
		return isEqPanelVisible() ? 1 : 0;
	}

	@Override
	protected View getMiniPlayButtonView() {
		return getDialogView().findViewById(R.id.player_eq_option);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	protected String getTagString() {
		return getClass().getSimpleName();
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_amazon_prime";
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.AMAZON_PRIME;
	}

	@Override
	protected int getPlayerId() {
		return R.drawable.setting_list_icon_amazon_prime;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.amazon_prime);
	}
	
	@Override
	protected void onControlClicked(final View clickedView, final int currentMode) {
		super.onControlClicked(clickedView, currentMode);
		// The progress timer stays stopped after any control click until a play response (20016)
		// restarts it from the reported play time.
		stopProgressTimer();
	}

	@Override
	public void onRelease() {
		super.onRelease();
		if (adapter != null) {
			adapter.clearItems();
			adapter = null;
		}
	}

	@Override
	public boolean isSeekSupported() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row position is used directly as the item id to play.
		playPlaylistTrack(position);
	}
	
	/**
	 * Sends SetPlayCpPlaylistTrack with the index, so tapping the third row sends val="2". It then
	 * marks that row as selected, which selectCurrentItem and highlightCurrentItem use to scroll.
	 */
	public void playPlaylistTrack(int index) {
		CpmCommand pltrackVal = new CpmCommand("CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>");
		pltrackVal = pltrackVal.withArgs(index);
		startPlayerCommand(pltrackVal.build(), true);
		if (adapter != null) {
			adapter.setSelectedPosition(index);
		}
	}
	
	@Override
	public void onStop() {
		// Fetches the rest of the playlist from the first row not yet loaded: with 50 of 120 rows
		// loaded, this calls onPlaylistChanged(50, 360). Nothing is asked for once the adapter
		// holds the full count.
		if (adapter != null && totalListCount > adapter.getCount()) {
			onPlaylistChanged(adapter.getCount(), 360);
		}
	}
	
	@Override
	protected void onRestoreState(Parcelable song) {
		// The cast assumes the saved Parcelable is a UicSongItem. A null one skips straight to
		// onHide and the base restore.
		currentSong = ((UicSongItem) song);
		
		if (currentSong != null) {
			setSongInfo(currentSong);
			setSourceType(currentSong.title);
			messageSender.requestPlayStatus();
			notifyListenersUpdate(currentSong);
			selectCurrentItem(currentSong);
			// This second setSourceType call, with contentType, decides the final layout and
			// isStation. The earlier call with the title does not.
			setSourceType(currentSong.contentType);
			
			applyLikeState(currentSong.likeState);
			
			// request only one track
			if ("1".equals(currentSong.singleTrackFlag) || "station".equals(currentSong.contentType)) {
				// Single-track or station songs get a one-row queue built locally instead of a
				// playlist request from index 0.
				setSingleTrackQueue(currentSong);
				WearableUtils.sendQueueDataOnRequest();
			} else {
				onPlaylistChanged(0, 360);
			}
			
			WearableUtils.sendNowPlayingDataOnRequest();
		}
		
		// Controls and like buttons are re-enabled whether or not a song was restored, and the
		// base restore runs last.
		onHide();
		super.onRestoreState(song);
	}

	@Override
	protected synchronized void onPlayerResponse(int cmd, Bundle data) {
		switch (cmd) {
		case 20001:
			UicSongItem newSongItem = (UicSongItem) data.getParcelable("player_new_track");

			// The session is reset only when nothing is playing or the trackId differs. A repeat
			// of the same track skips the reset but still refreshes the source type and like state
			// below. A null track with nothing playing is ignored.
			if (newSongItem == null && currentSong == null) {
				break;
			}
			if (currentSong == null || (newSongItem != null && !CommonUtils.areEqual(newSongItem.trackId, currentSong.trackId))) {
				// initPlayerSession sets currentSong to null, so the new item must be assigned
				// after it.
				initPlayerSession();
				updatePlayButton();
				onHide();
				currentSong = newSongItem;
				
				
				// request only one track
				if ("1".equals(currentSong.singleTrackFlag)) {
					setSingleTrackQueue(currentSong);
					WearableUtils.sendQueueDataOnRequest();
				}
				
				setSongInfo(currentSong);
				setSourceType(currentSong.title);
				setSongName(currentSong.title);
				notifyListenersUpdate(currentSong);
				// Shuffle is stored both on the connected speaker's model and on the shuffle
				// button.
				SpeakerManager.getInstance().getConnectedSpeaker().setShuffle(data.getBoolean("shuffle_mode"));
				setShuffleOn(data.getBoolean("shuffle_mode"));
				
				WearableUtils.sendNowPlayingDataOnRequest();
			}
			
			setSourceType(currentSong.contentType);
			
			applyLikeState(currentSong.likeState);
			
			// Runs for every accepted 20001 track. For content that is neither single-track nor a
			// station, the list is requested from index 0, and the 20019 case below loads the
			// playlist data.
			if (!"1".equals(currentSong.singleTrackFlag) && !"station".equals(currentSong.contentType)) {
				onPlaylistChanged(0, 360);
			}
			break;
		case 20003:
			// The list is only redrawn when it has rows, so the rows can show the new play state.
			updatePlayButton();
			if (adapter != null && !adapter.isEmpty()) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 20004:
			stopProgressTimer();
			updatePlayButton();
			onHide();
			if (adapter != null && !adapter.isEmpty()) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 20019:
			hideQueueListProgress();
			loadPlaylist(data);
			// The queue is pushed to wearables only when the current song has a known, non-station
			// content type.
			if (currentSong != null && currentSong.contentType != null && !"station".equals(currentSong.contentType)) {
				WearableUtils.sendQueueDataOnRequest();
			}
			if(isStation){
				setQueueButtonEnabled(false);
			}
			break;
		case 20032:
			updatePlayButton();
			// Listeners and the list get an empty song item rather than null, and then currentSong
			// is cleared.
			notifyListenersUpdate(new UicSongItem());
			highlightCurrentItem(new UicSongItem());
			currentSong = null;
			break;
		case 20008:
			setRepeatMode(PlayerUtils.parseRepeatMode(data.getString("repeat_mode")));
			break;
		case 20009:
			SpeakerManager.getInstance().getConnectedSpeaker().setShuffle(data.getBoolean("shuffle_mode"));
			setShuffleOn(data.getBoolean("shuffle_mode"));
			break;
		case 20046:
			if (currentSong != null && !"1".equals(currentSong.singleTrackFlag) && !"station".equals(currentSong.contentType)) {
				onPlaylistChanged(0, 360);
			}
			break;
		case 10019:
			try {
				// A non-numeric play time goes to the catch and shows a toast. For "42", the bar
				// shows 42, and if can_start_timer is true the timer runs from 42 up to the bar's
				// maximum.
				final int position = Integer.parseInt(data.getString("current_play_time"));

				// The speaker model keeps the raw string before it is passed on to the wearable.
				SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = data.getString("current_play_time");
				WearableUtils.sendSpeakerData("playTime", data.getString("current_play_time"));

				if (data.getBoolean("can_start_timer")) {
					startProgressTimerRange(position, getProgressBar().getMax());
				} else {
					getProgressBar().setProgress(position);
				}
			} catch (NumberFormatException e) {
				showShortToastRes(R.string.cant_obtain_current_playing_time);
			}
			break;
		case 20048:
			// Same reset as the 20001 error event, with loading_failed as the text and a long
			// buffer-error toast.
			initPlayerSession();
			setTrackInfoRes(R.string.loading_failed, -1, -1);
			hideQueueListProgress();
			updatePlayButton();
			notifyListenersUpdate(new UicSongItem());
			highlightCurrentItem(new UicSongItem());
			onHide();

			if (currentSong != null) {
				setSourceType(currentSong.contentType);
			}
			if(isStation){
				setQueueButtonEnabled(false);
			}
			showLongToastRes(R.string.media_buffer_error_msg);
			break;
			
		
		case 20016:
			updatePlayButton();
			// parseNumber is used here, unlike the 10019 case, so there is no catch around it.
			final int position = parseNumber(data.getString("play_time"));

			SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = data.getString("play_time");
			startProgressTimerRange(position, getProgressBar().getMax());
			onHide();

			WearableUtils.sendSpeakerData("playStatus", "play");
			WearableUtils.sendSpeakerData("playTime", data.getString("play_time"));
			break;

		case 20025:
			updatePlayButton();
			stopProgressTimer();
			
			// The wearable gets stop here; the pause case below also sends the play time.
			WearableUtils.sendSpeakerData("playStatus", "stop");
			break;
		case 20026:
			updatePlayButton();
			onHide();
			stopProgressTimer();
			WearableUtils.sendSpeakerData("playStatus", "pause");
			WearableUtils.sendSpeakerData("playTime", data.getString("play_time"));
			break;
		case 20028:
			updatePlayButton();
			onHide();
			break;
			
		case 20018:
			// 20018 disables the controls through onShow, and 20014 turns them back on through
			// onHide.
			onShow();
			break;
			
		case 20014:
			onHide();
			break;

		case 200050:

			
			// The title, message and option list go to showPopup, which picks the dialog by option
			// count.
			showPopup(data.getString("popup_title"), 
					data.getString("popup_msg"), 
					data.getParcelableArrayList("option_list"));
			break;
			
		case 20023:
			// The speaker's reply confirms or corrects the highlight set by the click: 1 likes, -1
			// dislikes, 0 clears both, and any other value leaves them as they are.
			int stateLike = data.getInt("is_liked");
			String message = data.getString("toast_msg");
			onHide();
			if (stateLike == 1) {
				setLiked(true);
				setDisliked(false);
			} else if (stateLike == -1) {
				setLiked(false);
				setDisliked(true);
			} else if (stateLike == 0) {
				setLiked(false);
				setDisliked(false);
			}
			onColorThemeChanged();
			
			// An empty or missing toast_msg shows nothing.
			if(message != null && !message.equals("")){
				showToast(message);
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected synchronized void onPlayerEvent(int cmd, Bundle data) {
		
		// The current song info is redrawn before any error is handled.
		if(currentSong != null){
			setSongInfo(currentSong);
		}
		
		String errorCode = data.getString("error_code");
		String errorMsg = data.getString("error_message");
		// One message is built from error_message and error_code and shared by the cases that show
		// a toast.
		String errorMessage = CommonUtils.getErrorMessage(context, errorMsg, errorCode);
		switch (cmd) {
		case 10019:
			showShortToastRes(R.string.cant_obtain_current_playing_time);
			break;
		case 20003:
			showShortToastRes(R.string.cant_play_this_track);
			break;
		case 20004:
			showShortToastRes(R.string.cant_pause_this_track);
			break;
		case 20001:
			// A failed track load resets the session, shows loading_failed and clears listeners
			// and the highlight, like response 20048.
			initPlayerSession();
			setTrackInfoRes(R.string.loading_failed, -1, -1);
			hideQueueListProgress();
			updatePlayButton();
			notifyListenersUpdate(new UicSongItem());

			if (currentSong != null) {
				setSourceType(currentSong.contentType);
			}
			highlightCurrentItem(new UicSongItem());
			onHide();
			showToast(errorMessage);
			
			if(isStation){
				setQueueButtonEnabled(false);
			}
			break;
		case 20025:
			updatePlayButton();
			initPlayerSession();
			stopProgressTimer();
			break;
		case 20005:
			// The timer restarts from its own state, and the controls are re-enabled.
			startProgressTimer();
			onHide();
			showToast(errorMessage);
			break;
		case 20028:
			onHide();
			break;
		case 20019:
			hideQueueListProgress();
			showToast(errorMessage);
			showShortToastRes(R.string.cant_load_playlist);
			break;
		case 20027:
			// Only the MEDIA_BUFFER_ERROR code (any case) gives feedback; other 20027 codes are
			// ignored.
			if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errorCode)) {
				showLongToastRes(R.string.media_buffer_error_msg);
			}
			break;
		case 20035:
			stopProgressTimer();
			onHide();
			
			break;
			
		case 20023:
			onHide();
			// The optimistic like highlight is rolled back, and clearLikeHighlights then clears both
			// highlights.
			if(liked){
				setLiked(false);
			} if(disliked){
				setDisliked(false);
			}
			setLikeButtonsEnabled(true);
			clearLikeHighlights();
			showToast(errorMessage);
			break;
			
		case 200050:
			// Only a non-empty error_message is shown.
			if(!errorMsg.equals("")){
				showToast(errorMsg);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initPlayerSession() {
		currentSong = null;
		setTrackInfoRes(R.string.loading_data, -1, -1);
		setTotalTimeText(formatTime(0));
		updateTimeSpent(0);
	}
	
	@Override
	protected void setSourceType(final String sourceType) {
		if ("station".equals(sourceType)) {
			isStation = true;
			getOptionButton().setOnClickListener(this);
			setPlayerStoppable(false);
			if (!isEqPanelVisible()) {
				applyPrevNextThumbLayout();
			} else {
				applyThumbsLayout();
				updateVolumeVisibility();
			}
		} 
		else {
			isStation = false;
			getOptionButton().setOnClickListener(this);
			setPlayerStoppable(true);
			applyFullControlsLayout();
			updateVolumeVisibility();
		}
		
		setQueueButtonEnabled(!"station".equals(sourceType));
	}
	
	@Override
	protected void sendStartCommand() {
		stopProgressTimer();
		messageSender.sendCommand(playUdn);
		playUdn = "";
	}
	
	@Override
	protected void onServiceConnected() {
		// Starts playback only when a UDN is waiting, and then copies shuffle and repeat from the
		// now-playing state if there is one.
		if (!TextUtils.isEmpty(playUdn)) {
			initPlayerSession();
			sendStartCommand();

			if (getNowPlaying() != null) {
				setShuffleOn(getNowPlaying().isShuffleOn());
				setRepeatMode(getNowPlaying().getRepeatMode());
			}
		}
	}
	
	@Override
	protected void onSpeakerItemSelected(SpeakerItem item) {
		super.onSpeakerItemSelected(item);
	}
	
	@Override
	public void onShow() {
		super.onShow();
		disableView(getNextButton());
		disableView(getPrevButton());
		
		setControlsEnabled(false);
		
		setLikeButtonsEnabled(false);
	}
	
	@Override
	public void onHide() {
		super.onHide();
		enableView(getNextButton());
		enableView(getPrevButton());
		
		setControlsEnabled(true);
		
		setLikeButtonsEnabled(true);
	}
	
	/**
	 * A start_index of 0 replaces the rows, and other values append. For example, a first page of
	 * 50 from index 0 clears and adds 50, and the next page with start_index 50 adds after them.
	 * An empty page shows a toast, sets the speaker playlist to null and leaves the adapter as it
	 * is.
	 */
	private void loadPlaylist(final Bundle data) {
		final ArrayList<UicSongItem> items = data.getParcelableArrayList("current_playlist");
		SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(items);
		totalListCount = data.getInt("total_list_count");
		final int firstItemIndex = data.getInt("start_index");
		if (!items.isEmpty()) {
			if (firstItemIndex == 0) {
				adapter.clearItems();
			}
			adapter.addItems(items);
			highlightCurrentItem(currentSong);
		} else {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist((List<UicSongItem>) null);
		}
	}
	
	/**
	 * The parameter hides the field of the same name, so the highlight call reads the field
	 * through this.currentSong.
	 */
	private void setSingleTrackQueue(final UicSongItem currentSong) {
		final ArrayList<UicSongItem> items = new ArrayList<UicSongItem>();
		items.add(currentSong);
		SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(items);
		totalListCount = 1;
		if (!items.isEmpty()) {
			adapter.clearItems();
			adapter.addItems(items);
			highlightCurrentItem(this.currentSong);
		} else {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist((List<UicSongItem>) null);
		}
	}
	
	/**
	 * Scrolls to the adapter's selected row only when it lies within 0 to count-1. The song is
	 * checked for null but is not otherwise used.
	 */
	private void selectCurrentItem(UicSongItem song) {
		if (adapter != null && song != null) {
			int selectedItem = adapter.getSelectedPosition();
			if (selectedItem >= 0 && selectedItem < adapter.getCount()) {
				getQueueListView().setSelection(selectedItem);
			}
		}
	}
	
	/**
	 * Same range check as selectCurrentItem. An empty UicSongItem is non-null, so callers that
	 * pass one still scroll.
	 */
	private void highlightCurrentItem(UicSongItem song) {
		if (adapter != null && song != null) {
			int selectedItem = adapter.getSelectedPosition();
			if (selectedItem >= 0 && selectedItem < adapter.getCount()) {
				getQueueListView().setSelection(selectedItem);
			}
		}
	}
	
	@Override
	protected void resetPlayerState() {
		// The adapter is emptied after the base reset and only if it still exists.
		super.resetPlayerState();
		if (adapter != null) {
			adapter.clearItems();
		}
	}
	
	private void sendLikeState(int cmd){
		// Both buttons stay disabled until onHide or an explicit re-enable, which the 20023
		// response and event do.
		setLikeButtonsEnabled(false);
		messageSender.sendLikeState(cmd);
	}
	
	private void clearLikeHighlights(){
		setLiked(false);
		setDisliked(false);
	}
	
	/**
	 * These values match the is_liked codes from the speaker and the song's likeState.
	 */
	private static final int
		STATE_NEUTRAL = 0,
		STATE_LIKED = 1,
		STATE_DISLIKED = -1;
	
	private void setLikeButtonsEnabled(boolean enable){
		
		if (enable) {
			enableView(likeButton);
			enableView(dislikeButton);
		} else {
			disableView(likeButton);
			disableView(dislikeButton);
		}

		
	}
	
	/**
	 * Stores the flag and swaps the background, so onColorThemeChanged tints the drawable that is
	 * now set.
	 */
	protected void setLiked(final boolean liked){
		this.liked = liked;
		if (liked) {
			likeButton.setBackgroundResource(R.drawable.now_playing_ic_like_selected);
		} else {
			likeButton.setBackgroundResource(R.drawable.now_playing_ic_like);
		}
	}
	
	protected void setDisliked(final boolean disliked){
		this.disliked = disliked;
		if (disliked) {
			dislikeButton.setBackgroundResource(R.drawable.now_playing_ic_dislike_selected);
		} else {
			dislikeButton.setBackgroundResource(R.drawable.now_playing_ic_dislike);
		}
	}
	
	/**
	 * Clears both highlights first, so an unknown state ends neutral. For example, -1 leaves only
	 * dislike highlighted.
	 */
	private void applyLikeState(final int state) {
		
		clearLikeHighlights();
		
		switch(state) {
		case STATE_NEUTRAL:
			break;
			
		case STATE_LIKED:
			setLiked(true);
			setDisliked(false);
			break;
				
		case STATE_DISLIKED:
			setLiked(false);
			setDisliked(true);
			break;
		}
	}
	
	@Override
	protected void onColorThemeChanged() {
		// LightingColorFilter multiplies by the first color and adds the second, so all white
		// gives white in the dark theme and all zero gives black in the light theme. Highlighted
		// buttons keep their own drawable colors.
		LightingColorFilter lcf = null;
		if (isDarkTheme()){
			lcf = new LightingColorFilter(0xffffffff, 0xffffffff);
		} else {
			lcf = new LightingColorFilter(0xff000000, 0xff000000);
		}
		
		if(!liked) 
			likeButton.getBackground().setColorFilter(lcf);
		if(!disliked)
			dislikeButton.getBackground().setColorFilter(lcf);

	}
	
	private void showPopup(String popupTitle, String popupMsg,
			ArrayList<UicSongItem> arrayList) {
		// Re-enables the controls, then chooses the dialog by option count: two gives a double
		// popup, one gives a single popup, and none shows the message as a toast if it is not
		// empty.
		onHide();
		songItems = arrayList;
		if(songItems.size() == 2){
			DialogFactory.createDoublePopup(context, popupTitle, popupMsg, songItems.get(0).getOptionName(), songItems.get(1).getOptionName(), doublePopupListener).show();
		}else if(songItems.size() == 1){
			DialogFactory.createSinglePopup(context, popupTitle, popupMsg, songItems.get(0).getOptionName(), singlePopupListener).show();
		}else if(songItems.size() <= 0){
			if(!popupMsg.equals("")){
				showToast(popupMsg);
			}
		}
		
	}
}
