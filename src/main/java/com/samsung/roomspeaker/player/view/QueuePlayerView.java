/*
 * Drives the now-playing screen with repeat and shuffle buttons and a sliding queue list. Commands
 * go out through messageSender, and replies come back through handlePlayerResponse;
 * refreshControls copies shuffle and repeat state from the speaker's NowPlaying model. Each
 * playlist request first shows the queue progress overlay, which disables the list; onHide and
 * resetPlayerState clear it. initViews must run before the other methods because it wires the
 * buttons and finds the queue views. onRelease detaches listeners, stops any pending queue timer
 * and unregisters the theme receiver registered in the constructor.
 */
package com.samsung.roomspeaker.player.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.PlayerMessageCodes;
import com.samsung.roomspeaker.common.player.model.PlayableItem;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;
import com.samsung.roomspeaker.common.speaker.model.NowPlaying;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;
import com.samsung.roomspeaker.player.widgets.PlayerRepeatButton;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Base view controller for the now playing screen with
 * media controls, repeat and shuffle buttons and a queue list.
 */

abstract
class QueuePlayerView extends BasePlayerViewController implements OnTouchListener, OnItemClickListener, PlayerControlListener 
{
	
	protected final static int PROGRESS_DELAY_MS = 2500;
	protected final static int ANIMATION_DURATION_MS = 360;

	private ListView queueListView;
	protected PlayerRepeatButton repeatButton;
	protected ImageButton shuffleButton;
	/**
	 * Local copy of the shuffle state. The shuffle click sends its inverse, setShuffleOn updates
	 * it and swaps the icon, and the theme receiver reads it.
	 */
	private boolean shuffleOn = false;
	private OnClickListener repeatClickListener;
	private OnClickListener shuffleClickListener;
	/**
	 * True only while setSourceType last received "station". In that state shuffle, repeat and the
	 * progress controller are hidden.
	 */
	private boolean stationMode;
	private View backPanel;
    protected TextView queueTitle;
    private View queueListProgress;
    protected View progressShield;
	private View.OnClickListener moreClickListener;
	private View.OnClickListener backClickListener;
	/**
	 * Holds at most one pending delayed playlist request. scheduleTimer interrupts the old one
	 * before it starts a new one.
	 */
	private QueueTimerThread queueTimer;
    private LinearLayout queueListMenu;
    private int selectedIndex;

    /**
     * Registers the theme receiver for the life of this instance. onRelease unregisters it, so
     * onRelease should run once per instance.
     */
    protected QueuePlayerView(Context context, View rootView) {
		super(context, rootView);
		context.registerReceiver(colorThemeReceiver, 
				new IntentFilter("com.samsung.rsmainserver.broadcast_player_changed_color_theme"));
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		// Any failure here leaves progressShield null, and onShow and onHide check for null before
		// they use it.
		try {
			progressShield = getRootView().findViewById(R.id.progress_shield);			
		} catch (Exception e) {}
		
		repeatClickListener = new OnClickListener() {
			public void onClick(View view) {
				onRepeatClick(view);
			}
		};
		
		shuffleClickListener = new OnClickListener() {
			public void onClick(View v) {
				// Order matters here: onShuffleClick sends !shuffleOn before the flag flips, so
				// the new state is what gets sent. Swapping these two lines would send the current
				// state instead.
				onShuffleClick(v);
				setShuffleOn(!shuffleOn);
			}
		};
		
		backClickListener = new OnClickListener() {
			public void onClick(View v) {
				closeQueuePanel();
			}
		};
		
		// The casts need a PlayerRepeatButton and an ImageButton at the views found by
		// findRepeatButton and findShuffleButton, which subclasses may override. A view of another
		// type throws ClassCastException.
		repeatButton = (PlayerRepeatButton) findRepeatButton();
		repeatButton.setOnClickListener(repeatClickListener);
		
		shuffleButton = (ImageButton) findShuffleButton();
		shuffleButton.setOnClickListener(shuffleClickListener);
		
		// The queue panel must be inflated before the getQueueView lookups below, or they would
		// find nothing.
		inflateQueuePanel(R.layout.full_queue_layout);
		backPanel = getQueueView().findViewById(R.id.submenu_back_panel);
		backPanel.setOnClickListener(backClickListener);
		queueListView = (ListView)getQueueView().findViewById(R.id.lv_queue);	
		queueTitle = (TextView)getQueueView().findViewById(R.id.title_queue);
		queueListProgress= getQueueView().findViewById(R.id.queue_list_progress) ;
		queueListView.setOnTouchListener(this);
		queueListView.setSelector(R.drawable.common_list_row_bg_selector);
        queueListMenu = (LinearLayout) this.getQueueView().findViewById(R.id.rl_queue_list_menu);
        queueTitle.setVisibility(View.VISIBLE);
        queueTitle.setText(R.string.queue);

		getQueueListView().setOnScrollListener(new QueueScrollListener(this));		
	}

	


