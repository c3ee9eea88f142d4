/*
 * Drives the Deezer player screen. initViews wires the options dialog (favorite, add to playlist,
 * audio quality) and binds the queue list to an adapter chosen by the speaker version.
 * onPlayerResponse and onPlayerEvent then turn numeric response and error types from the speaker
 * into updates of track text, progress timer, play button, favorite state and queue rows. The
 * queue arrives in pages: a first request for 360 entries, updatePlaylist clearing or appending
 * per page, and onStop asking for more while totalListCount exceeds the row count. currentSong,
 * isFavorite and totalListCount are shared by both handlers, and onShow/onHide switch the controls
 * off and back on around requests.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.source.MusicSource;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayableItem;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.common.ServiceListAdapter;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.AddToPlaylistDialog;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.PlaylistDialog;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.PlaylistEditDialog;
import com.samsung.roomspeaker.modes.controllers.services.deezer.DeezerListAdapter;
import com.samsung.roomspeaker.modes.controllers.services.deezerNew.DeezerNewListAdapter;
import com.samsung.roomspeaker.player.widgets.AudioQualityActivity;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Player screen for Deezer. The queue list uses one of two adapters, picked by the speaker
 * software version: 2.1 or newer gets DeezerNewListAdapter. Only the adapter built in
 * createListAdapter is non-null.
 */
class DeezerPlayerView extends QueuePlayerView implements AbsListView.OnScrollListener {

    /**
     * Compared case-insensitively with a song's audioQuality in setTidalHifiVisible; only a match
     * shows the FLAC badge, and null or any other value hides it.
     */
    private static final String HIFI_QUALITY_FLAG = "2";

    /**
     * Favorite state of the current track. The click handler flips it before the speaker answers,
     * 20041/20042 responses set it to true/false, and 20041/20042 events flip it back.
     * setFavoriteText also overwrites it.
     */
    private boolean            isFavorite;
    private View               favoriteOption;
    private TextView           favoriteText;
    private TextView           playlistText;
    private View               playlistOption;
    private View               audioQualityOption;
    /**
     * Queue length reported by the speaker in a playlist page, or 1 for a single-track queue;
     * onStop compares it with the adapter's row count to decide whether another page is needed.
     */
    private int                totalListCount;
    /**
     * Badge drawn with the deezer_flac background; its visibility follows the current song's
     * audioQuality and the sliding panel state.
     */
    private View               tidalHifiView;

    private DeezerListAdapter    deezerController;
    private DeezerNewListAdapter deezerNewController;
    /**
     * Holds the most recent dialog built by showAddToPlaylistDialog; each call replaces it.
     */
    private PlaylistDialog       playlistDialog;
    private PlaylistEditDialog   playlistEditDialog;

    public DeezerPlayerView (Context context, View root_view) {
        super(context, root_view);
    }

