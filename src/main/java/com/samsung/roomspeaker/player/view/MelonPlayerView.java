/*
 * Drives the now-playing screen for one queue-based streaming source by turning numbered player
 * responses (onPlayerResponse) and error events (onPlayerEvent) into updates of track info,
 * progress timer, like and favorite state, queue list and control layout, and by forwarding play
 * state to wearables. The onShow and onHide overrides act as a busy and idle pair: a request calls
 * onShow to disable transport and thumb controls, and the matching response or error calls onHide
 * to enable them again. setSourceType decides station versus playlist mode through isStation,
 * which getPlayerMode, onHide and the queue button then read. The queue arrives in pages requested
 * through onPlaylistChanged and merged by loadPlaylist when response 20019 comes back.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.melon.MelonPlaylistAdapter;
import com.samsung.roomspeaker.modes.dialogs.DialogFactory;
import com.samsung.roomspeaker.modes.dialogs.DoublePopupDialog.DoublePopupListener;
import com.samsung.roomspeaker.modes.dialogs.PopupDialog;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;

class MelonPlayerView extends QueuePlayerView {

    /**
     * Backs the queue list. onRelease sets it to null, after which onStop, playItemAt,
     * selectTrackInList, resetPlayerState and the 20003/20004 refresh do nothing.
     */
    private MelonPlaylistAdapter playlistAdapter;
    private View thumbUpButton;
    private View thumbDownButton;
    private View favoriteOption;
    /**
     * Tracks whether the current track is liked. It is set from track data, flipped locally by the
     * favorite option before any reply, set by the 20023 response, and flipped back by the 20023
     * error when no thumb request is pending. It decides the favorite label in updateFavoriteText.
     */
    private boolean isFavorite;

    /**
     * Each pending flag is set by its thumb button so repeat clicks send nothing until a 20023
     * response or error clears it. onColorThemeChanged also leaves a pending button untinted.
     */
    private boolean dislikePending;
    private boolean likePending;
    private TextView favoriteTrackText;
    /**
     * Written only by setSourceType: true when the last source type passed in was "station".
     */
    private boolean isStation;
    /**
     * Total queue size from the last 20019 page, or 1 for a single-track queue. onStop compares it
     * with the adapter count to decide whether to request more.
     */
    private int totalListCount;
    /**
     * Handles the two buttons of the countdown dialog: the first option sends PopupAction with
     * Status 1 and the second sends Status 0.
     */
    private final DoublePopupListener popupListener = new DoublePopupListener() {
        @Override
        public void onSecondOption() {
            RemoteCommandSender.send(
                    new CpmCommand("CPM?cmd=<name>PopupAction</name><p type=\"dec\" name=\"Status\" val=\"%s\"/>")
                            .withArgs(new Object[]{"0"}).build());
        }

        @Override
        public void onFirstOption() {
            RemoteCommandSender.send(
                    new CpmCommand("CPM?cmd=<name>PopupAction</name><p type=\"dec\" name=\"Status\" val=\"%s\"/>")
                            .withArgs(new Object[]{"1"}).build());
        }
    };
    /**
     * Written over currentSong.trackId on stop (20025) so that the id check in the 20001 response
     * sees a mismatch.
     */
    private static final String clearedId = "com.samsung.rsmainserver.clearedid";

    public MelonPlayerView(Context context, View playerLayout) {
        super(context, playerLayout);
        // Runs after the superclass constructor, so all view fields below are null until this call
        // returns.
        initPlayerViews();
    }

    public void initPlayerViews() {
        getProgressBar().reset();

        // The adapter starts with no items. Rows are added later by loadPlaylist or
        // setSingleTrackPlaylist.
        playlistAdapter = new MelonPlaylistAdapter(context, null, "", "", Priority.DEFAULT);
        playlistAdapter.setEditMode(false);

        getQueueListView().setOnItemClickListener(this);
        getQueueListView().setAdapter(playlistAdapter);

        thumbUpButton = (View) getRootView().findViewById(R.id.like_btn);
        thumbUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first click while no like is pending sends a request. Later clicks only
                // repaint the button.
                if (!likePending) {
                    likePending = true;

                    // Thumbs are disabled before sending, and onShow disables the transport
                    // controls. The 20023 response or error calls onHide, which enables them
                    // again.
                    disableThumbsForLike();
                    messageSender.sendLike(true);
                    onShow();
                }

                // The selected image is shown at once. A 20023 error that finds likePending set
                // puts the normal image back.
                setLikeButtonState(true);
            }
        });
        thumbDownButton = (View) getRootView().findViewById(R.id.dislike_btn);
        thumbDownButton.setBackgroundResource(R.drawable.melon_now_playing_ic_dislike);
        thumbDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the like button: sends sendLike(false) once while no dislike is pending.
                if (!dislikePending) {
                    dislikePending = true;

                    disableThumbsForDislike();
                    messageSender.sendLike(false);
                    onShow();
                }

                // Dislike only returns the like image to its normal state. No selected dislike
                // image is set.
                setLikeButtonState(false);
            }
        });
        // The option lives in the options dialog view. If the layout lacks it, no favorite
        // listener is attached.
        favoriteOption = getDialogView().findViewById(R.id.player_favorite_option);

        if (favoriteOption != null) {
            favoriteTrackText = (TextView) favoriteOption
                    .findViewById(R.id.player_favorite_track_text);

            favoriteOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a current track the click does nothing. Otherwise the flag is
                    // flipped first and its new value is sent, so the label changes before the
                    // service answers.
                    if (currentSong != null) {
                        dismissOptionsDialog();
                        isFavorite = !isFavorite;

                        messageSender.sendLike(isFavorite);
                        updateFavoriteText();
                    }
                }
            });

        }

    }

    @Override
    public PlayerType getSourceType() {
        return PlayerType.MELON;
    }

    @Override
    public void onStop() {

        // Loads the rest of the queue in pages of 360 starting at the loaded count. For example,
        // with 500 tracks in total and 360 loaded, the request covers index 360 onward. Nothing is
        // requested after onRelease has nulled the adapter.
        if (playlistAdapter != null && totalListCount > playlistAdapter.getCount()) {
            showQueueListProgress();
            onPlaylistChanged(playlistAdapter.getCount(), 360);
        }
    }

    @Override
    public void onRelease() {
        // The superclass is released first, and then the queue rows are dropped and the adapter is
        // detached from this view.
        super.onRelease();
        if (playlistAdapter != null) {
            playlistAdapter.clearItems();
            playlistAdapter = null;
        }

    }

    @Override
    public boolean isSeekSupported() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playItemAt(position);
    }

    /**
     * Looks up the object id of the row at position and asks the service to play that entry of the
     * current playlist.
     */
    public void playItemAt(int position) {
        if (playlistAdapter != null) {
            String songId = playlistAdapter.getSongItem(position).getObjectId();
            startPlayerCommand(new CpmCommand(
                    "CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
                    .withArgs(new Object[]{songId}).build(), true);
        }
    }

    @Override
    protected void setupViews() {
        inflateDialogView(R.layout.player_melon_option_menu_item);
    }

    /**
     * Worked values: station without EQ panel gives 0, station with EQ gives 1, playlist without
     * EQ gives 1, playlist with EQ gives 2. The initial 1 is overwritten on every path.
     */
    @Override
    protected int getPlayerMode() {
        int playerMode = 1;
        if (isStation) {
            playerMode = isEqPanelVisible() ? 1 : 0;
        } else {
            playerMode = isEqPanelVisible() ? 2 : 1;
        }
        return playerMode;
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
        return "com.samsung.rsmainserver.broadcast_player_service_connected_melon";
    }

    @Override
    protected int getPlayerId() {
        return R.drawable.setting_list_icon_melon;
    }

    @Override
    protected String getPlayerName() {
        return context.getString(R.string.melon_player);
    }

    @Override
    protected void refreshTitle() {
        setSourceTitle(getPlayerName());
    }

    /**
     * Rebuilds the screen from a saved UicSongItem. A null state only shows a toast, but onHide
     * and the superclass restore still run.
     */
    @Override
    protected void onRestoreState(Parcelable state) {
        currentSong = (UicSongItem) state;
        if (currentSong != null) {
            setSongInfo(currentSong);
            // setSourceType runs twice, first with source and then with playType. The second call
            // decides isStation and the layout.
            setSourceType(currentSong.source);
            messageSender.requestNowPlaying();
            notifyListenersUpdate(currentSong);
            selectTrackInList(currentSong);
            setSourceType(currentSong.playType);
            setLikeState(currentSong.likeStatus);
            setFavoriteState(currentSong.favorite);

            WearableUtils.sendNowPlayingDataOnRequest();

            // A single track or a station replaces the queue with that one track. Any other
            // playlist requests the first page of 360 entries.
            if ("1".equals(currentSong.singleTrack) || "station".equals(currentSong.playType)) {
                setSingleTrackPlaylist(currentSong);
                WearableUtils.sendQueueDataOnRequest();
            } else {
                onPlaylistChanged(0, 360);
            }

            if (isStation) {
                setQueueButtonEnabled(false);
            }
        } else {
            showShortToastRes(R.string.cant_restore_player);
        }

        onHide();
        super.onRestoreState(state);
    }

    @Override
    protected void onControlClicked(View v, int id) {
        super.onControlClicked(v, id);
    }

    /**
     * Synchronized together with onPlayerEvent, so response and error handling never overlap on
     * this view.
     */
    @Override
    protected synchronized void onPlayerResponse(int eventId, final Bundle resultBundle) {
        switch (eventId) {
        case 20001: {
            UicSongItem newTrack = resultBundle.getParcelable("player_new_track");
            // A new track is applied when nothing is playing or the track id differs. Equal ids
            // are ignored unless a stop has replaced the id with clearedId; no track is ignored.
            if (newTrack != null && (currentSong == null
                || !CommonUtils.areEqual(newTrack.trackId, currentSong.trackId))) {

                // Clears currentSong and shows the loading text before the new track takes its
                // place.
                initPlayerSession();

                currentSong = newTrack;
                boolean singleTrack = "1".equals(currentSong.singleTrack);
                if (singleTrack) {
                    setSingleTrackPlaylist(currentSong);
                    WearableUtils.sendQueueDataOnRequest();
                }
                updatePlayButton();
                // As in onRestoreState, the later setSourceType(playType) call wins over
                // setSourceType(source).
                setSourceType(currentSong.source);
                setSongName(currentSong.source);
                setSongInfo(currentSong);

                notifyListenersUpdate(currentSong);
                selectTrackInList(currentSong);
                setSourceType(currentSong.playType);
                setLikeState(currentSong.likeStatus);
                setFavoriteState(currentSong.favorite);

                // autoPlay makes only the first new playlist track request queue page 0 to 360.
                // Clearing the flag stops later track changes from reloading the queue.
                if (autoPlay && !singleTrack && !"station".equals(currentSong.playType)) {
                    onPlaylistChanged(0, 360);
                    autoPlay = false;
                }

                if (isStation) {
                    setQueueButtonEnabled(false);
                }
                // A non-empty errorMessage carried by the new track is shown as a toast even
                // though the track is applied.
                if (!currentSong.errorMessage.isEmpty()) {
                    showToast(currentSong.errorMessage);
                }
                WearableUtils.sendNowPlayingDataOnRequest();
            }
            break;
        }
        case 20003:
        case 20004: {
            // Only redraws rows already in the adapter. An empty or released list is left alone.
            if (playlistAdapter != null && !playlistAdapter.isEmpty()) {
                playlistAdapter.notifyDataSetChanged();
            }

            break;
        }

        case 10019: {
            try {
                // A missing or non-numeric time makes parseInt throw NumberFormatException, which
                // is caught below and shown as a toast.
                int position = Integer.parseInt(resultBundle.getString("current_play_time"));
                boolean canToggleTimer = resultBundle.getBoolean("can_start_timer");
                // When can_start_timer is true, the timer runs from position to the progress bar
                // maximum. Otherwise only the elapsed time is shown.
                if (canToggleTimer) {
                    startProgressTimerRange(position, getProgressBar().getMax());
                } else {
                    updateTimeSpent(position);
                }

                WearableUtils.sendSpeakerData("playTime",
                        resultBundle.getString("current_play_time"));
            } catch (NumberFormatException ex) {
                showShortToastRes(R.string.cant_obtain_current_playing_time);
            }
            break;
        }
        // Pause stops the progress timer and reports "pause" plus the paused time to wearables.
        case 20026: {
            updatePlayButton();
            onHide();
            stopProgressTimer();

            WearableUtils.sendSpeakerData("playStatus", "pause");
            WearableUtils.sendSpeakerData("playTime", resultBundle.getString("play_time"));
            break;
        }
        // Play restarts the timer from the reported play_time up to the bar maximum.
        case 20016: {
            updatePlayButton();
            startProgressTimerRange(parseNumber(resultBundle.getString("play_time")),
                    getProgressBar().getMax());
            onHide();
            WearableUtils.sendSpeakerData("playStatus", "play");
            WearableUtils.sendSpeakerData("playTime", resultBundle.getString("play_time"));
            break;
        }
        case 20025: {
            updatePlayButton();
            stopProgressTimer();
            // Overwriting the id makes a later 20001 carrying the same track id count as a new
            // track.
            if (currentSong != null) {
                currentSong.trackId = clearedId;
            }

            WearableUtils.sendSpeakerData("playStatus", "stop");
            break;
        }
        case 20028: {
            updatePlayButton();
            onHide();
            break;
        }
        case 20032: {
            updatePlayButton();
            break;
        }
        case 20014: {
            onHide();
            break;
        }
        case 20018: {
            onShow();
            break;
        }
        // is_liked 1 clears likePending and marks the track favorite. Any other value, including 0
        // when the key is absent, clears dislikePending and unmarks it.
        case 20023: {
            int isLiked = resultBundle.getInt("is_liked");
            onHide();
            if (isLiked == 1) {
                likePending = false;
                isFavorite = true;
                setLikeButtonState(true);
                updateFavoriteText();

                showShortToastRes(R.string.melon_add_favorite_toast);
            } else {
                dislikePending = false;
                isFavorite = false;
                updateFavoriteText();
                showShortToastRes(R.string.melon_remove_favorite_toast);
            }
            break;
        }

        case 20009: {
            // The shuffle flag is stored on the connected speaker as well as shown on this view.
            SpeakerManager.getInstance().getConnectedSpeaker().setShuffle(resultBundle.getBoolean("shuffle_mode"));
            setShuffleOn(resultBundle.getBoolean("shuffle_mode"));

            break;
        }
        case 20008: {
            setRepeatMode(PlayerUtils.parseRepeatMode(resultBundle.getString("repeat_mode")));

            break;
        }
        case 20015: {
            onHide();
            break;
        }
        // A queue page arrived. Station mode keeps the queue button disabled, and a playlist also
        // sends the queue to wearables.
        case 20019: {
            hideQueueListProgress();
            loadPlaylist(resultBundle);

            if (isStation) {
                setQueueButtonEnabled(false);
            } else {
                WearableUtils.sendQueueDataOnRequest();
            }

            break;
        }
        case 200050: {
            showCountdownDialog(resultBundle.getString("countdown"));
            break;
        }
        case 200051: {
            UicSongItem newTrack = resultBundle.getParcelable("player_new_track");
            // Tracks are compared by title, artist and album, ignoring case, not by id. No current
            // track counts as a different track; no new track is ignored.
            if (newTrack != null && !isSameTrack(newTrack)) {
                initPlayerSession();
                currentSong = newTrack;
                updatePlayButton();
                setSourceType(currentSong.source);
                setSongInfo(currentSong);

                notifyListenersUpdate(currentSong);
                selectTrackInList(currentSong);
                setSourceType(currentSong.playType);
                setLikeState(currentSong.likeStatus);
                setFavoriteState(currentSong.favorite);

                // A single-track item or a station disables the queue button.
                if ("1".equals(currentSong.singleTrack) || isStation) {
                    setQueueButtonEnabled(false);
                }

                if (!currentSong.errorMessage.isEmpty()) {
                    showToast(currentSong.errorMessage);
                }
            }
            break;
        }

        // Loading failed: the session is reset, listeners receive an empty item, and the
        // loading-failed text and buffer error toast are shown.
        case 20048: {
            initPlayerSession();
            setTrackInfoRes(R.string.loading_failed, -1, -1);
            stopProgressTimer();
            updatePlayButton();
            notifyListenersUpdate(new UicSongItem());

            if (currentSong != null) {
                setSourceType(currentSong.playType);
            }
            selectTrackInList(new UicSongItem());

            if (isStation) {
                setQueueButtonEnabled(false);
            }

            onHide();

            showLongToastRes(R.string.media_buffer_error_msg);
            break;
        }
        }

    }

    /**
     * Handles error events. errorText combines the message and code before the switch; each case
     * shows errorText, errorMsg or the raw code.
     */
    @Override
    protected synchronized void onPlayerEvent(int eventId, Bundle resultBundle) {
        if (currentSong != null) {
            setSongInfo(currentSong);
        }
        String errorMsg = resultBundle.getString("error_message");
        String errorCode = resultBundle.getString("error_code");
        String errorText = CommonUtils.getErrorMessage(context, errorMsg, errorCode);

        switch (eventId) {
        case 20005: {
            onHide();
            // The timer resumes only if now-playing state reports playback running.
            if (getNowPlaying() != null && getNowPlaying().isPlaying()) {
                startProgressTimer();
            }

            showToast(errorMsg);
            break;
        }
        case 20023: {
            onHide();
            // A pending like is undone by restoring the normal like image. A pending dislike only
            // clears its flag. With neither pending, the favorite toggle is reversed.
            if (likePending) {
                likePending = false;
                setLikeButtonState(false);
                updateFavoriteText();
            } else if (dislikePending) {
                dislikePending = false;
            } else {
            // the like command failed, so undo the optimistic favorite toggle
            isFavorite = !isFavorite;
            }
            updateFavoriteText();

            // Thumbs are enabled again whatever was pending, so the user can retry.
            setThumbsEnabled(true);

            showToast(errorText);
            break;
        }
        case 20024: {
            updatePlayButton();
            onHide();
            showToast(resultBundle.getString("error_code"));
            break;
        }
        // Besides stopping, the session is reset to the loading state.
        case 20025: {
            updatePlayButton();
            initPlayerSession();
            stopProgressTimer();
            if (currentSong != null) {
                currentSong.trackId = clearedId;
            }
            break;
        }

        // Starting a new track failed. This resets the screen the same way as response 20048 but
        // shows errorText.
        case 20001: {
            initPlayerSession();
            setTrackInfoRes(R.string.loading_failed, -1, -1);
            stopProgressTimer();
            updatePlayButton();
            notifyListenersUpdate(new UicSongItem());

            if (currentSong != null) {
                setSourceType(currentSong.playType);
            }
            selectTrackInList(new UicSongItem());

            onHide();
            if (isStation) {
                setQueueButtonEnabled(false);
            }

            showToast(errorText);
            break;
        }
        case 200051: {
            showToast(errorText);
            break;
        }
        case 20035: {
            stopProgressTimer();
            updatePlayButton();
            onHide();
            showToast(errorText);
            break;
        }
        case 20015:
        case 20016: {
            onHide();
            break;
        }
        case 20019: {
            hideQueueListProgress();
            if (currentSong != null) {
                // The failure is reported only when the current track expects a non-empty
                // playlist.
                if (currentSong.playlistSize != 0) {
                    showShortToastRes(R.string.cant_load_playlist);
                }
            }
            break;
        }
        case 20028: {
            updatePlayButton();
            onHide();
            break;
        }
        case 20027: {
            // Only a MEDIA_BUFFER_ERROR code, compared case-insensitively, produces a toast. Other
            // codes are ignored.
            if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errorCode)) {
                showLongToastRes(R.string.media_buffer_error_msg);
            }
            break;
        }
        }

    }

    @Override
    protected void onServiceConnected() {
        // playUdn is non-empty only until sendStartCommand clears it, so a second service
        // connection does not start playback again.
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
    protected void initPlayerSession() {
        currentSong = null;
        setTrackInfoRes(R.string.loading_data, -1, -1);
    }

    @Override
    protected void setSourceType(String sourceType) {
        if ("station".equals(sourceType)) {
            isStation = true;
            getOptionButton().setOnClickListener(this);
            if (!isEqPanelVisible()) {
                applyPrevNextThumbLayout();
            } else {
                applyThumbsLayout();
                updateVolumeVisibility();
            }
            setQueueVisible(false);
        } else {
            isStation = false;
            getOptionButton().setOnClickListener(this);

            applyFullControlsLayout();
            updateVolumeVisibility();
            setQueueVisible(true);
        }

        // The queue button is enabled exactly when the source type is not "station".
        setQueueButtonEnabled(!"station".equals(sourceType));
    }

    @Override
    public void onShow() {
        super.onShow();
        disableView(getNextButton());
        disableView(getPrevButton());
        setControlsEnabled(false);

        setThumbsEnabled(false);
    }

    @Override
    public void onHide() {
        super.onHide();
        enableView(getNextButton());
        enableView(getPrevButton());

        setThumbsEnabled(true);
        if (!isStation) {
            setControlsEnabled(true);
        } else {
            setControlsEnabled(false);
        }
    }

    @Override
    protected void sendStartCommand() {
        stopProgressTimer();
        messageSender.start(playUdn);
        playUdn = "";
    }

    /**
     * start_index 0 replaces the list and any other index appends. For example, a page at 0 with
     * 360 items clears and fills the list, and a page at 360 adds behind it. An empty page leaves
     * the rows, shows a toast and sets the speaker playlist to null.
     */
    private void loadPlaylist(Bundle resultBundle) {
        ArrayList<UicSongItem> songsList = resultBundle.getParcelableArrayList("current_playlist");
        // The speaker receives the list of this page only, set before the empty check.
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(songsList);

        totalListCount = resultBundle.getInt("total_list_count");
        int startIndex = resultBundle.getInt("start_index");
        if (!songsList.isEmpty()) {
            if (startIndex == 0) {
                playlistAdapter.clearItems();
            }

            playlistAdapter.addItems(songsList);
            selectTrackInList(currentSong);
        } else {
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
        }

    }

    /**
     * Replaces the queue with one track. totalListCount 1 keeps onStop from paging further.
     */
    private void setSingleTrackPlaylist(UicSongItem track) {
        ArrayList<UicSongItem> songsList = new ArrayList<UicSongItem>();
        songsList.add(track);
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(songsList);

        totalListCount = 1;
        if (!songsList.isEmpty()) {
            playlistAdapter.clearItems();
            playlistAdapter.addItems(songsList);
            selectTrackInList(currentSong);
        } else {
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
        }
    }

    private void selectTrackInList(UicSongItem song) {
        if (playlistAdapter != null && song != null) {
            int index = playlistAdapter.findPosition(song);
            // findPosition results outside 0 to count minus 1, such as a negative not-found value,
            // leave the selection unchanged.
            if (index >= 0 && index < playlistAdapter.getCount()) {
                getQueueListView().setSelection(index);
            }
        }
    }

    private void disableThumbsForLike() {
        setThumbsEnabled(false);

    }

    private void disableThumbsForDislike() {
        setThumbsEnabled(false);

    }

    private void clearFavorite() {
        isFavorite = false;
        updateFavoriteText();
    }

    protected void setLikeButtonState(boolean isLiked) {

        if (isLiked) {
            thumbUpButton.setBackgroundResource(R.drawable.melon_now_playing_ic_like_selected);
        } else {
            thumbUpButton.setBackgroundResource(R.drawable.melon_now_playing_ic_like_normal);
        }
    }

    /**
     * True enables both thumb buttons and false disables both.
     */
    private void setThumbsEnabled(boolean show) {
        if (show) {
            enableView(thumbUpButton);
            enableView(thumbDownButton);
        } else {
            disableView(thumbUpButton);
            disableView(thumbDownButton);
        }
    }

    // likeType: -1 = not liked, 1 = liked
    private void setLikeState(int likeType) {
        // clearFavorite runs first, so any likeType other than 1, such as 0, leaves the track
        // marked not favorite.
        clearFavorite();
        switch (likeType) {
        case -1: {
            isFavorite = false;
            updateFavoriteText();
            break;
        }
        case 1: {
            isFavorite = true;
            setLikeButtonState(true);
            updateFavoriteText();
            break;
        }
        }
    }

    /**
     * Every caller invokes this right after setLikeState, so the favorite flag of the track sets
     * the final isFavorite value.
     */
    private void setFavoriteState(boolean favorite) {
        if (!favorite) {
            isFavorite = false;
            updateFavoriteText();
        } else {
            isFavorite = true;
            updateFavoriteText();
        }
    }

    private boolean isSameTrack(UicSongItem song) {
        // Compares title, artist and album, ignoring case.
        return song != null && currentSong != null && song.title.equalsIgnoreCase(currentSong.title)
                && song.artist.equalsIgnoreCase(currentSong.artist)
                && song.album.equalsIgnoreCase(currentSong.album);
    }

    @Override
    protected void resetPlayerState() {
        super.resetPlayerState();
        if (playlistAdapter != null) {
            playlistAdapter.clearItems();
        }
    }

    private void updateFavoriteText() {
        if (isFavorite) {
            // The label offers the opposite action: remove when favorite, add when not.
            favoriteTrackText.setText(R.string.melon_remove_favorite);
        } else {
            favoriteTrackText.setText(R.string.melon_add_favorite);
        }
    }

    private void showCountdownDialog(String value) {
        onHide();

        // A non-numeric value throws NumberFormatException, which this method does not catch.
        int delay = Integer.parseInt(value.trim());

        BaseDialog dlg = DialogFactory
                .createCountdownDialog(context, context.getString(R.string.melon_dialog_title),
                        context.getString(R.string.melon_dialog_message), R.string.melon_no_text,
                        R.string.melon_yes_text, popupListener, delay,
                        new PopupDialog.SinglePopupListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming sends Status 0, the same as popupListener's second
                                // option.
                                RemoteCommandSender
                                        .send(new CpmCommand(
                                                "CPM?cmd=<name>PopupAction</name><p type=\"dec\" name=\"Status\" val=\"%s\"/>")
                                                .withArgs(new Object[]{"0"}).build());
                            }
                        });

        // The dialog closes only through its buttons or confirmation, not by touching outside it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

    }

    @Override
    protected void onColorThemeChanged() {

        LightingColorFilter filter;

        // LightingColorFilter multiplies each channel and then adds. White multiply and add push
        // every channel to 255, so the icon turns white. Zero multiply and add turn it black.
        if (isDarkTheme()) {
            filter = new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF);
        } else {
            filter = new LightingColorFilter(0xFF000000, 0xFF000000);
        }

        // A button with a request pending keeps its current tint.
        if (!likePending) {
            thumbUpButton.getBackground().setColorFilter(filter);
        }
        if (!dislikePending) {
            thumbDownButton.getBackground().setColorFilter(filter);
        }
    }
}