	protected void setShuffleOn(boolean on){
		shuffleOn = on;
		if (shuffleOn){
		   shuffleButton.setImageResource(R.drawable.music_player_ic_shuffle_on);
		} else {
		   shuffleButton.setImageResource(R.drawable.music_player_ic_shuffle_off);
		}

	}
	
	protected boolean isShuffleOn(){return shuffleOn;}

	protected View findRepeatButton(){
		return getRootView().findViewById(R.id.player_repeat_btn);
	}
	
	protected View findShuffleButton(){
		return getRootView().findViewById(R.id.player_shuffle_btn);
	}

    /**
     * Shows the queue progress overlay and disables the list so it ignores input until
     * hideQueueListProgress runs. It touches views, so call it on the UI thread.
     */
    protected void showQueueListProgress() {
        DebugLog.trace("QueueTest", "showQueueListProgress", new Throwable());
        // The overlay view is optional, but the queue list is not: a null list would throw at the
        // setEnabled call.
        if (getQueueListProgress() != null) {
            getQueueListProgress().setVisibility(View.VISIBLE);
            getQueueListProgress().setBackgroundResource(R.color.color_white_opacity_90);
        }
        getQueueListView().setEnabled(false);
    }

    /**
     * Undoes showQueueListProgress: hides the overlay and re-enables the queue list.
     */
    protected void hideQueueListProgress() {
        DebugLog.trace("QueueTest", "hideQueueListProgress", new Throwable());
        if (getQueueListProgress() != null) {
            getQueueListProgress().setVisibility(View.GONE);
        }
        getQueueListView().setEnabled(true);
    }

	@Override
	public void onShow() {
		// Schedules the play-controls spinner 2000 ms later. If onHide runs first, it removes this
		// message, so a quick show and hide never shows the spinner.
		progressHandler.sendEmptyMessageDelayed(0, 2000L);
		super.onShow();
		disableView(getPlayPauseToggle());
		
		if (progressShield != null) {
			progressShield.setVisibility(View.VISIBLE);
		}
        showQueueListProgress();
	}
	
