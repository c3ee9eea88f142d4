/*
 * Shows and controls Anghami playback on the connected speaker: a queue list backed by an
 * AnghamiQueueAdapter, an options dialog with like, playlist and radio entries, and the transport
 * controls inherited from QueuePlayerView. User actions send commands through startPlayerCommand
 * or messageSender, and results come back asynchronously through onPlayerResponse for successful
 * replies and onPlayerEvent for failures, both keyed by an integer code. Those handlers share
 * currentSong, isStation, liked and totalListCount with the rest of the class, refresh the
 * adapter, progress timer and labels, and forward play state to the wearable. onShow disables
 * controls while a request is in progress, and the handler cases that call onHide enable them
 * again.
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
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.anghami.AnghamiQueueAdapter;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.CreatePlaylistDialog;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.PlaylistOptionDialog;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.ServicePlaylistOptionDialog;
import com.samsung.roomspeaker.modes.dialogs.DialogFactory;
import com.samsung.roomspeaker.modes.dialogs.PopupDialog;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;

/**
 * Adds Anghami-specific queue and option handling to QueuePlayerView. The adapter is created in
 * the constructor and set to null in onRelease; playItem, selectTrack, onStop and resetPlayerState
 * check it for null, while loadPlaylist and setSingleTrackQueue expect it to exist.
 */
class AnghamiPlayerPanel extends QueuePlayerView {

    /**
     * Marker trackId written into currentSong when playback stops, so the next new-track response
     * compares unequal to it and runs the full update even if the same track starts again.
     */
    private final static String CLEARED_TRACK_ID = "com.samsung.rsmainserver.clearedid";
    /**
     * Set only by setSourceType, true when the source type is exactly "station"; in station mode
     * the progress controller, options button and queue button are hidden or disabled.
     */
    private boolean isStation;
    private AnghamiQueueAdapter anghamiAdapter;
    private View likeOption;
    private View radioOption;
    private View playlistOption;
    private PlaylistOptionDialog playlistDialog;
    private TextView likeText;
    private CreatePlaylistDialog confirmDialog;
    /**
     * Total queue size from the last playlist page, or 1 after setSingleTrackQueue. onStop
     * compares it with the adapter count: with a total of 500 and 200 loaded items it requests the
     * next part starting at index 200.
     */
    private int totalListCount;
    /**
     * Flipped as soon as the like option is tapped, overwritten by the server value on response
     * 20023, and flipped back on error event 20023.
     */
    private boolean liked;

    public AnghamiPlayerPanel(Context context, View rootView) {
        super(context, rootView);
        initQueueAndOptionViews();
    }

