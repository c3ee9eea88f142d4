/*
 * Drives the player screen for a station-based streaming source. It turns numbered player
 * responses and events, delivered as a Bundle, into changes on the base controller's views, and
 * forwards play status and time to the wearable side through WearableUtils. Callbacks share three
 * pieces of state: currentSong, the favorite flag and stationMode. A new track replaces
 * currentSong and refreshes the song text, cover, favorite label and go-live option together. The
 * option-dialog views are looked up in initViews, so the favorite and go-live fields can only be
 * used after it has run.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.queue.data.model.QueueEntry;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.siriusxm.SiriusXmController;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.List;

class SiriusXmPlayerView extends BasePlayerViewController {

    /**
     * Written into currentSong.trackKey by both stop handlers so the stale key is replaced;
     * nothing else in this class reads it.
     */
    private static final String CLEARED_ID = "com.samsung.rsmainserver.clearedid";

    private TextView favoriteText;
    private View favoriteOption;
    private TextView goLiveText;
    private View goLiveOption;
    /**
     * Created in initViews and dropped in release; updateQueue needs it non-null, so queue updates
     * must happen between those two calls.
     */
    private SiriusXmController siriusXmController;
    /**
     * Overwritten on every setStationMode call and read only by the second track-notification
     * branch.
     */
    private boolean stationMode;
    /**
     * Local liked state for the current track: flipped by the click handler before the request is
     * sent, set outright by replies in onPlayerResponse, and inverted again in onPlayerEvent.
     */
    private boolean favorite;

    public SiriusXmPlayerView(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void setupViews() {
        inflateDialogView(R.layout.player_sirius_option_menu_item);
    }

    @Override
    protected int getPlayerMode() {
        // Returns 2 while the EQ panel is hidden and 3 while it is shown.
        return !isEqPanelVisible() ? 2 : 3;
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
        return "com.samsung.rsmainserver.broadcast_player_service_connected_sirius";
    }

    @Override
    protected int getPlayerId() {
        return R.drawable.setting_list_icon_siriusxm;
    }

    @Override
    protected String getPlayerName() {
        return context.getString(R.string.sirius);
    }

    @Override
    protected void refreshTitle() {
        setSourceTitle(getPlayerName());
    }

    @Override
    protected void onRestoreState(Parcelable parcelable) {
        // The cast expects the saved state to be a UicSongItem; a null parcel skips restoring and
        // shows a toast instead.
        currentSong = (UicSongItem) parcelable;
        if (currentSong != null) {
            updateSongInfo(currentSong);
            // setStationMode is called here with stationId and again below with mode; each call
            // overwrites stationMode, so the later one decides the final value.
            setStationMode(currentSong.stationId);
            messageSender.requestPlayTime();
            notifyListenersUpdate(currentSong);
            setStationMode(currentSong.mode);
            setFavorite(currentSong.favorite);
            updateGoLiveText(currentSong.liveFlag);
            WearableUtils.sendNowPlayingDataOnRequest();
            updateQueue(currentSong);
            WearableUtils.sendQueueDataOnRequest();
        } else {
            showShortToastRes(R.string.cant_restore_player);
        }
        // Runs on both branches, so the controls end up re-enabled whether or not the restore
        // worked.
        onHide();
    }

    @Override
    protected void onControlClicked(View view, int action) {

    }

    @Override
    protected synchronized void onPlayerResponse(int player_response_type, Bundle data) {
        switch (player_response_type) {
            case 10019:
                try {
                    // The raw time string is stored on the connected speaker's track info before
                    // parsing, so even a value that fails to parse is kept there; only the parse
                    // failure is caught and turned into a toast.
                    SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo()
                            .getTrackInfo().playTime = data.getString("current_play_time");
                    int playTime = Integer.parseInt(data.getString("current_play_time"));
                    WearableUtils.sendSpeakerData("playTime",
                            data.getString("current_play_time"));
                    // can_start_timer chooses between running the progress timer from playTime up
                    // to the bar's max and a one-off position update; for example, playTime 30
                    // with a max of 180 starts the timer at 30.
                    if (data.getBoolean("can_start_timer")) {
                        startProgressTimerRange(playTime, getProgressBar().getMax());
                    } else {
                        updateTimeSpent(playTime);
                    }
                } catch (NumberFormatException e) {
                    showShortToastRes(R.string.cant_obtain_current_playing_time);
                }
                break;
            case 20001:
                UicSongItem trackInfo = data.getParcelable("player_new_track");
                // Full reload when there is no current song, or when the incoming track's key
                // differs, including after a stop set CLEARED_ID. No track is ignored.
                if (trackInfo != null && (currentSong == null || (!CommonUtils.areEqual(
                        trackInfo.trackKey, currentSong.trackKey)))) {
                    initPlayerSession();
                    currentSong = trackInfo;
                    // Only a queueFlag of exactly "1" rebuilds the one-item queue and pushes queue
                    // data to the wearable side.
                    if ("1".equals(currentSong.queueFlag)) {
                        updateQueue(currentSong);
                        WearableUtils.sendQueueDataOnRequest();
                    }
                    updatePlayButton();

                    setStationMode(currentSong.stationId);
                    // The name set from stationId is overwritten right away by updateSongInfo,
                    // which sets the name from songId.
                    setSongName(currentSong.stationId);
                    updateSongInfo(currentSong);
                    notifyListenersUpdate(currentSong);
                    setStationMode(currentSong.mode);
                    setFavorite(currentSong.favorite);
                    updateGoLiveText(currentSong.liveFlag);
                    // A non-empty extraText on the new track is shown once as a toast.
                    if(!currentSong.extraText.isEmpty()) {
                        showToast(currentSong.extraText);
                    }
                }
                // After the reload branch has run, the songIds already match, so this branch is
                // skipped. It fires only for a track with the same trackKey but a different
                // songId, and it refreshes song info and mode but not favorite or go-live.
                if (currentSong != null && trackInfo != null
                        && !CommonUtils.areEqual(currentSong.songId, trackInfo.songId)) {
                    currentSong = trackInfo;
                    updatePlayButton();

                    updateSongInfo(currentSong);
                    notifyListenersUpdate(currentSong);
                    setStationMode(currentSong.mode);
                }
                // Sent for every response of this kind, even when neither branch changed anything.
                WearableUtils.sendNowPlayingDataOnRequest();
                break;
            case 20014:
                onHide();
                break;
            case 20015:
                onHide();
                break;
            case 20016:
                updatePlayButton();
                // The play_time string is stored on the speaker's track info and also used as the
                // timer's starting point before the controls are re-enabled.
                SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo()
                        .getTrackInfo().playTime = data.getString("play_time");
                startProgressTimerRange(parseNumber(data
                                .getString("play_time")),
                        getProgressBar().getMax());
                onHide();
                WearableUtils.sendSpeakerData("playStatus",
                        "play");
                WearableUtils.sendSpeakerData("playTime",
                        data.getString("play_time"));
                break;
            case 20018:
                onShow();
                break;
            case 20025:
                updatePlayButton();
                stopProgressTimer();
                // Only the key is replaced; the other fields of currentSong are left as they were.
                if (currentSong != null) {
                    currentSong.trackKey = CLEARED_ID;
                }
                WearableUtils.sendSpeakerData("playStatus",
                        "stop");
                break;
            case 20048:
                updatePlayButton();
                onHide();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                showLongToastRes(R.string.media_buffer_error_msg);
                break;
            case 20041:
                // Sets the flag outright rather than toggling it, so the label matches the reply
                // regardless of any earlier click flip.
                favorite = true;
                // Re-enables the option that sendLiked disabled while the like request
                // was pending.
                favoriteOption.setEnabled(true);
                refreshFavoriteLabel();
                // Fills the added-to text with the count "1" and the literal "Favorites".
                showToast(String
                        .format(context
                                        .getString(R.string.items_added_to),
                                "1",
                                "Favorites"));
                break;
            case 20042:
                favorite = false;
                favoriteOption.setEnabled(true);
                refreshFavoriteLabel();
                showToast(String.format(
                        context.getString(R.string.items_removed_from),
                        "1", "Favorites"));
                break;
            case 20026:
                updatePlayButton();
                onHide();
                stopProgressTimer();
                WearableUtils
                        .sendSpeakerData("playStatus",
                                "pause");
                WearableUtils.sendSpeakerData("playTime",
                        data.getString("play_time"));
                break;
            case 20028:
                updatePlayButton();
                onHide();
                break;
            case 20023:
                // is_liked replaces the local flag outright, and the option is re-enabled in
                // either case.
                if (data.getBoolean("is_liked")) {
                    favorite = true;
                    favoriteOption.setEnabled(true);
                    refreshFavoriteLabel();
                    showShortToastRes(R.string.added_favorites);
                } else {
                    favorite = false;
                    favoriteOption.setEnabled(true);
                    refreshFavoriteLabel();
                    showShortToastRes(R.string.removed_favorites);
                }
                break;
            case 20039:
                updatePlayButton();
                onHide();
                WearableUtils.sendSpeakerData("playStatus",
                        "pause");
                break;
            case 20032:
                updatePlayButton();
                break;
            case 200051: {
                UicSongItem newTrack = data.getParcelable("player_new_track");
                // Matched by song, album and artist instead of trackKey; a track that differs only
                // by key is treated as the same. No track is ignored.
                if (newTrack != null && !isSameTrack(newTrack)) {
                    initPlayerSession();
                    currentSong = newTrack;
                    // Unlike the trackKey-based branch above, this path never rebuilds the queue
                    // or sends wearable now-playing data.
                    updatePlayButton();

                    setStationMode(currentSong.stationId);
                    setSongName(currentSong.stationId);
                    updateSongInfo(currentSong);
                    notifyListenersUpdate(currentSong);
                    setStationMode(currentSong.mode);
                    setFavorite(currentSong.favorite);
                    updateGoLiveText(currentSong.liveFlag);
                    // stationMode here reflects the mode call just above.
                    if (stationMode) {
                        setQueueButtonEnabled(false);
                    }
                    if (!currentSong.extraText.isEmpty()) {
                        showToast(currentSong.extraText);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onPlayerEvent(int playerEventType, Bundle data) {
        // Every event first redraws song info from currentSong, then translates error_message and
        // error_code once, for use by any case that needs it.
        if (currentSong != null) {
            updateSongInfo(currentSong);
        }

        String error_message = data.getString("error_message");
        String error_code = data.getString("error_code");
        String translatedMessage = CommonUtils.getErrorMessage(context, error_message, error_code);
        switch (playerEventType) {
            case 20001:
                onHide();
                // An empty translation means no toast is shown.
                if (!translatedMessage.equals("")) {
                    showToast(translatedMessage);
                }
                break;
            case 20005:
                onHide();
                // The progress timer restarts only when the now-playing state reports that it is
                // playing.
                if (getNowPlaying() != null && getNowPlaying().isPlaying()) {
                    startProgressTimer();
                }
                if (!translatedMessage.equals("")) {
                    showToast(translatedMessage);
                }
                break;
            case 20024:
                updatePlayButton();
                onHide();
                // Shows the raw error_code rather than the translated message.
                showToast(data.getString("error_code"));
                break;
            case 20015:
            case 20016:
                onHide();
                break;
            case 20025:
                updatePlayButton();
                // Unlike the stop response, this also resets the session, so the loading text is
                // shown.
                initPlayerSession();
                stopProgressTimer();
                if (currentSong != null) {
                    currentSong.trackKey = CLEARED_ID;
                }
                break;
            case 20035:
                stopProgressTimer();
                updatePlayButton();
                onHide();
                showToast(translatedMessage);
                break;
            case 20028:
                updatePlayButton();
                onHide();
                break;
            case 20041:
            case 20042:
                // Inverts the flag, the same change the click handler makes, then re-enables the
                // option and relabels it.
                favorite = !favorite;
                favoriteOption.setEnabled(true);
                refreshFavoriteLabel();
                break;
            case 200051:
                showToast(translatedMessage);
                break;
            case 20027:
                if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(error_code)) {
                    showLongToastRes(R.string.media_buffer_error_msg);
                }
                break;
        }
    }

    @Override
    protected void onServiceConnected() {
        // An empty playUdn means there is no pending start. sendStartCommand clears it, so a
        // later reconnect does not restart playback.
        if (TextUtils.isEmpty(playUdn)) {
            // no need to do anything there
            return;
        }
        // The session is reset to the loading text before the pending start is sent.
        initPlayerSession();
        sendStartCommand();
    }

    @Override
    public boolean isSeekSupported() {
        return true;
    }

    @Override
    protected void initViews() {
        // Must run before onShow, onHide or any track update, because those use the go-live and
        // favorite views found below.
        super.initViews();
        getProgressBar().reset();
        setProgressControllerVisible(false);
        applyMinimalLayout();
        setQueueButtonEnabled(false);
        setShuffleRepeatVisible(false);
        setPlayerStoppable(true);
        // Autoload is turned off, so the controller's items come only from updateQueue in this
        // class.
        siriusXmController = new SiriusXmController(context, null, "", "", Priority.DEFAULT);
        siriusXmController.setAutoLoad(false);
        goLiveOption = getDialogView().findViewById(R.id.player_go_live_option);
        if (goLiveOption != null) {
            goLiveText = (TextView) getDialogView().findViewById(R.id.player_go_live_text);
            goLiveOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    // Go-live is a fixed command string, built through CpmCommand and sent with
                    // startPlayerCommand; the options dialog is dismissed first.
                    CpmCommand command = new CpmCommand(
                            "CPM?cmd=<name>GoLive</name>");
                    startPlayerCommand(command.build(), true);
                }
            });
        }
        favoriteOption = getDialogView().findViewById(R.id.player_favorite_option);
        if (favoriteOption != null) {
            favoriteText = (TextView) getDialogView().findViewById(R.id.player_favorite_track_text);
            favoriteOption.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    // The flag flips before the request, so the label already shows the new state;
                    // sendLiked then disables the option until a reply or event re-enables it.
                    favorite = !favorite;
                    sendLiked(favorite);
                    refreshFavoriteLabel();
                }
            });
        }
    }

    @Override
    public PlayerType getSourceType() {
        return PlayerType.SIRIUSXM;
    }

    @Override
    public void release() {
        // The base release runs first, then the controller's items are cleared and the reference
        // dropped, so updateQueue needs initViews to run again.
        super.release();
        if (siriusXmController != null) {
            siriusXmController.clearItems();
            siriusXmController = null;
        }
    }

    @Override
    protected void initPlayerSession() {
        // Clearing currentSong makes the next trackKey-based notification take the full-reload
        // path.
        currentSong = null;
        setTrackInfoRes(R.string.loading_data, -1, -1);
    }

    protected void setStationMode(String stationId) {
        // stationMode is true only for the exact, case-sensitive string "station"; a null or any
        // other value gives false.
        if ("station".equals(stationId)) {
            stationMode = true;
            getOptionButton().setOnClickListener(this);
            setQueueButtonEnabled(false);
        } else {
            stationMode = false;
            getOptionButton().setOnClickListener(this);
            setQueueButtonEnabled(false);
        }
    }

    @Override
    public void onShow() {
        // While shown, the play toggle and the go-live option are disabled; onHide re-enables
        // both, along with the option button.
        super.onShow();
        disableView(getPlayPauseToggle());
        goLiveOption.setEnabled(false);
    }

    @Override
    public void onHide() {
        super.onHide();
        enableView(getPlayPauseToggle());
        enableView(getOptionButton());
        // onHide re-enables go-live even when updateGoLiveText had disabled it for a non-live
        // track.
        goLiveOption.setEnabled(true);
        goLiveOption.setVisibility(View.VISIBLE);
    }

    @Override
    protected void sendStartCommand() {
        // Stops the timer before asking the sender to start playUdn.
        stopProgressTimer();
        messageSender.startPlayback(playUdn);
        playUdn = "";
    }

    protected void updateSongInfo(UicSongItem song) {
        // The name comes from songId and the artist from artistName; the cover is read from
        // currentSong rather than the argument and is skipped when currentSong is null.
        setSongName(song.songId);
        setArtistName(song.artistName);
        if (currentSong != null) {
            setCoverThumb(currentSong.coverUrl);
        }
    }

    /**
     * Builds a one-item list from song, sets it as the connected speaker's playlist and reloads
     * the controller with it. The loop then copies the controller's items into QueueEntry objects
     * in a local list.
     */
    private void updateQueue(UicSongItem song) {
        List<UicSongItem> items = new ArrayList<>();
        items.add(song);
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(items);
        final List<QueueEntry> siriusChannels = new ArrayList<>();
        if (!items.isEmpty()) {
            siriusXmController.clearItems();
            siriusXmController.addItems(items);
        } else {
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
        }
        for (int i = 0; i < siriusXmController.getCount(); i++) {
            UicSongItem songItem = siriusXmController.getSongItem(i);
            siriusChannels.add(new QueueEntry(songItem.getId(), songItem.getTitle(),
                    songItem.getImageUrl(), songItem.getSubtitle()));
        }
    }

    private void sendLiked(boolean isAdd) {
        if (isAdd) {
            messageSender.setLiked(true);
        } else {
            messageSender.setLiked(false);
        }
        // Disabling the option keeps the UI from sending another like request until a reply or
        // event re-enables it.
        favoriteOption.setEnabled(false);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if(siriusXmController != null) {
            siriusXmController.clearItems();
        }
    }

    /**
     * Matches the flag to isLiked and relabels; unlike the click path, it sends no request.
     */
    private void setFavorite(boolean isLiked) {
        if (!isLiked) {
            favorite = false;
        } else {
            favorite = true;
        }
        refreshFavoriteLabel();
    }

    private void refreshFavoriteLabel() {
        // Shows the remove text when favorite is true and the add text otherwise; favoriteText
        // must have been found in initViews.
        if (favorite) {
            favoriteText.setText(R.string.remove_from_favorites);
        } else {
            favoriteText.setText(R.string.add_to_favorites);
        }
    }

    private void updateGoLiveText(boolean isLive) {
        // A true liveFlag shows the go-live text and enables the option; false shows the live text
        // and disables it.
        if (isLive) {
            goLiveText.setText(R.string.sirius_go_live);
            enableView(goLiveOption);
        } else {
            goLiveText.setText(R.string.sirius_live);
            disableView(goLiveOption);
        }
    }

    private boolean isSameTrack(UicSongItem trackInfo) {
        // Case-insensitive match on songId, albumName and artistName. For example, "Song" and
        // "song" with equal album and artist count as the same track. A null argument or no
        // current song gives false, so the caller reloads.
        return trackInfo != null && currentSong != null
                && trackInfo.songId.equalsIgnoreCase(currentSong.songId)
                && trackInfo.albumName.equalsIgnoreCase(currentSong.albumName)
                && trackInfo.artistName.equalsIgnoreCase(currentSong.artistName);
    }
}