	@Override
	public void onHide() {
		progressHandler.removeMessages(0);
		super.onHide();
		DebugLog.debug(getTagString(), "hideProgress");
		getPlayControlsProgressBar().setVisibility(View.GONE);
		enableView(getPlayPauseToggle());
		enableView(getOptionButton());
		if (progressShield != null) {
			progressShield.setVisibility(View.GONE);
		}
        hideQueueListProgress();
	}
	
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
    		DebugLog.debug(getTagString(), "showProgress");
    		// The spinner appears only when the queue panel is absent or hidden, and a sliding
    		// panel exists that is not collapsed.
    		if (queuePanel == null || (queuePanel != null && queuePanel.getVisibility() != View.VISIBLE)) {
    			if (getPanelLayout() != null && getPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
    				getPlayControlsProgressBar().setVisibility(View.VISIBLE);
    			}
    		}
    	};
	};

	@Override
	protected void onControlClicked(View view, int id){
		// Without a sender nothing happens. Otherwise the busy state is shown and the session
		// reset before next or previous is sent.
		if (messageSender != null){
			onShow();
			initPlayerSession();
			if (id == R.id.player_next){
				messageSender.next();
			} else if (id == R.id.player_prev){
				messageSender.previous();
			}
		}		
	}
	
	@Override
	public void onRelease() {
		super.onRelease();
		if (repeatButton != null){
			repeatButton.setOnClickListener(null);
		}
		if (shuffleButton != null){
			shuffleButton.setOnClickListener(null);
		}
		if (getQueueListView() != null){
			getQueueListView().setOnItemClickListener(null);
			getQueueListView().setAdapter(null);
			getQueueListView().setOnScrollListener(null);
		}
		// Interrupting a timer still in its sleep ends it before it can request the playlist.
		if (queueTimer != null){
			queueTimer.interrupt();
			queueTimer = null;
		}

		if (queueListView != null){
			queueListView.setOnScrollListener(null);
			queueListView.setOnItemClickListener(null);
			queueListView.setAdapter(null);
		}
		if (context != null && colorThemeReceiver != null)
			context.unregisterReceiver(colorThemeReceiver);
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override public void onStop() {}
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
	@Override public boolean onTouch(View view, MotionEvent event) {return false;}

	/**
	 * Maps the button's current value to the mode to send: 0 sends 1, 1 sends 2, and any other
	 * value such as 2 sends 0. Repeated clicks therefore cycle 0, 1, 2, 0. The button only changes
	 * look later, through setRepeatMode.
	 */
	protected void onRepeatClick(View v){
		if (messageSender != null){
			int mode = 0;
			switch(repeatButton.getValueToSend()){
			case 0 :
				mode = 1;
				break;
			case 1 :
				mode = 2;
				break;
			}
			messageSender.sendRepeatMode(mode);
		}
	}
	
	protected void onShuffleClick(View v){
		if (messageSender != null){
			// Sends the opposite of the current flag. The click listener flips the flag itself
			// right after this call.
			messageSender.sendShuffle(!shuffleOn);
		}
	}

    protected void applyWhiteText() {
        this.getSongNameView().setTextColor(context.getResources().getColor(R.color.color_white));
        this.getArtistView().setTextColor(context.getResources().getColor((R.color.color_white)));
    }

	protected void setSongInfo(UicSongItem song){
		if (song != null){
            DebugLog.debug(getTagString(), "setSongInfo title=" + song.title + ", artist=" + song.artist);
			updateExtraText(song.displayName);
			setSongName(song.title);
			setArtistName(song.artist);			
			setDurationKeepProgress(song.duration);
			String url = song.thumbnailUrl;
			
			if (!TextUtils.isEmpty(url) && !isRemoteSource()){
				if (song.getSourceDeviceId() != null){
					String dlnaUrl = AppSettings.getHostAddress(song.getSourceDeviceId());
					if (dlnaUrl != null){
						url = "http://" + dlnaUrl + "/DLNA/" + url;
					}
				}		
			}
			setCoverThumb(url);		
		} else {
			showShortToastRes(R.string.cant_update_song_info);
		}
	}	


	protected void setRepeatMode(RepeatMode mode){
		if (repeatButton != null)
			repeatButton.setRepeatMode(mode);
	}

	protected void onPositionChanged(final int queueIndex, final int itemCount){
		if (messageSender != null){		
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    showQueueListProgress();
                }
            });
			messageSender.requestPlaylist(queueIndex, itemCount);
		}
	}
	
	protected void onDurationChanged(final int queueIndex, final int itemCount){
		if (messageSender != null){
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    showQueueListProgress();
                }
            });
			messageSender.requestPlaylist(queueIndex, itemCount);

		}
	}
	
	protected void onPlaylistChanged(final int queueIndex, final int itemCount){
		// Also needs context because it is cast to Activity below. A null context skips both the
		// overlay and the request.
		if (messageSender != null && context != null){

            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    showQueueListProgress();
                }
            });
            messageSender.requestPlaylist(queueIndex, itemCount);
		}

	}
	
	/**
	 * Touches views directly, so it must run on the UI thread. Only the latest call survives: an
	 * earlier timer is interrupted and replaced, so rapid calls collapse into one request after
	 * the last delay.
	 */
	protected void scheduleTimer(final int queueIndex, final int itemCount, long delay){
        showQueueListProgress();
		if (queueTimer != null){
			queueTimer.interrupt();
			queueTimer = null;
		}

		queueTimer = new QueueTimerThread();
		queueTimer.startDelayed(queueIndex, itemCount, delay);
	}	
	
	private class QueueTimerThread extends Thread {		
		
		private long delayMs;
		private int queueIndex = -1;
		private int itemCount;

		private QueueTimerThread() {
			super("PlaylistTimerThread");
		}

		@Override
		public void run() {
			try {
				
				// A negative delay skips the sleep and requests at once.
				if (delayMs >= 0){
					sleep(delayMs);
				}
				
				// Covers an interrupt that lands after the sleep ends, so a replaced timer still
				// sends nothing.
				if (!isInterrupted()){
					// queueIndex stays -1 unless startDelayed set it. A count of zero or less
					// requests nothing.
					if (queueIndex != -1 && itemCount > 0){
						onPlaylistChanged(queueIndex, itemCount);
					}
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		public void startDelayed(int queueIndex, int itemCount, long delay){
			this.queueIndex = queueIndex;
			this.itemCount = itemCount;
			this.delayMs = delay;
			start();
		}
		
		
	}

	protected void setSourceType(String type){
		
		// The options dialog is dismissed only when station mode flips, in either direction. A
		// repeated type leaves it open.
		if (stationMode != "station".equals(type)){
			dismissOptionsDialog();
		}
		
		stationMode = "station".equals(type);
		shuffleButton.setVisibility(stationMode ? View.GONE : View.VISIBLE);
		repeatButton.setVisibility(stationMode ? View.GONE : View.VISIBLE);
		setProgressControllerVisible(stationMode ? false : true);
		
		// The layout depends on station mode and getPlayerMode. In station mode, a mode above zero
		// uses applyNextLayout and otherwise showNextLayout. Outside station mode, a mode above
		// zero gets full controls and otherwise prev/next only.
		if (stationMode){
			if (getPlayerMode() > 0){
				applyNextLayout();
			} else {
				showNextLayout();
			}
			
		} else {
			if (getPlayerMode() > 0){
				applyFullControlsLayout();
			} else {
				applyPrevNextLayout();
			}			 
		}

	}

	BroadcastReceiver colorThemeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("com.samsung.rsmainserver.broadcast_player_changed_color_theme")) {
				boolean darkTheme = intent.getBooleanExtra("is_dark_theme", false);
				
				// Only the off-state backgrounds follow the theme. A shuffle that is on, or a
				// repeat mode other than OFF, keeps its current look.
				if(shuffleOn == false) {
					if(darkTheme) {
						shuffleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_player_ic_shuffle_off_dark));
					} else {
						shuffleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_player_ic_shuffle_off));
					}
				}
				if(repeatButton.getRepeatType().equals(RepeatMode.OFF)) {
					if(darkTheme) {
						repeatButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_player_ic_repeat_all_off_dark));
					} else {
						repeatButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.music_player_ic_repeat_all_off));
					}
				}
			}
		}
	};
	
	protected String getNowPlayingName(){
		String name = null;
		// getConnectedSpeaker is dereferenced directly, so a connected speaker is required.
		// Returns null when it has no NowPlaying.
		NowPlaying nowPlaying = SpeakerManager.getInstance().getConnectedSpeaker().getNowPlaying();
		if (nowPlaying != null){
			name = nowPlaying.getName();
		}
		
		return name;
	}
	
	protected View getQueueListProgress() {
		return queueListProgress;
	}
	
	protected ListView getQueueListView(){return queueListView;}
	protected PlayerRepeatButton getRepeatButton(){return repeatButton;}
	protected ImageButton getShuffleButton(){return shuffleButton;}
	@Override public boolean isStationMode(){return stationMode;}

	@Override
	public void onModeChanged(int mode) {
		super.onModeChanged(mode);
	}
	
	@Override
	protected void onRestoreState(Parcelable state) {
		refreshControls();
	}
	
	@Override
	public void notifyListenersUpdate(PlayableItem song) {
		super.notifyListenersUpdate(song);
		refreshControls();
	}
	
	protected void refreshControls(){
		// Runs for every source type except the two excluded here. It needs a NowPlaying, and each
		// button is updated only if it exists.
		if (getSourceType() != PlayerType.PHONE && getSourceType() != PlayerType.MILK_MUSIC){
			if (getNowPlaying() != null){
				if (getShuffleButton() != null){
					setShuffleOn(getNowPlaying().isShuffleOn());
				}
				if (getRepeatButton() != null){
					setRepeatMode(getNowPlaying().getRepeatMode());
				}
			}
		}
	}
	
	@Override
	protected void handlePlayerResponse(Message msg) {
		Bundle b = msg.getData();
		// NEW_TRACK_STARTED with error_code "70" goes to onNoPlaylist. Otherwise a successful
		// response goes to onPlayerResponse and anything else to onPlayerEvent.
		if (msg.what == PlayerMessageCodes.NEW_TRACK_STARTED
				&&
				"70".equals(b.getString("error_code"))){
			onNoPlaylist();
		} else if (isResponseSuccess(b)){
			onPlayerResponse(msg.what, b);
		} else {
			onPlayerEvent(msg.what, b);
		}
	}
	
	@Override
	protected void resetPlayerState(){
		super.resetPlayerState();
		// Besides the base reset, this closes the queue panel and clears the overlay, so the list
		// is usable again.
		closeQueuePanel();
        hideQueueListProgress();
	}

	protected void onNoPlaylist() {
		// The current song is dropped before the view reset, and then the speaker's NowPlaying is
		// reset too, so later refreshControls calls read cleared state.
		currentSong = null;
		resetPlayerState();
		NowPlaying nowPlaying = getCurrentSpeaker().getNowPlaying();
		if (nowPlaying != null){
			nowPlaying.reset();
		}	
	}

	@Override
	public void onEnabledChanged(boolean isEnabled) {
	}
	
	/**
	 * Affects only the repeat and shuffle buttons, not the transport controls.
	 */
	public void setControlsEnabled(boolean enabled){
		if (enabled){
			enableView(repeatButton);
			enableView(shuffleButton);
		} else {
			disableView(repeatButton);
			disableView(shuffleButton);
		}
	}
	
	protected void setOptionsButtonVisible(boolean visible){
		getOptionButton().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void setQueueVisible(boolean visible){
		// Toggles only the shuffle and repeat buttons, and only when both exist; the queue list
		// itself is untouched.
		if (getShuffleButton() != null && getRepeatButton() != null){
			getShuffleButton().setVisibility(visible ? View.VISIBLE : View.GONE);
			getRepeatButton().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

}