    /**
     * Each option view is looked up in the dialog view and wired only if present. onShow, onHide
     * and several handler cases later call setEnabled on all three without a null check, so the
     * dialog layout inflated in setupViews must contain them.
     */
    public void initQueueAndOptionViews() {
        getProgressBar().reset();

        anghamiAdapter = new AnghamiQueueAdapter(context, null, "", "", Priority.DEFAULT);
        // With edit mode off, a tap on a row reaches onItemClick, which plays that row.
        anghamiAdapter.setEditMode(false);
        getQueueListView().setOnItemClickListener(this);
        getQueueListView().setAdapter(anghamiAdapter);

        likeOption = getDialogView().findViewById(R.id.player_like_option);
        if (null != likeOption) {
            likeText = (TextView) getDialogView().findViewById(R.id.player_like_text);
            likeOption.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    liked = !liked;
                    sendLike(liked);
                    refreshLikeText();
                }

            });
        }

        playlistOption = getDialogView().findViewById(R.id.player_playlist_option);
        if (null != playlistOption) {
            playlistOption.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    showPlaylistOptionDialog();
                }
            });
        }

        radioOption = getDialogView().findViewById(R.id.player_radio_option);
        if (null != radioOption) {
            radioOption.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    // Sends a fixed CPM command with no arguments; the result arrives through the
                    // handlers like any other player command.
                    startPlayerCommand(new CpmCommand("CPM?cmd=<name>SetCreateNewStation</name>").build(), true);
                }
            });
        }
    }

    @Override
    public PlayerType getSourceType() {
        return PlayerType.ANGHAMI;
    }

    @Override
    public void onStop() {
        // Requests the next part of the queue while not all items are loaded
        if (null != anghamiAdapter && totalListCount > anghamiAdapter.getCount()) {
            showQueueListProgress();
            // Continues from the current adapter count, so a later page is appended; the list
            // spinner is hidden again when response or event 20019 arrives.
            onPlaylistChanged(anghamiAdapter.getCount(), 360);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // After this the null-checking methods become no-ops for the released panel.
        if (anghamiAdapter != null) {
            anghamiAdapter.clearItems();
            anghamiAdapter = null;
        }
    }

    @Override
    public boolean isSeekSupported() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playItem(position);
    }

    /**
     * Looks up the song at the tapped position and fills its item id into the %s of the
     * selectitemid parameter. The position must lie within the adapter's range.
     */
    public void playItem(int position) {
        if (null != anghamiAdapter) {
            UicSongItem song = anghamiAdapter.getSongItem(position);
            String id = song.getItemId();
            startPlayerCommand(new CpmCommand(
                    "CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
                    .withArgs(new Object[] {id}).build(), true);
        }
    }

    @Override
    protected void setupViews() {
        inflateDialogView(R.layout.player_anghami_option_menu_item);
    }

    @Override
    protected int getPlayerMode() {
        // Picks one of two player modes depending on whether the EQ panel is visible.
        return !isEqPanelVisible() ? 3 : 4;
    }

    @Override
    protected View getMiniPlayButtonView() {
        return getDialogView().findViewById(R.id.player_eq_option);
    }

    @Override
    protected String getTagString() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected String getServiceAction() {
        return "com.samsung.rsmainserver.broadcast_player_service_connected_anghami";
    }

    @Override
    protected int getPlayerId() {
        return R.drawable.setting_list_icon_anghami;
    }

    @Override
    protected String getPlayerName() {
        return context.getString(R.string.anghami);
    }

    @Override
    protected void refreshTitle() {
        setSourceTitle(getPlayerName());
    }

    @Override
    protected void onRestoreState(Parcelable state) {
        // The saved state must be a UicSongItem; a null one only shows a toast. setSourceType is
        // called first with the title and later with sourceType, and the second call decides
        // isStation and the control layout.
        currentSong = (UicSongItem) state;
        if (null != currentSong) {
            setSongInfo(currentSong);
            setSourceType(currentSong.title);
            messageSender.requestPlayTime();

            notifyListenersUpdate(currentSong);
            selectTrack(currentSong);

            setSourceTitle(currentSong.serviceName);
            setSourceType(currentSong.sourceType);
            WearableUtils.sendNowPlayingDataOnRequest();

            // A single track or a station gets a one-item queue built locally; any other source
            // requests the queue from index 0.
            if ("1".equals(currentSong.singleTrack) || "station".equals(currentSong.sourceType)) {
                setSingleTrackQueue(currentSong);
                WearableUtils.sendQueueDataOnRequest();
            } else {
                onPlaylistChanged(0, 360);
            }
        } else {
            showShortToastRes(R.string.cant_restore_player);
        }

        // Runs in both branches so the controls are enabled again before the superclass restores
        // its own state.
        onHide();
        super.onRestoreState(state);
    }

    @Override
    protected void onControlClicked(View v, int id) {
        super.onControlClicked(v, id);
    }

    @Override
    protected synchronized void onPlayerResponse(int what, Bundle b) {
        switch (what) {
            case 20019:
                hideQueueListProgress();
                loadPlaylist(b);

                // After a page is loaded, a station keeps the queue button disabled; other sources
                // push queue data to the wearable.
                if (isStation) {
                    setQueueButtonEnabled(false);
                } else {
                    WearableUtils.sendQueueDataOnRequest();
                }
                break;

            case 20025:
                updatePlayButton();
                stopProgressTimer();

                if (currentSong != null) {
                    // Ensures the next track notification passes the trackId comparison in case
                    // 20001.
                    currentSong.trackId = CLEARED_TRACK_ID;
                }
                WearableUtils.sendSpeakerData("playStatus", "stop");
                break;

            case 20041:
                // The reply bundle must carry a non-null "source"; only replies for "player" show
                // a toast.
                playlistOption.setEnabled(true);
                String addedSource = b.getString("source");
                if (addedSource.equals("player"))
                    showShortToastRes(R.string.added_favorites);
                break;

            case 20032:
                updatePlayButton();
                break;

            case 10019:
                try {
                    // The raw string is stored on the speaker before parsing, so a value that
                    // fails to parse is still stored while the toast is shown. With "95", the
                    // timer starts at 95 and runs to the progress bar maximum when can_start_timer
                    // is set, otherwise the elapsed time is set to 95.
                    SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = b.getString("current_play_time");

                    int currentTime = Integer.parseInt(b.getString("current_play_time"));
                    WearableUtils.sendSpeakerData("playTime", b.getString("current_play_time"));

                    if (b.getBoolean("can_start_timer")) {
                        startProgressTimerRange(currentTime, getProgressBar().getMax());
                    } else {
                        updateTimeSpent(currentTime);
                    }
                } catch (NumberFormatException e) {
                    showShortToastRes(R.string.cant_obtain_current_playing_time);
                }
                break;

            case 20001: {
                UicSongItem song = b.getParcelable("player_new_track");
                // Runs the full update only when nothing is current or the track id differs. A
                // repeat of the same track, or no track, only refreshes the wearable now-playing
                // data below.
                if (null != song && (null == currentSong
                        || !CommonUtils.areEqual(song.trackId, currentSong.trackId))) {
                    initPlayerSession();
                    currentSong = song;
                    // A singleTrack value of "1" means no queue is fetched; the panel builds a
                    // one-item queue instead.
                    boolean singleTrack = "1".equals(currentSong.singleTrack);
                    if (singleTrack) {
                        setSingleTrackQueue(currentSong);
                        WearableUtils.sendQueueDataOnRequest();
                    }

                    updatePlayButton();
                    // The title is passed first and sourceType last, so sourceType ends up
                    // deciding station mode.
                    setSourceType(currentSong.title);
                    setSongName(currentSong.title);
                    setSongInfo(currentSong);
                    notifyListenersUpdate(currentSong);
                    selectTrack(currentSong);

                    setSourceTitle(currentSong.serviceName);
                    setSourceType(currentSong.sourceType);
                    // autoPlay is cleared after the first queue request, so later track changes
                    // within a playlist do not reload the queue from index 0.
                    if (autoPlay && !singleTrack && !"station".equals(currentSong.sourceType)) {
                        onPlaylistChanged(0, 360);
                        autoPlay = false;
                    }
                    // message must be non-null here; an empty string shows no toast.
                    if (!currentSong.message.isEmpty()) {
                        showToast(currentSong.message);
                    }

                }
                // Sent for every 20001 reply, including a repeat of the current track or a missing
                // track.
                WearableUtils.sendNowPlayingDataOnRequest();
            }
                break;

            case 20026:
                updatePlayButton();
                onHide();
                stopProgressTimer();
                WearableUtils.sendSpeakerData("playStatus", "pause");
                WearableUtils.sendSpeakerData("playTime", b.getString("play_time"));
                break;

            case 20014:
                onHide();
                break;

            case 20016:
                updatePlayButton();
                SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = b.getString("play_time");

                // The play_time string is parsed with parseNumber and used as the timer's starting
                // point.
                startProgressTimerRange(parseNumber(b.getString("play_time")),
                        getProgressBar().getMax());

                onHide();
                WearableUtils.sendSpeakerData("playStatus", "play");
                WearableUtils.sendSpeakerData("playTime", b.getString("play_time"));
                break;

            case 20015:
                onHide();
                break;

            case 20018:
                onShow();
                break;

            case 20028:
                updatePlayButton();
                onHide();
                break;

            case 20003:
            case 20004:
                // Only redraws existing rows; an empty adapter is left untouched.
                if (null != anghamiAdapter) {
                    if (!anghamiAdapter.isEmpty()) {
                        anghamiAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case 20042:
                playlistOption.setEnabled(true);
                String removeSource = b.getString("source");
                if (removeSource.equals("player"))
                    showShortToastRes(R.string.removed_favorites);
                break;

            case 20009:
                // The shuffle flag is stored on the connected speaker and mirrored in the shuffle
                // button.
                boolean newShuffleMode = b.getBoolean("shuffle_mode");
                SpeakerManager.getInstance().getConnectedSpeaker().setShuffle(newShuffleMode);

                setShuffleOn(b.getBoolean("shuffle_mode"));
                break;

            case 20008:
                setRepeatMode(PlayerUtils.parseRepeatMode(b.getString("repeat_mode")));
                break;

            case 20023:
                // Takes the server's value instead of toggling, so the label matches the speaker
                // even after repeated taps.
                boolean isLiked = b.getBoolean("is_liked");
                onHide();
                if (isLiked) {
                    liked = true;
                    showShortToastRes(R.string.anghami_added_to_likes);
                } else {
                    liked = false;
                    showShortToastRes(R.string.anghami_removed_from_likes);
                }
                likeOption.setEnabled(true);
                refreshLikeText();
                break;

            case 20048: {
                // Same reset as error event 20001: the session and currentSong are cleared, the
                // track info shows a load failure, and listeners and selection get an empty song.
                initPlayerSession();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                stopProgressTimer();
                updatePlayButton();
                notifyListenersUpdate(new UicSongItem());
                if (currentSong != null) {
                    setSourceType(currentSong.sourceType);
                }
                selectTrack(new UicSongItem());
                onHide();
                if (isStation) {
                    setQueueButtonEnabled(false);
                }
                showLongToastRes(R.string.media_buffer_error_msg);
            }
                break;
            case 200050:
                // Reads the countdown from the bundle and opens the sign-out confirmation.
                showSignOutDialog(b.getString("countdown"));
                break;
        }
    }

    @Override
    protected void onPlayerEvent(int event, Bundle b) {
        // Refreshes song info for every event, then builds one error message from error_message
        // and error_code that the cases below can show.
        if (null != currentSong) {
            setSongInfo(currentSong);
        }

        String tbErrorMessage = b.getString("error_message");
        String errorCode = b.getString("error_code");
        String errorMessage = CommonUtils.getErrorMessage(context, tbErrorMessage, errorCode);

        switch (event) {
            case 20019: {
                hideQueueListProgress();
                // The load failure is reported only when a current song exists and reports a
                // nonzero queueCount.
                boolean resumePlayer = null != currentSong && currentSong.queueCount != 0;
                if (resumePlayer) {
                    showShortToastRes(R.string.cant_load_playlist);
                }
            }
                break;

            case 20005:
                onHide();
                // Restarts the progress timer only if the now-playing state still reports
                // playback.
                if (null != getNowPlaying() && getNowPlaying().isPlaying()) {
                    startProgressTimer();
                }
                showToast(errorMessage);
                break;

            case 20001:

                initPlayerSession();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                stopProgressTimer();
                updatePlayButton();
                notifyListenersUpdate(new UicSongItem());
                if (currentSong != null) {
                    setSourceType(currentSong.sourceType);
                }
                selectTrack(new UicSongItem());
                onHide();
                if (isStation) {
                    setQueueButtonEnabled(false);
                }

                showToast(errorMessage);
                break;

            case 20024:
                updatePlayButton();
                onHide();
                // Shows the raw error_code string rather than the message built above.
                showToast(b.getString("error_code"));
                break;

            case 20025:
                updatePlayButton();
                initPlayerSession();
                stopProgressTimer();

                if (currentSong != null) {
                    // Same marker as response 20025, so the next track notification runs a full
                    // update.
                    currentSong.trackId = CLEARED_TRACK_ID;
                }

                break;

            case 20041:
            case 20042:
                playlistOption.setEnabled(true);
                break;

            case 20035:
                stopProgressTimer();
                updatePlayButton();
                onHide();
                showToast(errorMessage);
                break;

            case 20023:
                // Undoes the local toggle made when the option was tapped.
                liked = !liked;
                onHide();
                likeOption.setEnabled(true);
                refreshLikeText();
                showToast(errorMessage);
                break;

            case 20028: {
                updatePlayButton();
                onHide();
            }
                break;

            case 20015:
            case 20016: {
                onHide();
            }
                break;

            case 20027:
                // The match ignores case; any other error code for this event shows nothing.
                if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errorCode)) {
                    showLongToastRes(R.string.media_buffer_error_msg);
                }
                break;
        }
    }

    @Override
    protected void onServiceConnected() {
        // An empty playUdn means the start was already sent. sendStartCommand clears it, so a
        // reconnect does not start again.
        if (!TextUtils.isEmpty(playUdn)) {
            initPlayerSession();
            sendStartCommand();

            if (getNowPlaying() != null) {
                // Copies shuffle and repeat from the now-playing state into the buttons after the
                // start command.
                setShuffleOn(getNowPlaying().isShuffleOn());
                setRepeatMode(getNowPlaying().getRepeatMode());
            }
        }
    }

    @Override
    protected void initPlayerSession() {
        // With currentSong null, the next 20001 reply always passes the null check and runs the
        // full track update.
        currentSong = null;
        setTrackInfoRes(R.string.loading_data, -1, -1);
    }

    @Override
    protected void setSourceType(String sourceType) {
        if ("station".equals(sourceType)) {
            isStation = true;
            getOptionButton().setOnClickListener(this);
            setProgressControllerVisible(false);
        } else {
            isStation = false;
            getOptionButton().setOnClickListener(this);
            setProgressControllerVisible(true);

            applyFullControlsLayout();
        }

        setQueueButtonEnabled(!"station".equals(sourceType));
    }

    @Override
    public void onShow() {
        // Disables next, previous, the options button and all three options; onHide reverses each
        // of these.
        super.onShow();
        disableView(getNextButton());
        disableView(getPrevButton());
        setOptionsButtonVisible(false);
        
        likeOption.setEnabled(false);
        playlistOption.setEnabled(false);
        radioOption.setEnabled(false);
    }

    @Override
    public void onHide() {
        super.onHide();
        enableView(getNextButton());
        enableView(getPrevButton());
        likeOption.setEnabled(true);
        playlistOption.setEnabled(true);
        radioOption.setEnabled(true);

        // A station keeps the options button hidden even after the controls are enabled.
        if (isStation) {
            setOptionsButtonVisible(false);
        } else {
            setOptionsButtonVisible(true);
        }
    }

    @Override
    protected void sendStartCommand() {
        stopProgressTimer();
        messageSender.start(playUdn);
        playUdn = "";
    }

    @Override
    protected void resetPlayerState() {
        super.resetPlayerState();
        if (null != anghamiAdapter) {
            anghamiAdapter.clearItems();
        }
    }

    /**
     * Loads one page of the queue from a reply bundle; current_playlist must be present. A page
     * with start_index 0 replaces the adapter contents, a later page is appended: 50 tracks at
     * index 0 and then 50 at index 50 leave 100 rows. The speaker's playlist is set to this page's
     * tracks, not the accumulated rows. An empty page shows a toast and clears the speaker's
     * playlist but leaves the adapter as it was.
     */
    private void loadPlaylist(Bundle bundle) {
        ArrayList<UicSongItem> tracks = bundle.getParcelableArrayList("current_playlist");
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(tracks);

        totalListCount = bundle.getInt("total_list_count");
        int startIndex = bundle.getInt("start_index");

        if (!tracks.isEmpty()) {
            if (startIndex == 0) {
                anghamiAdapter.clearItems();
            }
            anghamiAdapter.addItems(tracks);
            selectTrack(currentSong);
        } else {
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
        }
    }

    /**
     * Replaces the queue with the one given song and sets the total to 1, so onStop does not
     * request further pages.
     */
    private void setSingleTrackQueue(UicSongItem currentSong) {
        ArrayList<UicSongItem> tracks = new ArrayList<UicSongItem>();
        tracks.add(currentSong);
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(tracks);

        totalListCount = 1;

        if (!tracks.isEmpty()) {
            anghamiAdapter.clearItems();
            anghamiAdapter.addItems(tracks);
            selectTrack(currentSong);
        } else {
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
        }
    }

    /**
     * Scrolls the queue to the row that matches the song; a position outside the adapter's range,
     * or a null song or adapter, leaves the list as it is.
     */
    private void selectTrack(UicSongItem currentSong) {
        if (null != anghamiAdapter && null != currentSong) {
            int index = anghamiAdapter.findPosition(currentSong);
            if (index >= 0 && index < anghamiAdapter.getCount()) {
                getQueueListView().setSelection(index);
            }
        }
    }
    
    /**
     * Sends the requested like state and disables the option until the reply or error event for
     * 20023 enables it again.
     */
    private void sendLike(boolean show) {
        if (show) {
            messageSender.setLike(true);
        } else {
            messageSender.setLike(false);
        }
        likeOption.setEnabled(false);
    }

    /**
     * Sets liked from the given value and updates the label to match.
     */
    private void updateLikedState(boolean isLiked) {
        if (!isLiked) {
            liked = false;
        } else {
            liked = true;
        }
        refreshLikeText();
    }

    /**
     * The label names the action a tap will perform: "unlike" while liked, "like" otherwise.
     */
    private void refreshLikeText() {
        if (liked) {
            likeText.setText(R.string.unlike);
        } else {
            likeText.setText(R.string.like);
        }
    }

    /**
     * A new dialog is built on each call; choosing to create a playlist opens the create-playlist
     * dialog for the current song.
     */
    private void showPlaylistOptionDialog() {
        playlistDialog = new ServicePlaylistOptionDialog(context, getPlayerName());
        playlistDialog.setOnCreateListener(new PlaylistOptionDialog.OnCreateListener() {

            @Override
            public void onCreatePlaylist() {
                // Requires currentSong to be set, because showCreatePlaylistDialog dereferences it.
                showCreatePlaylistDialog();
            }
        });
        playlistDialog.show();
    }

    private void showCreatePlaylistDialog() {
        // songId is parsed with 0 passed as the fallback, and that single id is handed to the
        // create-playlist dialog.
        String trackId = currentSong.songId != null ? currentSong.songId : null;
        Integer id = CommonUtils.parseInt(trackId, 0);
        confirmDialog = new CreatePlaylistDialog(context,
                new Integer[] {id
                }, false);
        confirmDialog.setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed here only when submit returns false; when it returns
                // true it stays open.
                if (!confirmDialog.submit()) {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Enables the controls first so they do not stay disabled behind the dialog; the confirm
     * callback does nothing.
     */
    private void showSignOutDialog(String msg) {
        onHide();
        DialogFactory.createConfirmDialog(context, context.getString(R.string.sign_out), context
                .getString(R.string.sign_out), R.string.melon_yes_text,
                new PopupDialog.SinglePopupListener() {
                    @Override
                    public void onConfirm() {
                    }
                }).show();
    }

}
