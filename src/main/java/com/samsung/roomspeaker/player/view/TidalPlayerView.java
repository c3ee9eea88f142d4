/*
 * Runs the TIDAL player panel. It turns numeric responses and events from the player service into
 * UI updates, and turns taps into CPM commands or messageSender calls. The queue arrives in pages:
 * onPlaylistChanged is called with the number of rows already held (0 for a fresh list), and
 * response 20019 feeds updatePlaylist, which either restarts or extends the adapter. A new track
 * (response 20001) resets the session, records currentSong and selects it in the list, and
 * setSourceType then picks the station or normal control set. Play status, play time, now-playing
 * and queue data are also sent to wearables as they change.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.source.MusicSource;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.tidal.TidalTrackAdapter;
import com.samsung.roomspeaker.player.widgets.AudioQualityActivity;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * Player view for the TIDAL source. The queue is a paged list held in tidalAdapter. Station tracks
 * switch the view into stationTrackMode, where stop, seek, queue, shuffle and repeat are unavailable.
 */
class TidalPlayerView extends QueuePlayerView {

    /**
     * Written into currentSong.trackId when playback stops (responses and events 20025), so that
     * the trackId comparison in response 20001 treats the next track as new.
     */
    private static final String clearedSongId = "com.samsung.rsmainserver.clearedid";
    private TidalTrackAdapter tidalAdapter;
    private View favoriteOption;
    private View radioOption;
    private View hifiView;
    /**
     * Set only by response 20056 and read by updateHifiBadge.
     */
    private boolean hifiEnabled;
    private View audioQualityOption;
    /**
     * Local view of whether the current track is a favorite. The click handler, setFavoriteState
     * and favorite responses and events change it, and refreshFavoriteText renders it.
     */
    private boolean favorite;
    private TextView favoriteTrackText;
    /**
     * Changed only in setSourceType. True while the source type is "station", and then the queue
     * button and shuffle/repeat controls stay off.
     */
    private boolean stationTrackMode;
    /**
     * Track total reported by the last playlist page, or 1 for a single track. onStop compares it
     * with the adapter's row count to decide whether more rows are needed.
     */
    private int totalListCount;

    public TidalPlayerView(Context c, View panelView) {
        super(c, panelView);
        // Builds the adapter and wires the option menu here as well. Each later call to
        // initQueueAndOptions replaces the adapter with a new, empty one.
        initQueueAndOptions();
    }

