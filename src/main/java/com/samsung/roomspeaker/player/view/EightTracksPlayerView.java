/*
 * Drives the 8tracks player screen by turning numbered response and event codes from the player
 * service into UI changes: track text, cover, a progress timer, play/next button states and two
 * toggle options (like mix, favorite track). User actions go out through messageSender, and the
 * matching response or event code later re-enables the controls and confirms or rolls back the
 * toggle. onShow and onHide bracket each wait for the service: onShow locks the controls and
 * schedules a delayed spinner, and onHide cancels the spinner and unlocks everything.
 * initPlayerSession clears all per-track state and runs at construction and again for each new
 * track.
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
import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.player.widgets.SongInfoDialog;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class EightTracksPlayerView extends BasePlayerViewController {

    /**
     * Selectors passed to setOptionState; any other value there changes nothing.
     */
    private static final int LIKE_INDEX = 1;
    private static final int STAR_INDEX = 0;

    private View likeMixOptionView;
    private TextView likeMixText;
    private View starOptionView;
    private TextView starText;
    /**
     * Local mirror of the option state, flipped optimistically on click and overwritten by service
     * data through setOptionState.
     */
    private boolean starred;
    private boolean liked;

    /**
     * Last play position in seconds as parsed from the service; it seeds the progress timer and
     * the fallback in the play time update case.
     */
    private int playTime;
    private BaseDialog infoDialog;
    /**
     * Shows the controls' progress bar only if the delayed message queued by onShow is still
     * pending when it fires. For example, onShow at 0 s and onHide at 1.5 s removes the message,
     * so no spinner appears; with no onHide by 2 s the spinner shows unless the sliding panel is
     * collapsed.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.d(getTagString(), "showProgress");
            if (getPanelLayout() != null && getPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                getPlayControlsProgressBar().setVisibility(View.VISIBLE);
            }
        }
    };

    protected EightTracksPlayerView(Context anchorContext, View rootView) {
        super(anchorContext, rootView);
        // The views are wired first so that initPlayerSession can set the option texts, which
        // needs likeMixText and starText.
        initPlayerViews();
        initPlayerSession();
    }

    @Override
    protected void setupViews() {
        inflateDialogView(R.layout.player_eight_track_option_menu_item);
    }

    private void initPlayerViews() {
        // Queue, shuffle/repeat and seeking are switched off for this source.
        setQueueButtonEnabled(false);
        setShuffleRepeatVisible(false);
        getProgressBar().setSeekEnabled(false);
        applyNextLayout();

        likeMixOptionView = getDialogView().findViewById(R.id.player_like_mix_option);
        if (likeMixOptionView != null) {
            likeMixText = (TextView)getDialogView().findViewById(R.id.player_like_mix_text);
            // The click hides the dialog and locks the options, then flips the flag, sends it and
            // updates the label before any reply arrives; response 20037 re-enables the options,
            // and event 20037 restores the state the service reports.
            likeMixOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    disableOptions();
                    liked = !liked;
                    messageSender.likeMix(liked);
                    setLikeMixText(liked);
                }
            });

        }
        starOptionView = getDialogView().findViewById(R.id.player_star_option);
        if (starOptionView != null) {
            starText = (TextView)getDialogView().findViewById(R.id.player_star_text);

            // Same optimistic flow as the like option, confirmed by response 20023 or corrected by
            // event 20023.
            starOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    disableOptions();
                    starred = !starred;
                    messageSender.favoriteTrack(starred);
                    setStarText(starred);
                }
            });
        }

        View aboutThisMixBtn = getDialogView().findViewById(R.id.about_this_mix_option);
        if (aboutThisMixBtn != null) {
            aboutThisMixBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    showSongInfoDialog();

                }
            });
        }

    }

    @Override
    protected int getPlayerMode() {
        // Returns 3 while the EQ panel is hidden and 4 while it is visible.
        return !isEqPanelVisible() ? 3 : 4;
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
        return "com.samsung.rsmainserver.broadcast_player_service_connected_eight_tracks";
    }

    @Override
    protected void onRestoreState(Parcelable extraStuff) {
        // The saved parcelable is expected to be the UicSongItem stored as currentSong; null skips
        // restoring the UI but still asks the service for track info.
        currentSong = (UicSongItem) extraStuff;
        if (currentSong != null) {
            showSongInfo(currentSong);
            setProgressMax(currentSong.duration);
            setOptionState(LIKE_INDEX, currentSong.liked);
            setOptionState(STAR_INDEX, currentSong.favorite);
            WearableUtils.sendNowPlayingDataOnRequest();
        }
        messageSender.requestTrackInfo();
        // Clears any loading state and unlocks the controls, since no request is pending after a
        // restore.
        onHide();
        notifyListenersUpdate(currentSong);
    }

    @Override
    protected void onControlClicked(View control, int controlId) {
        // Only the next button is handled here; it shows the loading text and locks the controls
        // through onShow until a response calls onHide.
        if (controlId == R.id.player_next) {
            setTrackInfoRes(R.string.loading_data, -1, -1);
            onShow();
            messageSender.nextTrack();
        }
    }

    @Override
    protected int getPlayerId() {
        return R.drawable.source_ic_8tracks;
    }

    @Override
    protected String getPlayerName() {
        return context.getString(R.string.eight_tracks);
    }

    @Override
    protected void refreshTitle() {
        setSourceTitle(getPlayerName());
    }

    @Override
    protected synchronized void onPlayerResponse(int responseCode, Bundle responseData) {
        switch (responseCode) {

            // play
            case 20003:
                // Timer restarts and controls unlock once play is confirmed.
                updatePlayButton();
                onHide();
                startProgressTimer();
                break;

            // new track
            case 20001:
                // update track info
                UicSongItem newTrack = responseData.getParcelable("player_new_track");
                // With no current song this is false, so the first track after a session reset is
                // always applied in full. No track is ignored.
                if (newTrack != null && !isSameSong(newTrack)) {
                    // Resets currentSong to null and blanks the UI, so every field below is
                    // rebuilt from the bundle.
                    initPlayerSession();
                    newTrack = responseData.getParcelable("player_new_track");
                    updatePlayButton();
                    currentSong = newTrack;

                    // set progress range
                    setProgressMax(currentSong.duration);
                    // The range starts at the last known playTime, which initPlayerSession does
                    // not reset.
                    startProgressTimerRange(playTime, currentSong.duration);
                    showSongInfo(currentSong);
                    // set playback button state
                    setOptionState(LIKE_INDEX, currentSong.liked);
                    setOptionState(STAR_INDEX, currentSong.favorite);
                    // notify on events
                    notifyListenersUpdate(currentSong);
                    enableOptions();

                    WearableUtils.sendNowPlayingDataOnRequest();
                    // The speaker's stored playlist is cleared before queue data is pushed to the
                    // wearable.
                    SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
                    WearableUtils.sendQueueDataOnRequest();
                }
                break;

            // current play time
            case 10019:
                try {
                    // The raw string is stored on the speaker's track info before parsing, so a
                    // non-numeric value is still stored there while playTime keeps its old value
                    // and a toast is shown.
                    SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = responseData
                            .getString("current_play_time");
                    playTime = Integer.parseInt(responseData.getString("current_play_time"));
                    WearableUtils.sendSpeakerData("playTime", String.valueOf(playTime));
                    // When can_start_timer is true the timer runs from the new time to the current
                    // maximum; otherwise only the elapsed-time display moves.
                    boolean canUpdate = responseData.getBoolean("can_start_timer");
                    if (canUpdate) {
                        startProgressTimerRange(playTime, getProgressBar().getMax());
                    } else {
                        updateTimeSpent(playTime);
                    }
                } catch (NumberFormatException e) {
                    showShortToastRes(R.string.cant_obtain_current_playing_time);
                }
                break;

            case 20005:
                onHide();
                break;

            // play time update; falls back to one second before the last known time
            case 20014: {
                int newPlayTime;
                try {
                    newPlayTime = Integer.parseInt(responseData.getString("play_time"));
                } catch (NumberFormatException e) {
                    // For example, a last known time of 42 with an unparsable play_time gives 41.
                    newPlayTime = playTime - 1;
                }
                if (responseData.getBoolean("can_start_timer")) {
                    startProgressTimerFrom(newPlayTime);
                }
                onHide();
                break;
            }

            // stop
            case 20025:
                // Only the stored position is cleared here; event 20025 also stops the timer.
                playTime = 0;
                WearableUtils.sendSpeakerData("playStatus", "stop");
                break;

            case 20026:
                stopProgressTimer();
                updatePlayButton();
                WearableUtils.sendSpeakerData("playStatus", "pause");
                // The play_time string goes to the wearable as received, without parsing.
                WearableUtils.sendSpeakerData("playTime",
                        responseData.getString("play_time"));
                break;

            case 20016:
                onHide();
                updatePlayButton();
                SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo()
                        .playTime = responseData.getString("play_time");
                // A bad value keeps the previous playTime, so the timer resumes from the last
                // known position.
                playTime = parseNumberOrDefault(responseData.getString("play_time"), playTime);
                startProgressTimerRange(playTime, getProgressBar().getMax());
                WearableUtils.sendSpeakerData("playStatus", "play");
                WearableUtils.sendSpeakerData("playTime", String.valueOf(playTime));
                break;

            case 20018:
                onShow();
                break;

            // pause
            case 20004:
                stopProgressTimer();
                updatePlayButton();
                onHide();
                break;

            case 20048:
                onHide();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                showLongToastRes(R.string.media_buffer_error_msg);
                break;
            // favorite track
            case 20023:
                // The toggle is already applied locally, so the toast only reflects the is_liked
                // value the service returns.
                enableOptions();
                if (responseData.getBoolean("is_liked")) {
                    showShortToastRes(R.string.added_to_favorite_tracks);
                } else {
                    showShortToastRes(R.string.removed_from_favorite_tracks);
                }
                break;
            // liked mix
            case 20037:
                enableOptions();
                if (responseData.getBoolean("is_liked")) {
                    showShortToastRes(R.string.added_to_liked);
                } else {
                    showShortToastRes(R.string.removed_from_liked);
                }
                break;
        }
    }

    @Override
    protected synchronized void onPlayerEvent(int eventCode, Bundle eventData) {
        // Song info is redrawn before every event, and the error text is built up front, although
        // only some cases show it.
        if (currentSong != null) {
            showSongInfo(currentSong);
        }
        String error = eventData.getString("error_message");
        String code = eventData.getString("error_code");
        String errorStr = CommonUtils.getErrorMessage(context, error, code);
        switch (eventCode) {

            case 20004:
                onHide();
                showShortToastRes(R.string.cant_pause_this_track);
                break;

            case 20005:
                onHide();
                showToast(errorStr);
                break;

            case 20025:
                stopProgressTimer();
                playTime = 0;
                break;

            case 20003:
                onHide();
                updatePlayButton();
                showShortToastRes(R.string.cant_play_this_track);
                break;

            case 20001:
                onHide();
                showToast(errorStr);
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                break;
            case 20023:
                enableOptions();
                // Rolls the local star state back to the service's is_liked value after a failed
                // request.
                setOptionState(STAR_INDEX, eventData.getBoolean("is_liked"));
                showToast(errorStr);
                break;
            case 20037:
                enableOptions();
                setOptionState(LIKE_INDEX, eventData.getBoolean("is_liked"));
                showToast(errorStr);
                break;
            case 20035:
                updatePlayButton();
                onHide();
                // For code 1035 the timer keeps running and the error is shown; any other code
                // stops the timer silently.
                if ("1035".equalsIgnoreCase(code)) {
                    showToast(errorStr);
                } else {
                    stopProgressTimer();
                }
                break;
            case 20027:
                // Only a MEDIA_BUFFER_ERROR code produces feedback; other codes for this event are
                // ignored.
                if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(code)) {
                    showLongToastRes(R.string.media_buffer_error_msg);
                }
                break;
        }
    }

    @Override
    protected void onServiceConnected() {
        // Listeners learn the player is ready before the start command is sent.
        notifyPlayerPrepared();
        sendStartCommand();
    }

    private boolean isSameSong(UicSongItem newSong) {
        // The match is case-insensitive on title, album and artist, so "Song" and "SONG" with the
        // same album and artist count as the same track. A null title or no current song means a
        // different track.
        return (newSong != null)
                && currentSong != null
                && newSong.title != null && newSong.title.equalsIgnoreCase(currentSong.title)
                && newSong.album.equalsIgnoreCase(currentSong.album)
                && newSong.artist.equalsIgnoreCase(currentSong.artist);
    }

    @Override
    protected void initPlayerSession() {
        // Runs before every new track is applied, so a stale like or favorite state from the
        // previous track never carries over.
        currentSong = null;
        stopProgressTimer();
        setTrackInfoRes(R.string.loading_data, -1, -1);
        setProgressMax(0);
        updateTimeSpent(0);
        setOptionState(LIKE_INDEX, false);
        setOptionState(STAR_INDEX, false);
    }

    @Override
    protected void setTrackInfo(String trackName, String artistName, String albumName) {
        super.setTrackInfo(trackName, artistName, albumName);
    }

    @Override
    protected void setTrackInfoRes(int trackName, int artistName, int albumName) {
        super.setTrackInfoRes(trackName, artistName, albumName);
    }

    protected void showSongInfo(UicSongItem track) {
        if (track != null) {
            // The source title becomes the player name followed by " / " and the mix name; without
            // a mix name it is left as is.
            if (currentSong.mixName != null) {
                setSourceTitle(getPlayerName() + " / " + currentSong.mixName);
            }
            setSongName(track.title);
            setArtistName(track.artist);
            setCoverThumb(track.thumbnailUrl);
        } else {
            showShortToastRes(R.string.cant_update_song_info);
        }
    }

    /**
     * Keeps the boolean flag and its menu label in step, so the label always offers the opposite
     * of the current state.
     */
    private void setOptionState(int buttonId, boolean enable) {

        if (buttonId == STAR_INDEX) {
            starred = enable;
            setStarText(starred);
        }
        else if(buttonId == LIKE_INDEX) {
            liked = enable;
            setLikeMixText(liked);
        }

    }

    private void setStarText(boolean enable) {
        // The text names the action the next click would perform: while starred it offers removal.
        if(enable) {
            starText.setText(R.string.remove_from_favorite_tracks);
        } else {
            starText.setText(R.string.add_to_favorite_tracks);
        }

    }
    private void setLikeMixText(boolean enable) {
        if(enable) {
            likeMixText.setText(R.string.remove_from_liked);
        } else {
            likeMixText.setText(R.string.add_to_liked);
        }
    }

    @Override
    public void onShow() {
        // Scheduled before super.onShow so that the spinner is pending for the whole wait; onHide
        // removes it with the same message id 0.
        progressHandler.sendEmptyMessageDelayed(0, 2 * 1000);
        super.onShow();
        // Play/pause, next and the options stay locked until a response or event calls onHide.
        disableView(getPlayPauseToggle());
        disableView(getNextButton());
        setOptionsEnabled(false);
    }

    @Override
    public void onHide() {
        progressHandler.removeMessages(0);
        super.onHide();
        getPlayControlsProgressBar().setVisibility(View.GONE);
        enableView(getPlayPauseToggle());
        enableView(getNextButton());
        // The option button is enabled here, but onShow never disables it.
        enableView(getOptionButton());
        setOptionsEnabled(true);
    }

    private void disableOptions() {
        setOptionsEnabled(false);
    }

    private void enableOptions() {
        setOptionsEnabled(true);
    }

    @Override
    public PlayerType getSourceType() {
        return PlayerType.EIGHT_TRACKS;
    }

    @Override
    public boolean isLiveStream() {
        // Always reports a live stream, in line with seeking being disabled in initPlayerViews.
        return true;
    }

    @Override
    protected void sendStartCommand() {
        // The pending UDN is played once and then cleared, so a later service reconnect does not
        // send play again.
        if (!TextUtils.isEmpty(playUdn)) {
            messageSender.play(playUdn);
            playUdn = "";
        }
    }

    private void showSongInfoDialog() {
        if (currentSong != null) {
            // Any open info dialog is closed first, so at most one is shown at a time.
            dismissInfoDialog();
            infoDialog = new SongInfoDialog(context, currentSong);
            infoDialog.show();
        } else {
            showShortToastRes(R.string.information_has_not_yet_received);
        }
    }

    private void dismissInfoDialog() {
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    @Override
    public void release() {
        // Option click listeners are removed after the base release and dialog cleanup.
        super.release();
        dismissInfoDialog();
        if(likeMixOptionView != null) { likeMixOptionView.setOnClickListener(null); }
        if(starOptionView != null) { starOptionView.setOnClickListener(null); }
    }

    /**
     * Assumes the layout supplied all four option views; initPlayerViews checks only the two option
     * rows.
     */
    private void setOptionsEnabled(boolean enable) {
        // Called from onShow, onHide and the click handlers, so a missing view here fails on every
        // wait cycle.
        likeMixOptionView.setEnabled(enable);
        starOptionView.setEnabled(enable);
        likeMixText.setEnabled(enable);
        starText.setEnabled(enable);
    }
}
