/*
 * Drives the player screen for a source whose controls depend on SpotifyConnectHelper's connection
 * check and on the connected speaker. While there is no connection, song-info and layout updates
 * return early and the song line shows the connect text. Numbered responses and events update the
 * play button, call onShow or onHide, and forward play status to the wearable side. The suspended
 * flag, set and cleared by two response codes, keeps the track and play responses from calling
 * onHide while it is set. Speaker group changes re-read speaker data and pick one of four control
 * layouts.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.SpotifyConnectHelper;
import com.samsung.roomspeaker.util.ViewUtils;
import com.samsung.roomspeaker3.tablet.R;

import java.util.List;

class SpotifyPlayerView extends QueuePlayerView {
    /**
     * Set by one response and cleared by another; while true, the track and play responses skip
     * onHide, so the state set by onShow stays.
     */
    private boolean suspended;

    public SpotifyPlayerView(Context context, View view) {
        super(context, view);
        setArtistNameRes(-1);
    }

    @Override
    protected void setupViews() {
        inflateDialogView(R.layout.player_soptify_option_menu_item);
    }

    @Override
    protected int getPlayerMode() {
        // Returns 0 while the EQ panel is hidden and 1 while it is shown.
        return !isEqPanelVisible() ? 0 : 1;
    }

    @Override
    protected View getMiniPlayButtonView() {
        return getDialogView().findViewById(R.id.player_eq_option);
    }

    @Override
    public PlayerType getSourceType() {
        return PlayerType.SPOTIFY;
    }

    @Override
    protected int getPlayerId() {
        return R.drawable.source_ic_spotify;
    }

    @Override
    protected String getPlayerName() {
        return context.getString(R.string.spotify);
    }

    @Override
    protected void refreshTitle() {
        setSourceTitle(getPlayerName());
    }

    @Override
    protected void initViews() {
        super.initViews();
        getQueueListView().setOnScrollListener(null);
        setQueueButtonEnabled(false);
        setShuffleRepeatVisible(false);
        setProgressControllerVisible(false);
        updateVolumeVisibility();
        // Without a connection, the song line shows the connect text and the option button is
        // forced enabled, clickable and fully opaque, so onClick can still open the options
        // dialog.
        if(!SpotifyConnectHelper.isConnected()) {
            setSongNameRes(R.string.spotify_connect);
            setArtistName(null);
            getOptionButton().setEnabled(true);
            getOptionButton().setClickable(true);
            ViewUtils.setViewAlpha(getOptionButton(), 1f);
        }
    }

    @Override
    public void updateVolumeVisibility() {
        if (!SpotifyConnectHelper.isConnected()) {
            return;
        }
        // With the EQ panel hidden, supported speakers get the prev/next layout and others get
        // play/pause only; with it shown, supported speakers get full controls and others the
        // minimal layout. Nothing changes while not connected.
        if (!isEqPanelVisible()) {
            if (AppSettings.isSpeakerSupported(SpeakerManager
                    .getInstance().getConnectedSpeaker())) {
                applyPrevNextLayout();
            } else {
                showPlayPauseOnlyLayout();
            }
        } else {
            if (AppSettings.isSpeakerSupported(SpeakerManager
                    .getInstance().getConnectedSpeaker())) {
                applyFullControlsLayout();
            } else {
                applyMinimalLayout();
            }

        }
    }

    @Override
    protected void resetPlayerView() {
    }

    @Override
    public void onClick(View v) {
        // The option button always opens the options dialog; every other view goes to the base
        // handler.
        if (v.getId() == R.id.player_option_btn) {
            showOptionsDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void updateProgress(int progress, int maxValue) {

    }

    @Override
    protected void onControlClicked(View v, int action) {
        // only forward control clicks when the current speaker supports them
        if (AppSettings.isSpeakerSupported(SpeakerManager
                .getInstance().getConnectedSpeaker())) {
            super.onControlClicked(v, action);
        }
    }

    @Override
    protected String getTagString() {
        return getClass().getSimpleName();
    }

    @Override
    protected String getServiceAction() {
        return "com.samsung.rsmainserver.broadcast_player_service_connected_spotify";
    }

    @Override
    protected void onRestoreState(Parcelable parcelable) {
        // While not connected, setSongInfo returns early, but the layout refresh and onHide still
        // run.
        currentSong = ((UicSongItem) parcelable);
        if (currentSong != null) {
            setSongInfo(currentSong);
            WearableUtils.sendNowPlayingDataOnRequest();
        }
        updateVolumeVisibility();
        onHide();
    }

    @Override
    public void updateTrack(UicSongItem trackInfo) {
        // Speaker data and layout are refreshed before the connection check, so they run even when
        // not connected. A null track starts the player; any other track goes to the queue base
        // class.
        initSpeakerData();
        updateVolumeVisibility();
        if (!SpotifyConnectHelper.isConnected()) {
            return;
        }
        if (trackInfo == null) {
            startPlayer();
        } else {
            super.updateTrack(trackInfo);
        }
    }

    @Override
    protected void onPlayerResponse(int player_response_type, Bundle data) {
        switch (player_response_type) {
            case 20001:
                UicSongItem trackInfo = data.getParcelable("player_new_track");
                if (!suspended) {
                    onHide();
                }
                // currentSong is cleared before the null check, so a response without a track
                // leaves currentSong null and the loading text showing.
                initPlayerSession();
                updatePlayButton();
                if (trackInfo != null) {
                    currentSong = trackInfo;
                    updateVolumeVisibility();
                    setSongName(currentSong.stationId);
                    setSongInfo(currentSong);
                    notifyListenersUpdate(currentSong);
                }
                WearableUtils.sendNowPlayingDataOnRequest();
                // The speaker's playlist is cleared on every such response, and the wearable queue
                // data is refreshed afterwards.
                if (SpeakerManager.getInstance().getConnectedSpeaker() != null) {
                    SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist((List<UicSongItem>) null);
                }
                WearableUtils.sendQueueDataOnRequest();
                break;
            case 20048:
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                updatePlayButton();
                onHide();
                showLongToastRes(R.string.media_buffer_error_msg);
                break;
            case 20003:
                if (!suspended) {
                    onHide();
                }
                updatePlayButton();
                WearableUtils.sendSpeakerData("playStatus",
                        "play");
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
            case 20014:
                suspended = false;
                onHide();
                break;
            case 20018:
                suspended = true;
                onShow();
                break;
            case 20004:
                updatePlayButton();
                onHide();
                WearableUtils.sendSpeakerData("playStatus",
                        "pause");
                break;
        }
    }

    @Override
    protected void onPlayerEvent(int playerEventType, Bundle data) {
        // Song info is redrawn from currentSong before every event is handled.
        if (currentSong != null) {
            setSongInfo(currentSong);
        }

        String error_message = data.getString("error_message");
        String error_code = data.getString("error_code");

        switch (playerEventType) {
            case 20001:
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                updatePlayButton();
                onHide();
                showToast(CommonUtils.getErrorMessage(context, error_message, error_code));
                break;
            case 20003:
            case 20004:
            case 20006:
            case 20024:
            case 20035:
                updatePlayButton();
                onHide();
                showToast(CommonUtils.getErrorMessage(context, error_message, error_code));
                break;
            case 20005:
                onHide();
                if (getNowPlaying() != null && getNowPlaying().isPlaying()) {
                    startProgressTimer();
                }
                showToast(CommonUtils.getErrorMessage(context, error_message, error_code));
                break;
            case 20025:
                updatePlayButton();
                break;
            case 20027:
                if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(error_code)) {
                    showLongToastRes(R.string.media_buffer_error_msg);
                }
                break;
        }
    }

    @Override
    public void onSpeakerDataChanged(SpeakerDevice device, SpeakerDataType type) {
        // Only unit-add, ungroup and grouping-completed changes refresh speaker data and layout;
        // the base handler runs afterwards for every type.
        switch (type) {
            case CHANGE_SPEAKER_UNIT_ADD:
            case UNGROUP_SPEAKER:
            case GROUPING_COMPLETED:
                initSpeakerData();
                updateVolumeVisibility();
                break;
        }
        super.onSpeakerDataChanged(device, type);
    }

    @Override
    protected void onServiceConnected() {

    }

    @Override
    public boolean isSeekSupported() {
        return false;
    }

    @Override
    protected void initPlayerSession() {
        // The loading text is set first, then currentSong is cleared.
        setTrackInfoRes(R.string.loading_data, -1, -1);
        currentSong = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        disableView(getPlayPauseToggle());
        // Prev and next are disabled only for supported speakers; onHide re-enables the same set
        // under the same check.
        if (AppSettings.isSpeakerSupported(SpeakerManager
                .getInstance().getConnectedSpeaker())) {
            disableView(getPrevButton());
            disableView(getNextButton());
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        enableView(getPlayPauseToggle());
        if (AppSettings.isSpeakerSupported(SpeakerManager
                .getInstance().getConnectedSpeaker())) {
            enableView(getNextButton());
            enableView(getPrevButton());
        }
    }

    @Override
    protected void sendStartCommand() {

    }

    @Override
    protected void setSongInfo(UicSongItem song) {
        // Returns silently while not connected; a null song while connected shows a toast instead.
        if (!SpotifyConnectHelper.isConnected()) {
            return;
        }
        if (song != null) {
            setSongName(song.songId);
            setArtistName(song.artistName);
            setCoverThumb(song.coverUrl);
        } else {
            showShortToastRes(R.string.cant_update_song_info);
        }
    }

    @Override
    public void playSource(String query) {
        // Only delegates to the base class.
        super.playSource(query);

    }
}