    @Override
    protected void initViews() {
        // createListAdapter must run before setAdapter, because getListAdapter only returns a
        // field that createListAdapter has filled; before that both adapter fields are null.
        super.initViews();
        getProgressBar().reset();
        applyWhiteText();
        createListAdapter();
        getQueueListView().setAdapter(getListAdapter());
        getQueueListView().setOnItemClickListener(this);

        favoriteOption = getDialogView().findViewById(R.id.player_favorite_option);
        if (favoriteOption != null) {
            // favoriteText is only looked up when the favorite option exists, and setFavoriteText
            // writes to it without a null test, so the layout is expected to contain both views.
            favoriteText = (TextView) getDialogView().findViewById(R.id.player_favorite_text);
            favoriteOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    // Cleared again by the 20041/20042 response handlers, but only when they
                    // actually show the added/removed toast.
                    AppSettings.favoriteToastPending = true;
                    dismissOptionsDialog();
                    // The flag is flipped locally first, and the speaker's answer later sets the
                    // final state through setFavoriteText. sendFavorite disables the
                    // option until that answer arrives.
                    isFavorite = !isFavorite;
                    sendFavorite(isFavorite);
                    setFavoriteText(isFavorite);
                }
            });
        }


        playlistOption = getDialogView().findViewById(R.id.player_playlist_option);
        if (playlistOption != null) {
            playlistText = (TextView) getDialogView().findViewById(R.id.player_playlist_text);
            playlistOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {
                    dismissOptionsDialog();
                    showAddToPlaylistDialog();
                }
            });
        }
        /* In case of older sw versions the playlist option
         * should be invisible
         */
        if (Double.parseDouble(getCurrentSpeaker().getVersion()) >= 2.1d) {
            playlistOption.setVisibility(View.VISIBLE);
        } else {
            playlistOption.setVisibility(View.GONE);
        }
        tidalHifiView = getRootView().findViewById(R.id.player_tidal_hifi_view);
        // The badge image is set once here; later only its visibility changes, per track and per
        // panel state.
        tidalHifiView.setBackgroundResource(R.drawable.deezer_flac);
        audioQualityOption = getDialogView().findViewById(R.id.player_audio_quality);
        if (audioQualityOption != null) {
            audioQualityOption.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dismissOptionsDialog();
                    showAudioQualityScreen();
                }
            });
        }
        // The audio quality screen needs 2.2 or newer, so a 2.1 speaker gets the playlist option
        // but not the audio quality option.
        if (Double.parseDouble(getCurrentSpeaker().getVersion()) >= 2.2d) {
            audioQualityOption.setVisibility(View.VISIBLE);
        } else {
            audioQualityOption.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupViews() {
        inflateDialogView(R.layout.player_deezer_option_menu_item);
    }

    @Override
    protected int getPlayerMode() {
        // Mode 1 while the EQ panel is hidden and 2 while it is shown.
        return isEqPanelVisible() == false ? 1 : 2;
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
        return "com.samsung.rsmainserver.broadcast_player_service_connected_deezer";
    }

    @Override
    public PlayerType getSourceType() {
        return PlayerType.DEEZER;
    }

    @Override
    protected int getPlayerId() {
        return R.drawable.setting_list_icon_deezer;
    }

    @Override
    protected String getPlayerName() {
        return context.getString(R.string.deezer);
    }

    @Override
    protected void onControlClicked(View view, int command) {
        super.onControlClicked(view, command);
    }

    @Override
    protected void onRestoreState(Parcelable obj) {
        // The restored parcelable must be a UicSongItem or the cast throws ClassCastException.
        // With a song present, the screen is redrawn from it and the speaker is asked for the play
        // status and the first 360 queue entries.
        currentSong = (UicSongItem) obj;
        if (currentSong != null) {
            setSongInfo(currentSong);
            setSourceType(currentSong.name);
            messageSender.requestPlayStatus();
            messageSender.requestPlaylist(0, 360);
            notifyListenersUpdate((PlayableItem) currentSong);
            scrollToSong(currentSong);
            setFavoriteText(currentSong.isFavorite);
            setTidalHifiVisible(currentSong.audioQuality);
            // A singleTrackFlag of "1" means the queue is just this song, built locally and with
            // the queue button off; a null or other flag counts as a normal queue, so 0 and 360 go
            // to onPlaylistChanged.
            if (!"1".equals(currentSong.singleTrackFlag)) {
                onPlaylistChanged(0, 360);
                setQueueButtonEnabled(true);
            } else {
                setSinglePlaylist(currentSong);
                setQueueButtonEnabled(false);
                WearableUtils.sendQueueDataOnRequest();
            }
            WearableUtils.sendNowPlayingDataOnRequest();
        } else {
            showShortToastRes(R.string.cant_restore_player);
        }
        // Runs whether or not a song was restored, so controls disabled by onShow are switched
        // back on before the parent restores its own state.
        onHide();
        super.onRestoreState(obj);
    }

    @Override
    protected synchronized void onPlayerResponse(final int type, final Bundle bundlePlayer) {
        boolean canStart;
        // Each case handles one numeric response type from the speaker; types not listed reach
        // default and change nothing.
        switch (type) {
            case 20003:
            case 20004:
                // 20003 and 20004 only redraw the rows, and only when an adapter exists and
                // already holds items.
                if (getListAdapter() != null && !getListAdapter().isEmpty()) {
                    getListAdapter().notifyDataSetChanged();
                }
                break;
            case 20001:
            	// A 20001 report counts as a new track only when there is no current song or its
            	// trackId differs, so repeated reports of the same track leave the screen as it
            	// is; the wearable now-playing update below runs either way.
            	UicSongItem newTrack = bundlePlayer.getParcelable("player_new_track");
                // take care for non valid key object
                if (newTrack != null && (currentSong == null
                        || !CommonUtils.areEqual(newTrack.trackId, currentSong.trackId))) {
                    // initPlayerSession nulls currentSong and shows the loading text before the
                    // new track is assigned and drawn.
                    initPlayerSession();
                    currentSong = newTrack;
                    final boolean isSinglePlaylist = "1".equals(currentSong.singleTrackFlag);
                    if (isSinglePlaylist) {
                        setSinglePlaylist(currentSong);
                        setQueueButtonEnabled(false);
                        WearableUtils.sendQueueDataOnRequest();
                    } else {
                        setQueueButtonEnabled(true);
                    }
                    updatePlayButton();
                    setSourceType(currentSong.name);
                    setSongName(currentSong.name);
                    setSongInfo(currentSong);
                    notifyListenersUpdate((PlayableItem) currentSong);
                    scrollToSong(currentSong);
                    setFavoriteText(currentSong.isFavorite);
                    setFavoriteOptionEnabled(true);
                    setTidalHifiVisible(currentSong.audioQuality);
                    // The first queue page is fetched only when autoPlay is set and the queue is
                    // not a single track; autoPlay is then cleared so later track changes do not
                    // fetch it again.
                    if (autoPlay && !isSinglePlaylist) {
                        onPlaylistChanged(0, 360);
                        autoPlay = false;
                    }
                }
                WearableUtils.sendNowPlayingDataOnRequest();
                break;
            case 20008:
                setRepeatMode(PlayerUtils.parseRepeatMode(
                        bundlePlayer.getString("repeat_mode")));
                break;
            case 10019:
                try {
                    // The raw string is stored on the connected speaker's track info before it is
                    // parsed, so a value such as null or "abc" is still stored, then parseInt
                    // throws and only the toast is shown, leaving the timer untouched.
                    SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo()
                            .playTime = (bundlePlayer
                            .getString("current_play_time"));
                    final int playTime = Integer.parseInt(bundlePlayer.getString("current_play_time"));
                    WearableUtils.sendSpeakerData("playTime",
                            bundlePlayer.getString("current_play_time"));
                    // can_start_timer decides between running the progress timer from playTime up
                    // to the bar's maximum and only updating the elapsed time.
                    canStart = bundlePlayer.getBoolean("can_start_timer");
                    if (canStart) {
                        startProgressTimerRange(playTime, getProgressBar().getMax());
                    } else {
                        updateTimeSpent(playTime);
                    }
                } catch (final NumberFormatException e) {
                    showShortToastRes(R.string.cant_obtain_current_playing_time);
                }
                break;
            case 20032:
                updatePlayButton();
                break;
            case 20016:
            	// 20016 starts playback: parseNumber is used instead of Integer.parseInt, so no
            	// catch is needed here, and the progress timer runs from the reported time up to
            	// the bar's maximum.
            	updatePlayButton();
                SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = (bundlePlayer
                        .getString("play_time"));
                final int playTime = parseNumber(bundlePlayer.getString("play_time"));
                WearableUtils.sendSpeakerData("playStatus",
                        "play");
                WearableUtils.sendSpeakerData("playTime",
                        bundlePlayer.getString("play_time"));
                startProgressTimerRange(playTime, getProgressBar().getMax());
                onHide();
                break;
            case 20009:
                final boolean isRandom = bundlePlayer
                        .getBoolean("shuffle_mode");
                // Shuffle is written both to the connected speaker's model and to the on-screen
                // toggle.
                SpeakerManager.getInstance().getConnectedSpeaker().setShuffle(isRandom);
                setShuffleOn(isRandom);
                break;
            case 20028:
                updatePlayButton();
                onHide();
                break;
            // 20025 (stop) and 20026 (pause) both halt the progress timer; only pause also sends
            // the last play time to the wearable.
            case 20025:
                updatePlayButton();
                stopProgressTimer();
                WearableUtils.sendSpeakerData("playStatus",
                        "stop");
                break;
            case 20026:
                final String playTimeText = bundlePlayer.getString("play_time");
                updatePlayButton();
                onHide();
                stopProgressTimer();
                WearableUtils.sendSpeakerData("playStatus",
                        "pause");
                WearableUtils
                        .sendSpeakerData("playTime", playTimeText);
                break;
            case 20014:
                onHide();
                break;
            case 20041:
                // 20041 and 20042 confirm adding and removing a favorite. The toast appears only
                // when is_show_toast is true (default false), and the option that sendFavorite
                // disabled is enabled again.
                if (bundlePlayer.getBoolean("is_show_toast", false)) {
                    AppSettings.favoriteToastPending = false;
                    showShortToastRes(R.string.added_favorites);
                }
                isFavorite = true;
                setFavoriteOptionEnabled(true);
                setFavoriteText(isFavorite);
                break;
            case 20042:
                if (bundlePlayer.getBoolean("is_show_toast", false)) {
                    AppSettings.favoriteToastPending = false;
                    showShortToastRes(R.string.removed_favorites);
                }
                isFavorite = false;
                setFavoriteOptionEnabled(true);
                setFavoriteText(isFavorite);
                break;
            case 20015:
                onHide();
                break;

            case 20019:
                hideQueueListProgress();
                // A playlist page arrived: the progress shown by onStop is hidden and the page is
                // merged into the rows by updatePlaylist.
                updatePlaylist(bundlePlayer);
                WearableUtils.sendQueueDataOnRequest();
                break;
            case 20048:
                // 20048 resets the screen like a failed load: loading_failed text, stopped timer,
                // and an empty UicSongItem passed to listeners and to scrollToSong, followed by
                // the buffer error toast.
                initPlayerSession();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                stopProgressTimer();
                updatePlayButton();
                notifyListenersUpdate((PlayableItem) new UicSongItem());
                scrollToSong(new UicSongItem());
                onHide();
                showLongToastRes(R.string.media_buffer_error_msg);
                break;
            case 20018:
                // 20018 switches the controls off through onShow until a later response calls
                // onHide.
                onShow();
                break;
            default:
                break;
        }
    }

    @Override
    protected synchronized void onPlayerEvent(int type, Bundle bundlePlayer) {
        // Error path for the same type codes. The song info is redrawn first, and errText is built
        // from error_message and error_code for the cases that show it.
        if (currentSong != null) {
            setSongInfo(currentSong);
        }
        final String errMsg = bundlePlayer
                .getString("error_message");
        final String errCode = bundlePlayer
                .getString("error_code");
        final String errText = CommonUtils.getErrorMessage(context, errMsg, errCode);
        switch (type) {
            case 20001:
                initPlayerSession();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                stopProgressTimer();
                updatePlayButton();
                notifyListenersUpdate((PlayableItem) new UicSongItem());
                scrollToSong(new UicSongItem());
                onHide();
                showToast(errText);
                break;
            case 20005:
                onHide();
                // After a 20005 error the progress timer is resumed only if the now-playing state
                // still reports playing.
                if (this.getNowPlaying() != null
                        && getNowPlaying().isPlaying()) {
                    startProgressTimer();
                }
                showToast(errText);
                break;
            case 20003:
                showToast(errText);
                onHide();
                break;
            case 20004:
                showToast(errText);
                onHide();
                break;
            case 20024:
                updatePlayButton();
                onHide();
                // 20024 shows the raw error_code, not the combined errText.
                showToast(bundlePlayer
                        .getString("error_code"));
                break;
            case 20015:
            case 20016:
                onHide();
                break;
            case 20042:
            // Undoes the flip made in the click handler: e.g. isFavorite false, click sets true,
            // an error here sets it back to false and restores the option text.
            case 20041:
                setFavoriteOptionEnabled(true);
                isFavorite = !isFavorite;
                setFavoriteText(isFavorite);
                break;
            case 20019:
                hideQueueListProgress();
                // A failed playlist load is only reported when the current song claims a non-empty
                // playlist; with playlistSize 0 it stays silent.
                if (currentSong != null && currentSong.playlistSize != 0) {
                    showShortToastRes(R.string.cant_load_playlist);
                }
                break;
            case 20025:
                updatePlayButton();
                initPlayerSession();
                stopProgressTimer();
                break;
            case 20035:
                stopProgressTimer();
                onHide();
                updatePlayButton();
                break;
            case 20027:
                // Only MEDIA_BUFFER_ERROR, in any letter case, produces a toast for 20027; other
                // codes are ignored.
                if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errCode)) {
                    showLongToastRes(R.string.media_buffer_error_msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onServiceConnected() {
        // An empty playUdn means the session has already been started. sendStartCommand clears
        // it, so a second connect does not start the session again.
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
        // With currentSong null, the next 20001 response always passes the new-track test in
        // onPlayerResponse.
        currentSong = null;
        setTrackInfoRes(R.string.loading_data, -1, -1);
    }

    @Override
    protected void sendStartCommand() {
        stopProgressTimer();
        // isSetupDone is consumed once: setup mode is sent at most one time per setting of the
        // flag, just before the session start.
        if (isSetupDone) {
            messageSender.setSetupMode(true);
            isSetupDone = false;
        }
        messageSender.startSession(playUdn);
        playUdn = "";
    }

    @Override
    public boolean isSeekSupported() {
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Next, previous, the other controls and the favorite option are disabled here; onHide
        // enables each of them again.
        disableView(getNextButton());
        disableView(getPrevButton());
        setControlsEnabled(false);
        setFavoriteOptionEnabled(false);
    }

    @Override
    public void onHide() {
        super.onHide();
        enableView(getNextButton());
        enableView(getPrevButton());
        setControlsEnabled(true);
        setFavoriteOptionEnabled(true);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        playTrack(position);
    }

    /**
     * Send command to server, which plays the track in the list.
     */

    public void playTrack(final int position) {
        // With no adapter nothing is sent; otherwise the trackId of the row at the position
        // becomes the selectitemid argument of the SetPlayCpPlaylistTrack command.
        if (getListAdapter() != null) {
            final String trackId = getListAdapter().getSongItem(position).getTrackId();
            startPlayerCommand(new CpmCommand("CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
                    .withArgs(new Object[]{trackId}).build(), true);
        }
    }

    private void scrollToSong(final UicSongItem song) {
        if (getListAdapter() != null && song != null) {
            // findPosition's result is used only when it lies within 0 to count-1, so e.g. -1 for
            // a song not in the rows leaves the selection unchanged.
            final int position = getListAdapter().findPosition(song);
            if (position >= 0 && position < getListAdapter().getCount()) {
                getQueueListView().setSelection(position);
            }
        }
    }

    private void updatePlaylist(final Bundle bundlePlayer) {
        // The connected speaker's playlist is replaced with only this page. A start_index of 0
        // means a first page, so rows are cleared before adding; later pages are appended. E.g.
        // total 500: page at 0 gives 360 rows, onStop asks from 360, the page at 360 adds 140.
        final ArrayList<UicSongItem> newPlaylist = bundlePlayer
                .getParcelableArrayList("current_playlist");
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(newPlaylist);
        totalListCount = bundlePlayer.getInt("total_list_count");
        final int startIndex = bundlePlayer.getInt("start_index");
        if (!newPlaylist.isEmpty()) {
            if (startIndex == 0) {
                getListAdapter().clearItems();
            }
            getListAdapter().addItems(newPlaylist);
            scrollToSong(currentSong);
        } else {
            // An empty page keeps the existing rows but clears the speaker's stored playlist.
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist((List) null);
        }
    }

    private void setSinglePlaylist(final UicSongItem song) {
        // The queue becomes this one song, and totalListCount 1 keeps onStop from asking for more
        // pages.
        final ArrayList<UicSongItem> songs = new ArrayList<UicSongItem>();
        songs.add(song);
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(songs);
        totalListCount = 1;
        if (!songs.isEmpty()) {
            getListAdapter().clearItems();
            getListAdapter().addItems(songs);
            scrollToSong(currentSong);
        } else {
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist((List) null);
        }
    }

    /*
     * Requests the next part of the playlist while not all tracks are loaded.
     */
    @Override
    public void onStop() {
        // E.g. totalListCount 500 with 360 rows shows the list progress and passes 360 and 360 to
        // onPlaylistChanged; once the rows reach 500 nothing is requested.
        if (getListAdapter() != null && totalListCount > getListAdapter().getCount()) {
            showQueueListProgress();
            onPlaylistChanged(getListAdapter().getCount(), 360);
        }
    }

    private void sendFavorite(final boolean isFavorite) {
        // The option comes back on through the 20041/20042 response or event, or through onHide.
        setFavoriteOptionEnabled(false);
        this.messageSender.setFavorite(isFavorite);
    }

    private void setFavoriteOptionEnabled(final boolean enable) {
        if (favoriteOption != null) {
            favoriteOption.setEnabled(enable);
        }
    }

    /* 
     * Set text for favorite option 
     */
    private void setFavoriteText(boolean isFavoriteNotNeeded) {
        // Writing the argument into isFavorite lets callers such as onRestoreState resync the
        // field from the song's own isFavorite.
        isFavorite = isFavoriteNotNeeded;
        if (isFavorite) {
            favoriteText.setText(R.string.remove_from_favorite_tracks);
        } else {
            favoriteText.setText(R.string.add_to_favorite_track);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (favoriteOption != null) {
            // The favorite click listener is detached; the other option listeners set in initViews
            // are left as they are.
            favoriteOption.setOnClickListener(null);
        }
        // The rows are cleared first; releaseListAdapter then drops the adapter that matches the
        // version. After release, getListAdapter returns null.
        if (getListAdapter() != null) {
            getListAdapter().clearItems();
            releaseListAdapter();
        }
    }

    @Override
    protected void resetPlayerState() {
        super.resetPlayerState();
        if (getListAdapter() != null) {
            // Only the rows are cleared; the adapter itself is kept, unlike in onRelease.
            getListAdapter().clearItems();
        }
    }

    private void showAddToPlaylistDialog() {
        // A new dialog is built on every call with the player name; the third argument is false.
        playlistDialog = new AddToPlaylistDialog(context, getPlayerName(), false);
        playlistDialog.show();
    }

    private void createListAdapter() {
        // Only one adapter is built and the other stays null. getListAdapter and releaseListAdapter
        // must apply the same 2.1 test to find the one that was built.
        if (Double.parseDouble(getCurrentSpeaker().getVersion()) >= 2.1) {
            deezerNewController = new DeezerNewListAdapter(
                    context, null, "", "", Priority.DEFAULT);
        } else {
            deezerController = new DeezerListAdapter
                    (context, null, "", "", Priority.DEFAULT);
        }
    }

    /*
     * Speakers with software 2.1 or newer use the new Deezer list.
     */
    private ServiceListAdapter getListAdapter() {
        // When the speaker or its version is null this falls back to deezerController, which is
        // null if the 2.1 branch built the other adapter, so callers test the result for null.
        return getCurrentSpeaker() != null && getCurrentSpeaker().getVersion() != null
                && Double.parseDouble(getCurrentSpeaker().getVersion()) >= 2.1 ? deezerNewController
                : deezerController;
    }

    private void releaseListAdapter() {
        if (getCurrentSpeaker() != null && getCurrentSpeaker().getVersion() != null
                && Double.parseDouble(getCurrentSpeaker().getVersion()) >= 2.1) {
            deezerNewController = null;
        } else {
            deezerController = null;
        }
    }

    private void showAudioQualityScreen() {
        final Intent intent = new Intent(context, AudioQualityActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity;
        // the extra carries Deezer's MusicSource id.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("", MusicSource.DEEZER.getId());
        context.startActivity(intent);
    }

    private void setTidalHifiVisible(String tidalHifi) {
        if (tidalHifi != null && tidalHifi.equalsIgnoreCase(HIFI_QUALITY_FLAG)) {
            tidalHifiView.setVisibility(View.VISIBLE);
        } else {
            tidalHifiView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(panel, previousState, newState);
        // The badge is hidden on every panel change and shown again only when the panel is
        // EXPANDED and a song is loaded, e.g. collapsing hides it even for quality "2".
        if (tidalHifiView != null) {
            tidalHifiView.setVisibility(View.GONE);
        }
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED && currentSong != null) {
            setTidalHifiVisible(currentSong.audioQuality);
        }
    }

}