    /**
     * Resets the progress bar and layout, binds a fresh adapter to the queue list and wires the
     * three option-menu entries. Each entry is looked up in the dialog view and wired only if the
     * layout has it.
     */
    public void initQueueAndOptions() {
        getProgressBar().reset();
        applyFullControlsLayout();

        tidalAdapter = new TidalTrackAdapter(context, null, "", "", Priority.DEFAULT);
        tidalAdapter.setEditMode(false);

        // Looked up from the root view, not the dialog. updateHifiBadge and onPanelStateChanged
        // toggle its visibility.
        hifiView = getRootView().findViewById(R.id.player_tidal_hifi_view);

        // Row taps go to onItemClick, which forwards the position to playQueueItem.
        getQueueListView().setOnItemClickListener(this);
        getQueueListView().setAdapter(tidalAdapter);

        favoriteOption = getDialogView().findViewById(R.id.player_favorite_option);
        if (favoriteOption != null) {
            favoriteTrackText = (TextView) favoriteOption.findViewById(R.id.player_favorite_track_text);
            favoriteOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    // The flag is flipped and the label updated before the speaker replies. The
                    // new value is the state that gets requested.
                    favorite = !favorite;
                    sendFavorite(favorite);
                    refreshFavoriteText();
                }
            });
        }

        radioOption = getDialogView().findViewById(R.id.player_track_radio_option);
        if (radioOption != null) {
            radioOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    // The command has no parameters and acts on whatever the speaker is currently
                    // playing.
                    startPlayerCommand(new CpmCommand("CPM?cmd=<name>SetCreateNewStation</name>").build(), true);
                }
            });
        }

        audioQualityOption = getDialogView().findViewById(R.id.player_audio_quality);
        if (audioQualityOption != null) {
            audioQualityOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOptionsDialog();
                    startAudioQualityActivity();
                }
            });
        }
    }

    @Override
    public PlayerType getSourceType() {
        return PlayerType.TIDAL;
    }

    @Override
    public void onStop() {
        // Fetches the rest of a partly loaded queue. With a total of 500 and 360 rows held, the
        // spinner is shown and onPlaylistChanged(360, 360) is called. A fully loaded or empty
        // queue triggers nothing.
        if (tidalAdapter != null && totalListCount > tidalAdapter.getCount()) {
            showQueueListProgress();
            onPlaylistChanged(tidalAdapter.getCount(), 360);
        }
    }

    @Override
    public void onRelease() {
        // After release the adapter is null, so the methods that check it (playQueueItem,
        // selectItem, onStop and responses 20003/20004) do nothing.
        super.onRelease();
        if (tidalAdapter != null) {
            tidalAdapter.clearItems();
            tidalAdapter = null;
        }
    }

    @Override
    public boolean isSeekSupported() {
        // Reports support even for stations. Station mode hides the progress controller through
        // setSourceType instead.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playQueueItem(position);
    }

    public void playQueueItem(int position) {
        if (tidalAdapter != null) {
            // The adapter row's select item id fills the %s in the selectitemid parameter of the
            // play-track command.
            UicSongItem song = tidalAdapter.getSongItem(position);
            String selectListName = song.getSelectItemId();
            startPlayerCommand(new CpmCommand("CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
                    .withArgs(new Object[]{selectListName}).build(), true);
        }
    }

    @Override
    protected void setupViews() {
        // inflate option menu
        inflateDialogView(R.layout.player_tidal_option_menu_item);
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
        return "com.samsung.rsmainserver.broadcast_player_service_connected_tidal";
    }

    @Override
    protected int getPlayerId() {
        return R.drawable.source_ic_tidal;
    }

    @Override
    protected String getPlayerName() {
        return context.getString(R.string.tidal);
    }

    @Override
    protected void refreshTitle() {
        setSourceTitle(getPlayerName());
    }

    @Override
    protected void onRestoreState(Parcelable state) {
        // The saved state is expected to be the UicSongItem. A null state skips restoration and
        // shows a toast, but onHide and the superclass restore still run.
        currentSong = (UicSongItem) state;
        if (currentSong != null) {
            setSongInfo(currentSong);
            // setSourceType is called twice. The later call, with sourceType, is the one that
            // decides station mode and the controls.
            setSourceType(currentSong.title);
            messageSender.requestPlayStatus();
            messageSender.requestPlayTime();
            notifyListenersUpdate(currentSong);
            selectItem(currentSong);
            setSourceType(currentSong.sourceType);
            setFavoriteState(currentSong.favorite);
            // Send
            WearableUtils.sendNowPlayingDataOnRequest();

            // Only a multi-track, non-station source reloads its queue from row 0. Otherwise the
            // queue is rebuilt from the current song alone.
            if (!"1".equals(currentSong.singleTrack) && !"station".equals(currentSong.sourceType)) {
                onPlaylistChanged(0, 360);
            } else {
                setSingleTrack(currentSong);
                WearableUtils.sendQueueDataOnRequest();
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

    @Override
    protected synchronized void onPlayerResponse(int state, Bundle arg1) {
        switch (state) {
            case 10019: {
                try {
                    // The raw string is stored on the speaker model before parsing, so it stays
                    // stored even when parsing fails. A missing key also ends in the catch,
                    // because Integer.parseInt throws NumberFormatException for null. In that case
                    // nothing is sent to the wearable.
                    SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = arg1.getString("current_play_time");
                    final int position = Integer.parseInt(arg1.getString("current_play_time"));

                    // Send
                    WearableUtils.sendSpeakerData("playTime", arg1.getString("current_play_time"));

                    // If the service allows it, the progress timer runs from the reported position
                    // up to the bar's maximum. Otherwise the position is only displayed.
                    if (arg1.getBoolean("can_start_timer")) {
                        startProgressTimerRange(position, getProgressBar().getMax());
                    } else {
                        updateTimeSpent(position);
                    }
                } catch (NumberFormatException ex) {
                    showShortToastRes(R.string.cant_obtain_current_playing_time);
                }
            }
            break;
            case 20001: {
                UicSongItem newSong = arg1.getParcelable("player_new_track");
                // A repeated notice for the same trackId, or one with no track, skips
                // re-initialisation, but the wearable still gets now-playing data below.
                if (newSong != null && (currentSong == null || !CommonUtils.areEqual(newSong.trackId, currentSong.trackId))) {
                    initPlayerSession();
                    currentSong = newSong;
                    // A singleTrack value of "1" marks a track played outside any queue. Its queue
                    // is built locally by setSingleTrack.
                    boolean isSingleTrack = "1".equals(currentSong.singleTrack);
                    if (isSingleTrack) {
                        setSingleTrack(currentSong);
                        WearableUtils.sendQueueDataOnRequest();
                    }

                    updatePlayButton();
                    setSourceType(currentSong.title);
                    setSongName(currentSong.title);
                    setSongInfo(currentSong);
                    notifyListenersUpdate(currentSong);
                    selectItem(currentSong);
                    setSourceType(currentSong.sourceType);
                    setFavoriteState(currentSong.favorite);
                    messageSender.requestPlayTime();

                    // autoPlay is consumed by the first multi-track, non-station track. That track
                    // loads the queue from row 0. Single and station tracks leave the flag set for
                    // a later track.
                    if (autoPlay && !isSingleTrack && !"station".equals(currentSong.sourceType)) {
                        onPlaylistChanged(0, 360);
                        autoPlay = false;
                    }

                    if (!currentSong.infoMessage.isEmpty()) {
                        showToast(currentSong.infoMessage);
                    }
                }
                WearableUtils.sendNowPlayingDataOnRequest();
            }
            break;
            case 20003:
            case 20004: {
                // Only redraws rows already held, so an empty queue is left alone and nothing is
                // fetched.
                if (tidalAdapter != null && !tidalAdapter.isEmpty()) {
                    tidalAdapter.notifyDataSetChanged();
                }
            }
            break;
            case 20008: {
                setRepeatMode(PlayerUtils.parseRepeatMode(arg1.getString("repeat_mode")));
            }
            break;
            case 20009: {
                // The shuffle flag goes both to the shared speaker model and to the view's toggle.
                SpeakerManager.getInstance().getConnectedSpeaker().setShuffle(arg1.getBoolean("shuffle_mode"));
                setShuffleOn(arg1.getBoolean("shuffle_mode"));
            }
            break;
            case 20014: {
                onHide();
            }
            break;
            case 20015: {
                onHide();
            }
            break;
            case 20016: {
                // Play resumed: the timer restarts from play_time, onHide restores the controls
                // and the wearable gets the status and time.
                updatePlayButton();
                SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo().getTrackInfo().playTime = arg1.getString("play_time");
                startProgressTimerRange(parseNumber(arg1.getString("play_time")), getProgressBar().getMax());

                onHide();

                // Send
                WearableUtils.sendSpeakerData("playStatus", "play");
                WearableUtils.sendSpeakerData("playTime", arg1.getString("play_time"));
            }
            break;
            case 20018: {
                // The only response that calls onShow. Responses such as 20014–20016, 20026 and
                // 20028 call onHide to undo it.
                onShow();
            }
            break;
            case 20019: {
                // A playlist page arrived: the spinner from onStop is hidden and the page is
                // merged. Queue data goes to the wearable only when the source type is known and
                // is not "station".
                hideQueueListProgress();
                updatePlaylist(arg1);
                if (currentSong != null && currentSong.sourceType != null && !"station".equals(currentSong.sourceType)) {
                    WearableUtils.sendQueueDataOnRequest();
                }

                // Keeps the queue button off in station mode after a page is merged.
                if (stationTrackMode) {
                    setQueueButtonEnabled(false);
                }
            }
            break;
            case 20025: {
                updatePlayButton();
                // Stop: the timer halts and the track id is cleared, so replaying the same track
                // re-initialises the view.
                stopProgressTimer();
                if (currentSong != null) {
                    currentSong.trackId = clearedSongId;
                }

                // Send
                WearableUtils.sendSpeakerData("playStatus", "stop");
            }
            break;
            case 20026: {
                updatePlayButton();
                onHide();
                stopProgressTimer();
                // Send
                WearableUtils.sendSpeakerData("playStatus", "pause");
                WearableUtils.sendSpeakerData("playTime", arg1.getString("play_time"));
            }
            break;
            case 20028: {
                updatePlayButton();
                onHide();
            }
            break;
            case 20032: {
                updatePlayButton();
            }
            break;
            case 20041: {
                favorite = true;
                // The option was disabled when the request went out in sendFavorite. It
                // is re-enabled here once the speaker confirms.
                favoriteOption.setEnabled(true);
                refreshFavoriteText();
                // The "added" toast appears only when the change came from this player. Changes
                // from other sources update the label silently.
                if (arg1.getString("source").equals("player")) {
                    showShortToastRes(R.string.added_favorites);
                }
            }
            break;
            case 20042: {
                favorite = false;
                favoriteOption.setEnabled(true);
                refreshFavoriteText();
                if (arg1.getString("source").equals("player")) {
                    showShortToastRes(R.string.removed_favorites);
                }
            }
            break;
            case 20048: {
                // Loading failed: the session is reset, listeners receive an empty song, the
                // selection is cleared and a buffer-error toast is shown. The station check keeps
                // the queue button off after onHide.
                initPlayerSession();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                stopProgressTimer();
                updatePlayButton();
                notifyListenersUpdate(new UicSongItem());

                if (currentSong != null)
                    setSourceType(currentSong.sourceType);
                selectItem(new UicSongItem());

                onHide();
                if (stationTrackMode) {
                    setQueueButtonEnabled(false);
                }
                showLongToastRes(R.string.media_buffer_error_msg);
            }
            break;
            case 20056: {
                // The case-insensitive comparison with "2" turns the badge on. Any other value
                // hides it.
                if (arg1.getString("current_quality").equalsIgnoreCase("2")) {
                    hifiEnabled = true;
                } else {
                    hifiEnabled = false;
                }
                updateHifiBadge();
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    protected void onPlayerEvent(int event, Bundle args) {
        // Every event first redisplays the current song, then builds the toast text from
        // error_message and error_code through CommonUtils.getErrorMessage.
        if (currentSong != null) {
            setSongInfo(currentSong);
        }
        String eventText = args.getString("error_message");
        String errorCode = args.getString("error_code");
        eventText = CommonUtils.getErrorMessage(context, eventText, errorCode);
        switch (event) {
            case 20001: {
                // Handled like response 20048, except that the toast shows the service's error
                // text.
                initPlayerSession();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                stopProgressTimer();
                updatePlayButton();

                notifyListenersUpdate(new UicSongItem());
                if (currentSong != null) {
                    setSourceType(currentSong.sourceType);
                }
                selectItem(new UicSongItem());
                onHide();
                if (stationTrackMode) {
                    setQueueButtonEnabled(false);
                }
                showToast(eventText);
            }
            break;
            case 20005: {
                onHide();
                // The progress timer restarts only if the now-playing state says playback is still
                // running.
                if (getNowPlaying() != null && getNowPlaying().isPlaying()) {
                    startProgressTimer();
                }
                showToast(eventText);
            }
            break;
            case 20015:
            case 20016: {
                onHide();
            }
            break;
            case 20019: {
                hideQueueListProgress();
                // The failure toast appears only when the current song reports a non-empty
                // playlist, so a failed load of an empty queue stays silent.
                if (currentSong != null && currentSong.playlistSize != 0) {
                    showShortToastRes(R.string.cant_load_playlist);
                }
            }
            break;
            case 20024: {
                updatePlayButton();
                onHide();
                // Shows the raw error_code instead of the text built above.
                showToast(args.getString("error_code"));
            }
            break;
            case 20025: {
                updatePlayButton();
                // Unlike response 20025, this also resets the session, and it sends nothing to the
                // wearable.
                initPlayerSession();
                stopProgressTimer();
                if (currentSong != null) {
                    currentSong.trackId = clearedSongId;
                }
            }
            break;
            case 20027: {
                // Only the MEDIA_BUFFER_ERROR code (case-insensitive) is surfaced. Other codes for
                // this event are ignored.
                if ("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errorCode)) {
                    showLongToastRes(R.string.media_buffer_error_msg);
                }
            }
            break;
            case 20028: {
                updatePlayButton();
                onHide();
            }
            break;
            case 20035: {
                stopProgressTimer();
                updatePlayButton();
                onHide();
                showToast(eventText);
            }
            break;
            case 20041:
            case 20042: {
                // The click handler already flipped favorite. This failure flips it back, and the
                // label follows through refreshFavoriteText.
                favorite = !favorite;
                favoriteOption.setEnabled(true);
                refreshFavoriteText();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onServiceConnected() {
        // Starts only when a target udn is pending. sendStartCommand empties playUdn, so
        // a second call does nothing until it is set again.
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
        // With currentSong null, the next response 20001 always counts as a new track and fully
        // initialises the view.
        currentSong = null;
        setTrackInfoRes(R.string.loading_data, -1, -1);
    }


    @Override
    protected void setSourceType(String type) {
        super.setSourceType(type);
        if ("station".equals(type)) {
            stationTrackMode = true;
            getOptionButton().setOnClickListener(this);
            setPlayerStoppable(false);
            setProgressControllerVisible(false);
        } else {
            stationTrackMode = false;
            getOptionButton().setOnClickListener(this);
            setPlayerStoppable(true);
            setProgressControllerVisible(true);
        }

        setQueueButtonEnabled(!"station".equals(type));
    }

    @Override
    public void onShow() {
        super.onShow();

        // The busy state disables prev and options and hides shuffle/repeat. Next stays as it was.
        disableView(getPrevButton());
        disableView(getOptionButton());
        setShuffleRepeatVisible(false);
    }

    @Override
    public void onHide() {
        super.onHide();

        // Shuffle/repeat are first shown unconditionally, then hidden again when in station mode.
        enableView(getNextButton());
        enableView(getPrevButton());
        enableView(getOptionButton());
        setShuffleRepeatVisible(true);
        if (stationTrackMode)
            setShuffleRepeatVisible(false);
        else
            setShuffleRepeatVisible(true);
    }

    @Override
    protected void sendStartCommand() {
        // The timer is stopped before the start request so no stale progress runs while the new
        // session loads.
        this.stopProgressTimer();
        messageSender.sendStart(playUdn);
        // clear start command flag
        playUdn = "";
    }

    @SuppressWarnings("unchecked")
    private void updatePlaylist(final Bundle args) {
        // The speaker model receives only this page as its playlist, while the adapter accumulates
        // pages.
        final ArrayList<UicSongItem> songs = args.getParcelableArrayList("current_playlist");
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(songs);
        totalListCount = args.getInt("total_list_count");
        // A start_index of 0, which is also Bundle.getInt's default when the key is missing, means
        // a fresh list. With 360-row pages, the page at 0 clears and fills 360 rows and the page
        // at 360 appends to reach 720.
        final int startIndex = args.getInt("start_index");
        if (!songs.isEmpty()) {
            if (startIndex == 0) {
                tidalAdapter.clearItems();
            }
            tidalAdapter.addItems(songs);
            selectItem(currentSong);
        } else {
            // An empty page leaves the adapter untouched but clears the speaker's playlist.
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
        }
    }

    /**
     * Replaces the queue with just this song. totalListCount becomes 1, so onStop never asks for
     * more.
     */
    private void setSingleTrack(UicSongItem song) {
        final ArrayList<UicSongItem> songs = new ArrayList<UicSongItem>();
        songs.add(song);
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(songs);
        totalListCount = 1;
        if (!songs.isEmpty()) {
            tidalAdapter.clearItems();
            tidalAdapter.addItems(songs);
            selectItem(currentSong);
        } else {
            showShortToastRes(R.string.obtained_list_is_empty);
            SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
        }
    }

    /**
     * Scrolls the queue list to the song's row. An index outside 0 to count-1 is ignored, as is a
     * null song or adapter.
     */
    private void selectItem(final UicSongItem song) {
        if (tidalAdapter != null && song != null) {
            final int itemIndex = tidalAdapter.findPosition(song);
            if ((itemIndex >= 0) && (itemIndex < tidalAdapter.getCount())) {
                getQueueListView().setSelection(itemIndex);
            }
        }
    }

    /**
     * isClickable carries the requested favorite state. Disabling the option blocks a second
     * toggle while the request is pending.
     */
    private void sendFavorite(boolean isClickable) {
        if (isClickable) {
            messageSender.setFavorite(isClickable);
        } else {
            messageSender.setFavorite(isClickable);
        }
        favoriteOption.setEnabled(false);
    }

    @Override
    protected void resetPlayerState() {
        super.resetPlayerState();
        // Rows are dropped but totalListCount keeps its last value.
        if (tidalAdapter != null) {
            tidalAdapter.clearItems();
        }
    }

    /**
     * Syncs the flag and label with the favorite state reported for a restored or newly started
     * track.
     */
    private void setFavoriteState(boolean isFavorite) {
        if (!isFavorite) {
            favorite = false;
        } else {
            favorite = true;
        }
        refreshFavoriteText();
    }

    private void refreshFavoriteText() {
        if (favorite) {
            favoriteTrackText.setText(R.string.remove_from_favorites);
        } else {
            favoriteTrackText.setText(R.string.add_to_favorites);
        }
    }


    private void startAudioQualityActivity() {
        Intent i = new Intent(context, AudioQualityActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("", MusicSource.TIDAL.getId());
        context.startActivity(i);
    }

    /**
     * Shows the HiFi badge exactly when the last quality response selected it.
     */
    private void updateHifiBadge() {

        if(hifiEnabled) {
            hifiView.setVisibility(View.VISIBLE);
        } else {
            hifiView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        // Every panel state change hides the badge. Only an expanded panel with a current song
        // shows it again, and only if hifiEnabled is set.
        super.onPanelStateChanged(panel, previousState, newState);
        if(hifiView != null) {
            hifiView.setVisibility(View.GONE);
        }
        if(newState == SlidingUpPanelLayout.PanelState.EXPANDED){
            if(currentSong != null) {
                updateHifiBadge();
            }
        }
    }

}
