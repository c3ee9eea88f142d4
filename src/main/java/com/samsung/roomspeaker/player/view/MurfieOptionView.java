/*
 * Drives the Murfie player screen on top of QueuePlayerView by reacting to numbered player
 * responses and error events and updating the track display, progress timer, play button and
 * wearable data. The shared currentSong holds the playing track: a response 20001 sets it, and
 * initPlayerSession clears it. The queue list is filled page by page: onPlaylistChanged requests a
 * page, the reply arrives as response 20019 and loadPlaylist appends it or replaces the list. When
 * a song has queueFlag "1", loadSingleSong builds a one-item list locally instead. totalListCount
 * records the reported playlist size so that onStop can request the next page.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.samsung.roomspeaker.command.CpmCommand;
import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.murfie.MurfieAdapter;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;

class MurfieOptionView extends QueuePlayerView
{
    /**
     * Written into currentSong.songId on stop, so a later 20001 for the same real song id no
     * longer matches and is handled as a new track.
     */
    private static final String CLEARED_SONG_ID = "com.samsung.rsmainserver.clearedid";

    private MurfieAdapter murfieAdapter;
    /**
     * Playlist size from the last 20019 reply, or 1 in single-song mode; onStop compares it with
     * the adapter's item count.
     */
    private int totalListCount;

    public MurfieOptionView(Context context, View root)
    {
        super(context, root);
        
        initView();
    }

    public void initView()
    {
    	getProgressBar().reset();
    	
		// The adapter starts empty and is filled only by loadPlaylist and loadSingleSong.
		this.murfieAdapter = new MurfieAdapter(context, null, "", "", null);
		
		getQueueListView().setOnItemClickListener(this);
		getQueueListView().setAdapter(murfieAdapter);
    	
        updateVolumeVisibility();
    }

    @Override
    public void updateVolumeVisibility()
    {
    	// The prev/next layout is applied only while the EQ panel is hidden, but the queue is
    	// hidden in both cases.
    	if (!isEqPanelVisible()) 
    	{
    		applyPrevNextLayout();
    	}
    	
    	setQueueVisible(false);
    }
    
    @Override
    protected void setupViews()
    {
    	inflateDialogView(R.layout.player_murfie_option_menu_item);
    }
    
	@Override
	protected int getPlayerMode()
	{
		return 1;
	}

	@Override
	protected View getMiniPlayButtonView()
	{
		return getDialogView().findViewById(R.id.player_eq_option);
	}
	
	@Override
	protected String getTagString()
	{ 
		return getClass().getSimpleName();
	}

	@Override
	protected String getServiceAction()
	{
		return "com.samsung.rsmainserver.broadcast_player_service_connected_murfie";
	}
	
	@Override
    protected int getPlayerId()
    {
    	return R.drawable.setting_list_icon_murfie;
    }

	@Override
	protected String getPlayerName()
	{
		return context.getString(R.string.murfie);
	}

    @Override
    protected void refreshTitle()
    {
        setSourceTitle(getPlayerName());
    }

    @Override
    protected void onRestoreState(Parcelable state)
    {
    	updateVolumeVisibility();
        // A null state shows the cannot-restore toast, and onHide and super.onRestoreState still
        // run.
        currentSong = (UicSongItem) state; 
        
        if (currentSong != null)
        {
            setSongInfo(currentSong);
            setSourceType(currentSong.songName);
            messageSender.requestPlayStatus();

            notifyListenersUpdate(currentSong);
            selectItem(currentSong);

            WearableUtils.sendNowPlayingDataOnRequest();
            
            // "1": the song is shown on its own instead of loading a playlist
            if(!"1".equals(currentSong.queueFlag))
            {
            	// Requests the playlist from index 0; its 20019 reply has start_index 0, so
            	// loadPlaylist clears the adapter before adding.
            	onPlaylistChanged(0, 360);
            }
            else
            {
            	loadSingleSong(currentSong);
            	WearableUtils.sendQueueDataOnRequest();
            }            
        }
        else
        {
            showShortToastRes(R.string.cant_restore_player);
        }
        onHide();
        super.onRestoreState(state);
    }
    
	@Override
    public PlayerType getSourceType()
	{
		return PlayerType.MURFIE;
	}
	
	@Override
	public void onStop()
	{
		// Fetches the next page when the speaker reports more items than are loaded. For example,
		// with 360 items loaded and a total of 500, it shows the progress indicator and requests
		// from index 360.
		if((murfieAdapter != null) && (totalListCount > murfieAdapter.getCount()))
		{
			showQueueListProgress();
			onPlaylistChanged(murfieAdapter.getCount(), 360);
		}
	}

    @Override
	protected void onControlClicked(View v, int resId)
	{
		super.onControlClicked(v, resId);
		if (!v.isEnabled()) return;
	}

    @Override
    protected synchronized void onPlayerResponse(int action, Bundle data)
    {
		switch (action)
		{
		case 10019:
			try
			{
				// The raw string is stored on the connected speaker before it is parsed, so it is
				// kept even when parsing fails and the toast is shown.
				SpeakerManager
				.getInstance()
				.getConnectedSpeaker()
				.getPlayerInfo()
				.getTrackInfo()
				.playTime = data.getString("current_play_time");
				int playTime = Integer.parseInt(data.getString("current_play_time"));
				WearableUtils.sendSpeakerData("playTime", data.getString("current_play_time"));
				// If can_start_timer is set, the timer runs from playTime up to the progress bar's
				// maximum; otherwise only the elapsed time is updated.
				if (data.getBoolean("can_start_timer"))
				{
					startProgressTimerRange(playTime, getProgressBar().getMax());
					break;
				}
				updateTimeSpent(playTime);
				break;
			}
			catch (NumberFormatException e)
			{
				showShortToastRes(R.string.cant_obtain_current_playing_time);
				break;
			}
		case 20001:
		{
			UicSongItem newTrack = data.getParcelable("player_new_track");
			// A repeated event for the song already playing, or one with no song, is ignored, so
			// the session is not reset.
			if (newTrack == null || currentSong != null && newTrack.songId.equals(currentSong.songId))
			{
				break;
			}
			// Clears the previous song and shows the loading text before the new track is
			// assigned.
			initPlayerSession();
			currentSong = newTrack;
			boolean isSingleSong = "1".equals(currentSong.queueFlag);
			if (isSingleSong)
			{
				loadSingleSong(currentSong);
				WearableUtils.sendQueueDataOnRequest();
			}
			updatePlayButton();
			setSourceType(currentSong.songName);
			setSongName(currentSong.songName);
			setSongInfo(currentSong);
			notifyListenersUpdate(currentSong);
			selectItem(currentSong);
			// autoPlay is consumed by the first multi-song track after it is set; single songs
			// already have their one-item list.
			if (autoPlay && !isSingleSong)
			{
				onPlaylistChanged(0, 360);
				autoPlay = false;
			}
			WearableUtils.sendNowPlayingDataOnRequest();
			break;
		}
		case 20003:
		case 20004:
			// The list is refreshed only when it has items.
			if (murfieAdapter != null && !murfieAdapter.isEmpty())
			{
				murfieAdapter.notifyDataSetChanged();
			}
			break;
		case 20008:
			setRepeatMode(PlayerUtils.parseRepeatMode(data.getString("repeat_mode")));
			break;
		case 20014:
			onHide();
			break;
		case 20015:
			onHide();
			break;
		case 20016:
			updatePlayButton();
			SpeakerManager
			.getInstance()
			.getConnectedSpeaker()
			.getPlayerInfo()
			.getTrackInfo()
			.playTime = data.getString("play_time");
			startProgressTimerRange(
					parseNumber(
							data.getString("play_time")),
							getProgressBar().getMax());
			onHide();
			WearableUtils.sendSpeakerData("playStatus", "play");
			WearableUtils.sendSpeakerData("playTime", data.getString("play_time"));
			break;
		case 20018:
			onShow();
			break;
		case 20019:
			hideQueueListProgress();
			// Also hides the progress indicator that onStop showed for a page request.
			loadPlaylist(data);
			WearableUtils.sendQueueDataOnRequest();
			break;
		case 20025:
			updatePlayButton();
			stopProgressTimer();
			if (currentSong != null)
			{
				// Stops the next 20001 for this song from being ignored as a repeat.
				currentSong.songId = CLEARED_SONG_ID;
			}
			WearableUtils.sendSpeakerData("playStatus", "stop");
			break;
		case 20026:
			updatePlayButton();
			onHide();
			stopProgressTimer();
			WearableUtils.sendSpeakerData("playStatus", "pause");
			WearableUtils.sendSpeakerData("playTime", data.getString("play_time"));
			break;
		case 20028:
			updatePlayButton();
			onHide();
			break;
		case 20032:
			updatePlayButton();
			break;
		case 20048:
			// Performs the same reset as the network-error event 20001, but shows the media buffer
			// error toast.
			initPlayerSession();
			setTrackInfoRes(R.string.loading_failed, -1, -1);
			stopProgressTimer();
			updatePlayButton();
			notifyListenersUpdate(new UicSongItem());
			selectItem(new UicSongItem());
			onHide();
			showLongToastRes(R.string.media_buffer_error_msg);
			break;
		default:
			break;
		}
    }

    @Override
    protected synchronized void onPlayerEvent(int event, Bundle data)
    {
    		// Song info is refreshed before any event is handled, even for event numbers with no
    		// case.
    		if (currentSong != null)
    			setSongInfo(currentSong);

    		String message = "";
    		String errorMessage = data.getString("error_message");
    		String errorCode = data.getString("error_code");
    		
    		// Built once from error_message and error_code and shown by events 20001, 20005 and
    		// 20035.
    		message = CommonUtils.getErrorMessage(context, errorMessage, errorCode);
    		switch (event)
    		{
    		case 20001:
    			// initialize state if network error happened 
    			initPlayerSession();
    			setTrackInfoRes(R.string.loading_failed, -1, -1);
    			stopProgressTimer();
    			updatePlayButton();
    			notifyListenersUpdate(new UicSongItem());
    			selectItem(new UicSongItem());
    			onHide();
    			showToast(message);
    			break;
    		case 20005:
    			onHide();
    			// The progress timer resumes only if the now-playing state is active.
    			if (getNowPlaying() != null && getNowPlaying().isActive()) {
    				startProgressTimer();
    			}
    			showToast(message);
    			break;
    		case 20015:
    		case 20016:
    			onHide();
    			break;
    		case 20019:
    			hideQueueListProgress();
    			// A failed playlist load is reported only when the current song has a nonzero
    			// playlistIndex; otherwise it is silent.
    			if((currentSong != null) && (currentSong.playlistIndex != 0)){
    				showShortToastRes(R.string.cant_load_playlist);
    			}
    			break;
    		case 20024:
				updatePlayButton();
				onHide();
				showToast(data.getString("error_code"));
				break;
			case 20025:
				updatePlayButton();
				initPlayerSession();
				stopProgressTimer();
				if (currentSong != null) {
					currentSong.songId = CLEARED_SONG_ID;
				}
				break;
    		case 20027:
    			// Only this error code gives the buffer toast, compared ignoring case; other codes
    			// for this event show nothing.
    			if("MEDIA_BUFFER_ERROR".equalsIgnoreCase(errorCode))
    			{
    				showLongToastRes(R.string.media_buffer_error_msg);
    			}
    			break;
			case 20028:
				updatePlayButton();
				onHide();
    			break;
    		case 20035:
    			stopProgressTimer();
    			updatePlayButton();
    			onHide();
    			showToast(message);
    			break;
    		default:
    			break;
    		}
    }

	/**
	 * Starts the pending playback once the player service is connected.
	 */
    @Override
    protected void onServiceConnected()
    {
        // Playback starts only if an id is pending; sendStartCommand empties it, so one
        // connection triggers one start.
        if (!TextUtils.isEmpty(playUdn)) {
			initPlayerSession();
        	sendStartCommand();
        }
    }


    /**
     * Stores the received list on the connected speaker and records total_list_count. A
     * start_index of 0 replaces the adapter contents, and any other value appends; for example, a
     * page of 360 at index 0 and then a page at index 360 leave 720 items. An empty page clears
     * the speaker's playlist and shows a toast, but totalListCount is still updated.
     */
    private void loadPlaylist(Bundle data)
    {
        ArrayList<UicSongItem> list = data.getParcelableArrayList("current_playlist");
        
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(list);
        totalListCount = data.getInt("total_list_count");
        
        int startIndex = data.getInt("start_index");
            

		if (!list.isEmpty()) {
			// a start index of 0 means a new playlist
			if (startIndex == 0) {
				murfieAdapter.clearItems();
			}
			murfieAdapter.addItems(list);

			selectItem(currentSong);
		} else {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
		}
            
    }

    /**
     * Makes the current song the whole queue; setting totalListCount to 1 keeps onStop from
     * requesting more pages.
     */
    private void loadSingleSong(UicSongItem sourceItem)
    {

        ArrayList<UicSongItem> list = new ArrayList<UicSongItem>();

        list.add(sourceItem);
        
        SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(list);
        totalListCount = 1;
		if (!list.isEmpty()) {
            murfieAdapter.clearItems();
            murfieAdapter.addItems(list);
			selectItem(currentSong);
		} else {
			showShortToastRes(R.string.obtained_list_is_empty);
			SpeakerManager.getInstance().getConnectedSpeaker().setPlaylist(null);
		}
            
    }

    
    /**
     * Scrolls the queue to the item's position; a null item or adapter, or a position outside 0 to
     * count minus one, leaves the list unchanged.
     */
    private void selectItem(UicSongItem selectionItem)
    {
        int selectedIndex = -1;

		if (murfieAdapter != null && selectionItem != null) {
			selectedIndex = murfieAdapter.findPosition(selectionItem);
			if (selectedIndex >= 0 && selectedIndex < murfieAdapter.getCount()) {
				getQueueListView().setSelection(selectedIndex);
			}
        }
    }

    @Override
    protected void initPlayerSession()
    {
        currentSong = null;
        // The -1 arguments are passed along with the loading text shown until a track arrives.
        setTrackInfoRes(R.string.loading_data, -1, -1);
    }

    @Override
    public void onRelease()
    {
        super.onRelease();
        // The adapter is emptied and then dropped, so the null checks elsewhere skip list work
        // after release.
        if(murfieAdapter != null)
        {
        	murfieAdapter.clearItems();
        	murfieAdapter = null;
        }
    }

	@Override
	public boolean isSeekSupported() 
	{
		return true;
	}
	
	@Override
	public void onShow()
	{
		super.onShow();
		// Next and previous stay disabled while shown and are re-enabled by onHide.
		disableView(getNextButton());
		disableView(getPrevButton());
	}
	
	@Override
	public void onHide()
	{
		super.onHide();
		enableView(getNextButton());
		enableView(getPrevButton());
	}

    @Override
	protected void sendStartCommand()
	{
    	stopProgressTimer();
    	messageSender.sendPlay(playUdn);
		// Emptying playUdn keeps onServiceConnected from sending the same play again.
		playUdn = "";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		playTrackAt(position);
	}
	
	/**
	 * Looks up the song id at the list position and sends a SetPlayCpPlaylistTrack command with it
	 * as selectitemid; nothing is sent after onRelease.
	 */
	public void playTrackAt(int position)
	{
		if (murfieAdapter != null) {
			String songId = murfieAdapter.getSongItem(position).getId();

			String command = new CpmCommand("CPM?cmd=<name>SetPlayCpPlaylistTrack</name><p type=\"dec\" name=\"selectitemid\" val=\"%s\"/>")
					.withArgs(new Object[]{songId}).build();
			startPlayerCommand(command, true);
		}
	}

	@Override
	protected void resetPlayerState()
	{
		super.resetPlayerState();
		if(murfieAdapter != null)
		{
			murfieAdapter.clearItems();
		}
	} 

	@Override
	public void onSpeakerDataChanged(SpeakerDevice data, SpeakerDataType changeType) {
		// Only these three grouping changes reload speaker data and redo the volume layout; every
		// change still reaches the superclass.
		if (changeType == SpeakerDataType.GROUPING_COMPLETED
				|| changeType == SpeakerDataType.CHANGE_SPEAKER_UNIT_ADD
				|| changeType == SpeakerDataType.UNGROUP_SPEAKER) {
			initSpeakerData();
			updateVolumeVisibility();
		}

		super.onSpeakerDataChanged(data, changeType);
	}
}
