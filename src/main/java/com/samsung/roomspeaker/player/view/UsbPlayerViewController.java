/*
 * Drives the USB player screen: it wires the play/pause, previous, next, repeat and shuffle
 * controls to UIC commands, and turns numbered player responses and events back into cover,
 * progress, button and wearable updates. Clicking play/pause, previous or next calls onShow, which
 * disables those three buttons until a response or event path calls onHide, which re-enables them
 * unless noFileState is set. Speaker data changes go through applyConnectionState, which maps the
 * speaker's connection state to status requests, no-file mode or the no-music display. The
 * repeat-mode response sets both the repeat and shuffle buttons and records shuffle on the
 * connected speaker.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayableItem;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.enums.ConnectionState;
import com.samsung.roomspeaker.common.speaker.enums.ModeType;
import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.control.SpeakerDataListener;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.player.widgets.PlayerRepeatButton;
import com.samsung.roomspeaker.widget.RoomspeakerWidget;
import com.samsung.roomspeaker3.tablet.R;

public class UsbPlayerViewController extends BasePlayerViewController implements SpeakerDataListener {

	/**
	 * Tag for the debug line in onSpeakerDataChanged; other logging uses getTagString instead.
	 */
	private String logTag = "UsbPlayerViewController";

    /**
     * Shows the mode set from the repeat-mode response and supplies the value that sendRepeatMode
     * sends.
     */
    PlayerRepeatButton repeatButton;

    /**
     * Set only by applyConnectionState. While true, showControls leaves play, previous and next
     * disabled.
     */
    boolean noFileState = false;

    private UicSongItem songItem;

    /**
     * Changed only through setShuffleOn, so it follows the last repeat-mode response
     * rather than the last click.
     */
    boolean shuffleOn = false;
    private ImageButton shuffleButton;

    public UsbPlayerViewController(Context context, View rootView) {
        super(context, rootView);
        // Called after the field initializers have run, so shuffleOn is still false when
        // initControls syncs the shuffle icon.
        initControls();
    }

	/**
	 * Looks up the repeat and shuffle buttons in rootView, attaches one shared listener to the
	 * transport and shuffle buttons, and sets the initial icon and option-button visibility.
	 */
	protected void initControls() {
		setQueueButtonEnabled(false);
		getProgressBar().reset();
		showPrevNextOptionLayout();

        repeatButton = (PlayerRepeatButton) rootView.findViewById(R.id.player_repeat_btn);
        repeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click only sends the button's current value; the displayed repeat mode is
                // reset when the repeat-mode response arrives.
                sendRepeatMode();
            }
        });

        shuffleButton = (ImageButton)  rootView.findViewById(R.id.player_shuffle_btn);

        View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			    int restId = v.getId();

			    if (restId == R.id.player_play_pause) {

					onShow();

					// Sends "play" when the toggle reads checked and "pause" otherwise; onShow has
					// already disabled the transport buttons.
					sendPlaybackControl(getPlayPauseToggle().isChecked());
				} else if (restId == R.id.player_prev) {

					onShow();
					sendTrickMode(false);
				} else if (restId == R.id.player_next) {
					onShow();
					sendTrickMode(true);
				}else if(restId ==  R.id.player_shuffle_btn){

                    // The icon changes at once, but shuffleOn waits for the repeat-mode response,
                    // so two clicks before it arrives send the same value twice.
                    if(shuffleOn){
                        messageSender.sendUsbRepeatMode(2);
                        shuffleButton.setImageResource(R.drawable.music_player_ic_shuffle_off);
                    }else{
                        messageSender.sendUsbRepeatMode(3);
                        shuffleButton.setImageResource(R.drawable.music_player_ic_shuffle_on);
                    }
                }
			}


		};
		getPlayPauseToggle().setOnClickListener(onClickListener);
		getPrevButton().setOnClickListener(onClickListener);
		getNextButton().setOnClickListener(onClickListener);
		shuffleButton.setOnClickListener(onClickListener);
        // Brings the shuffle icon into line with the initial false value.
        setShuffleOn(shuffleOn);

		updateVolumeVisibility();
	}


	@Override
	public PlayerType getSourceType() {
		return PlayerType.USB;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void setupViews() {
		inflateDialogView(R.layout.player_usb_option_menu_item);
	}

	@Override
	protected int getPlayerMode() {
		// Gives 0 while the EQ panel is hidden and 1 while it is shown; updateVolumeVisibility
		// keys off this.
		return !isEqPanelVisible() ? 0 : 1;
	}

	@Override
	public void updateVolumeVisibility() {
		if (getPlayerMode() == 0) {
			// In mode 0 the option button is removed from layout, and in mode 1 it is shown.
			getOptionButton().setVisibility(View.GONE);
		} else {
			getOptionButton().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected View getMiniPlayButtonView() {
		// Reads from the dialog view inflated in setupViews, so it depends on setupViews having
		// run first.
		return getDialogView().findViewById(R.id.player_eq_option);
	}

	@Override
	protected String getTagString() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_usb";
	}

	@Override
	protected int getPlayerId() {
		return 0;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.usb);
	}

	@Override
	protected void refreshTitle() {
		setSourceTitle(getPlayerName());
	}

	@Override
	protected void onRestoreState(Parcelable state) {
		// A null state shows a toast instead of restoring, and a non-null state that is not a
		// UicSongItem throws ClassCastException. Either way, the play button, the re-enabled
		// controls and the connection state are applied afterwards.
		currentSong = (UicSongItem) state;
		if (currentSong != null) {
			showCover(currentSong.title);
			setProgressMax(currentSong.duration);

			messageSender.refreshState();
			notifyListenersUpdate((PlayableItem) currentSong);
			WearableUtils.sendNowPlayingDataOnRequest();
		} else {
			showShortToastRes(R.string.cant_restore_player);
		}
		updatePlayButton();
		onHide();
		applyConnectionState();
	}

	@Override
	protected void onControlClicked(View view, int controller_id) {
		int viewId = view.getId();
		if (viewId == R.id.player_prev) {

			onShow();

			sendTrickMode(false);
		} else if (viewId == R.id.player_next) {
			onShow();

			sendTrickMode(true);
		}
	}

    @Override
    protected void onPlayerResponse(int response_code, Bundle data) {
        UicSongItem songItem;
        switch (response_code) {
            // current play time
            case 10019:
                // A missing key gives null, and Integer.parseInt(null) throws
                // NumberFormatException, so an absent field ends in the same toast as a malformed
                // one and the wearable is not updated.
                try {
                    int currentPlayTime = Integer.parseInt(data.getString("current_play_time"));
                    int timeLength = Integer.parseInt(data.getString("time_length"));


                    boolean canStartProgressTimer = data.getBoolean("can_start_timer");

                    // With the timer allowed, the length is set without losing the current
                    // position and progress ticks from currentPlayTime up to the bar's max;
                    // otherwise the bar shows a fixed position. For example, 30 and 240 without
                    // the timer give max 240 and a still time of 30.
                    if(canStartProgressTimer)
                    {
                        setDurationKeepProgress(timeLength);
                        startProgressTimerRange(currentPlayTime, getProgressBar().getMax());
                    }else{
                        setProgressMax(timeLength);
                        updateTimeSpent(currentPlayTime);
                    }

                    // Forwards the raw string rather than the parsed value.
                    WearableUtils.sendSpeakerData("playTime", data.getString("current_play_time"));
                } catch (NumberFormatException e) {
                    showShortToastRes(R.string.cant_obtain_current_playing_time);

                }
                break;

            // new track started
            case 20001:
                songItem = data.getParcelable("player_new_track");

                if (isNoMusic()) {
                    setNoMusic(false);
                }
                // currentSong is replaced even by a null item, which skips the cover and progress
                // updates while the wearable is still notified.
                currentSong = songItem;

                if (currentSong != null) {
                    showCover(currentSong.title);
                    setProgressMax(currentSong.duration);

                    messageSender.refreshState();
                    notifyListenersUpdate((PlayableItem) currentSong);
                    updatePlayButton();
                }

                WearableUtils.sendOtherSource(getCurrentSpeaker());
                break;


            // paused
            case 20004:
                updatePlayButton();
                onHide();
                stopProgressTimer();

                WearableUtils.sendSpeakerData("playStatus", "pause");
                break;

            case 20005:
                onHide();
                break;

            // playing
            case 20003:
                WearableUtils.sendSpeakerData("playStatus", "play");
                updatePlayButton();
                onHide();
                startProgressTimer();
                break;

            case 20016:
                updatePlayButton();
                onHide();
                startProgressTimer();
                break;

            // repeat mode changed
            case 20008:
                String repeat = data.getString("repeat_mode");
                // If the parsed mode is RANDOM, the repeat button shows OFF and shuffle turns on.
                // Any other mode is shown on the repeat button and shuffle turns off, so shuffle
                // and a repeat mode are never shown together.
                RepeatMode repeatMode = PlayerUtils.parseRepeatMode(repeat);
                if(repeatMode.equals(RepeatMode.RANDOM)){
                    shuffleOn = true;
                    repeatButton.setRepeatMode(RepeatMode.OFF);
                    setShuffleOn(shuffleOn);
                }else{
                    shuffleOn = false;
                    repeatButton.setRepeatMode(repeatMode);
                    setShuffleOn(shuffleOn);
                }

                // Stores the shuffle state on the connected speaker so it outlasts this view.
                SpeakerManager.getInstance().getConnectedSpeaker().setShuffle(shuffleOn);
                break;

            default:
                break;
        }
	}

	@Override
	protected void onPlayerEvent(int event_code, Bundle data) {
		// The error text is looked up for every event, although only some cases show it.
		String error_code = data.getString("error_code");
		String error_message = CommonUtils.getErrorMessage(context, null, error_code);
        switch (event_code) {
            case 20001:
                DebugLog.debug(getTagString(), "onProcessNgResponse: PLAYER_NEW_TRACK_STARTED hideProgress()");
                // Clears currentSong and shows a loading text, then at once replaces it with the
                // loading-failed text and stops progress.
                initPlayerSession();
                setTrackInfoRes(R.string.loading_failed, -1, -1);
                stopProgressTimer();
                updatePlayButton();

                WearableUtils.sendOtherSource(getCurrentSpeaker());
                break;

            case 20008:
                showToast(error_message);
                break;
            case 20003:
                onHide();
                updatePlayButton();
                showToast(error_message);
                stopProgressTimer();
                break;
            case 20004:
                onHide();
                updatePlayButton();
                showToast(error_message);
                break;
            case 20005:
                onHide();
                break;
            default :
                break;
		}
	}

	@Override
	protected void onServiceConnected() {
		// Playback starts only if a target is waiting. sendStartCommand clears it, so the start
		// is sent once.
		if (!TextUtils.isEmpty(playUdn)) {
			sendStartCommand();
		}
	}

	@Override
	protected void initPlayerSession() {
		// Dropping currentSong means later responses start from no song until a new track item
		// arrives.
		currentSong = null;
		setTrackInfoRes(R.string.loading_data, -1, -1);

	}

	@Override
	protected void sendStartCommand() {

		// Stops the running progress timer before asking for playback of playUdn.
		stopProgressTimer();

		messageSender.startPlayback(playUdn);
		// Clearing playUdn keeps onServiceConnected from starting the same target again.
		playUdn = "";
	}


	/**
	 * Reads the current speaker's connection state and updates the controls to match. A null state
	 * leaves everything unchanged, including the artist name and the wearable.
	 */
	private void applyConnectionState() {
		SpeakerDevice currentSpeaker = getCurrentSpeaker();
		ConnectionState connectionState = currentSpeaker.getConnectionState();
		if (connectionState != null) {
			switch (connectionState) {
			case CONNECTED:
				// Only the CONNECTED state asks the speaker for play status and repeat mode.
				requestPlayStatus();
				requestRepeatMode();
				setNoFileMode(false);
                noFileState = false;
				break;

			case CONNECTION_PENDING:
			case NONE:
                // Pending or unknown connections just clear noFileState and leave the buttons as
                // onShow or onHide last set them.
                noFileState = false;
				break;

			case DISCONNECTED:
				// DISCONNECTED shows the no-music display without calling setNoFileMode.
				setNoMusic(true);
                noFileState = false;
				break;

			case NO_FILE:
				// NO_FILE disables the transport buttons and sets noFileState, so later onHide
				// calls keep them disabled.
				setNoFileMode(true);
                noFileState = true;
				break;
			default:
				break;
			}
			// Runs for every non-null state, so the artist line is always cleared here.
			setArtistName(null);
			WearableUtils.sendOtherSource(currentSpeaker);
		}
	}

    @Override
    public void onSpeakerDataChanged(SpeakerDevice speaker, SpeakerDataType type) {
        SpeakerDevice currentSpeaker = getCurrentSpeaker();
        // Mode and connection changes count only for the speaker this view shows, and a mode
        // change counts only when that speaker is in USB mode.
        if (currentSpeaker != null && currentSpeaker.isSameSpeaker(speaker)) {
            DebugLog.debug(logTag, "onSpeakerDataChanged() = " + type);

            switch (type) {
                case CHANGE_MODE:
                    if (speaker.getModeType() == ModeType.USB) {
                        applyConnectionState();
                        WearableUtils.sendOtherSource(currentSpeaker);
                    }
                    break;

                case CHANGE_CONNECTION_STATUS:
                    applyConnectionState();
                    WearableUtils.sendOtherSource(currentSpeaker);
                    break;
                default:
                    break;
            }
        }

        // Grouping changes are checked for any speaker, not just the current one, and reload
        // speaker data before the option button's visibility is recomputed.
        if (type == SpeakerDataType.GROUPING_COMPLETED ||
                type ==  SpeakerDataType.CHANGE_SPEAKER_UNIT_ADD||
                type ==  SpeakerDataType.UNGROUP_SPEAKER) {
            initSpeakerData();
            updateVolumeVisibility();
        }
        // The base class handles the change after the USB-specific updates.
        super.onSpeakerDataChanged(speaker, type);
    }

	@Override
	public void onShow() {
		super.onShow();

		// Disables the transport buttons while a command is pending; onHide is the matching call
		// that re-enables them.
		disableView(getPlayPauseToggle());
        disableView(getPrevButton());
        disableView(getNextButton());

	}

	@Override
	public void onHide() {
		super.onHide();
        // In no-file mode the buttons stay disabled, which keeps setNoFileMode's state from being
        // undone by a response.
        if (!noFileState) {
            enableView(getPlayPauseToggle());

            enableView(getPrevButton());
            enableView(getNextButton());
        }
	}


    private void setShuffleOn(boolean on) {

        // Stores the flag and switches the icon, keeping the two in step.
        shuffleOn = on;
        if(shuffleOn){
            shuffleButton.setImageResource(R.drawable.music_player_ic_shuffle_on);
        }else{
            shuffleButton.setImageResource(R.drawable.music_player_ic_shuffle_off);
        }
    }


	// -------------- Control actions --------------

	private void requestPlayStatus() {
		RemoteCommandSender.send("UIC?cmd=<name>GetPlayStatus</name>");
	}

	private void requestRepeatMode() {
        RemoteCommandSender.send("UIC?cmd=<name>GetUsbRepeatMode</name>");
	}

	private void sendRepeatMode() {
        // Fills %s with the value string the repeat button reports.
        RemoteCommandSender.sendFormat("UIC?cmd=<name>SetUsbRepeatMode</name><p type=\"str\" name=\"repeatmode\" val=\"%s\"/>",
                new Object[]{repeatButton.getValueStringToSend()});
	}

	private void sendPlaybackControl(boolean isChecked) {
		RemoteCommandSender.sendFormat("UIC?cmd=<pwron>on</pwron><name>SetUsbPlaybackControl</name><p type=\"str\" name=\"playbackcontrol\" val=\"%s\"/>",
				new Object[]{isChecked ? "play" : "pause"});
	}

	// -----------------------------------

	private void sendTrickMode(boolean increase) {
        // Sends "next" when increase is true and "previous" when it is false.
        RemoteCommandSender.sendFormat("UIC?cmd=<pwron>on</pwron><name>SetUsbTrickMode</name><p type=\"str\" name=\"trickmode\" val=\"%s\"/>",
                new Object[]{increase ? "next" : "previous"});
	}

	/**
	 * Toggles all three transport buttons together and passes the same on/off choice to the
	 * home-screen widget for the current speaker: false in no-file mode and true otherwise.
	 */
	private void setNoFileMode(boolean noFile) {
		if (noFile) {
			disableView(getPrevButton());
			disableView(getNextButton());
			disableView(getPlayPauseToggle());
					RoomspeakerWidget.updateWidget(context,
							getCurrentSpeaker(), false);
		} else {
			enableView(getPrevButton());
			enableView(getNextButton());
			enableView(getPlayPauseToggle());
            RoomspeakerWidget.updateWidget(context, getCurrentSpeaker(), true);
		}
	}

    private void showCover(String path) {

        // Despite the method name, the given string is shown as the song name and the image is
        // always the fixed USB picture.
        setSongName(path);
        setUsbImage(R.drawable.full_player_default_image_usb_case);
    }

	/**
	 * Converts an "h:m:s" time string to seconds; parts that cannot be parsed count as zero.
	 */
	public int parseTime(String timeString) {
		// timeString must not be null, since split runs outside the try blocks. For example,
		// "1:02:03.7" gives 3600 + 120 + 3 = 3723, and "5" gives 18000 because the missing minutes
		// and seconds count as zero. Any parts after the third are ignored.
		int output = 0;
		String[] parts = timeString.split(":");
		int h = 0, m = 0, s = 0;
		try {
			h = Integer.parseInt(parts[0]);
		} catch (Exception e) {

		}
		try {
			m = Integer.parseInt(parts[1]);
		} catch (Exception e) {

		}
		try {
			s = (int) Double.parseDouble(parts[2]);
		} catch (Exception e) {

		}
		output = h * 60 * 60 + m * 60 + s;
		return output;
	}
}
