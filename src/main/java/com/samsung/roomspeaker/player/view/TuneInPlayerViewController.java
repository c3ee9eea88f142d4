/*
 * Controls the TuneIn station player panel, turning numbered player responses and error events
 * into loading states, station text, a follow toggle and wearable updates. onShow enters a loading
 * mode: it arms a delayed progress-bar message, starts a two-minute loading timeout and disables
 * play and follow. onHide cancels that message and re-enables those controls. Following is
 * optimistic: the option tap flips followed and sends setFollow at once, a 20036 response confirms
 * the change and a 20036 error flips it back. The current station's id and name are mirrored into
 * StationCache whenever one is accepted or restored.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.PlayerMessageCodes;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.tunein.data.StationCache;
import com.samsung.roomspeaker.modes.dialogs.DialogFactory;
import com.samsung.roomspeaker.modes.dialogs.PopupDialog;
import com.samsung.roomspeaker.player.callback.StationMatchListener;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

public class TuneInPlayerViewController extends BasePlayerViewController
		implements StationMatchListener {

	private static final String TAG = "TuneInPlayerViewController";
	/**
	 * Two minutes (120 × 1000 ms), passed to showLoadingWithTimeout each time onShow enters
	 * loading.
	 */
	private static final int TIMEOUT_MS = 120 * 1000;

	protected View likeOption; // follow option item in Option menu
	/**
	 * Label inside likeOption; setLikeOptionEnabled and refreshFollowText expect it to have been
	 * found in initViews.
	 */
	protected TextView likeText;

	/**
	 * While true, the 20001 and 20003 responses skip their onShow/onHide switching.
	 */
	private boolean paused;
	/**
	 * Local copy of the station's follow state. It drives the option label and decides whether a
	 * tap follows or only shows the info dialog.
	 */
	private boolean followed;
	/**
	 * Station from the last accepted 20001 response or restore; it is nulled by initPlayerSession,
	 * and onStationMatched then falls back to the speaker's track info.
	 */
	private UicSongItem currentTrack;

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugLog.debug(getTagString(),
					"showProgress");
			// The bar appears only when the panel exists and is not collapsed; otherwise the
			// delayed message does nothing.
			if (getPanelLayout() != null
					&& getPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
				getPlayControlsProgressBar().setVisibility(View.VISIBLE);
		}
	};

	public TuneInPlayerViewController(Context context, View panelLayout) {
		super(context, panelLayout);
		setPlayerStoppable(true);
		setArtistNameRes(-1);
	}

	// viewcontroller --------------------------------

	@Override
	protected void initViews() {
		super.initViews();
		// Hides the progress, queue and shuffle/repeat controls for this player.
		applyMinimalLayout();
		setProgressControllerVisible(false);
		setQueueButtonEnabled(false);
		setShuffleRepeatVisible(false);
		likeOption = getDialogView().findViewById(
				R.id.player_like_option);
		if (likeOption != null) {
			likeText = (TextView) likeOption
					.findViewById(R.id.player_like_text);
			likeOption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissOptionsDialog();
					// An unfollowed station is marked followed before the speaker answers. A
					// followed station only gets the info dialog, so this tap never sends
					// setFollow(false).
					if (!followed) {
						followed = !followed;
						messageSender
								.setFollow(followed);
						refreshFollowText();
					}else{
						showFollowedStationDialog();
					}

				}
			});
		}
	}

	// Mini player

	@Override
	protected void setupViews() {
		inflateDialogView(R.layout.player_tunein_option_menu_item);
	}

	@Override
	protected int getPlayerMode() {
		// 1 while the EQ panel is hidden, 2 while it is shown.
		return !isEqPanelVisible() ? 1 : 2;
	}

	@Override
	protected View getMiniPlayButtonView() {
		return getDialogView().findViewById(
				R.id.player_eq_option);
	}

	@Override
	protected String getTagString() {
		return getClass().getSimpleName();
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_tunein";
	}

	@Override
	protected void updateProgress(int progress, int progressMax) {
		// TunIn does not seek

	}

	/**
	 * The empty body means control taps get no handling here and the base implementation is not
	 * called.
	 */
	@Override
	protected void onControlClicked(View v, int id) {
	}

	@Override
	public void onRelease() {
		super.onRelease();
		if (likeOption != null)
			likeOption.setOnClickListener(null);
	}

	@Override
	public void onStationMatched(String stationId, String stationName) {
		SpeakerDevice device = SpeakerManager.getInstance()
				.getConnectedSpeaker();
		String staId;
		String staName;
		// The track's name is compared with stationId and its artist with stationName, so a track
		// named "A" by "B" matches only onStationMatched("A", "B"). Without a current track, the
		// connected speaker's track info is used instead.
		if (currentTrack != null) {
			staId = currentTrack.name;
			staName = currentTrack.artist;
		} else {
			staId = device.getPlayerInfo().getTrackInfo()
					.getName();
			staName = device.getPlayerInfo().getTrackInfo().artist;
		}
		if (CommonUtils.areEqual(staId, stationId) && CommonUtils.areEqual(staName, stationName)) {
			// On a match, the favorite flag is also stored on the speaker's track info.
			device.getPlayerInfo().getTrackInfo().favorite = true;
			setFollowed(true);
			likeOption.setEnabled(true);
		}
	}

	@Override
	protected void onRestoreState(Parcelable restoreState) {
		// restoreState must be a non-null UicSongItem, since its fields are read directly below.
		currentTrack = (UicSongItem) restoreState;
		UicSongItem station = currentTrack;
		showTrackInfo(station);
		WearableUtils.sendNowPlayingDataOnRequest();
		StationCache.stationId = currentTrack.contentId;
		StationCache.stationName = currentTrack.name;
		setFollowed(station.favorite);
		onHide();
	}

	@Override
	protected synchronized void onPlayerResponse(int what,
			Bundle response) {
		logDebug("manager -> view: received OK response (what = "
				+ PlayerMessageCodes.toName(what) + "; response = " + response
				+ ")");

		switch (what) {
		case 20001:
			UicSongItem station = response.getParcelable("player_new_track");
			// A missing station or error_code "71" leaves all state unchanged.
			if (station == null
					|| "71".equals(response
							.getString("error_code"))) {
				break;
			}
			// initPlayerSession nulls currentTrack and disables likeOption; both are restored
			// further down.
			initPlayerSession();
			updatePlayButton();
			currentTrack = station;
			StationCache.stationId = currentTrack.contentId;
			StationCache.stationName = currentTrack.name;
			station = currentTrack;
			// When not paused, a playStatus of play, pause, stop or resume ends loading. Any other
			// value, or null, keeps the loading view up.
			if (!paused) {
				if (station.playStatus != null && (station.playStatus.equals("play") || station.playStatus.equals("pause") || station.playStatus.equals("stop") || station.playStatus.equals("resume")))
					onHide();
				else
					onShow();
			}
			setFollowed(station.favorite);
			likeOption.setEnabled(true);
			showTrackInfo(station);
			notifyListenersUpdate(station);
			WearableUtils.sendNowPlayingDataOnRequest();
			// The speaker's playlist is cleared before the queue is pushed to the wearable.
			SpeakerManager.getInstance()
					.getConnectedSpeaker().setPlaylist((List) null);
			WearableUtils.sendQueueDataOnRequest();

			break;
		case 20003:
			if (!paused)
				onHide();
			updatePlayButton();
			WearableUtils.sendSpeakerData("playStatus",
					"play");

			break;
		case 20004:
			updatePlayButton();
			onHide();
			WearableUtils.sendSpeakerData("playStatus",
					"pause");
			break;
		case 20014:
			// paused is set by 20018 and cleared by 20014 and sendStartCommand.
			paused = false;
			onHide();
			break;
		case 20016:
			updatePlayButton();
			WearableUtils.sendSpeakerData("playStatus",
					"play");
			WearableUtils.sendNowPlayingDataOnRequest();

			break;
		case 20018:
			paused = true;
			onShow();
			break;
		case 20025:
			updatePlayButton();

			WearableUtils.sendSpeakerData("playStatus",
					"stop");
			break;
		case 20026:
			updatePlayButton();
			WearableUtils.sendSpeakerData("playStatus",
					"pause");
			break;
		case 20035:
			updatePlayButton();
			onHide();
			break;
		case 20036:
			// Confirms the follow that the option tap already set.
			followed = true;
			refreshFollowText();
			likeOption.setEnabled(true);
			showShortToastRes(R.string.added_following_list);
			break;
		case 20048:
			setTrackInfoText(R.string.loading_fail);
			updatePlayButton();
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
		logDebug("manager -> view: received NG response (what = "
				+ PlayerMessageCodes.toName(what) + "; response = "
				+ errorInfo + ")");
		String message = errorInfo.getString("error_message");
		String cpmErrorCode = errorInfo.getString("error_code");

		switch (what) {
		case 10008:
			updatePlayButton();
			// This branch shows the raw error code, not a translated message.
			showToast(cpmErrorCode);
			break;
		case 20001:
			initPlayerSession();
			setTrackInfoText(R.string.loading_fail);
			updatePlayButton();
			onHide();
			// onHide just re-enabled play/pause, so it must be disabled after onHide for it to
			// stay off after a failed load.
			disableView(getPlayPauseToggle());
			showToast(CommonUtils.getErrorMessage(context, message,cpmErrorCode));
			break;
		case 20003:
		case 20004:
		case 20006:
		case 20024:
			updatePlayButton();
			onHide();
			showToast(CommonUtils.getErrorMessage(context, message,cpmErrorCode));
			break;
		case 20025:
			updatePlayButton();
			break;
		case 20027:
			if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(cpmErrorCode))
				showLongToastRes(R.string.media_buffer_error_msg);
			break;
		case 20035:
			initPlayerSession();
			setTrackInfoText(R.string.loading_fail);
			updatePlayButton();
			onHide();
			disableView(getPlayPauseToggle());
			showToast(CommonUtils.getErrorMessage(context, message,cpmErrorCode));
			break;
		case 20036:
			likeOption.setEnabled(true);
			// Reverts the option tap's early flip and re-enables the item, then refreshes the
			// label.
			followed = !followed;
			refreshFollowText();
			showToast(CommonUtils.getErrorMessage(context, message,cpmErrorCode));
			break;
		default:
			break;
		}
	}

	protected void showTrackInfo(UicSongItem song) {
		setSongName(song.name);
		setArtistName(song.artist);
		setCoverThumb(song.thumbnailUrl);
	}

	@Override
	protected void onServiceConnected() {
		if (!TextUtils.isEmpty(playUdn)) {
			// playUdn is cleared so a repeated connection does not start the player again; unlike
			// sendStartCommand, this path leaves paused as it is.
			messageSender.startPlayer(playUdn);
			playUdn = "";
		}
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.TUNE_IN;
	}

	@Override
	protected int getPlayerId() {
		return R.drawable.setting_list_icon_tunein;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.tune_in);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	public boolean isSeekSupported() {
		return false;
	}

	@Override
	protected void initPlayerSession() {
		currentSong = null;
		setTrackInfoText(R.string.loading_data);
		// likeOption stays disabled until a 20001 response or onHide enables it again.
		likeOption.setEnabled(false);
		currentTrack = null;
	}

	@Override
	public void onShow() {
		// the progress bar is shown only if loading takes longer than two seconds
		progressHandler.sendEmptyMessageDelayed(0, 2000);
		super.showLoadingWithTimeout(TIMEOUT_MS);
		disableView(getPlayPauseToggle());
		// Disables both the follow item and its label while loading.
		setLikeOptionEnabled(false);
	}

	@Override
	public void onHide() {
		// The pending delayed message is cancelled first, and the bar is then hidden in case it
		// had already appeared.
		progressHandler.removeMessages(0);
		super.onHide();
		getPlayControlsProgressBar().setVisibility(View.GONE);
		enableView(getPlayPauseToggle());
		enableView(getOptionButton());
		setLikeOptionEnabled(true);
	}

	private void setLikeOptionEnabled(boolean show) {
		likeOption.setEnabled(show);
		likeText.setEnabled(show);
	}

	private void setFollowed(boolean isFollowed) {
		if (!isFollowed) {
			followed = false;
		} else {
			followed = true;
		}
		refreshFollowText();
	}

	private void refreshFollowText() {
		if (followed)
			likeText.setText(R.string.tunein_followed_station);
		else
			likeText.setText(R.string.follow_this_station);
	}

	private void setTrackInfoText(int stringId) {
		setTrackInfoRes(stringId, -1, -1);
	}

	@Override
	protected void sendStartCommand() {
		// Clearing paused lets the next 20001 response switch the loading view again.
		paused = false;
		messageSender.startPlayer(playUdn);
		playUdn = "";
	}

	private void showFollowedStationDialog() {
		// OK-only info dialog whose confirm does nothing.
		DialogFactory.createInfoDialog(context,
				context.getString(R.string.tunein_followed_station),
				context.getString(R.string.followed_station_message),
				R.string.ok,new PopupDialog.SinglePopupListener() {
					@Override
					public void onConfirm() {
					}
				}).show();
	}

	private void logDebug(String message) {
		DebugLog.write("TuneInPlayerViewController", message, false);
	}

}
