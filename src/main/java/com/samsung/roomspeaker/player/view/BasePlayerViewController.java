/*
 * Drives the shared parts of a full-size music player screen. It binds the player views and keeps
 * their layout in step with a sliding panel. It connects to a player service through a broadcast
 * and a Handler, then sends play, pause and start commands through a MessageSender. Subclasses
 * supply the player-specific behaviour through abstract hooks such as setupViews,
 * sendStartCommand, onPlayerResponse and onControlClicked. The constructor runs initViews and
 * initPlayerHandler and registers one wearable receiver. A session begins with startPlayerCommand
 * or updateTrack and becomes usable when the service-connected message creates the MessageSender.
 * Loaded covers reach animHandler, which recolours the player to a dark or light theme, and
 * release undoes the registrations and drops the context.
 */
package com.samsung.roomspeaker.player.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.samsung.roomspeaker.CoverLoader;
import com.samsung.roomspeaker._genwidget.CustomToast;
import com.samsung.roomspeaker._genwidget.InternetImageView;
import com.samsung.roomspeaker._genwidget.music_bar.NewMusicProgressBar;
import com.samsung.roomspeaker.activity.MainActivity;
import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.PlayerManager;
import com.samsung.roomspeaker.common.player.callback.PlayerController;
import com.samsung.roomspeaker.common.player.callback.PlayerListener;
import com.samsung.roomspeaker.common.player.model.PlayableItem;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.player.timer.ProgressTimer;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicSource;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.source.MusicSource;
import com.samsung.roomspeaker.common.speaker.enums.ModeType;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerType;
import com.samsung.roomspeaker.common.speaker.model.NowPlaying;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerGroup;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.device.DeviceInfo;
import com.samsung.roomspeaker.modes.dialogs.DialogFactory;
import com.samsung.roomspeaker.player.callback.Releasable;
import com.samsung.roomspeaker.player.widgets.PlayPauseToggle;
import com.samsung.roomspeaker.player.widgets.PlayerOptionsDialog;
import com.samsung.roomspeaker.player.widgets.PlayerVolumeControlView;
import com.samsung.roomspeaker.player.widgets.PlayerVolumeProgressBar;
import com.samsung.roomspeaker.player.widgets.SpeakerDialog;
import com.samsung.roomspeaker.player.widgets.SpeakerSelectDialog;
import com.samsung.roomspeaker.speaker.equalizer.EqNewVersionActivity;
import com.samsung.roomspeaker.speaker.widget.item.SpeakerItem;
import com.samsung.roomspeaker.util.LayoutUtils;
import com.samsung.roomspeaker.util.SwipeTouchListener;
import com.samsung.roomspeaker.util.ViewUtils;
import com.samsung.roomspeaker.widget.RoomspeakerWidget;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One object plays several roles: click handler, progress-timer listener, PlayerController,
 * Releasable and slide listener of the main panel. The Handlers built in its field initializers
 * and in initViews take no Looper argument, so they are bound to the looper of the thread that
 * constructs the controller. Their messages therefore run on that thread, interleaved with view
 * callbacks.
 */
