/*
 * Drives the Pandora now-playing screen. It wires the thumb up/down, bookmark and "why this track"
 * controls to messageSender requests, then reacts to numeric reply codes in onPlayerResponse and
 * to error codes in onPlayerEvent. A user action usually calls onShow, which locks the play
 * controls and thumbs and schedules a loading indicator. A later reply calls onHide to undo that.
 * The isLiked and isDisliked flags hold the rating shown on screen and are reconciled when the
 * rating reply (20023) or its error arrives, while playTimeSeconds carries the last reported
 * position across time updates, track changes and timer restarts.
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

import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.common.text.StringResources;
import com.samsung.roomspeaker.modes.dialogs.ConfirmDialog;
import com.samsung.roomspeaker.modes.dialogs.DialogFactory;
import com.samsung.roomspeaker.speaker.widget.item.SpeakerItem;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class PandoraPlayerController extends BasePlayerViewController {

    /**
     * Set by a thumb press or by the song's rating, and cleared by resetThumbState.
     * onColorThemeChanged skips tinting a button whose flag is set.
     */
    private boolean isLiked;
    private boolean isDisliked;
    /**
     * Last reported position in seconds, written by responses 10019 and 20016, reset to 0 by code
     * 20025, and used as the start point when a new track starts its timer.
     */
    private int playTimeSeconds;

    /**
     * In event 20030, this code resets the session and shows the failure text, but only while the
     * now-playing state reports that nothing is playing.
     */
    public static final String PANDORA_LOAD_ERROR_CODE = "1005";

    private View thumbUpButton;
    private View thumbDownButton;

    public PandoraPlayerController(final Context context, View rootView) {
        super(context, rootView);
        initPlayerSession();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setQueueButtonEnabled(false);
        setShuffleRepeatVisible(false);
        getProgressBar().reset();
        applyThumbLayout();

        // Both option entries live in the dialog view inflated by setupViews, and each is
        // null-checked so a layout without it is tolerated.
        View optionsView = getDialogView().findViewById(R.id.player_bookmark_option);
        if (optionsView != null) {
            optionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the request is sent. onShow then locks the
                    // controls until reply or error 20002 calls onHide.
                    dismissOptionsDialog();
                    messageSender.addBookmark();
                    onShow();
                }
            });
        }
        optionsView = getDialogView().findViewById(R.id.player_why_this_track_option);
        if (optionsView != null) {
            optionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissOptionsDialog();
                    // The answer comes back as response 10020, which hides the loading state and
                    // opens a dialog with the "track_explain" text.
                    messageSender.requestWhyThisTrack();
                    onShow();
                }
            });
        }

        // The thumb buttons are used right after lookup without null checks, so the root layout
        // must contain both IDs.
        getRootView().findViewById(R.id.rl_thumb_btn_panel).setVisibility(View.VISIBLE);
        thumbUpButton = getRootView().findViewById(R.id.thumb_up_btn);
        thumbUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating is allowed only when allowFeedback is exactly 1. Otherwise the button's
                // highlight is cleared and a toast is shown instead of sending anything.
                if (currentSong != null && isThumbAllowed(currentSong.allowFeedback)) {
                    isLiked = true;
                    // When thumb up is pressed successfully, activate like
                    // status.
                    setThumbUpSelected(true);
                    setThumbDownSelected(false);
                    messageSender.rateTrack(true);
                    // Both thumbs stay disabled until the rating result arrives. Error event 20023
                    // re-enables them through setThumbsEnabled(true).
                    setThumbsEnabled(false);
                    onShow();
                } else {
                    setThumbUpSelected(false);
                    showShortToastRes(R.string.thumbs_not_allowed);
                }

            }
        });

        thumbDownButton = getRootView().findViewById(R.id.thumb_down_btn);
        thumbDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSong != null && isThumbAllowed(currentSong.allowFeedback)) {
                    // Unlike thumb-up, thumb-down also puts the track info into the loading state,
                    // and it clears isLiked before marking the dislike.
                    setTrackInfoRes(R.string.loading_data, -1, -1);
                    isDisliked = true;
                    isLiked = false;
                    setThumbUpSelected(false);
                    setThumbDownSelected(true);
                    messageSender.rateTrack(false);
                    setThumbsEnabled(false);
                    onShow();
                } else {
                    setThumbDownSelected(false);
                    showShortToastRes(R.string.thumbs_not_allowed);
                }
            }
        });
    }

    /**
     * Only 1 permits rating, so 0, -1 or any other value blocks both thumbs.
     */
    protected boolean isThumbAllowed(int allowFeedback) {
        return allowFeedback == 1;
    }

    @Override
    protected void onSpeakerItemSelected(SpeakerItem speaker) {

    }

    @Override
    protected void setupViews() {
        inflateDialogView(R.layout.player_pandora_option_menu_item);
    }

    @Override
    protected int getPlayerMode() {
        // Returns 3 while the EQ panel is visible and 2 otherwise.
        if (!isEqPanelVisible()) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    protected View getMiniPlayButtonView() {
        // The view used as the mini play button is the EQ entry inside the options dialog.
        return getDialogView().findViewById(R.id.player_eq_option);
    }

    @Override
    protected String getTagString() {
        return getClass().getSimpleName();
    }

    @Override
    protected String getServiceAction() {
        return "com.samsung.rsmainserver.broadcast_player_service_connected_pandora";
    }

    @Override
    public PlayerType getSourceType() {
        return PlayerType.PANDORA;
    }

    @Override
    protected int getPlayerId() {
        // Returns the player's icon drawable resource, not a numeric player ID.
        return R.drawable.setting_list_icon_pandora;
    }

    @Override
    protected String getPlayerName() {
        return context.getString(R.string.pandora);
    }

    @Override
    protected void refreshTitle() {
        // Sets the plain player name. showTrackInfo later extends it with " / station" when a
        // station name is known.
        setSourceTitle(getPlayerName());
    }

    @Override
    protected void onRestoreState(Parcelable parcelable) {
        // The cast assumes the saved state is a UicSongItem. A null state skips the display steps
        // but still requests the play status.
        currentSong = (UicSongItem) parcelable;
        if (currentSong != null) {
            showTrackInfo(currentSong);
            applyLikeStatus(currentSong.allowFeedback, currentSong.rating);
            setProgressMax(currentSong.duration);

            WearableUtils.sendNowPlayingDataOnRequest();
        }
        // The device is asked for the current status whatever was restored, and onHide clears any
        // loading lock left from before.
        messageSender.requestPlayStatus();
        onHide();
        notifyListenersUpdate(currentSong);
    }

    @Override
    protected void onControlClicked(View v, int id) {
        // Only the next button is handled here. The loading text and onShow lock stay until a
        // later reply calls onHide.
        if (id == R.id.player_next) {
            setTrackInfoRes(R.string.loading_data, -1, -1);
            onShow();
            messageSender.skipTrack();
        }
    }

    @Override
    protected synchronized void onPlayerResponse(int code, Bundle data) {
        switch (code) {
            // play time update
            case 10019:
                try {
                    // The raw string is stored on the connected speaker before parsing, so a
                    // non-numeric value still reaches the speaker model. Only the toast path then
                    // runs.
                    SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = data
                            .getString("current_play_time");
                    playTimeSeconds = Integer.parseInt(data
                            .getString("current_play_time"));
                    WearableUtils.sendSpeakerData(
                            "playTime",
                            data.getString("current_play_time"));
                    // For example, "95" sets playTimeSeconds to 95. With can_start_timer, the
                    // timer runs from 95 up to the progress bar maximum. Without it, only the
                    // elapsed time display shows 95.
                    if (data.getBoolean("can_start_timer")) {
                        startProgressTimerRange(playTimeSeconds, getProgressBar().getMax());
                    } else {
                        updateTimeSpent(playTimeSeconds);
                    }
                } catch (NumberFormatException e) {
                    showShortToastRes(R.string.cant_obtain_current_playing_time);
                }
                break;
            // explanation why this track is played
            case 10020:
                onHide();
                DialogFactory.create(context,
                        R.string.pandora_why_this_track, data.getString("track_explain"), null).show();
                break;
            // new track
            case 20001:
                UicSongItem newTrack = data.getParcelable("player_new_track");

                // A track counts as new unless isSameTrack matches it against both currentSong and
                // the text now on screen. This avoids resetting thumbs and the timer for a
                // repeated notification.
                if (!isSameTrack(newTrack)) {
                    // prepareLoading resets the thumbs and stops the timer with a zero maximum.
                    // The new song's rating and duration are then applied, and the timer resumes
                    // from the last reported position.
                    prepareLoading(false);
                    updatePlayButton();
                    currentSong = newTrack;
                    applyLikeStatus(currentSong.allowFeedback, currentSong.rating);
                    setProgressMax(currentSong.duration);
                    startProgressTimerFrom(playTimeSeconds);

                    // A null station name is treated as nothing playing, so the no-music state
                    // replaces the track display and listeners are not notified.
                    if (currentSong.stationName == null) {
                        showNoMusicState();
                    } else {
                        showTrackInfo(newTrack);
                        notifyListenersUpdate(currentSong);
                    }
                }
                // These steps run whether or not the track changed. They notify the wearable and
                // clear the connected speaker's playlist when a speaker is connected.
                WearableUtils.sendNowPlayingDataOnRequest();

                if (SpeakerManager.getInstance().getConnectedSpeaker() != null) {
                    SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
                }
                WearableUtils.sendQueueDataOnRequest();
                break;
            // bookmark added
            case 20002:
                onHide();
                showShortToastRes(R.string.pandora_bookmark_added);
                break;
            // 20003 restarts the progress timer and 20004 stops it. Both refresh the play button
            // and release the loading lock.
            case 20003:
                updatePlayButton();
                onHide();
                startProgressTimer();
                break;
            case 20004:
                stopProgressTimer();
                updatePlayButton();
                onHide();
                break;
            case 20005:
                onHide();
                break;
            case 20014:
                // If play_time is missing or not numeric, the fallback is one second before the
                // stored position, so 95 gives 94. playTimeSeconds itself is left unchanged here.
                int playTime = parseNumberOrDefault(
                        data.getString("play_time"), playTimeSeconds - 1);
                if (data.getBoolean("can_start_timer")) {
                    startProgressTimerFrom(playTime);
                }
                onHide();
                break;
            case 20016:
                onHide();
                updatePlayButton();
                // A bad play_time keeps the previous value. The timer is then restarted towards
                // the progress maximum, and the new position is pushed to the speaker model and
                // the wearable.
                playTimeSeconds = parseNumberOrDefault(data
                        .getString("play_time"), playTimeSeconds);
                startProgressTimerRange(playTimeSeconds, getProgressBar().getMax());
                SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = data
                        .getString("play_time");
                WearableUtils.sendSpeakerData("playStatus", "play");
                WearableUtils.sendSpeakerData(
                        "playTime",
                        data.getString("play_time"));
                break;
            case 20018:
                onShow();
                break;
            // like result
            case 20023:
                // Any value other than 1 only clears isDisliked and leaves the thumb visuals as
                // they are. The like path also shows a toast naming the song.
                boolean liked = 1 == data.getInt("is_liked");
                onHide();
                if (liked) {
                    isLiked = true;
                    // When thumb up is pressed successfully, activate like
                    // status.
                    setThumbUpSelected(true);
                    setThumbDownSelected(false);
                    showToast(getLikeMessage());
                } else {
                    isDisliked = false;
                }
                break;
            case 20025:
                // The position is reset to 0 so the next track's timer starts from the beginning.
                // Code 20026 below stops the timer but keeps the position.
                playTimeSeconds = 0;
                stopProgressTimer();
                updatePlayButton();
                WearableUtils.sendSpeakerData("playStatus", "stop");
                break;
            case 20026:
                stopProgressTimer();
                updatePlayButton();
                WearableUtils.sendSpeakerData("playStatus", "pause");
                WearableUtils.sendSpeakerData("playTime", data.getString("play_time"));
                break;
            // playback timeout
            case 20029:
                DebugLog.debug("DEBUG",
                        "$$$$$PandoraPlayerViewController:onProcessOkResponse() : PLAYER_PLAYBACK_STATUS_TIMEOUT");
                // Playback is paused before the prompt is shown. Confirming the dialog calls
                // onShow and sends play.
                stopProgressTimer();
                updatePlayButton();
                messageSender.pause();
                showLongPlayDialog(StringResources.Formatter.format(context,
                        R.string.pandora_are_you_still_there, new Object[0]));
                break;
            case 20030:
                onHide();
                break;
            case 20048:
                onHide();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                showLongToastRes(R.string.media_buffer_error_msg);
                break;
            default:
                break;
        }
    }

    @Override
    protected synchronized void onPlayerEvent(int code, Bundle data) {
        if (currentSong != null) {
            showTrackInfo(currentSong);
        }

        final String errorMessage = data.getString("error_message");
        final String errorCode = data.getString("error_code");
        final String errorText = CommonUtils.getErrorMessage(context, errorMessage, errorCode);

        switch (code) {
            case 10019:
                if (currentSong != null && currentSong.stationName == null) {
                    showNoMusicState();
                }
                break;
            case 10020:
                onHide();
                showToast(errorText + " " + context.getResources().getString(R.string.cant_obtain_data));
                break;
            case 20001:
                onHide();
                // Error code "72" skips refreshing the play button, but the error toast is still
                // shown.
                if (!data.getString("error_code").equals("72")) {
                    updatePlayButton();
                }
                showToast(errorText);
                break;
            case 20002:
                onHide();
                showToast(errorText);
                break;
            case 20003:
                onHide();
                updatePlayButton();
                showShortToastRes(R.string.cant_play_this_track);
                break;
            case 20004:
                onHide();
                showShortToastRes(R.string.cant_pause_this_track);
                break;
            case 20005:
                onHide();
                showToast(errorText);
                break;
            case 20023:
                onHide();

                // Rolls back the optimistic thumb choice. With code 1037, the dislike highlight
                // stays even though its flag is cleared, and code 1036 forces dislike on and like
                // off. Both buttons are re-enabled in every case.
                if (isLiked) {
                    isLiked = false;
                    setThumbUpSelected(false);
                }
                if (isDisliked) {
                    isDisliked = false;
                    if (!errorCode.equals("1037")) {
                        setThumbDownSelected(false);
                    }
                }
                if (errorCode.equals("1036")) {
                    setThumbUpSelected(false);
                    setThumbDownSelected(true);
                }
                setThumbsEnabled(true);
                showToast(errorText);
                break;
            case 20025:
                stopProgressTimer();
                playTimeSeconds = 0;
                break;
            case 20027:
                if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errorCode)) {
                    showLongToastRes(R.string.media_buffer_error_msg);
                }
                break;
            case 20030:
                onHide();
                // A 1005 load error while nothing is playing resets the session: currentSong
                // becomes null, thumbs are reset and the info shows the failure text.
                if (PANDORA_LOAD_ERROR_CODE.equals(errorCode) && getNowPlaying() != null
                        && !getNowPlaying().isPlaying()) {
                    initPlayerSession();
                    setTrackInfoRes(R.string.loading_fail, -1, -1);
                }
                showToast(errorText);
                break;
            case 20035:
                updatePlayButton();
                onHide();
                // Error 1035 only shows its message and keeps the timer running. Any other code
                // stops the timer without a toast.
                if ("1035".equalsIgnoreCase(errorCode)) {
                    showToast(errorText);
                } else {
                    stopProgressTimer();
                }
                break;
            default:
                break;
        }
    }

    private String getLikeMessage() {
        String result;

        // The song-specific text is formatted with title and artist. The generic liked text is
        // used when no song is known.
        if (currentSong != null) {
            String songName = currentSong.title;
            String artistName = currentSong.artist;
            result = context.getString(R.string.you_like_the_song, songName, artistName);
        } else {
            result = context.getResources().getString(R.string.pandora_song_liked);
        }

        return result;
    }

    @Override
    protected void onServiceConnected() {
        // Listeners are notified that the player is prepared before any pending start command is
        // sent.
        notifyPlayerPrepared();
        sendStartCommand();
    }

    private void showLongPlayDialog(String timeoutMessage) {
        DebugLog.debug("DEBUG", "$$$$$$$$$$showLongPlayDialog() ::: timeoutMessage : " + timeoutMessage);
        // The cast assumes DialogFactory returns a ConfirmDialog when a listener is passed.
        // Single-button mode leaves confirm as the only choice.
        ConfirmDialog dlg = (ConfirmDialog) DialogFactory.create(context,
                R.string.pandora_long_play, timeoutMessage, new ConfirmDialog.SinglePopupListener() {

                    @Override
                    public void onConfirm() {
                        onShow();
                        messageSender.play();
                    }
                });
        dlg.setSingleButtonMode(true);
        dlg.show();
    }

    private boolean isSameTrack(UicSongItem newTrack) {
        // Returns true only when the new title equals the current one ignoring case, the artists
        // are equal, and the title and artist views show that same text. For example, if the
        // current song is "Song"/"Band" but the title view shows other text, the result is false
        // and the track is reloaded. Null view text is compared as "".
        return newTrack != null
                && currentSong != null
                && newTrack.title != null && newTrack.title.equalsIgnoreCase(currentSong.title)
                && CommonUtils.areEqual(newTrack.artist, currentSong.artist)
                && currentSong.title != null
                && currentSong.title.equalsIgnoreCase(getSongNameView().getText() != null ? getSongNameView().getText().toString() : "")
                && currentSong.artist != null
                && currentSong.artist.equalsIgnoreCase(getArtistView().getText() != null ? getArtistView().getText().toString() : "");
    }

    @Override
    protected void initPlayerSession() {
        // Also called from the constructor. It clears the song so the next 20001 response is
        // always treated as a new track.
        currentSong = null;
        prepareLoading(true);
    }

    private void prepareLoading(boolean canResetBuffering) {
        // Resets the thumbs, stops the timer, shows the loading text and sets the progress maximum
        // to zero. canResetBuffering is not read.
        resetThumbState();
        stopProgressTimer();
        setTrackInfoRes(R.string.loading_data, -1, -1);
        setProgressMax(0);
    }

    /**
     * The station name is appended to the source title only when present. The elapsed time is read
     * from currentSong, not from the argument, so currentSong must be non-null.
     */
    protected void showTrackInfo(UicSongItem song) {
        if (song.stationName != null) {
            setSourceTitle(getPlayerName() + " / " + song.stationName);
        }
        setSongName(song.title);
        setArtistName(song.artist);
        updateTimeSpent(currentSong.currentTime);
    }

    private void showNoMusicState() {
        // Clears the player view, marks no music, tells the wearable, and hides the thumbs because
        // there is nothing to rate.
        resetPlayerView();
        setNoMusic(true);
        WearableUtils.sendNoMusicNowPlaying();
        setThumbsVisible(false);
    }

    private void resetThumbState() {
        isLiked = false;
        isDisliked = false;
        setThumbUpSelected(false);
        setThumbDownSelected(false);
        setThumbsEnabled(true);
    }

    private void setThumbsEnabled(boolean state) {
        setThumbUpEnabled(state);
        setThumbDownEnabled(state);
    }

    /**
     * These null checks let the enable helpers run before initViews. setThumbUpSelected and
     * setThumbDownSelected have no such check and need the buttons to exist.
     */
    private void setThumbUpEnabled(boolean state) {
        if (null != thumbUpButton) {
            thumbUpButton.setEnabled(state);
        }
    }

    private void setThumbDownEnabled(boolean state) {
        if (null != thumbDownButton) {
            thumbDownButton.setEnabled(state);
        }
    }

    protected void setThumbUpSelected(boolean isSelected) {
        if (isSelected) {
            thumbUpButton.setBackgroundResource(R.drawable.now_playing_ic_like_selected);
        } else {
            thumbUpButton.setBackgroundResource(R.drawable.now_playing_ic_like);
        }
    }

    protected void setThumbDownSelected(boolean isSelected) {
        if (isSelected) {
            thumbDownButton.setBackgroundResource(R.drawable.now_playing_ic_dislike_selected);
        } else {
            thumbDownButton.setBackgroundResource(R.drawable.now_playing_ic_dislike);
        }
    }

    /**
     * Showing or hiding is delegated to the base class enableView and disableView for both buttons
     * together.
     */
    private void setThumbsVisible(boolean isVisible) {
        if (isVisible) {
            enableView(thumbUpButton);
            enableView(thumbDownButton);
        } else {
            disableView(thumbUpButton);
            disableView(thumbDownButton);
        }
    }

    private void applyLikeStatus(int allowFeedback, int rating) {
        // Starts from a cleared state. For example, allowFeedback 1 with rating -1 sets isDisliked
        // and highlights dislike with both buttons enabled, while allowFeedback 0 disables both
        // whatever the rating is. Unlisted ratings leave the cleared state.
        resetThumbState();
        if (allowFeedback == 0) {
            setThumbsEnabled(false);
        } else {
            switch (rating) {
                case 1:
                    isLiked = true;
                    isDisliked = false;
                    setThumbUpSelected(true);
                    break;
                case -1:
                    isLiked = false;
                    isDisliked = true;
                    setThumbDownSelected(true);
                    break;
                case 0:
                    break;
            }
        }
    }

    /**
     * This no-argument Handler runs on the Looper of the thread that builds the controller.
     * Message 0 shows the play-controls spinner unless the sliding panel is collapsed.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.debug(getTagString(), "showProgress");

            if (getPanelLayout() != null
                    && getPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                PandoraPlayerController.this.getPlayControlsProgressBar().setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onShow() {
        // The 2000 ms delay means a reply that calls onHide sooner removes the message, so the
        // spinner never appears for fast replies.
        progressHandler.sendEmptyMessageDelayed(0, 2000);
        super.onShow();
        disableView(getPlayPauseToggle());
        disableView(getNextButton());
        setThumbsVisible(false);
    }

    @Override
    public void onHide() {
        // Cancels a pending spinner before the base class runs, then re-enables the controls that
        // onShow locked.
        progressHandler.removeMessages(0);
        super.onHide();
        getPlayControlsProgressBar().setVisibility(View.GONE);
        enableView(getPlayPauseToggle());
        enableView(getNextButton());
        enableView(getOptionButton());
        setThumbsVisible(true);
    }

    @Override
    public boolean isLiveStream() {
        return true;
    }

    @Override
    protected void sendStartCommand() {
        // playUdn is used once and then emptied, so a repeated service connection does not restart
        // playback.
        if (!TextUtils.isEmpty(playUdn)) {
            messageSender.startPlayback(playUdn);
            playUdn = "";
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // The click listeners hold references to this controller, and detaching them on release
        // lets it be collected.
        if (thumbUpButton != null) {
            thumbUpButton.setOnClickListener(null);
        }
        if (thumbDownButton != null) {
            thumbDownButton.setOnClickListener(null);
        }
    }

    @Override
    protected void onColorThemeChanged() {
        LightingColorFilter colorFilter;
        // LightingColorFilter multiplies by the first color and adds the second. White/white
        // renders the icon white, and black/black renders it black. A button whose flag is set
        // keeps its own colors, so the selected highlight is not tinted.
        if (isDarkTheme()) {
            colorFilter = new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF);
        } else {
            colorFilter = new LightingColorFilter(0xFF000000, 0xFF000000);
        }
        if (!isLiked) {
            thumbUpButton.getBackground().setColorFilter(colorFilter);
        }
        if (!isDisliked) {
            thumbDownButton.getBackground().setColorFilter(colorFilter);
        }

    }
}