public abstract class BasePlayerViewController implements View.OnClickListener,
        ProgressTimer.ProgressListener, PlayerController, Releasable,
        PanelSlideListener {

    protected View rootView;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Track shown by the player. updateTrack sets it as a copy of the given item,
     * addPlayerListener hands it to each new listener, and release sets it to null.
     */
    protected UicSongItem currentSong;

    protected RelativeLayout volumeViewArea;
    protected RelativeLayout miniPlayerView;
    protected RelativeLayout volumeSingleArea;
    protected RelativeLayout volumeGroupArea;
    protected MiniPlayerView miniPlayer;
    /**
     * Main sliding panel, looked up in the activity by home_layout. When it is null, initViews
     * places the views once in their expanded positions and registers no slide listener, and most
     * panel handling is skipped.
     */
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Panel looked up by home_view_layout. Only secondaryPanelListener listens to it, and its
     * state changes switch the volume button icon and the main panel's drag view.
     */
    private SlidingUpPanelLayout secondaryPanel;
    protected PlayerVolumeControlView volumeControl;
    protected PlayerOptionsDialog optionsDialog;
    protected ImageView volumeButton;
    protected PlayerVolumeProgressBar volumeProgressBar;
    /**
     * Inflated by a subclass through inflateQueuePanel. While it is VISIBLE, the state listeners
     * do not set the center panel as the drag view, and handleBackPressed closes it instead of
     * letting back through.
     */
    protected View queuePanel;
    protected View dialogView;
    /**
     * Set when the player service connects or when updateTrack restores a track. While it is null,
     * play toggles are reverted, sendPlayPause and stopPlayback do nothing, and startPlayerCommand
     * asks for a service connection instead of a start command.
     */
    protected MessageSender messageSender;

    /**
     * Receives the player service's messages. startPlayer gives it to PlayerManager, and release
     * clears its queue and unregisters it.
     */
    private Handler playerHandler;
    /**
     * Only message code posted on timeoutHandler. isTimeoutRunning tests for it to tell whether
     * the loading timeout is pending.
     */
    private static final int MSG_TIMEOUT = 1;
    /**
     * Only message code posted on dmsTimeoutHandler. The play toggle posts it 5000 ms ahead when a
     * phone track's DMS is not yet available.
     */
    private static final int MSG_DMS_TIMEOUT = 2;
    /**
     * Default loading timeout, 60 000 ms, used by startTimeout. showLoadingWithTimeout takes a
     * custom delay instead.
     */
    private static final int TIMEOUT_MILLIS = 60 * 1000;

    public static final String MEDIA_BUFFER_ERROR = "MEDIA_BUFFER_ERROR";
    /**
     * Sentinel compared with getPlayerId in setSourceTitle. A subclass that returns it keeps its
     * source title text unchanged.
     */
    protected static final int INVALID_VALUE = -100500;

    /**
     * Static, so it is shared by every instance. A newly built controller walks it to unregister
     * receivers registered by earlier controllers before adding its own, and release removes this
     * controller's entry.
     */
    private static List<BroadcastReceiver> receivers = new ArrayList<>();

    /**
     * Set when startPlayer sends the connect broadcast. It is cleared when the service reports
     * connected or unable to connect, and by release. Repeated startPlayer calls in between
     * therefore send a single broadcast.
     */
    private boolean playerConnectionRequested;

    /**
     * Result of the last cover analysis, or false after setUsbImage. Read to pick divider, shadow
     * and volume-panel styling.
     */
    private boolean darkTheme = false;
    /**
     * Starts true. While it is true, enableView refuses to enable any view and openQueuePanel and
     * the option button do nothing.
     */
    private boolean noMusic = true;

    private TextView sourceTitle;
    private TextView songName;
    private TextView songArtist;
    private TextView lengthText;
    private TextView timeSpentText;
    private NewMusicProgressBar progressBar;
    private ImageView optionButton;
    private View shuffleButton;
    private View repeatButton;
    private View thumbButtonPanel;
    private View dislikeButton;
    private View likeButton;
    private View miniPlayButton;
    private ImageView queueButton;

    private View progressController;
    private PlayPauseToggle playPauseToggle;
    private ToggleButton nextButton;
    private ToggleButton prevButton;
    private LinearLayout titlePanel;

    private View albumArtAlpha;
    private InternetImageView albumArt;
    private RelativeLayout miniPlayerShadow;
    private View miniPlayerDivider;
    private View albumArtShadow;

    private View albumArtShadowBody;
    private View upsideShadowBody;
    private View upsideShadow;
    private View contentsLayout;
    private View draggableControls;
    private View mainLayout;
    private String coverSource;

    /**
     * Container in rootView that inflateQueuePanel adds the queue panel to. It is looked up before
     * initViews runs so that it is already set when setupViews inflates a queue.
     */
    LinearLayout queueLayout;

    private ImageView closeButton;
    private TextView speakerName;
    private TextView volumeSpeakerName;
    private SpeakerGroup speakerInfo;
    private View playControlsProgressBar;
    private SpeakerDialog speakerDialog;

    private String tag = "NewBasePlayerViewController";

    /**
     * Set when a phone track could not start because its DMS was unavailable. Later, either a
     * matching CHANGE_AVAILABLE_DMSLIST event sends play or the DMS timeout gives up, and both
     * clear it.
     */
    boolean waitingForDms;

    /**
     * Full slide distance in pixels from LayoutUtils. The move methods scale positions by position
     * / panelRange, and updateLayoutForPanel uses it as the fully expanded position.
     */
    private int panelRange;
    /**
     * Source passed to startPlayerCommand, stored for the subclass's sendStartCommand or
     * onServiceConnected.
     */
    protected String playUdn = "";
    /**
     * Flag passed to startPlayerCommand; playSource always passes true.
     */
    protected boolean autoPlay;
    protected boolean isSetupDone = false;

    /**
     * Whether the equalizer entry in the options dialog shows. initSpeakerData sets it from the
     * connected group, and updateEqOptionVisibility applies it.
     */
    private boolean eqPanelVisible = false;
    /**
     * True when the main panel's getAnchorPoint() is not -1. When true, the move methods ignore
     * positions at or below the anchor point and use the anchor-based formulas.
     */
    private boolean hasAnchorPoint = false;
    /**
     * Strongest alpha of the album-art dim overlay: 0.7 in the dark theme and 0.8 in the light
     * one. moveContentsLayout scales it down to 0 as slideOffset reaches 1.
     */
    private float dimAlpha = 0.7f;
    /**
     * Set by updateTrack before it starts the connection. The service-connected message then
     * restores currentSong into the new MessageSender once and clears it.
     */
    private boolean restorePending;

    /**
     * Last progress and total reported by the timer. They are stored even when the panel is not
     * expanded, so that onPanelStateChanged can repaint the time on EXPANDED.
     */
    private int progressValue;
    private int totalValue;

    /**
     * Local timer that reports progress to onProgressChanged. release stops it and detaches the
     * listener.
     */
    private ProgressTimer progressTimer;
    private Handler timeoutHandler;
    private Handler dmsTimeoutHandler;

    private List<PlayerListener> playerListeners;

    /**
     * Hand-off from coverLoadListener to animHandler: the cover key and bitmap of the latest load.
     * animHandler sets both back to null after use.
     */
    private String coverKey;
    private Bitmap coverBitmap;
    private boolean previousDark;
    /**
     * Key of the cover whose theme was last applied. animHandler and setCoverThumb compare against
     * it to skip re-theming or reloading the same image.
     */
    private String lastCoverUrl = null;

    /**
     * Last non-DRAGGING panel state seen by resizeViewSize. It starts as NOT_DEFINED, so the first
     * real state always triggers a resize.
     */
    private PanelState currentPanelState = PanelState.NOT_DEFINED;
    /**
     * Panel state to apply once the navigation drawer closes; NOT_DEFINED means none is pending.
     * Because a newly built controller leaves it null rather than NOT_DEFINED, a DRAWER_CLOSED
     * broadcast can only apply it after animHandler has set it.
     */
    private PanelState reservedPanelState;

    /**
     * Order matters here. playerListeners and queueLayout must exist before initViews, because
     * initViews calls subclass setupViews. playerHandler is built after the views. The wearable
     * receiver is registered last, once the stale receivers of earlier controllers are gone.
     */
    protected BasePlayerViewController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // Synchronized list. The notify methods iterate over a snapshot copy, so a listener that
        // removes itself during a callback does not break the iteration.
        playerListeners = Collections.synchronizedList(new ArrayList<PlayerListener>());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        queueLayout = (LinearLayout) getRootView().findViewById(R.id.queue_layout);
        initViews();
        initPlayerHandler();

        // Unregisters receivers left in the shared static list by earlier controllers.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is why the call is wrapped in a try.
        if (receivers.size() > 0) {
            DebugLog.debug(tag, "receivers.size() = " + receivers.size());
            for (int i = 0; i < receivers.size(); i++) {
                BroadcastReceiver br = receivers.get(i);
                if (br != null) {
                    try {
                        context.unregisterReceiver(br);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                receivers.remove(br);
            }
        }

        // Registers this instance's receiver for the "wearable_action" broadcast and records it,
        // so that the next controller or release can unregister it.
        context.registerReceiver(wearableReceiver, new IntentFilter("wearable_action"));
        receivers.add(wearableReceiver);

        // An ANCHORED main panel is moved to COLLAPSED when a controller is created.
        if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.ANCHORED) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        }
    }

    /**
     * Handles "wearable_action" broadcasts according to their "type" extra. "current_play_time"
     * requests the play time. "selectedSpeaker" also selects the speaker found by the "macAddress"
     * extra. "playIndex" plays that queue position on the current controller.
     */
    BroadcastReceiver wearableReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("wearable_action")) {
                DebugLog.debug(tag, "action received." + intent.getStringExtra("type"));
                // The "type" extra is read again into a local variable, and the string comparisons
                // below are made on it.
                String type = intent.getStringExtra("type");
                if (type.equals("current_play_time")) {
                    if (messageSender != null) {
                        messageSender.requestPlayTime();
                    }
                } else if (type.equals("selectedSpeaker")) {
                    if (messageSender != null) {
                        messageSender.requestPlayTime();
                    }
                    // The speaker is looked up by MAC address and handed to SpeakerManager as the
                    // selected speaker.
                    String mac = intent.getStringExtra("macAddress");
                    SpeakerDevice selectedSpeaker = SpeakerManager.getInstance().findSpeakerByMac(mac);
                    SpeakerManager.getInstance().selectSpeaker(selectedSpeaker);
                } else if (type.equals("playIndex")) {
                    // Defaults to index 0 when the extra is missing.
                    int playIndex = intent.getIntExtra("playIndex", 0);
                    // Dispatches on the concrete type of the current controller, because each
                    // player exposes its own method for playing an index. A controller of any type
                    // not listed ignores the request.
                    PlayerController playerController = PlayerManager.getInstance().getCurrentController();
                    if (playerController instanceof PhonePlayerController) {
                        ((PhonePlayerController) playerController).playQueueItem(playIndex);
                    } else if (playerController instanceof AmazonPlayerViewController) {
                        ((AmazonPlayerViewController) playerController).playTrack(playIndex);
                    } else if (playerController instanceof AmazonPrimePlayerView) {
                        ((AmazonPrimePlayerView) playerController).playPlaylistTrack(playIndex);
                    } else if (playerController instanceof AnghamiPlayerPanel) {
                        ((AnghamiPlayerPanel) playerController).playItem(playIndex);
                    } else if (playerController instanceof BugsPlayerController) {
                        ((BugsPlayerController) playerController).playQueueItem(playIndex);
                    } else if (playerController instanceof DeezerPlayerView) {
                        ((DeezerPlayerView) playerController).playTrack(playIndex);
                    } else if (playerController instanceof JukeView) {
                        ((JukeView) playerController).playItem(playIndex);
                    } else if (playerController instanceof MelonPlayerView) {
                        ((MelonPlayerView) playerController).playItemAt(playIndex);
                    } else if (playerController instanceof MurfieOptionView) {
                        ((MurfieOptionView) playerController).playTrackAt(playIndex);
                    } else if (playerController instanceof QobuzPlayerView) {
                        ((QobuzPlayerView) playerController).playQueueItem(playIndex);
                    } else if (playerController instanceof RhapsodyPlayerController) {
                        ((RhapsodyPlayerController) playerController).playQueueItem(playIndex);
                    } else if (playerController instanceof SevenDigitalPlayerController) {
                        ((SevenDigitalPlayerController) playerController).playQueueItem(playIndex);
                    } else if (playerController instanceof TidalPlayerView) {
                        ((TidalPlayerView) playerController).playQueueItem(playIndex);
                    }
                }

            }
        }
    };

    /**
     * Binds the shared views and builds the handlers; the constructor calls it once. Order
     * matters: slidingPanel and panelRange must be set before any move method runs, and
     * volumeControl before volumeProgressBar. The subclass's setupViews runs after the shared
     * views are bound and before getMiniPlayButtonView, updateEqOptionVisibility and
     * setClickListeners. updateEqOptionVisibility searches getDialogView(), so a dialog view must
     * be inflated by then.
     */
    @SuppressLint("HandlerLeak")
    protected void initViews() {

        DebugLog.debug(tag, "  create" + toString());
        mainLayout = getRootView().findViewById(R.id.player_main_layout);

        // Fires when a loading timeout expires before onHide or removeTimeout cancels it. It
        // unchecks play and passes code 20048 with null data to the subclass's onPlayerResponse.
        // After release, context is null, so the message does nothing.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (context != null) {
                    getPlayPauseToggle().setChecked(false);
                    onPlayerResponse(20048, null);
                }
            }
        };

        draggableControls = getRootView().findViewById(R.id.player_draggable_controls);
        contentsLayout = getRootView().findViewById(R.id.contents_layout);
        titlePanel = (LinearLayout) getRootView().findViewById(R.id.rl_player_title_panel);
        sourceTitle = (TextView) getRootView().findViewById(R.id.player_source_title);
        songName = (TextView) getRootView().findViewById(R.id.player_song_name);
        songArtist = (TextView) getRootView().findViewById(R.id.player_song_artist);
        // The timer reports back to this controller through onProgressChanged.
        progressTimer = new ProgressTimer(this);
        albumArt = (InternetImageView) getRootView().findViewById(R.id.player_album_art);
        albumArtAlpha = getRootView().findViewById(R.id.album_art_alpha);

        miniPlayerDivider = getRootView().findViewById(R.id.miniPlayer_divider);
        miniPlayerShadow = (RelativeLayout) getRootView().findViewById(R.id.mini_player_shadow);

        volumeControl = (PlayerVolumeControlView) getRootView().findViewById(R.id.player_volume_controls);
        volumeViewArea = (RelativeLayout) getRootView().findViewById(R.id.volume_view_area);
        // These two areas come from the activity rather than rootView, and the cast requires the
        // context to be a MainActivity.
        volumeSingleArea = (RelativeLayout) ((MainActivity) context).findViewById(R.id.volume_single_area);
        volumeGroupArea = (RelativeLayout) ((MainActivity) context).findViewById(R.id.volume_group_area);

        // Every later panel lookup also casts the context to MainActivity.
        slidingPanel = (SlidingUpPanelLayout) ((MainActivity) context).findViewById(R.id.home_layout);
        // Full slide distance used by every move method.
        panelRange = LayoutUtils.getPanelRange(context);
        if (slidingPanel != null) {
            // An anchor point of -1 means none. The listener callback recomputes this value on
            // each call.
            hasAnchorPoint = (slidingPanel.getAnchorPoint() == -1.0f) ? false : true;
            // Removes any other controller from the main panel's listeners, so only this one moves
            // the shared views.
            setPanelListener(slidingPanel, this);
            // The mini player is created here, added under mini_player_view and registered with
            // the activity, which keeps a reference to it.
            miniPlayer = new MiniPlayerView(context, slidingPanel);
            ((RelativeLayout) getRootView().findViewById(R.id.mini_player_view)).addView(miniPlayer);
            miniPlayerView = (RelativeLayout) getRootView().findViewById(R.id.mini_player_view);
            ((MainActivity) context).setMiniPlayer(miniPlayer);
            // Places the views to match the panel's current state before any slide happens.
            updateLayoutForPanel();
        } else {
            // With no main panel, the views are laid out once in their expanded form. The contents
            // go to the top with status-bar-adjusted height, the title panel goes to the full
            // range, the dim overlay is cleared, and the volume area is fully shown.
            moveContentsLayout(0.0f, 0, true);
            moveTitlePanel(panelRange, true);
            albumArtAlpha.setAlpha(0.0f);
            moveVolumeArea(1.0f, panelRange, true);
        }
        // Every listener on the secondary panel is replaced by secondaryPanelListener.
        secondaryPanel = (SlidingUpPanelLayout) ((MainActivity) context).findViewById(R.id.home_view_layout);
        if (secondaryPanel != null) {
            setPanelListener(secondaryPanel, secondaryPanelListener);
        }
        albumArtShadow = getRootView().findViewById(R.id.album_art_shadow);
        albumArtShadowBody = getRootView().findViewById(R.id.album_art_shadow_body);

        progressBar = (NewMusicProgressBar) getRootView().findViewById(R.id.player_progress_bar);
        progressController = getRootView().findViewById(R.id.rl_music_progress_controller);

        playPauseToggle = (PlayPauseToggle) getRootView().findViewById(R.id.player_play_pause);
        nextButton = (ToggleButton) getRootView().findViewById(R.id.player_next);
        prevButton = (ToggleButton) getRootView().findViewById(R.id.player_prev);
        // Next and previous start disabled. enableView can only re-enable them once the player
        // leaves the no-music state.
        disableView(nextButton);
        disableView(prevButton);
        shuffleButton = getRootView().findViewById(R.id.player_shuffle_btn);
        repeatButton = getRootView().findViewById(R.id.player_repeat_btn);
        thumbButtonPanel = getRootView().findViewById(R.id.rl_thumb_btn_panel);
        dislikeButton = getRootView().findViewById(R.id.dislike_btn);
        likeButton = getRootView().findViewById(R.id.like_btn);

        timeSpentText = (TextView) getRootView().findViewById(R.id.player_time_spent);
        lengthText = (TextView) getRootView().findViewById(R.id.player_time_length);

        // volumeControl must already be bound, because the progress bar is looked up inside it.
        volumeProgressBar = (PlayerVolumeProgressBar) volumeControl.findViewById(R.id.volume_progress_bar);
        volumeButton = (ImageView) getRootView().findViewById(R.id.player_volume_button);
        volumeSpeakerName = (TextView) getRootView().findViewById(R.id.volume_control_speaker_name);
        // Sets the EQ visibility flag and volume layout before updateEqOptionVisibility reads the
        // flag.
        initSpeakerData();
        optionButton = (ImageView) getRootView().findViewById(R.id.player_option_btn);
        upsideShadow = getRootView().findViewById(R.id.player_upside_shadow);
        upsideShadowBody = getRootView().findViewById(R.id.player_upside_shadow_body);
        this.speakerName = (TextView) getRootView().findViewById(R.id.player_speaker_name);
        closeButton = (ImageView) getRootView().findViewById(R.id.player_close_btn);
        queueButton = (ImageView) getRootView().findViewById(R.id.player_queue_btn);

        // The speaker name, close button and top shadow show only when the panel starts EXPANDED
        // in portrait.
        if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.EXPANDED) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                speakerName.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                upsideShadow.setVisibility(View.VISIBLE);
            } else {
                speakerName.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                upsideShadow.setVisibility(View.GONE);
            }
        }

        playControlsProgressBar = getRootView().findViewById(R.id.player_play_pause_next_prev_progress_bar);

        // Subclass hook: binds its own views and inflates its dialog and queue layouts.
        setupViews();

        // Read only after setupViews, so the subclass's view can be returned.
        miniPlayButton = getMiniPlayButtonView();
        // Hides or shows the equalizer entry in the dialog view; it would fail if no dialog view
        // had been inflated by setupViews.
        updateEqOptionVisibility();
        setClickListeners();
        // Only tablets apply the orientation-dependent dialog refresh and shadow visibility at
        // start-up.
        if (DeviceInfo.isTablet()) {
            onModeChanged(context.getResources().getConfiguration().orientation);
        }
        // The player starts in the no-music state. The service-connected message or updateTrack
        // with a track moves it out.
        setNoMusic(true);
        refreshTitle();

        // Gives up waiting for a DMS after 5000 ms. It re-enables the controls and the toggle,
        // unchecks play and shows a long toast. The toast fills the player name into the not-found
        // message and adds the not-connected line.
        dmsTimeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DMS_TIMEOUT:
                        DebugLog.info("DMSTest", "DMS_WAIT_TIME_OUT_MSG is occured.");
                        setControlsEnabled(true);
                        enableView(getPlayPauseToggle());
                        playPauseToggle.setChecked(false);

                        // The toast is shown only when the context is still an Activity; after
                        // release the context is null and the toast is skipped.
                        if (context != null && context instanceof Activity) {
                            String serverName = getPlayerName();
                            new CustomToast(context,
                                    String.format(context.getString(R.string.device_recently_cannot_found_network), serverName)
                                            + "\n" + context.getString(R.string.not_connected_error_msg), Toast.LENGTH_LONG).show();
                        }
                        // Cleared here so that a late CHANGE_AVAILABLE_DMSLIST event no longer
                        // starts playback.
                        waitingForDms = false;
                        break;
                    default:
                        break;
                }

            }
        };
        dmsTimeoutHandler.removeCallbacksAndMessages(null);

    }

    /**
     * Handles the play/pause toggle, whose checked state is already the state requested by the
     * click. With no session, the click is undone. A play on a PHONE source first checks that the
     * track's DMS is ready. Pauses and other source types go straight to sendPlayPause.
     */
    private View.OnClickListener playToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // True means the user asked to play, false means pause.
            boolean checked = ((ToggleButton) v).isChecked();
            // Only a hint. The flow continues, so a session that exists still receives the
            // command.
            if (isNoMusic()) {
                showShortToastRes(R.string.queue_empty_songs);
            }
            // No session: flipping the toggle back keeps the button in line with what the speaker
            // actually does.
            if (messageSender == null) {
                playPauseToggle.setChecked(!checked);
            } else {
                // A null source type (the base default) never takes this branch.
                if (checked && getSourceType() != null && getSourceType() == PlayerType.PHONE) {
                    if (getCurrentSpeaker() == null) {
                        // With no connected speaker the method returns and the toggle stays
                        // checked, with nothing sent.
                        return;
                    }
                    // With no current song only a log line is written; the toggle stays checked
                    // and nothing is sent.
                    if (currentSong == null) {
                        DebugLog.info("DMSTest", "currentPlayingTrack = null");
                    } else {
                        // Both the app-wide DMS service flag and the speaker's list entry for the
                        // song's UDN must be ready before play is sent.
                        if (AppSettings.getInstance().isDmsServiceReady()
                                && getCurrentSpeaker().isDmsAvailable(context, currentSong.udn)) {
                            DebugLog.debug("DMSTest", "DMS ready. play song");
                            if (getCurrentSpeaker().getModeType().isWifiMode()) {
                                sendPlayPause(true);
                            } else {
                                // Speakers not in a Wi-Fi mode get a direct ScrollPlay UIC
                                // command. The two %s fields are filled in order from the array:
                                // the now-playing device UDN, then the queue's play index as an
                                // Integer.
                                RemoteCommandSender.sendCommand(getCurrentSpeaker().getIp(),
                                        "UIC?cmd=<name>ScrollPlay</name><p type=\"str\" name=\"device_udn\" val=\"%s\"/><p type=\"dec\" name=\"playIndex\" val=\"%s\"/>",
                                        new Object[]{getCurrentSpeaker().getNowPlaying().getDeviceUdn(),
                                                Integer.valueOf(getCurrentSpeaker().getNowPlaying().getQueueInfo().getPlayIndex())});
                            }
                        } else {
                            DebugLog.debug("DMSTest", "DMS is not ready. wait new dms list");

                            // The hasMessages check keeps repeated taps from restarting the 5000
                            // ms countdown; the first tap's deadline stands.
                            if (!dmsTimeoutHandler.hasMessages(MSG_DMS_TIMEOUT)) {
                                DebugLog.debug("DMSTest", "Timeout start.");
                                dmsTimeoutHandler.sendEmptyMessageDelayed(MSG_DMS_TIMEOUT, 5000);
                            }

                            // While waiting, the toggle and the subclass's controls are disabled.
                            // Either the DMS list event or the timeout re-enables them.
                            waitingForDms = true;
                            disableView(getPlayPauseToggle());
                            setControlsEnabled(false);
                        }
                    }
                } else {
                    // Pause for any source, and play for non-PHONE sources, go straight to the
                    // session.
                    sendPlayPause(checked);
                }
            }
        }
    };

    /**
     * Next and previous clicks are routed to the subclass with the clicked view's id. release sets
     * this listener to null.
     */
    private View.OnClickListener navListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onControlClicked(v, v.getId());
        }
    };

    /**
     * The album-art view calls it when a cover bitmap is ready. It stores the bitmap, the key and
     * whether the image is dark, then posts one message to animHandler. Any pending message is
     * removed first, so only the newest cover is applied.
     */
    private CoverLoader.CoverLoadListener coverLoadListener = new CoverLoader.CoverLoadListener() {

        @Override
        public void onCoverLoaded(Bitmap bitmap, boolean isDark) {
            DebugLog.debug(tag, "onCoverImageLoad() is called." + getCoverSource());
            DebugLog.debug(tag, "isDark = " + isDark);
            // The key is the source set through setCoverSource at the time the load finishes.
            coverBitmap = bitmap;
            coverKey = getCoverSource();
            previousDark = darkTheme;
            darkTheme = isDark;

            // Removing before sending collapses a burst of loads into one message that carries the
            // latest values.
            if (animHandler.hasMessages(0)) {
                animHandler.removeMessages(0);
            }
            animHandler.sendEmptyMessage(0);
        }

        @Override
        public void setCoverSource(String source) {
            coverSource = source;
        }

        @Override
        public String getCoverSource() {
            return coverSource;
        }

    };

    /**
     * Applies a loaded cover. A new key re-themes the player and updates lastCoverUrl. A null
     * bitmap hides the shadow and forgets lastCoverUrl, so the next cover re-themes. While the
     * panel is HIDDEN and the activity is in the foreground, it also brings the panel back.
     */
    Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DebugLog.debug(tag, "animhandleMessage() is called.");

            // After release, context is null and the message is ignored.
            if (context == null) {
                DebugLog.info(tag, "Activity already destroyed");
                return;
            }

            // With a bitmap, the shadow is shown, and the theme is applied only when the key
            // differs from the last applied one.
            if (coverBitmap != null) {
                albumArtShadow.setVisibility(View.VISIBLE);
                // For example, two loads of the same URL theme the player only once.
                if (lastCoverUrl == null || !lastCoverUrl.equals(coverKey)) {
                    DebugLog.debug(tag, "draw shadow");
                    setThumbShadow(coverBitmap);
                    lastCoverUrl = coverKey;
                }
            } else {
                DebugLog.debug(tag, "No Music");
                albumArtShadow.setVisibility(View.GONE);
                lastCoverUrl = null;
            }

            // A HIDDEN main panel is revealed: COLLAPSED in portrait and EXPANDED in landscape.
            if (slidingPanel != null) {
                if (slidingPanel.getPanelState() == PanelState.HIDDEN) {
                    DebugLog.debug(tag, "MiniPlayer Animation Run : " + (((MainActivity) context).isInForeground()));

                    // In the background nothing is revealed; the next cover loaded in the
                    // foreground does it.
                    if (((MainActivity) context).isInForeground()) {
                        int orientation = context.getResources().getConfiguration().orientation;
                        // A drawer that is not open, or no drawer layout at all, counts as closed.
                        if (isDrawerClosed()) {
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                slidingPanel.setPanelState(PanelState.COLLAPSED);
                            } else {
                                slidingPanel.setPanelState(PanelState.EXPANDED);
                            }
                            // The state is applied now, so any reservation is cancelled.
                            reservedPanelState = PanelState.NOT_DEFINED;
                        } else {
                            // the drawer is open: apply the state once it is closed
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                reservedPanelState = PanelState.COLLAPSED;
                            } else {
                                reservedPanelState = PanelState.EXPANDED;
                            }
                            registerDrawerListener();
                        }
                    }
                }
            }

            // Clears the hand-off, so a later message without a new load does not apply the same
            // bitmap again.
            coverBitmap = null;
            coverKey = null;
        }
    };

    /**
     * Applies the reserved panel state when a "DRAWER_CLOSED" broadcast arrives, then unregisters
     * itself. It acts only while a state other than NOT_DEFINED is reserved.
     */
    private BroadcastReceiver drawerClosedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            // A null reservation also passes this test; see the note on reservedPanelState.
            if (intent.getAction().equals("DRAWER_CLOSED") &&
                    slidingPanel != null &&
                    reservedPanelState != PanelState.NOT_DEFINED) {
                DebugLog.debug(tag, "set ReservePanelState");
                slidingPanel.setPanelState(reservedPanelState);
                // The receiver is unregistered after a single use.
                unregisterDrawerListener();
            }
        }
    };

    /**
     * Tracks whether drawerClosedReceiver is registered, so unregisterDrawerListener calls
     * unregisterReceiver only after a registration.
     */
    boolean drawerListenerRegistered = false;

    /**
     * Registers drawerClosedReceiver for "DRAWER_CLOSED" and sets the flag. Without a context it
     * does neither.
     */
    private void registerDrawerListener() {
        DebugLog.debug(tag, "registerDrawerClosedListener()");
        if (context != null) {
            drawerListenerRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("DRAWER_CLOSED");
            context.registerReceiver(drawerClosedReceiver, filter);
        }
    }

    /**
     * Unregisters only when a registration is recorded and a context is still present. release
     * relies on this check, since it may run with no pending reservation.
     */
    private void unregisterDrawerListener() {
        DebugLog.debug(tag, "unRegisterDrawerClosedListener()");
        if (context != null && drawerListenerRegistered) {
            drawerListenerRegistered = false;
            context.unregisterReceiver(drawerClosedReceiver);
        }
    }

    /**
     * Posted 100 ms after the main panel reaches HIDDEN while the activity is in the foreground.
     * It restores the panel to COLLAPSED in portrait or EXPANDED in landscape.
     */
    private Handler hiddenPanelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (context != null) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DebugLog.debug(tag, "have nowplaying : run COLLAPSED");
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                } else {
                    DebugLog.debug(tag, "have nowplaying : run EXPANDED");
                    slidingPanel.setPanelState(PanelState.EXPANDED);
                }
            }
        }
    };

    /**
     * Keeps the main player in step with the secondary (volume) panel. When the secondary panel
     * leaves COLLAPSED, the volume button shows its close icon, the queue closes and the main
     * panel loses its drag view. When it returns to COLLAPSED, the open icon comes back and
     * dragging is restored where allowed. An ANCHORED state is pushed on to EXPANDED when it came
     * from COLLAPSED, and to COLLAPSED in any other case.
     */
    private PanelSlideListener secondaryPanelListener = new PanelSlideListener() {

        @Override
        public void a(View panel, float slideOffset, int slideTopPos) {
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

            View centerPanel = getRootView().findViewById(R.id.player_center_panel);

            // Once the secondary panel opens, the main panel's drag view is cleared so the main
            // panel does not take the drags.
            if (previousState == PanelState.COLLAPSED) {
                volumeButton.setImageResource(R.drawable.music_player_group_volume_ic_close);
                closeQueuePanel();
                if (slidingPanel != null) {
                    slidingPanel.setDragView(null);
                }
            } else if (newState == PanelState.COLLAPSED) {
                volumeButton.setImageResource(R.drawable.music_player_group_volume_ic_open);
                if (slidingPanel != null) {
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
                        if (speaker != null) {
                            // The center panel becomes the drag view only in portrait, only when
                            // the connected speaker's mode is play-controllable, and only when no
                            // queue is showing.
                            if (speaker.getModeType().isPlayControlable()) {
                                // if queue panel is visible, don't set
                                // drag view
                                if (queuePanel == null
                                        || queuePanel.getVisibility() != View.VISIBLE) {
                                    slidingPanel.setDragView(R.id.player_center_panel);
                                }
                            } else {
                                slidingPanel.setDragView(null);
                            }
                        }
                    } else {
                        slidingPanel.setDragView(null);
                    }
                }

                if (centerPanel != null) {
                    centerPanel.setOnClickListener(null);
                }
            }

            // ANCHORED is resolved to a definite state. For example, COLLAPSED to ANCHORED ends
            // EXPANDED, and EXPANDED to ANCHORED ends COLLAPSED.
            if (newState == PanelState.ANCHORED) {
                if (previousState == PanelState.COLLAPSED) {
                    secondaryPanel.setPanelState(PanelState.EXPANDED);
                } else if (previousState == PanelState.EXPANDED) {
                    secondaryPanel.setPanelState(PanelState.COLLAPSED);
                } else {
                    secondaryPanel.setPanelState(PanelState.COLLAPSED);
                }
            }

        }
    };

    /**
     * Puts the player in its no-music look. The option and transport controls are disabled and
     * play is unchecked, the default artwork is shown and the shadow is hidden. Callers reach it
     * only with slidingPanel set, because setNoMusic checks for it and onPanelStateChanged runs as
     * its listener.
     */
    private void handleNoMusic() {
        disableView(getOptionButton());
        disableView(getPrevButton());
        getPlayPauseToggle().setChecked(false);
        disableView(getPlayPauseToggle());
        disableView(getNextButton());
        // Attaches the cover listener if none is set, so covers loaded later still reach
        // animHandler.
        if (albumArt.getImageLoadListener() == null) {
            albumArt.setImageLoadListener(coverLoadListener);
        }
        // The default artwork is set directly and does not pass through animHandler, so
        // lastCoverUrl and the theme are left as they were.
        albumArt.setImageResource(R.drawable.full_player_default_image);

        albumArtShadow.setVisibility(View.GONE);

        // With no connected speaker, the mini play button and the drag view stay as they were.
        SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
        if (speaker != null) {
            // Speakers on an input that is not play-controllable show the input's name in place of
            // a track. The mini play button, source title and artist are cleared, and dragging is
            // turned off.
            if (!speaker.getModeType().isPlayControlable()) {
                (getRootView().findViewById(R.id.mini_play)).setVisibility(View.GONE);
                sourceTitle.setText("");
                showInputSource(speaker);
                setArtistName("");
                slidingPanel.setDragView(null);
            } else {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    slidingPanel.setDragView(R.id.player_center_panel);
                } else {
                    slidingPanel.setDragView(null);
                }
            }
        }
    }

    /**
     * Shows the connected input's name as the song title. OPTICAL reads as digital in on a sound
     * bar. DEVICE uses the connected device's name and stays null without one, which hides the
     * title. Unlisted modes show the enum's toString(). updatePanelForInputSource then may
     * collapse or hide the panel.
     */
    private void showInputSource(SpeakerDevice speaker) {
        String sourceName = null;
        ModeType mode = speaker.getModeType();
        SpeakerType speakerType = speaker.getSpeakerType();
        switch (mode) {
            case BLUETOOTH:
                sourceName = context.getResources().getString(R.string.bluetooth);
                break;
            case MSF:
            case DMR:
            case MIRACAST:
            case OCF:
                sourceName = context.getResources().getString(R.string.smart_view);
                break;
            case ALEXA:
                sourceName = context.getResources().getString(R.string.amazon_alexa);
                break;
            case SOUND_SHARE:
                sourceName = context.getResources().getString(R.string.soundshare) + " ("
                        + context.getResources().getString(R.string.bluetooth) + ")";
                break;
            case OPTICAL:
                sourceName = speakerType == SpeakerType.SOUND_BAR
                        ? context.getResources().getString(R.string.digital_in)
                        : context.getResources().getString(R.string.optical);
                break;
            case DEVICE:
                // A DEVICE speaker with no connected device leaves sourceName null, and
                // setSongName then makes the title invisible.
                if (speaker.getConnectedDevice() != null) {
                    sourceName = speaker.getConnectedDevice().getDeviceName();
                }
                break;
            default:
                sourceName = speaker.getModeType().toString();
                break;
        }
        // The title must be set before updatePanelForInputSource moves the panel.
        setSongName(sourceName);
        updatePanelForInputSource();
    }

    protected View getDialogView() {
        return dialogView;
    }

    public NewMusicProgressBar getProgressBar() {
        return progressBar;
    }

    protected PlayPauseToggle getPlayPauseToggle() {
        return playPauseToggle;
    }

    protected View getNextButton() {
        return nextButton;
    }

    protected View getPrevButton() {
        return prevButton;
    }

    protected TextView getSongNameView() {
        return songName;
    }

    protected TextView getArtistView() {
        return songArtist;
    }

    protected View getOptionButton() {
        return optionButton;
    }

    protected View getQueueButton() {
        return queueButton;
    }

    protected View getPlayControlsProgressBar() {
        return playControlsProgressBar;
    }

    protected View getUpsideShadow() {
        return upsideShadow;
    }

    protected SlidingUpPanelLayout getPanelLayout() {
        return slidingPanel;
    }

    /**
     * Inflated without a parent. It is later searched for the EQ entry and passed to the options
     * dialog, so a subclass must call this before updateEqOptionVisibility runs.
     */
    protected void inflateDialogView(int layout) {
        dialogView = inflater.inflate(layout, null);
    }

    /**
     * Added to queueLayout but INVISIBLE, so openQueuePanel can reveal it. When queueLayout is
     * null, the panel is inflated but not attached anywhere.
     */
    protected void inflateQueuePanel(int layout) {
        queuePanel = inflater.inflate(layout, null);
        if (queueLayout != null) {
            queueLayout.addView(queuePanel);
            queuePanel.setVisibility(View.INVISIBLE);
        }
    }

    protected View getQueueView() {
        return queuePanel;
    }

    protected UicSongItem getCurrentSong() {
        return currentSong;
    }

    /**
     * Null in the base class. A null type never matches PHONE, so play goes straight to
     * sendPlayPause, and it counts as remote in isRemoteSource.
     */
    @Override
    public PlayerType getSourceType() {
        return null;
    }

    /**
     * Initialization of speaker data.
     */
    protected void initSpeakerData() {
        // Sets the EQ flag and the volume layout from the connected group. A single sound bar
        // shows EQ only if it supports it, a single link mate hides it, and any other single
        // speaker shows it. Every single speaker gets the full-width controller. A group in
        // "aasync" mode shows the volume button and EQ. An "avsync" group shows the controller in
        // av-sync mode and hides EQ. Any other sync mode changes neither.
        DebugLog.debug(tag, "initSpeakerData() = " + new Throwable());
        speakerInfo = SpeakerManager.getInstance().getConnectedGroup();
        if (speakerInfo != null) {
            SpeakerDevice unitSpeaker = speakerInfo.getMainSpeaker();
            if (unitSpeaker != null) {
                SpeakerType type = unitSpeaker.getSpeakerType();
                // A count of 1 means a single speaker, not a group.
                if (speakerInfo.getSpeakerCount() == 1) {
                    if (type == SpeakerType.SOUND_BAR) {
                        setEqPanelVisible(unitSpeaker.isEqSupported());
                    } else {
                        setEqPanelVisible(type != SpeakerType.LINK_MATE);
                    }
                    updateVolumeController(true, false);
                } else {
                    // Sync modes are compared as literal strings; a null mode matches neither
                    // branch.
                    if ("aasync".equals(unitSpeaker.getSyncMode())) {
                        showVolumeController(false);
                        setEqPanelVisible(true);
                    } else if ("avsync".equals(unitSpeaker.getSyncMode())) {
                        updateVolumeController(true, true);
                        setEqPanelVisible(false);
                    }
                }
            }

        } else {
            DebugLog.error(this.getClass().getSimpleName(), "Unit is null !!");
        }
    }

    /**
     * Only the option button is affected: getPlayerMode() returning 0 hides it, and any other
     * value shows it.
     */
    public void updateVolumeVisibility() {
        if (getPlayerMode() == 0) {
            getOptionButton().setVisibility(View.GONE);
        } else {
            getOptionButton().setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shorthand for updateVolumeController without av-sync. Passing false shows the separate
     * volume button and the speaker name.
     */
    private void showVolumeController(boolean isVisible) {
        DebugLog.debug(tag, "showVolumeController() : isVisible = " + isVisible);
        updateVolumeController(isVisible, false);
    }

    /**
     * volumeControl is always made VISIBLE. isVisible only decides whether the separate volume
     * button and speaker name show: true hides them and gives the controller their width. Groups
     * of more than one speaker outside av-sync get the group volume with no single speaker.
     * Otherwise the main speaker's own volume is shown.
     */
    private void updateVolumeController(boolean isVisible, boolean isAvSync) {
        DebugLog.debug(tag, "showVolumeController() : isVisible = " + isVisible + "isAvSync = "
                + isAvSync);
        // Re-reads the connected group, so the controller matches the group as it is at this
        // moment.
        if (volumeControl != null) {
            volumeControl.setVisibility(View.VISIBLE);
            // Also replaces the speakerInfo field read by onSpeakerDataChanged.
            speakerInfo = SpeakerManager.getInstance().getConnectedGroup();
            if (speakerInfo != null) {
                SpeakerDevice speaker = speakerInfo.getMainSpeaker();
                if (speaker != null) {
                    // For example, a two-speaker group with isAvSync false gets setSpeaker(null)
                    // and the group volume. The same group with isAvSync true gets the main
                    // speaker's volume.
                    if (speakerInfo.getSpeakerCount() > 1 && !isAvSync) {
                        volumeControl.setSpeaker(null);
                        volumeControl.updateGroupVolume();
                    } else {
                        volumeControl.setSpeaker(speaker);
                        volumeControl.updateVolume();
                    }
                }
            }
            volumeControl.setAvSync(isAvSync);
        }
        if (volumeButton != null) {
            // The volume button and the controller share the row, so their visibilities are
            // opposite.
            volumeButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            if (volumeControl != null) {
                if (context != null) {
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) volumeControl.getLayoutParams();

                    Display display =
                            ((MainActivity) context).getWindowManager().getDefaultDisplay();
                    int widthPixels;
                    int volumeButtonWidth;

                    // Portrait uses the display width; landscape uses the player's landscape width
                    // from LayoutUtils.
                    widthPixels =
                            context.getResources().getConfiguration().orientation
                                    == Configuration.ORIENTATION_PORTRAIT ? display.getWidth()
                                    : LayoutUtils.getLandscapeWidth(context);
                    // The button's width is taken off only when the button shows.
                    volumeButtonWidth =
                            isVisible ? 0 : context.getResources().getDimensionPixelOffset(
                                    R.dimen.dimen_40dp);
                    // For example, on a 1080 px screen where the two dimensions resolve to 120 and
                    // 69 px, with the button shown, the width is 1080 - 120 - 69 = 891 px.
                    lp.width =
                            widthPixels - volumeButtonWidth
                                    - context.getResources().getDimensionPixelOffset(
                                            R.dimen.dimen_23dp);
                    volumeControl.setLayoutParams(lp);
                }
            }
        }
        // The speaker-name label follows the same rule as the button.
        if (volumeSpeakerName != null) {
            volumeSpeakerName.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }

    protected void showShortToastRes(int resId) {
        new CustomToast(context,
                context.getResources().getString(resId), Toast.LENGTH_SHORT)
                .show();
    }

    protected void showLongToastRes(int resId) {
        new CustomToast(context, context.getResources()
                .getString(resId), Toast.LENGTH_LONG).show();
    }

    protected void showToast(String message) {
        new CustomToast(context, message, Toast.LENGTH_SHORT).show();

    }

    protected void showShortMessage(String message) {
        new CustomToast(context, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * The title comes from the subclass's player name.
     */
    protected void refreshTitle() {
        setSourceTitle(getPlayerName());
    }

    /**
     * Updates the source title and the speaker name. The title changes only when the subclass's id
     * is not INVALID_VALUE and the connected speaker is in a Wi-Fi mode or USB; otherwise the
     * previous text stays. The speaker name is refreshed whenever a speaker is connected.
     */
    protected void setSourceTitle(String name) {
        if (getPlayerId() != INVALID_VALUE) {
            SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
            if (speaker != null) {
                if (speaker.getModeType().isWifiMode() || speaker.getModeType() == ModeType.USB) {
                    sourceTitle.setText(name);
                }
            }
        }
        if (getCurrentSpeaker() != null) {
            speakerName.setText(SpeakerManager.getSpeakerName(getCurrentSpeaker()));
        }
    }

    /**
     * Returns the icon string of the UIC source whose UDN equals the current song's udn. It
     * returns an empty string when there is no source list or no match. It needs a connected
     * speaker and a non-null currentSong; getAllShareSourceName checks only the second.
     */
    protected String getSourceIconByUdn() {
        DebugLog.debug(getTagString(), "getSourceIconByUdn()");
        List<UicSource> list = SpeakerManager.getInstance().getConnectedSpeaker().getUicSources();
        if (list != null) {
            for (UicSource value : list) {
                if (value.getUdn().equals(currentSong.udn)) {
                    String result = value.getSourceIcon();
                    DebugLog.debug(getTagString(), "udn sourceIcon : " + result);
                    return result;
                }
            }
        }
        // An empty string also comes back when the list has entries but none of them matches.
        return "";
    }

    /**
     * False for the local sources (phone, AllShare, playlist), whose cover paths QueuePlayerView
     * prefixes with the serving device's DLNA address.
     */
    protected boolean isRemoteSource() {
        // A null type counts as remote, so the base class reports true.
        PlayerType type = getSourceType();
        return type != PlayerType.PHONE && type != PlayerType.ALL_SHARE && type != PlayerType.PLAY_LIST;
    }

    /**
     * Returns null for every source type except ALL_SHARE. For ALL_SHARE it returns the matching
     * source icon string, or an empty string when there is no current song or no match.
     */
    protected String getAllShareSourceName() {
        String sourceName = null;
        if (getSourceType() == PlayerType.ALL_SHARE) {
            StringBuilder builder = new StringBuilder();
            if (currentSong != null) {
                builder.append(getSourceIconByUdn());
            }
            sourceName = builder.toString();
        } else {
            sourceName = null;
        }

        return sourceName;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * A new listener first receives onTrackChanged with the current song, which may be null, and
     * is then added. Adding the same listener twice registers it twice.
     */
    @Override
    public void addPlayerListener(PlayerListener playerListener) {
        // The listener is synced before it joins the list, so it never sees a broadcast before its
        // initial state.
        playerListener.onTrackChanged(currentSong);
        playerListeners.add(playerListener);
    }

    @Override
    public void removePlayerListener(PlayerListener playerListener) {
        playerListeners.remove(playerListener);
    }

    /**
     * Iterates over a copy of the list, so listeners may add or remove listeners during the
     * callback.
     */
    protected void notifyPlayerPrepared() {
        Iterator<PlayerListener> iterator = new ArrayList<PlayerListener>(
                playerListeners).iterator();
        while (iterator.hasNext()) {
            PlayerListener listener = iterator.next();
            listener.onPlayerPrepared();
        }
    }

    @Override
    public void notifyListenersUpdate(PlayableItem item) {
        Iterator<PlayerListener> iterator = new ArrayList<PlayerListener>(
                playerListeners).iterator();
        while (iterator.hasNext()) {
            PlayerListener listener = iterator.next();
            listener.onTrackChanged(item);
        }
    }

    /**
     * For external inputs (USB, Bluetooth, HDMI, AUX, device, optical, coaxial, sound share) and
     * smart-view displays, and only while the activity allows panel control, it collapses the
     * panel in portrait or hides it in landscape. Other modes leave the panel alone.
     */
    private void updatePanelForInputSource() {
        SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
        if (speaker != null) {
            ModeType mode = speaker.getModeType();
            // A HIDDEN state set here in landscape later leads onPanelStateChanged to
            // handleNoMusic or to a delayed restore.
            if ((mode == ModeType.USB ||
                    mode == ModeType.BLUETOOTH ||
                    mode == ModeType.HDMI ||
                    mode == ModeType.HDMI1 ||
                    mode == ModeType.HDMI2 ||
                    mode == ModeType.AUX ||
                    mode == ModeType.DEVICE ||
                    mode == ModeType.OPTICAL ||
                    mode == ModeType.COAXIAL ||
                    mode == ModeType.SOUND_SHARE ||
                    mode.isSmartViewDisplay())
                    && context != null && ((MainActivity) context).isPanelControlEnabled()) {
                if (context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                } else {
                    slidingPanel.setPanelState(PanelState.HIDDEN);
                }
            }
        }
    }

    /**
     * isAuto is not used; the call behaves like playSource.
     */
    @Override
    public void playSourceWithOption(String source, boolean isAuto) {
        playSource(source);
    }

    /**
     * Always autoplays, then re-attaches the swipe and tap gestures to the center panel.
     */
    @Override
    public void playSource(String source) {
        startPlayerCommand(source, true);
        setPrevNextListener();
    }

    /**
     * Starts playback of a source. It shows loading and starts the timeout, then stores the source
     * and autoPlay for the subclass. Without a session it requests a service connection, and the
     * connected message creates the session later. With a session it tells listeners the player is
     * prepared and has the subclass send its start command at once. In both cases the activity is
     * told that playback started.
     */
    public void startPlayerCommand(String source, boolean autoPlay) {
        DebugLog.debug("PlayTest", "startPlayerCommand() is called");
        onShow();
        this.autoPlay = autoPlay;
        playUdn = source;
        // No session yet: playUdn waits for the subclass to use it once the service connects.
        if (messageSender == null) {
            DebugLog.info("PlayTest", "messageSender == null");
            startPlayer();
        } else {
            DebugLog.info("PlayTest", "messageSender != null, sendStartCommand()");
            notifyPlayerPrepared();
            sendStartCommand();
        }

        // Skipped after release, when context is null.
        if (context != null) {
            ((MainActivity) context).onPlayStarted();
        }
    }

    /**
     * Requests a player service connection by broadcast, naming the service through the subclass's
     * getServiceAction. The answer comes back as a message on playerHandler.
     */
    protected void startPlayer() {
        DebugLog.debug(tag, "###startPlayer()");
        DebugLog.debug("PlayTest", "startPlayer, playerConnectionRequest=  " + playerConnectionRequested);
        DebugLog.debug("PlayTest", "startPlayer, context=  " + context);
        // A request already in flight is not repeated until the service reports connected or
        // failed.
        if (!playerConnectionRequested) {
            playerConnectionRequested = true;
            // The handler is registered before the broadcast goes out, so it is already in place
            // for any reply.
            PlayerManager.getInstance().setPlayerHandler(playerHandler);
            if (context != null) {
                DebugLog.debug(tag, "send action :: CONNECT_PLAYER_SERVICE");
                DebugLog.debug("PlayTest", "send action :: CONNECT_PLAYER_SERVICE");
                Intent intent =
                        new Intent();
                intent.setAction("com.samsung.rsmainserver.broadcast_connect_player_service");
                intent.putExtra("service_to_connect", getServiceAction());
                context.sendBroadcast(intent);
            }
        }
    }

    protected int parseNumber(String message) {
        return CommonUtils.parseInt(message, 0);
    }

    /**
     * Repaints the time only while the panel is EXPANDED. The values are stored in every state, so
     * onPanelStateChanged can repaint them when the panel expands.
     */
    @Override
    public void onProgressChanged(int progress, int totalLength) {
        if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.EXPANDED) {
            updateProgress(progress, totalLength);
        }
        progressValue = progress;
        totalValue = totalLength;
    }

    /**
     * The base class uses only the progress; subclasses may override to use the total as well.
     */
    protected void updateProgress(int progress, int totalLength) {
        updateTimeSpent(progress);
    }

    /**
     * Skipped when getServiceAction matches one fixed service action string, compared ignoring
     * case, so that player never runs the local timer. The three variants below apply the same
     * rule.
     */
    protected void startProgressTimer() {
        DebugLog.info("TIME_TO_PLAY", "startProgressTimer() " + new Throwable());
        if (!getServiceAction().equalsIgnoreCase("com.samsung.rsmainserver.broadcast_player_service_connected_tunein")
                && progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Starts the timer at timeFrom, through ProgressTimer.startFrom.
     */
    protected void startProgressTimerFrom(int timeFrom) {
        DebugLog.info("TIME_TO_PLAY", "startProgressTimer() " + new Throwable());
        DebugLog.info("TIME_TO_PLAY", "startProgressTimer() timeFrom = " + timeFrom);
        if (!getServiceAction().equalsIgnoreCase("com.samsung.rsmainserver.broadcast_player_service_connected_tunein")) {
            progressTimer.startFrom(timeFrom);
        }
    }

    /**
     * Starts the timer at timeFrom with a known total, through ProgressTimer.startWithTotal.
     */
    protected void startProgressTimerRange(int timeFrom, int totalTime) {
        DebugLog.info("TIME_TO_PLAY", "startProgressTimer() " + new Throwable());
        DebugLog.info("TIME_TO_PLAY",
                "startProgressTimer() timeFrom = " + timeFrom + " totalTime = " + totalTime);
        if (!getServiceAction().equalsIgnoreCase("com.samsung.rsmainserver.broadcast_player_service_connected_tunein")) {
            progressTimer.startWithTotal(timeFrom, totalTime);
        }
    }

    /**
     * Gives the running timer a new total through ProgressTimer.refresh.
     */
    protected void refreshProgressTimer(int totalTime) {
        DebugLog.info("TIME_TO_PLAY", "refreshProgressTimer() " + new Throwable());
        DebugLog.info("TIME_TO_PLAY", "refreshProgressTimer() totalTime = " + totalTime);
        if (!getServiceAction().equalsIgnoreCase("com.samsung.rsmainserver.broadcast_player_service_connected_tunein")) {
            progressTimer.refresh(totalTime);
        }
    }

    /**
     * Unlike the start variants, this stops the timer whatever the service action is.
     */
    protected void stopProgressTimer() {
        DebugLog.debug(tag, "stopProgressTimer()" + new Throwable());
        if (progressTimer != null) {
            progressTimer.stop();
        }
    }

    /**
     * Parses through CommonUtils.parseInt and falls back to defaultValue; parseNumber uses 0 as
     * the fallback.
     */
    protected int parseNumberOrDefault(String message, int defaultValue) {
        return CommonUtils.parseInt(message, defaultValue);
    }

    @Override
    public void onPlayerRefresh() {
    }

    public void onResume() {
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so a message without the status flag
     * counts as a failure and goes to onPlayerEvent.
     */
    protected boolean isResponseSuccess(Bundle data) {
        return data.getBoolean("player_response_status");
    }

    @Override
    public void updatePlayButton() {
        DebugLog.trace(tag, "updateViewData ()", new Throwable());
        // Sets the toggle from the connected speaker's now-playing state and broadcasts that
        // state, with the toggle's stoppable flag, for the mini player. With no speaker or no
        // now-playing data nothing changes.
        SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
        if (speaker != null && speaker.getNowPlaying() != null) {
            playPauseToggle.setChecked(speaker.getNowPlaying().isPlaying());

            // send the play state to MiniPlayerView
            Intent toMiniIntent = new Intent("com.samsung.roomspeaker.playstate_update");
            toMiniIntent.putExtra("Mini_PlayState", speaker.getNowPlaying().isPlaying());
            toMiniIntent.putExtra("Mini_PlayState_stoppable", playPauseToggle.isStoppable());
            context.getApplicationContext().sendBroadcast(toMiniIntent);
        }
    }

    /**
     * Changes the toggle's stoppable flag, which updatePlayButton sends with the next play-state
     * broadcast.
     */
    public void setPlayerStoppable(boolean b) {
        playPauseToggle.setStoppable(b);
    }

    /**
     * Swaps the contents and title for the queue panel, but only when music is present. It needs a
     * queue panel inflated by the subclass. The drag view is cleared first, so dragging over the
     * queue does not move the panel, and the subclass hook runs before the panel becomes visible.
     */
    @Override
    public void openQueuePanel() {
        if (!isNoMusic()) {
            if (slidingPanel != null) {
                // Without a drag view, drags over the list do not move the main panel.
                slidingPanel.setDragView(null);
            }
            onQueuePanelOpen();
            contentsLayout.setVisibility(View.GONE);
            titlePanel.setVisibility(View.GONE);
            queuePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the group's volume when the connected speaker belongs to a group, otherwise the
     * speaker's own volume, and 0 with no connected speaker.
     */
    public float getGroupVolume() {
        SpeakerDevice cur = SpeakerManager.getInstance().getConnectedSpeaker();
        if (cur != null) {
            SpeakerGroup currentGroup = SpeakerManager.getInstance().getGroup(cur);
            if (currentGroup != null) {
                return currentGroup.getVolume();
            } else {
                return cur.getVolume();
            }
        }
        return 0f;
    }

    /**
     * Builds the handler for service messages. Code 20022 (service connected) creates the session
     * and syncs it with the speaker. 20034 (cannot connect) resets the player and shows a toast.
     * 20032 and 20033 have their own branches. Every other code is both handled locally and
     * forwarded to the service handler.
     */
    @SuppressLint("HandlerLeak")
    private void initPlayerHandler() {
        playerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 20022: // player service connected
                        DebugLog.debug(tag, "handleMessage: PlayerServiceMessages.PLAYER_SERVICE_CONNECTED:");
                        DebugLog.debug("PlayTest", "handleMessage: PlayerServiceMessages.PLAYER_SERVICE_CONNECTED:");
                        // Cleared first, so any later startPlayer can request again.
                        playerConnectionRequested = false;
                        // If PlayerManager still has no service, only the flag is cleared and the
                        // player stays in its current state.
                        if (PlayerManager.getInstance().getPlayerService() != null) {
                            messageSender = new MessageSender();
                            // Music must be flagged as present before any enableView call, because
                            // enableView does nothing in the no-music state.
                            setNoMusic(false);
                            refreshTitle();
                            DebugLog.debug("PlayTest", "servicePlayerConnected :" + playUdn);
                            onServiceConnected();
                            // the player shows what the speaker plays now: its track and play state
                            messageSender.requestTrackInfo();
                            messageSender.requestPlayStatus();
                            notifyPlayerPrepared();
                            // Volume controls are disabled for the player whose name equals one
                            // specific MusicSource constant's name, compared ignoring case, and
                            // enabled for every other player.
                            if (!getPlayerName().equalsIgnoreCase(MusicSource.PANDORA.getName())) {
                                enableView(volumeControl.controlView);
                            } else {
                                disableView(volumeControl.controlView);
                            }
                            // A new MessageSender has just replaced the one updateTrack created,
                            // so the song item is handed over again and the view restored once
                            // more.
                            if (restorePending) {
                                restorePending = false;
                                if (currentSong != null) {
                                    onRestoreState(currentSong);
                                    messageSender.setSongItem(currentSong);
                                }
                            }
                        }
                        break;
                    // If the current controller has a PHONE, ALL_SHARE or PLAY_LIST source, the
                    // player is reset. Other source types get no action. With no current
                    // controller, the message is handled as a normal response.
                    case 20032:
                        PlayerController playerController = PlayerManager.getInstance().getCurrentController();
                        if (playerController != null) {
                            PlayerType sourceType = playerController.getSourceType();
                            if (sourceType == PlayerType.PHONE
                                    || sourceType == PlayerType.ALL_SHARE
                                    || sourceType == PlayerType.PLAY_LIST) {
                                resetPlayerState();
                            }
                        } else {
                            handlePlayerResponse(msg);
                        }
                        break;
                    // Shows loading for this code before passing a copy on to the service.
                    case 20033:
                        onShow();
                        forwardToPlayerService(msg);
                        break;
                    case 20034: // player service can't connect
                        DebugLog.debug(tag, "handleMessage: PlayerServiceMessages.PLAYER_SERVICE_CANT_CONNECT:");
                        DebugLog.debug("PlayTest", "handleMessage: PlayerServiceMessages.PLAYER_SERVICE_CANT_CONNECT:");
                        playerConnectionRequested = false;
                        resetPlayerState();
                        showShortToastRes(R.string.cant_start_player);
                        break;
                    // Most messages are first handled by this controller as a response or event,
                    // and then also passed to the service.
                    default:
                        handlePlayerResponse(msg);
                        forwardToPlayerService(msg);
                        break;
                }
            }
        };
    }

    /**
     * Enters the loading state. It starts the timeout if none is pending, disables the option
     * button, refreshes the widget as loading, and tells the mini player that loading began.
     * onHide reverses each of these steps.
     */
    @Override
    public void onShow() {
        startTimeout();
        disableView(optionButton);
        RoomspeakerWidget.updateWidget(context, getCurrentSpeaker(), false);
        sendLoadingStateToMiniPlayer(true);
    }

    /**
     * Like onShow but with a custom delay. If a timeout is already pending, that pending timeout
     * keeps its original deadline.
     */
    public void showLoadingWithTimeout(int time) {
        startTimeoutDelay(time);
        disableView(optionButton);
        RoomspeakerWidget.updateWidget(context, getCurrentSpeaker(), false);
        sendLoadingStateToMiniPlayer(true);
    }

    /**
     * Leaves the loading state. Every pending timeout message is removed, not only MSG_TIMEOUT.
     */
    @Override
    public void onHide() {
        removeTimeout();
        enableView(optionButton);
        RoomspeakerWidget.updateWidget(context, getCurrentSpeaker(), true);
        sendLoadingStateToMiniPlayer(false);
    }

    /**
     * Sent through the application context so the receiver does not depend on this activity; it is
     * skipped after release.
     */
    private void sendLoadingStateToMiniPlayer(boolean state) {
        DebugLog.debug(tag, "sendBroadCaseToMiniPlayer = " + state);

        if (context != null) {
            Intent toMiniIntent = new Intent("com.samsung.roomspeaker.playstate_loading");
            toMiniIntent.putExtra("MINI_PLAYSTATE_LOADING", state);
            context.getApplicationContext().sendBroadcast(toMiniIntent);
        }
    }

    /**
     * Sends a copy to the service's handler, if one exists. A Message being dispatched belongs to
     * the current handler, so it cannot be sent again itself.
     */
    protected void forwardToPlayerService(Message msg) {
        Handler handler = PlayerManager.getInstance().getServiceHandler();
        if (handler != null) {
            Message toSend = new Message();
            // copyFrom copies what, arg1, arg2, obj and a shallow copy of the data Bundle; target
            // and timing are not copied.
            toSend.copyFrom(msg);
            handler.sendMessage(toSend);
        }
    }

    /**
     * Always leaves the loading state. Only when music is present and a controller is current does
     * it go further. It then broadcasts an empty song, drops the session, resets the views, enters
     * no-music and tells the wearable there is no music.
     */
    protected void resetPlayerState() {
        onHide();
        // Both checks must hold; otherwise the session and views stay as they are.
        if (!isNoMusic() && PlayerManager.getInstance().getCurrentController() != null) {
            notifyListenersUpdate(new UicSongItem());
            messageSender = null;
            resetPlayerView();
            setNoMusic(true);
            WearableUtils.sendNoMusicNowPlaying();
        }
    }

    /**
     * Sends a message to onPlayerResponse when its Bundle reports success, and to onPlayerEvent
     * otherwise.
     */
    protected void handlePlayerResponse(Message msg) {
        Bundle bundle = msg.getData();
        if (isResponseSuccess(bundle)) {
            onPlayerResponse(msg.what, bundle);
        } else {
            onPlayerEvent(msg.what, bundle);
        }
    }

    protected void beforeShowOptions() {
        // do nothing
    }

    /**
     * The dialog is created on first use from dialogView and reused afterwards. The player mode
     * decides which options it shows.
     */
    protected void showOptionsDialog() {
        if (optionsDialog == null) {
            optionsDialog = DialogFactory.createOptionsDialog(context, dialogView);
        }

        if (!optionsDialog.isShowing()) {
            optionsDialog.showOptions(getPlayerMode());
        }
    }

    protected void dismissOptionsDialog() {
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Hook run just before the queue becomes visible.
     */
    protected void onQueuePanelOpen() {
        // do nothing
    }

    /**
     * Hides the queue and brings back the contents and title. In portrait, the center panel
     * becomes the drag view again when the speaker's mode is play-controllable. In landscape the
     * drag view is cleared. Without a queue panel nothing happens.
     */
    public void closeQueuePanel() {
        if (queuePanel != null) {
            queuePanel.setVisibility(View.INVISIBLE);

            // After release, context is null, so the drag view is left alone while the views are
            // still restored.
            if (slidingPanel != null && context != null) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
                    if (speaker != null) {
                        if (speaker.getModeType().isPlayControlable()) {
                            slidingPanel.setDragView(R.id.player_center_panel);
                        } else {
                            slidingPanel.setDragView(null);
                        }
                    }
                } else {
                    slidingPanel.setDragView(null);
                }
            }

            contentsLayout.setVisibility(View.VISIBLE);
            titlePanel.setVisibility(View.VISIBLE);
        }
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void onSpeakerItemSelected(SpeakerItem item) {
        // do nothing
    }

    /**
     * Click handler for the option, EQ, volume, close and queue buttons. The option and queue
     * paths first collapse an expanded volume panel and reset its icon, so the two panels never
     * overlap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.player_option_btn) {
            // In the no-music state the option button does nothing.
            if (!isNoMusic()) {
                if (((MainActivity) context).getVolumePanel() != null
                        && ((MainActivity) context).getVolumePanel().getPanelState() == PanelState.EXPANDED) {
                    volumeButton.setImageResource(R.drawable.music_player_group_volume_ic_open);
                    ((MainActivity) context).collapseVolumePanel();
                }
                beforeShowOptions();
                showOptionsDialog();
            }
        } else if (id == R.id.player_eq_option) {
            dismissOptionsDialog();
            openEqualizer();
        } else if (id == R.id.player_volume_button) {
            ((MainActivity) context).toggleVolumePanel(darkTheme);
        } else if (id == R.id.player_close_btn) {
            ((MainActivity) context).onBackPressed();
        } else if (id == R.id.player_queue_btn) {
            if (((MainActivity) context).getVolumePanel() != null
                    && ((MainActivity) context).getVolumePanel().getPanelState() == PanelState.EXPANDED) {
                volumeButton.setImageResource(R.drawable.music_player_group_volume_ic_open);
                ((MainActivity) context).collapseVolumePanel();
            }
            openQueuePanel();
        }
    }

    /**
     * Returns true when the back press was used to close a visible queue panel; otherwise returns
     * false and leaves back handling to the caller. The drag view is restored by the same rules as
     * in closeQueuePanel.
     */
    @Override
    public boolean handleBackPressed() {
        boolean ret = true;
        if (queuePanel != null && queuePanel.getVisibility() == View.VISIBLE) {
            queuePanel.setVisibility(View.INVISIBLE);

            // Without a main panel there is no drag view to restore.
            if (slidingPanel == null) {
                // no sliding panel to hand the drag to
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
                if (speaker != null) {
                    if (speaker.getModeType().isPlayControlable()) {
                        slidingPanel.setDragView(R.id.player_center_panel);
                    } else {
                        slidingPanel.setDragView(null);
                    }
                }
            } else {
                slidingPanel.setDragView(null);
            }
            contentsLayout.setVisibility(View.VISIBLE);
            titlePanel.setVisibility(View.VISIBLE);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * MARQUEE scrolls a long title; END cuts it off with an ellipsis.
     */
    public void setSongNameMarquee(boolean marquee) {
        if (marquee) {
            songName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            songName.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Positions and fades the volume area as the panel slides. With an anchor point, positions not
     * above getAnchorPoint() are ignored.
     */
    private void moveVolumeArea(float slideOffset, int position, boolean fromAnchor) {
        // hasAnchorPoint is read here, not recomputed; the listener callback refreshes it first.
        if (slidingPanel != null && hasAnchorPoint) {
            if (position <= slidingPanel.getAnchorPoint()) {
                return;
            }
        }
        if (context != null) {
            if (volumeViewArea != null) {
                RelativeLayout.LayoutParams afp = (RelativeLayout.LayoutParams) volumeViewArea.getLayoutParams();
                int activityHeight = LayoutUtils.getActivityHeight(context);
                float margin = 0;
                if (fromAnchor) {
                    margin = LayoutUtils.getStatusBarHeight(context);
                }
                // The top margin is (activity height, minus the status bar when fromAnchor) /
                // panelRange * position, and it is never negative. For example, a height of 1800
                // with panelRange 1500 at position 750 gives 900.
                int value = (int) ((float) (activityHeight - (int) margin) / panelRange * (float) position);
                afp.topMargin = (value < 0 ? 0 : value);
                volumeViewArea.setLayoutParams(afp);
                volumeViewArea.setAlpha(slideOffset);
                // At offset 0 the area is GONE, so it takes no touches while fully collapsed.
                if (slideOffset == 0.f) {
                    volumeViewArea.setVisibility(View.GONE);
                } else {
                    volumeViewArea.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Moves the mini player down as the panel expands and fades it to 0 at offset 1. With an
     * anchor point, the travel starts past the mini player's own height, or past the play-to mini
     * player's height when a play-to target exists. At offset exactly 1, the mini player, its
     * shadow and the divider are hidden.
     */
    private void moveMiniPlayer(float slideOffset, int position) {
        if (context != null) {
            if (hasAnchorPoint) {
                if (position <= slidingPanel.getAnchorPoint()) {
                    return;
                }
            }
            // This play-to mini player is looked up in the activity and may be absent.
            RelativeLayout playToMiniPlayer = (RelativeLayout) ((Activity) context).findViewById(R.id.mini_player);

            if (miniPlayerView != null) {

                RelativeLayout.LayoutParams afp = (RelativeLayout.LayoutParams) miniPlayerView.getLayoutParams();
                if (hasAnchorPoint) {
                    int bottomMargin = 0;
                    // Only one of the two mini players fades: the normal one without a play-to
                    // target, and the play-to one with a target.
                    if (!SpeakerManager.getInstance().hasPlayToTarget()) {
                        bottomMargin = (int) LayoutUtils.getMiniPlayerHeight(context);
                        miniPlayerView.setAlpha(1.f - slideOffset);
                    } else {
                        bottomMargin = LayoutUtils.getPlayToMiniPlayerHeight(context);
                        if (playToMiniPlayer != null) {
                            playToMiniPlayer.setAlpha(1.f - slideOffset);
                        }
                    }
                    int slideHeight = LayoutUtils.getSlideHeight(context);
                    // For example, with slideHeight 1200, panelRange 1500, bottomMargin 300 and
                    // position 900, the margin is 1200 / 1200 * 600 = 600. Positions below
                    // bottomMargin give a negative value, which is clamped to 0.
                    int value = (int) ((float) slideHeight / (panelRange - bottomMargin) * (position - bottomMargin));
                    afp.topMargin = (value < 0 ? 0 : value);
                    miniPlayerView.setLayoutParams(afp);
                } else {
                    // Without an anchor, the mini player moves in step with the full activity
                    // height.
                    int activityHeight = LayoutUtils.getActivityHeight(context);
                    int topMargin = (int) ((float) activityHeight / panelRange * position);
                    afp.topMargin = (topMargin < 0 ? 0 : topMargin);
                    miniPlayerView.setLayoutParams(afp);
                    miniPlayerView.setAlpha(1.f - slideOffset);
                    if (playToMiniPlayer != null) {
                        playToMiniPlayer.setAlpha(1.f - slideOffset);
                    }
                }

                // Exactly 1.0 only; an offset of 0.99 keeps them visible.
                if (slideOffset == 1) {
                    if (miniPlayerView != null) {
                        miniPlayerView.setVisibility(View.GONE);
                    }
                    if (miniPlayerShadow != null) {
                        miniPlayerShadow.setVisibility(View.GONE);
                    }
                    if (miniPlayerDivider != null) {
                        miniPlayerDivider.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Moves the mini-player shadow with the same formulas as moveMiniPlayer but changes no alpha
     * or visibility.
     */
    private void moveMiniPlayerShadow(float slideOffset, int position) {
        if (context != null) {
            if (hasAnchorPoint) {
                if (position <= slidingPanel.getAnchorPoint()) {
                    return;
                }
            }
            if (miniPlayerShadow != null) {
                RelativeLayout.LayoutParams afp = (RelativeLayout.LayoutParams) miniPlayerShadow.getLayoutParams();
                if (hasAnchorPoint) {
                    int bottomMargin = 0;
                    if (!SpeakerManager.getInstance().hasPlayToTarget()) {
                        bottomMargin = (int) LayoutUtils.getMiniPlayerHeight(context);
                    } else {
                        bottomMargin = LayoutUtils.getPlayToMiniPlayerHeight(context);
                    }
                    int slideHeight = LayoutUtils.getSlideHeight(context);
                    int value = (int) ((float) slideHeight / (panelRange - bottomMargin) * (position - bottomMargin));
                    afp.topMargin = (value < 0 ? 0 : value);
                    miniPlayerShadow.setLayoutParams(afp);
                } else {
                    int activityHeight = LayoutUtils.getActivityHeight(context);
                    int topMargin = (int) ((float) activityHeight / panelRange * position);
                    afp.topMargin = (topMargin < 0 ? 0 : topMargin);
                    miniPlayerShadow.setLayoutParams(afp);
                }
            }
        }
    }

    /**
     * Moves the title panel down as the panel opens. With an anchor point, the travel starts after
     * a start offset. When fromAnchor is true, the status bar is taken off the slide height.
     */
    private void moveTitlePanel(int position, boolean fromAnchor) {

        if (context != null) {
            if (slidingPanel != null) {
                float anchorPoint = slidingPanel.getAnchorPoint();
                // This uses the anchor point directly, not hasAnchorPoint, so the cut-off also
                // applies before hasAnchorPoint is first set.
                if (slidingPanel.getAnchorPoint() != -1.0f && position <= anchorPoint) {
                    return;
                }
            }
        }

        if (titlePanel != null && context != null) {
            RelativeLayout.LayoutParams afp = (RelativeLayout.LayoutParams) titlePanel.getLayoutParams();

            int titleStartOffset = 0;
            // Without a play-to target the start offset is the title offset; with a target it is
            // the play-to mini player's height.
            if (hasAnchorPoint) {
                if (!SpeakerManager.getInstance().hasPlayToTarget()) {
                    titleStartOffset = LayoutUtils.getTitleStartOffset(context);
                } else {
                    titleStartOffset = LayoutUtils.getPlayToMiniPlayerHeight(context);
                }
            }

            int slideHeight = LayoutUtils.getTitleSlideHeight(context);
            float margin = 0;
            if (fromAnchor) {
                margin = LayoutUtils.getStatusBarHeight(context);
            }
            // For example, with slideHeight 1000, no status-bar margin, panelRange 1500, a start
            // offset of 300 and position 900, the margin is 1000 / 1200 * 600 = 500.
            float distance = position - titleStartOffset;
            int afpValue =
                    (int) ((float) (slideHeight - (int) margin) / (panelRange - titleStartOffset) * distance);
            afp.topMargin = (afpValue < 0 ? 0 : afpValue);
            titlePanel.setLayoutParams(afp);
        }
    }

    /**
     * Slides the contents layout and fades the dim overlay. When fromAnchor is false, the top
     * margin goes from getContentsTopOffset() at position 0 to 0 at position panelRange. When
     * fromAnchor is true, the margin is 0 and the height loses the status bar.
     */
    private void moveContentsLayout(float slideOffset, int position, boolean fromAnchor) {

        if (context != null) {
            int height;
            int topMargin;

            // For example, if the offset is -300 and panelRange is 1500, position 750 gives -300 +
            // 750 * 0.2 = -150.
            if (!fromAnchor) {
                int contentsTopOffset = LayoutUtils.getContentsTopOffset(context);
                height = LayoutUtils.getContentsHeight(context);
                topMargin = contentsTopOffset + (int) (position * ((float) -contentsTopOffset / panelRange));
            } else {
                height = LayoutUtils.getContentsHeight(context) - (int) LayoutUtils.getStatusBarHeight(context);
                topMargin = 0;
            }

            if (contentsLayout != null) {
                RelativeLayout.LayoutParams afp = (RelativeLayout.LayoutParams) contentsLayout.getLayoutParams();
                // Only zero or negative margins are kept; any positive result becomes 0.
                afp.topMargin = topMargin <= 0 ? topMargin : 0;
                afp.height = height;
                contentsLayout.setLayoutParams(afp);
            }

            if (albumArtAlpha != null) {
                // The overlay alpha is dimAlpha * (1 - slideOffset). For example, 0.7 fades to
                // 0.35 at offset 0.5 and to 0 at offset 1.
                albumArtAlpha.setAlpha(dimAlpha - (dimAlpha * slideOffset));
            }
        }
    }

    // keeps only one controller listening on the main panel and only the given listener on the other one
    private void setPanelListener(SlidingUpPanelLayout panelLayout, PanelSlideListener listener) {
        // The panel's listener list is copied before anything is removed, so the removals do not
        // alter the list being walked. On the main panel only other BasePlayerViewController
        // instances are removed; every other listener stays.
        if (panelLayout == slidingPanel) {
            List<PanelSlideListener> existingListeners = new ArrayList<PanelSlideListener>();
            existingListeners.addAll(panelLayout.getPanelSlideListeners());
            for (PanelSlideListener b : existingListeners) {
                if (b instanceof BasePlayerViewController) {
                    panelLayout.removePanelSlideListener(b);
                }
            }
        } else if (panelLayout == secondaryPanel) {
            List<PanelSlideListener> existingListeners = new ArrayList<PanelSlideListener>();
            existingListeners.addAll(panelLayout.getPanelSlideListeners());
            for (PanelSlideListener b : existingListeners) {
                panelLayout.removePanelSlideListener(b);
            }
        }

        panelLayout.addPanelSlideListener(listener);
    }

    /**
     * Receives a slide offset and top position from the main panel. It re-reads the anchor point
     * and then moves the volume area, mini player, shadow, title and contents to match. None of
     * these moves use the status-bar adjustment.
     */
    @Override
    public void a(View panel, float slideOffset, int slideTopPos) {

        if (slidingPanel != null) {
            // Re-read on each call, so the move methods below use the current anchor point.
            hasAnchorPoint = (slidingPanel.getAnchorPoint() == -1.0f) ? false : true;
        }
        moveVolumeArea(slideOffset, slideTopPos, false);
        moveMiniPlayer(slideOffset, slideTopPos);
        moveMiniPlayerShadow(slideOffset, slideTopPos);
        moveTitlePanel(slideTopPos, false);
        moveContentsLayout(slideOffset, slideTopPos, false);
    }

    /**
     * Restyles the player for its new panel state. COLLAPSED shows the mini controls and restores
     * gestures. EXPANDED hides the mini player and repaints progress that was skipped while
     * collapsed. ANCHORED shows the themed mini-player shadow. A change to HIDDEN either resets to
     * no-music or restores the panel shortly after. Every state except DRAGGING then goes to
     * resizeViewSize.
     */
    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        DebugLog.debug(tag, "NewBase:onPanelStateChanged() called.");
        DebugLog.debug(tag, "resizeViewSize() : previousPanelState = " + previousState +
                " , currentPanelState = " + newState);

        // Defaults applied first: the mini player is visible and the expanded-only header is
        // hidden. The branches below then override these per state.
        if (miniPlayerView != null) {
            miniPlayerView.setVisibility(View.VISIBLE);
        }
        if (speakerName != null) {
            speakerName.setVisibility(View.GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        if (upsideShadow != null) {
            upsideShadow.setVisibility(View.GONE);
        }
        // While loading, the play controls' progress bar is hidden. The EXPANDED branch shows it
        // again.
        if (isTimeoutRunning()) {
            playControlsProgressBar.setVisibility(View.GONE);
        }

        // The divider shows under the mini player only in the light theme.
        if (newState == PanelState.COLLAPSED) {
            if (miniPlayerShadow != null) {
                miniPlayerShadow.setVisibility(View.GONE);
            }

            if (miniPlayerDivider != null) {
                if (!darkTheme) {
                    miniPlayerDivider.setVisibility(View.VISIBLE);
                } else {
                    miniPlayerDivider.setVisibility(View.GONE);
                }
            }

            // The mini play button and the swipe gestures are restored only for play-controllable
            // modes.
            SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
            if (speaker != null && speaker.getModeType().isPlayControlable()) {
                (getRootView().findViewById(R.id.mini_play)).setVisibility(View.VISIBLE);
                setPrevNextListener();
            }
            updateLayoutForPanel();
        } else if (newState == PanelState.EXPANDED) {
            // The expanded header shows only in portrait.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                speakerName.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                upsideShadow.setVisibility(View.VISIBLE);
            } else {
                speakerName.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                upsideShadow.setVisibility(View.GONE);
            }
            if (miniPlayerView != null) {
                miniPlayerView.setVisibility(View.GONE);
            }
            if (miniPlayerShadow != null) {
                miniPlayerShadow.setVisibility(View.GONE);
            }
            if (miniPlayerDivider != null) {
                miniPlayerDivider.setVisibility(View.GONE);
            }
            if (isTimeoutRunning()) {
                playControlsProgressBar.setVisibility(View.VISIBLE);
            }
            // Repaints the progress stored while onProgressChanged was skipping updates.
            updateProgress(progressValue, totalValue);
            updateLayoutForPanel();
        } else if (newState == PanelState.ANCHORED) {
            // ANCHORED shows the mini-player shadow with the background for the current theme.
            if (miniPlayerShadow != null) {
                miniPlayerShadow.setVisibility(View.VISIBLE);

                if (darkTheme) {
                    miniPlayerShadow.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.mini_player_bg_dark_shadow));
                } else {
                    miniPlayerShadow.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.mini_player_bg_white_shadow));
                }
            }
        } else if (newState == PanelState.HIDDEN && newState != previousState) {
            // In the background the player takes its no-music look; in the foreground,
            // hiddenPanelHandler brings the panel back after 100 ms.
            DebugLog.debug(tag, "PanelState.HIDDEN Completed.");
            if (newState != previousState) {
                if (!((MainActivity) context).isInForeground()) {
                    handleNoMusic();
                } else {
                    hiddenPanelHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }

        // Runs after the visibility changes above, so LayoutUtils measures the final views.
        resizeViewSize(newState);
    }

    /**
     * Calls LayoutUtils.resizeViewSize only when the panel reaches a new settled state. DRAGGING
     * never counts, so repeated drags between the same states resize once.
     */
    private void resizeViewSize(PanelState newState) {

        // DRAGGING neither resizes nor updates currentPanelState.
        if (newState == PanelState.DRAGGING) return;

        // The first settled state always resizes.
        if (this.currentPanelState == PanelState.NOT_DEFINED) {
            this.currentPanelState = newState;
            DebugLog.debug(tag, "Init resizeViewSize() : currentPanelState = " + this.currentPanelState);
            LayoutUtils.resizeViewSize((Activity) context, SpeakerManager.getInstance().getConnectedSpeaker(),
                    ((MainActivity) context).isInForeground());
        } else {
            // Repeats of the same state are skipped.
            if (this.currentPanelState != newState) {
                DebugLog.debug(tag, "resizeViewSize() : previousPanelState = " + this.currentPanelState +
                        " , currentPanelState = " + newState);
                this.currentPanelState = newState;
                LayoutUtils.resizeViewSize((Activity) context, SpeakerManager.getInstance().getConnectedSpeaker(),
                        ((MainActivity) context).isInForeground());
            }
        }
    }

    /**
     * Attaches gestures to the activity's center panel, replacing any touch listener set before.
     * While the panel is COLLAPSED, a right-to-left swipe acts as next and a left-to-right swipe
     * as previous. A tap collapses an expanded volume panel, or otherwise expands the main panel.
     */
    public void setPrevNextListener() {
        DebugLog.debug(tag, "setPrevNextListener() is called.");
        // The view is looked up in the activity, not rootView.
        View playerTouchLayout = ((MainActivity) context).findViewById(R.id.player_center_panel);
        if (playerTouchLayout != null) {
            // Swipes reuse the subclass's onControlClicked with the real button ids, so they
            // behave like pressing next or previous.
            playerTouchLayout.setOnTouchListener(new SwipeTouchListener((MainActivity) context) {

                @Override
                public void onRightToLeft() {
                    // Swipes do nothing unless the panel is COLLAPSED, so they cannot skip tracks
                    // mid-drag or while expanded.
                    if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.COLLAPSED
                            && nextButton != null) {
                        DebugLog.debug(tag, "onRightToLeft: next");
                        onControlClicked(nextButton, nextButton.getId());
                    }
                }

                @Override
                public void onLeftToRight() {
                    if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.COLLAPSED
                            && prevButton != null) {
                        DebugLog.debug(tag, "onLeftToRight : prev");
                        onControlClicked(prevButton, prevButton.getId());
                    }
                }

                @Override
                public void onClick() {
                    // An open volume panel takes priority: the first tap only closes it.
                    if (secondaryPanel != null
                            && secondaryPanel.getPanelState() == PanelState.EXPANDED) {
                        ((MainActivity) context).collapseVolumePanel();
                    } else {
                        if (slidingPanel != null
                                && slidingPanel.getPanelState() != PanelState.EXPANDED) {
                            DebugLog.debug(tag, "onClick");
                            slidingPanel.setPanelState(PanelState.EXPANDED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Seeking is off in the base class; subclasses override to allow it.
     */
    @Override
    public boolean isSeekSupported() {
        return false;
    }

    @Override
    public boolean isLiveStream() {
        return false;
    }

    /**
     * The argument is a Configuration orientation. Open dialogs are refreshed for it, and the top
     * shadow shows only in portrait.
     */
    @Override
    public void onModeChanged(int mode) {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.refreshOptions(getPlayerMode());
        }

        if (speakerDialog != null && speakerDialog.isShowing()) {
            speakerDialog.refresh();
        }
        // Unlike onPanelStateChanged, this shows the shadow in portrait whatever the panel state
        // is.
        if (mode == Configuration.ORIENTATION_PORTRAIT) {
            getUpsideShadow().setVisibility(View.VISIBLE);
        } else {
            getUpsideShadow().setVisibility(View.GONE);
        }
    }

    /**
     * Without a session, the stop request is silently dropped.
     */
    protected void stopPlayback() {
        if (messageSender != null) {
            messageSender.stop();
        }
    }

    /**
     * Enters the loading state only when a session exists. Without one the call does nothing;
     * playToggleListener reverts the toggle in that case itself.
     */
    protected void sendPlayPause(boolean play) {
        if (messageSender != null) {
            onShow();

            if (play) {
                messageSender.play();
            } else {
                messageSender.pause();
            }
        }
    }

    /**
     * progress is passed to formatTime as its sec argument and set on the bar unchanged. The value
     * is also stored for repaints when the panel expands.
     */
    protected void updateTimeSpent(int progress) {
        DebugLog.debug(tag, "draw Progress" + new Throwable());
        if (timeSpentText != null) {

            timeSpentText.setText(formatTime(progress));
        }
        if (getProgressBar() != null) {
            getProgressBar().setProgress(progress);
        }

        // Stored even when called directly, not only from the timer.
        progressValue = progress;
    }

    protected void setTotalTimeText(String string) {

        if (lengthText != null)
            lengthText.setText(string);
    }

    protected String formatTime(int sec) {
        return CommonUtils.formatTime(sec);
    }

    /**
     * Sets the bar's maximum and the total text, and resets the elapsed time to 0.
     * setDurationKeepProgress changes the maximum without touching progress.
     */
    protected void setProgressMax(int duration) {
        getProgressBar().setMax(duration);
        setTotalTimeText(formatTime(duration));
        updateTimeSpent(0);
    }

    /**
     * Used when the length changes during playback; the current position stays.
     */
    protected void setDurationKeepProgress(int duration) {
        getProgressBar().setMax(duration);
        setTotalTimeText(formatTime(duration));
    }

    protected void updateExtraText(String text) {
        // do nothing
    }

    /**
     * A null or empty name makes the view INVISIBLE, so it keeps its space in the layout.
     */
    protected void setSongName(String name) {
        if (TextUtils.isEmpty(name)) {
            songName.setVisibility(View.INVISIBLE);
        } else {
            songName.setVisibility(View.VISIBLE);
        }
        songName.setText(name);
    }

    protected void setArtistName(String name) {
        if (TextUtils.isEmpty(name)) {
            songArtist.setVisibility(View.INVISIBLE);
        } else {
            songArtist.setVisibility(View.VISIBLE);
        }
        songArtist.setText(name);
    }

    /**
     * A negative resource id clears and hides the title; this is how callers ask for no text.
     */
    protected void setSongNameRes(int resId) {
        if (resId < 0) {
            songName.setVisibility(View.INVISIBLE);
            songName.setText("");
        } else {
            songName.setVisibility(View.VISIBLE);
            songName.setText(resId);
        }
    }

    protected void setArtistNameRes(int resId) {
        if (resId < 0) {
            songArtist.setVisibility(View.INVISIBLE);
            songArtist.setText("");
        } else {
            songArtist.setVisibility(View.VISIBLE);
            songArtist.setText(resId);
        }
    }

    /**
     * The album argument is not shown in the base class.
     */
    protected void setTrackInfo(String title, String artist, String album) {
        setSongName(title);
        setArtistName(artist);
    }

    /**
     * The album resource id is not used in the base class.
     */
    protected void setTrackInfoRes(int titleResId, int artistResId, int albumResId) {
        setSongNameRes(titleResId);
        setArtistNameRes(artistResId);
    }

    /**
     * Layout with play only: no margin, and the option, previous, next and thumb panel are hidden.
     * Each preset below sets the control margin first, then the visibility of the buttons it
     * names. Buttons a preset does not name keep their previous state.
     */
    protected void showPlayPauseOnlyLayout() {
        setControlMargin(R.dimen.dimen_0dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.GONE);
        }
        if (playPauseToggle != null) {
            playPauseToggle.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.GONE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Needs dialogView: getDialogView() must not return null when this runs.
     */
    private void updateEqOptionVisibility() {
        View root = getDialogView().findViewById(R.id.player_eq_option_panel_view);
        if (root != null) {
            root.setVisibility(isEqPanelVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Next and previous go through navListener to the subclass. The option, volume, mini play,
     * close and queue buttons go to this class's onClick.
     */
    private void setClickListeners() {
        if (playPauseToggle != null) {
            playPauseToggle.setOnClickListener(playToggleListener);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(navListener);
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(navListener);
        }
        if (optionButton != null) {
            optionButton.setOnClickListener(this);
        }

        if (volumeButton != null) {
            volumeButton.setOnClickListener(this);
        }
        if (miniPlayButton != null) {
            miniPlayButton.setOnClickListener(this);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        if (queueButton != null) {
            queueButton.setOnClickListener(this);
        }
    }

    /**
     * Option shown; previous, next and thumb panel hidden; no margin.
     */
    protected void applyMinimalLayout() {
        setControlMargin(R.dimen.dimen_0dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.GONE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Option and next shown; previous and thumb panel hidden; 30dp margin.
     */
    protected void applyNextLayout() {
        setControlMargin(R.dimen.dimen_30dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Option, next and thumb panel shown; previous hidden; 34dp margin.
     */
    protected void applyThumbLayout() {
        setControlMargin(R.dimen.dimen_34dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Option, previous and next shown; the thumb panel and both like buttons hidden; 30dp margin.
     */
    protected void applyFullControlsLayout() {
        setControlMargin(R.dimen.dimen_30dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.GONE);
        }
        if (dislikeButton != null) {
            dislikeButton.setVisibility(View.GONE);
        }
        if (likeButton != null) {
            likeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Option, previous, next and both like buttons shown. The thumb panel keeps its current
     * visibility; 34dp margin.
     */
    protected void applyThumbsLayout() {
        setControlMargin(R.dimen.dimen_34dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (dislikeButton != null) {
            dislikeButton.setVisibility(View.VISIBLE);
        }
        if (likeButton != null) {
            likeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Next only, with the option, previous and thumb panel hidden; 30dp margin. showSkipOnlyLayout
     * sets the same visibilities.
     */
    protected void showNextLayout() {
        setControlMargin(R.dimen.dimen_30dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.GONE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Previous and next shown; option and thumb panel hidden; 30dp margin.
     */
    protected void applyPrevNextLayout() {
        setControlMargin(R.dimen.dimen_30dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.GONE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Previous, next and both like buttons shown; option hidden. The thumb panel keeps its current
     * visibility; 34dp margin.
     */
    protected void applyPrevNextThumbLayout() {
        setControlMargin(R.dimen.dimen_34dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.GONE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (dislikeButton != null) {
            dislikeButton.setVisibility(View.VISIBLE);
        }
        if (likeButton != null) {
            likeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Next and thumb panel shown; option and previous hidden; 34dp margin.
     */
    protected void showNextThumbLayout() {
        setControlMargin(R.dimen.dimen_34dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.GONE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Option, previous and next shown; thumb panel hidden; 30dp margin.
     */
    protected void showPrevNextOptionLayout() {
        setControlMargin(R.dimen.dimen_30dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.VISIBLE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Next shown; option, previous and thumb panel hidden; 30dp margin.
     */
    protected void showSkipOnlyLayout() {
        setControlMargin(R.dimen.dimen_30dp);
        if (optionButton != null) {
            optionButton.setVisibility(View.GONE);
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (thumbButtonPanel != null) {
            thumbButtonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the same right margin on the thumb panel and the play toggle, so the gap between the
     * controls matches the preset.
     */
    private void setControlMargin(int resId) {
        int width = ViewUtils.getDimension(context, resId);
        if (thumbButtonPanel != null) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) thumbButtonPanel.getLayoutParams();

            params.setMargins(0, 0, width, 0);
        }
        if (playPauseToggle != null) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) playPauseToggle.getLayoutParams();
            params.setMargins(0, 0, width, 0);
        }

    }

    /**
     * Showing the button also restores its click handler; hiding it removes the handler as well as
     * the view.
     */
    protected void setQueueButtonEnabled(boolean isVisible) {
        if (queueButton != null) {
            queueButton.setOnClickListener(isVisible ? this : null);
            queueButton.setClickable(isVisible);
            if (isVisible) {
                queueButton.setVisibility(View.VISIBLE);
            } else {
                queueButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The two buttons are shown or hidden together, and only when both views exist.
     */
    protected void setShuffleRepeatVisible(boolean isVisible) {
        if (shuffleButton != null && repeatButton != null) {
            shuffleButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            repeatButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void refreshExtraControls() {
        // do nothing
    }

    /**
     * Snaps every moving view to its collapsed or expanded position for the current state.
     * COLLAPSED, ANCHORED and HIDDEN use position 0; EXPANDED uses panelRange; DRAGGING changes
     * nothing. With an anchor point, moves at position 0 return early in the methods that check
     * it.
     */
    private void updateLayoutForPanel() {
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() == PanelState.COLLAPSED ||
                    slidingPanel.getPanelState() == PanelState.ANCHORED ||
                    slidingPanel.getPanelState() == PanelState.HIDDEN) {
                moveContentsLayout(0.0f, 0, false);
                moveVolumeArea(0.0f, 0, false);
                moveMiniPlayer(0.0f, 0);
                moveMiniPlayerShadow(0.0f, 0);
                moveTitlePanel(0, false);
            } else if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
                moveContentsLayout(1.0f, panelRange, false);
                moveVolumeArea(1.0f, panelRange, false);
                moveMiniPlayer(1.0f, panelRange);
                moveMiniPlayerShadow(1.0f, panelRange);
                moveTitlePanel(panelRange, false);
            }
        }
    }

    /**
     * Always read fresh from SpeakerManager; it is not cached.
     */
    protected SpeakerDevice getCurrentSpeaker() {
        return SpeakerManager.getInstance().getConnectedSpeaker();
    }

    public boolean isEqPanelVisible() {
        return eqPanelVisible;
    }

    public void setEqPanelVisible(boolean visible) {
        eqPanelVisible = visible;
    }

    protected void setProgressControllerVisible(boolean show) {
        if (progressController != null) {
            progressController.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty in the base class. The DMS wait calls it to lock and unlock the subclass's own
     * controls, so a subclass overrides it to act.
     */
    @Override
    public void setControlsEnabled(boolean enabled) {

    }

    @Override
    public boolean isNoMusic() {
        return this.noMusic;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    /**
     * Shows a fixed drawable as the cover with the light theme, and broadcasts that the theme is
     * not dark. The drawable must be a BitmapDrawable, because the cast below requires it.
     */
    protected void setUsbImage(int drawableResId) {
        DebugLog.debug(tag, "setUsbImage() is called.");
        Drawable image;
        image = context.getResources().getDrawable(drawableResId);

        darkTheme = false;
        Intent themeIntent =
                new Intent();
        themeIntent.setAction("com.samsung.rsmainserver.broadcast_player_changed_color_theme");
        themeIntent.putExtra("is_dark_theme", darkTheme);
        context.sendBroadcast(themeIntent);
        // No dark-colour check is made for this image; the light theme is always applied.
        applyLightTheme(((BitmapDrawable) image).getBitmap());
    }

    /**
     * Loads a cover through the album-art view unless the player is in the no-music state. A URL
     * equal to the last applied one is not reloaded. The result reaches animHandler through
     * coverLoadListener.
     */
    protected void setCoverThumb(String url) {
        DebugLog.debug(tag, "setCoverThumb() is called.");
        if (isNoMusic()) {
            albumArtShadow.setVisibility(View.GONE);
        } else {
            // lastCoverUrl changes only after animHandler themes a cover, so two quick calls with
            // a new URL both load.
            if (lastCoverUrl != null && lastCoverUrl.equals(url)) {
                DebugLog.info(tag, "set already this image at ImageView");
            } else {
                if (albumArt.getImageLoadListener() == null) {
                    albumArt.setImageLoadListener(coverLoadListener);
                }
                albumArt.loadImage(url, true);
            }
        }
    }

    /**
     * Applies the theme for darkTheme without animation. It is skipped after release, when context
     * is null.
     */
    private void setThumbShadow(Bitmap bitmap) {
        DebugLog.debug(tag, "setThumbShadow() is called.");
        DebugLog.debug(tag, "isDarkTheme = " + darkTheme);
        if (context != null) {

            if (darkTheme) {
                changeTheme(darkTheme, bitmap, false);
            } else {
                changeTheme(darkTheme, bitmap, false);
            }
            DebugLog.debug(tag, "setThumbShadow() End is called.");

        }
    }

    /**
     * Broadcasts the theme choice, re-checks the "aasync" volume layout, then applies the dark or
     * light styling. The styling is either immediate or cross-faded from a snapshot.
     */
    private void changeTheme(final boolean isDarkTheme, final Bitmap bmThumb, boolean animate) {
        Intent themeIntent =
                new Intent();
        themeIntent.setAction("com.samsung.rsmainserver.broadcast_player_changed_color_theme");
        themeIntent.putExtra("is_dark_theme", isDarkTheme);
        DebugLog.debug(tag, "changeTheme() : IS_DARK_THEME = " + isDarkTheme);
        context.sendBroadcast(themeIntent);

        // A group in "aasync" mode shows the volume button again whenever the theme changes.
        checkAaSyncVolume();

        if (isDarkTheme) {
            if (animate) {
                animateThemeChange(bmThumb, true);
            } else {
                applyDarkTheme(bmThumb);
            }

        } else {
            if (animate) {
                animateThemeChange(bmThumb, false);
            } else {
                applyLightTheme(bmThumb);
            }
        }
    }

    /**
     * Cross-fades a theme change. A snapshot of the current layout is placed in the capture view
     * and faded out on top, while the layout fades in with the new theme applied at the start of
     * the animation.
     */
    private void animateThemeChange(final Bitmap cover, final boolean isDarkTheme) {
        // The drawing cache gives a bitmap of the layout as it looks before restyling.
        mainLayout.buildDrawingCache();
        final Bitmap cache = mainLayout.getDrawingCache();
        final ImageView capture = (ImageView) getRootView().findViewById(R.id.capture_view);
        capture.setImageBitmap(cache);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation paramAnimation) {
                // The theme is applied when the fade-in starts, so the new colours appear under
                // the fading snapshot.
                if (isDarkTheme) {
                    applyDarkTheme(cover);
                } else {
                    applyLightTheme(cover);
                }
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
            }
        });

        mainLayout.startAnimation(anim);

        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation paramAnimation) {
                capture.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                capture.setVisibility(View.GONE);
            }
        });

        // When the fade-out ends, the capture view is GONE and stops covering the layout.
        capture.startAnimation(fadeOut);
    }

    /**
     * Styles the player light. Text turns black or dark grey, backgrounds white, and the icons are
     * tinted through one colour filter. The dim alpha is set to 0.8. The overlay shows at 0.8 in
     * collapsed, anchored and hidden states and is cleared otherwise. Subclasses are told through
     * onColorThemeChanged.
     */
    private void applyLightTheme(Bitmap cover) {
        albumArt.setImageBitmap(cover);

        // The same colour is passed as both multiply and add, so the tint follows that resource
        // colour.
        LightingColorFilter filter = new LightingColorFilter(
                context.getResources().getColor(R.color.color_424242),
                context.getResources().getColor(R.color.color_424242));
        albumArtShadowBody.setBackgroundResource(R.drawable.full_player_bg_white_shadow);
        upsideShadowBody.setBackgroundResource(R.drawable.full_player_bg_white_shadow_upside);
        closeButton.setBackgroundResource(R.drawable.music_player_group_volume_ic_close_center_dark);
        sourceTitle.setTextColor(context.getResources().getColor(R.color.color_black));
        speakerName.setTextColor(context.getResources().getColor(R.color.color_black));
        songName.setTextColor(context.getResources().getColor(R.color.color_black));
        songArtist.setTextColor(context.getResources().getColor(R.color.color_292929));
        timeSpentText.setTextColor(context.getResources().getColor(R.color.color_black));
        lengthText.setTextColor(context.getResources().getColor(R.color.color_black));
        // Phone sources use a seekable bar with a thumb; other sources change only the progress
        // drawable.
        if (getSourceType() == PlayerType.PHONE) {
            progressBar
                    .getProgressSeekBar()
                    .setProgressDrawable(
                            context.getResources()
                                    .getDrawable(
                                            R.drawable.new_player_music_control_style_progress_nor));
            progressBar
                    .getProgressSeekBar()
                    .setThumb(
                            context.getResources().getDrawable(
                                    R.drawable.player_music_progress_thumb));
        } else {
            progressBar
                    .getProgressSeekBar()
                    .setProgressDrawable(
                            context.getResources().getDrawable(
                                    R.drawable.new_player_music_style_progress_nor));
        }
        mainLayout.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        draggableControls.setBackgroundColor(context.getResources().getColor(R.color.color_white));

        volumeSpeakerName.setTextColor(context.getResources().getColor(R.color.color_424242));
        albumArtAlpha.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        // Stored, so moveContentsLayout fades from this value during later slides.
        dimAlpha = 0.8f;
        // With the panel EXPANDED, or with no panel at all, the overlay is cleared.
        if (slidingPanel != null && (slidingPanel.getPanelState() == PanelState.ANCHORED ||
                slidingPanel.getPanelState() == PanelState.COLLAPSED ||
                slidingPanel.getPanelState() == PanelState.HIDDEN)) {
            albumArtAlpha.setAlpha(0.8f);
        } else {
            albumArtAlpha.setAlpha(0.0f);
        }
        // The light theme always shows the mini-player divider.
        miniPlayerDivider.setVisibility(View.VISIBLE);

        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() == PanelState.ANCHORED) {
                if (miniPlayerShadow != null) {
                    miniPlayerShadow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mini_player_bg_white_shadow));
                }
            }
        }

        optionButton.setColorFilter(filter);
        queueButton.setColorFilter(filter);
        playPauseToggle.getBackground().setColorFilter(filter);
        volumeButton.setColorFilter(filter);
        nextButton.getBackground().setColorFilter(filter);
        prevButton.getBackground().setColorFilter(filter);

        onColorThemeChanged();
    }

    protected void onColorThemeChanged() {
        // do nothing
    }

    protected String getSongName() {
        return songName.getText().toString();
    }

    /**
     * Styles the player dark: white text and icons on a black background, with dim alpha 0.7.
     * Unlike the light theme, it leaves the overlay alpha unchanged when the panel is EXPANDED.
     */
    private void applyDarkTheme(Bitmap cover) {
        int color = Color.WHITE;
        LightingColorFilter filter = new LightingColorFilter(color, color);
        albumArt.setImageBitmap(cover);
        albumArtShadowBody.setBackgroundResource(R.drawable.full_player_bg_dark_shadow);
        upsideShadowBody.setBackgroundResource(R.drawable.full_player_bg_dark_shadow_upside);
        closeButton.setBackgroundResource(R.drawable.music_player_group_volume_ic_close_center_white);
        sourceTitle.setTextColor(context.getResources().getColor(R.color.color_white));
        speakerName.setTextColor(context.getResources().getColor(R.color.color_white));
        songName.setTextColor(context.getResources().getColor(R.color.color_white));
        songArtist.setTextColor(context.getResources().getColor(R.color.color_white));
        timeSpentText.setTextColor(context.getResources().getColor(R.color.color_white));
        lengthText.setTextColor(context.getResources().getColor(R.color.color_white));
        if (getSourceType() == PlayerType.PHONE) {
            progressBar
                    .getProgressSeekBar()
                    .setProgressDrawable(
                            context.getResources()
                                    .getDrawable(
                                            R.drawable.new_player_music_control_style_progress_nor_dark));
            progressBar
                    .getProgressSeekBar()
                    .setThumb(
                            context.getResources().getDrawable(
                                    R.drawable.player_music_progress_thumb_dark));
        } else {
            progressBar
                    .getProgressSeekBar()
                    .setProgressDrawable(
                            context.getResources().getDrawable(
                                    R.drawable.new_player_music_style_progress_nor_dark));
        }
        mainLayout.setBackgroundColor(context.getResources().getColor(R.color.color_black));
        draggableControls.setBackgroundColor(context.getResources().getColor(R.color.color_black));

        volumeSpeakerName.setTextColor(context.getResources().getColor(R.color.color_white));
        albumArtAlpha.setBackgroundColor(context.getResources().getColor(R.color.color_black));
        // Stored for moveContentsLayout, as in the light theme.
        dimAlpha = 0.7f;
        if (slidingPanel != null && (slidingPanel.getPanelState() == PanelState.ANCHORED ||
                slidingPanel.getPanelState() == PanelState.COLLAPSED ||
                slidingPanel.getPanelState() == PanelState.HIDDEN)) {
            albumArtAlpha.setAlpha(0.7f);
        }
        // The dark theme always hides the divider.
        miniPlayerDivider.setVisibility(View.GONE);

        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() == PanelState.ANCHORED) {
                if (miniPlayerShadow != null) {
                    miniPlayerShadow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mini_player_bg_dark_shadow));
                }
            }
        }

        optionButton.setColorFilter(filter);
        queueButton.setColorFilter(filter);
        playPauseToggle.getBackground().setColorFilter(filter);
        volumeButton.setColorFilter(filter);
        nextButton.getBackground().setColorFilter(filter);
        prevButton.getBackground().setColorFilter(filter);

        onColorThemeChanged();
    }

    /**
     * True when there is no drawer layout or its START drawer is not open.
     */
    private boolean isDrawerClosed() {
        DrawerLayout drawerLayout = (DrawerLayout) ((MainActivity) context).findViewById(R.id.drawer_layout);
        if (drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.START)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-applies the volume-button layout for groups whose main speaker is in "aasync" mode. A
     * single speaker is left as it is.
     */
    private void checkAaSyncVolume() {
        speakerInfo = SpeakerManager.getInstance().getConnectedGroup();
        if (speakerInfo != null) {
            SpeakerDevice mainSpeaker = speakerInfo.getMainSpeaker();
            if (mainSpeaker != null) {
                if (speakerInfo.getSpeakerCount() != 1 && "aasync".equals(mainSpeaker.getSyncMode())) {
                    showVolumeController(false);
                }
            }
        }
    }

    /**
     * Returns the connected speaker's now-playing data, or null when any link in the chain is
     * missing.
     */
    protected NowPlaying getNowPlaying() {
        if (SpeakerManager.getInstance() != null
                && SpeakerManager.getInstance().getConnectedSpeaker() != null
                && SpeakerManager.getInstance().getConnectedSpeaker().getNowPlaying() != null)
            return SpeakerManager.getInstance().getConnectedSpeaker().getNowPlaying();

        return null;
    }

    /**
     * Tears the controller down. The subclass hook runs first while everything is intact. Then
     * receivers, handlers, listeners, the timer and click handlers are detached, and the panels
     * stop calling this controller. context is cleared last, because the earlier steps use it. The
     * handlers' context checks make late messages do nothing afterwards.
     */
    @Override
    public void release() {
        // The subclass cleans up before the shared state it may use is dismantled.
        onRelease();
        if (wearableReceiver != null) {
            try {
                context.unregisterReceiver(wearableReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receivers.remove(wearableReceiver);
        }
        // Also cleared when the unregister call failed, so the receiver is not unregistered twice.
        wearableReceiver = null;
        if (playerHandler != null) {
            playerHandler.removeCallbacksAndMessages(null);
            playerHandler = null;
        }
        // PlayerManager stops delivering service messages to this controller.
        PlayerManager.getInstance().setPlayerHandler(null);
        for (PlayerListener listener : playerListeners) {
            listener.onPlayerReleased();
        }
        // Each listener receives onPlayerReleased before the list is emptied.
        playerListeners.clear();
        progressTimer.stop();
        progressTimer.setListener(null);
        if (playPauseToggle != null) {
            playPauseToggle.release();
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(null);
        }
        if (progressBar != null) {
            progressBar.release();
        }
        if (optionButton != null) {
            optionButton.setOnClickListener(null);
        }
        removeTimeout();
        dismissOptionsDialog();
        optionsDialog = null;
        // Restores the contents and title and hides the queue, while context is still set.
        closeQueuePanel();
        playToggleListener = null;
        navListener = null;
        playerConnectionRequested = false;
        currentSong = null;

        if (slidingPanel != null) {
            slidingPanel.removePanelSlideListener(this);
        }

        if (secondaryPanel != null) {
            secondaryPanel.removePanelSlideListener(secondaryPanelListener);
        }
        unregisterDrawerListener();
        // From here on, every handler and receiver callback that checks context returns early.
        context = null;
    }

    /**
     * Subclass clean-up; release() calls it first, while the controller is still intact.
     */
    protected void onRelease() {
    }

    /**
     * The device model from android.os.Build.
     */
    protected String getModelName() {
        return Build.MODEL;
    }

    /**
     * Shows the no-music title, clears the artist, stops and zeroes the progress, and disables
     * seeking. setProgressMax(0) also resets the elapsed text to 0.
     */
    protected void resetPlayerView() {
        setSongNameRes(R.string.no_music);
        setArtistName("");
        getProgressBar().setSeekEnabled(false);
        stopProgressTimer();
        setProgressMax(0);
    }

    /**
     * Opens the equalizer for the connected speaker. A speaker alone in its group opens the
     * equalizer directly; a group asks which speaker to use first. getGroup must return a group
     * for a connected speaker.
     */
    protected void openEqualizer() {
        SpeakerManager manager = SpeakerManager.getInstance();
        SpeakerDevice speaker = manager.getConnectedSpeaker();
        if (speaker != null) {
            SpeakerGroup group = manager.getGroup(speaker);
            // For example, a two-speaker group shows the selection dialog, and the chosen
            // speaker's IP goes to the equalizer.
            if (group.getSpeakerCount() == 1) {
                startEqualizerActivity(speaker, group);
            } else {
                showEqualizerSpeakerDialog(group);
            }
        }
    }

    private void startEqualizerActivity(SpeakerDevice speaker, SpeakerGroup group) {
        Intent intent = new Intent(context, EqNewVersionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("conntected_speaker_ip", speaker.getIp());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The dialog is titled with the equalizer string and opens the equalizer for the picked
     * speaker.
     */
    private void showEqualizerSpeakerDialog(SpeakerGroup group) {
        SpeakerSelectDialog dialog = new SpeakerSelectDialog(context, group, R.string.equalizer);
        dialog.setOnSpeakerSelectedListener(new SpeakerSelectDialog.OnSpeakerSelectedListener() {
            @Override
            public void onSpeakerSelected(SpeakerDevice speaker) {
                SpeakerGroup speakerGroup = SpeakerManager.getInstance().getGroup(speaker);
                startEqualizerActivity(speaker, speakerGroup);
            }
        });
        dialog.show();
    }

    /**
     * Does nothing in the no-music state. Callers that move out of no-music must clear the flag
     * before calling this.
     */
    protected void enableView(View view) {
        if (view != null && !isNoMusic()) {
            view.setEnabled(true);
            view.setClickable(true);
            ViewUtils.setViewAlpha(view, 1.0f);
        }
    }

    /**
     * Disables a view and dims it to 30% alpha; null views are skipped.
     */
    protected void disableView(View view) {
        if (view != null) {
            view.setEnabled(false);
            view.setClickable(false);
            ViewUtils.setViewAlpha(view, 0.3f);
        }
    }

    /**
     * Only entering no-music has side effects. Leaving it just clears the flag, so views disabled
     * by handleNoMusic stay disabled until enableView is called.
     */
    protected void setNoMusic(boolean noMusic) {
        DebugLog.debug("BasePlayerViewController",
                "NOMUSIC: " + noMusic + Arrays.toString(Thread.currentThread().getStackTrace()));
        this.noMusic = noMusic;

        // Without a main panel, only the flag changes.
        if (noMusic && slidingPanel != null) {
            DebugLog.debug(tag, "setNoMusic: handleNoMusic");
            handleNoMusic();

            // In the background the layout is also resized right away, with the foreground
            // argument false.
            if (!((MainActivity) context).isInForeground()) {
                DebugLog.debug(tag, "setNoMusic: start Hidden Animation");
                LayoutUtils.resizeViewSize((Activity) context, SpeakerManager.getInstance().getConnectedSpeaker(),
                        false);

            }
        }
    }

    /**
     * Restores an ongoing track when no session exists; with a session, the call does nothing. It
     * marks a restore as pending, shows loading and prepares the subclass session. With a track,
     * it copies the track, builds a session and restores the view at once. It then always requests
     * a service connection.
     */
    @Override
    public void updateTrack(UicSongItem item) {
        DebugLog.debug(tag, "restorePlayer");
        // A session already in place means the player is in sync, and the item is ignored.
        if (messageSender == null) {
            // Set before the connection request, so the connected message restores again into the
            // new session.
            restorePending = true;
            onShow();
            initPlayerSession();
            setPrevNextListener();
            initSpeakerData();

            if (item != null) {
                DebugLog.debug(tag, "restorePlayer:: meta data is not null");
                try {
                    // If copying fails, currentSong keeps its previous value and only the stack
                    // trace is printed; startPlayer still runs.
                    currentSong = item.copy();
                    if (currentSong != null) {
                        setNoMusic(false);
                        refreshTitle();
                        messageSender = new MessageSender();
                        onRestoreState(currentSong);
                        messageSender.setSongItem(currentSong);

                        SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
                        if (speaker != null && speaker.getNowPlaying() != null) {
                            // The mini player is given the speaker's play state directly, without
                            // waiting for updatePlayButton.
                            miniPlayer.setPlayState(speaker.getNowPlaying().isPlaying(), playPauseToggle.isStoppable());
                        }

                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // A request already in flight is not repeated; see playerConnectionRequested.
            startPlayer();
        }
    }

    /**
     * Routes speaker changes to the open speaker dialog first, then reacts by type. Grouping and
     * list changes rebuild the volume and EQ layout. Volume and mute changes refresh the levels. A
     * new DMS list can release a waiting play. Name changes update the label. An input change
     * shows the new input when it is not play-controllable. Nothing happens after release.
     */
    public void onSpeakerDataChanged(final SpeakerDevice speaker, final SpeakerDataType type) {
        if (context != null) {
            // The dialog gets every change type, not only those handled below.
            if (speakerDialog != null && speakerDialog.isShowing()) {
                speakerDialog.onSpeakerDataChanged(speaker, type);
            }
            DebugLog.debug(tag, "onSpeakerDataChanged() = " + type);
            switch (type) {
                case GROUPING_COMPLETED:
                case GROUPING_FAIL_COMPLETED:
                case UNGROUP_SPEAKER:
                case CHANGE_SPEAKER_UNIT_ADD:
                case CHANGE_SPEAKER_UNIT_REMOVE:
                case CHANGE_SPEAKER_LIST_ADD:
                case CHANGE_SPEAKER_LIST_REMOVE:
                    // Rebuilds the volume and EQ setup from the new group before refreshing the
                    // controls that depend on it.
                    initSpeakerData();
                    if (volumeControl != null && volumeControl.getVisibility() == View.VISIBLE) {
                        volumeControl.refresh();
                    }
                    // An expanded volume panel is collapsed, because its group layout may no
                    // longer match.
                    if (((MainActivity) context).getVolumePanel() != null
                            && ((MainActivity) context).getVolumePanel().getPanelState() == PanelState.EXPANDED) {
                        volumeButton.setImageResource(R.drawable.music_player_group_volume_ic_open);
                        ((MainActivity) context).collapseVolumePanel();
                    }
                    updateEqOptionVisibility();
                    updateVolumeVisibility();
                    if (getCurrentSpeaker() != null) {
                        speakerName.setText(SpeakerManager.getSpeakerName(getCurrentSpeaker()));
                    }
                    break;
                case CHANGE_VOLUME:
                case CHANGE_MUTE:
                    if (volumeControl != null && volumeControl.getVisibility() == View.VISIBLE) {
                        volumeControl.updateVolume();
                    }
                    // An "aasync" group with more than one speaker also refreshes the group
                    // volume. speakerInfo is the group read by the last initSpeakerData or volume
                    // update.
                    if (speakerInfo != null && speakerInfo.getSpeakers().size() > 1
                            && "aasync".equals(speakerInfo.getMainSpeaker().getSyncMode())) {
                        volumeControl.updateGroupVolume();
                    }
                    break;
                case CHANGE_LINKMATE_OUTPUT:
                case CHANGE_SPEAKER_STATUS:
                    if (volumeControl != null && volumeControl.getVisibility() == View.VISIBLE) {
                        volumeControl.refresh();
                    }
                    break;
                case SURROUND_STARTED:
                case GROUPING_STARTED:
                    if (speakerDialog != null && speakerDialog.isShowing()) {
                        speakerDialog.dismiss();
                    }
                    break;
                case CHANGE_AVAILABLE_DMSLIST:
                    // Plays only when this controller is waiting, the event is for the connected
                    // speaker, and the list now holds the song's server UDN. A list without that
                    // UDN keeps the wait and its timeout running.
                    if (waitingForDms && getCurrentSpeaker() != null && getCurrentSpeaker().isSameSpeaker(speaker)) {
                        String udn = currentSong != null ? currentSong.getServerUdn() : null;
                        if (getCurrentSpeaker().isDmsAvailable(context, udn)) {
                            DebugLog.debug("DMSTest", "udn ready and start song");

                            waitingForDms = false;

                            dmsTimeoutHandler.removeMessages(MSG_DMS_TIMEOUT);
                            sendPlayPause(true);
                        } else {
                            DebugLog.debug("DMSTest", "Get new dms list but not in dms list");
                        }
                    }
                    break;
                // These types are only logged.
                case CHANGE_CONNECTED_SPEAKER:
                case CHANGE_MUSIC_INFO:
                case KILL_PLAYER:
                    DebugLog.debug(tag, "NewBase:onSpeakerDataSet : " + type);
                    break;
                case CHANGE_NAME:
                case CHANGE_GROUP_NAME:
                    speakerName.setText(SpeakerManager.getSpeakerName(getCurrentSpeaker()));
                    break;
                case CHANGE_AV_SOURCE:
                    // Play-controllable modes keep showing their track instead of an input name.
                    if (getCurrentSpeaker() != null && !getCurrentSpeaker().getModeType().isPlayControlable()) {
                        showInputSource(getCurrentSpeaker());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Schedules MSG_TIMEOUT after TIMEOUT_MILLIS unless one is already pending; a pending timeout
     * is not extended.
     */
    public void startTimeout() {
        if (!isTimeoutRunning()) {
            timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MILLIS);
            DebugLog.debug("BasePlayerViewController", "checkTimeout :: timeoutHanlder=" + timeoutHandler);
        }
    }

    /**
     * Same as startTimeout with a caller-given delay in milliseconds.
     */
    public void startTimeoutDelay(int timeoutMillis) {
        if (!isTimeoutRunning()) {
            timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMillis);
            DebugLog.debug("BasePlayerViewController", "checkTimeout :: timeoutHanlder=" + timeoutHandler);
        }
    }

    /**
     * False before initViews has built the handler.
     */
    public boolean isTimeoutRunning() {
        return timeoutHandler != null ? timeoutHandler.hasMessages(MSG_TIMEOUT) : false;
    }

    /**
     * Removes every pending message on timeoutHandler.
     */
    public void removeTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            DebugLog.debug("BasePlayerViewController", "removeTimeout:: timeoutHanlder=" + timeoutHandler);
        }
    }

    @Override
    public void onMotionEvent(MotionEvent event) {

    }

    /**
     * Receives successful service responses. It also receives code 20048 with null data when the
     * loading timeout fires, so a subclass must accept a null Bundle.
     */
    protected abstract void onPlayerResponse(int message, Bundle data);

    /**
     * Restores the view from a saved track; updateTrack and the service-connected message pass
     * currentSong.
     */
    protected abstract void onRestoreState(Parcelable item);

    /**
     * Handles next and previous clicks and the swipe gestures, given the view and its id.
     */
    protected abstract void onControlClicked(View v, int id);

    /**
     * Receives service messages whose Bundle does not report success.
     */
    protected abstract void onPlayerEvent(int message, Bundle data);

    /**
     * Compared with INVALID_VALUE in setSourceTitle.
     */
    protected abstract int getPlayerId();

    /**
     * Used for the title, the DMS toast and the check that decides whether volume controls are
     * enabled on connect; it must not return null.
     */
    protected abstract String getPlayerName();

    /**
     * updateTrack calls it before any restore, to prepare the subclass's session.
     */
    protected abstract void initPlayerSession();

    /**
     * Called when a session already exists and a new source is started.
     */
    protected abstract void sendStartCommand();

    /**
     * Called after the session is created and before track info and play status are requested.
     */
    protected abstract void onServiceConnected();

    /**
     * Called from initViews after the shared views are bound; this is where the dialog view and
     * queue panel are inflated.
     */
    protected abstract void setupViews();

    /**
     * Passed to the options dialog. updateVolumeVisibility hides the option button when it returns
     * 0.
     */
    protected abstract int getPlayerMode();

    /**
     * Read after setupViews; the returned view is wired to this class's onClick when it is not
     * null.
     */
    protected abstract View getMiniPlayButtonView();

    /**
     * Tag used in getSourceIconByUdn's log lines.
     */
    protected abstract String getTagString();

    /**
     * Sent in the connect broadcast and compared, ignoring case, in the timer methods, so it must
     * not return null.
     */
    protected abstract String getServiceAction();
}
