/*
 * Declares what the app calls on one source's player screen; PlayerManager keeps the current one,
 * and each PlayerListener added here hears of its track, its start and its release.
 */
package com.samsung.roomspeaker.common.player.callback;

import android.view.MotionEvent;
import android.view.View;

import com.samsung.roomspeaker.common.player.model.PlayableItem;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;

/**
 * The player screen of one source, as the app drives it.
 */
public interface PlayerController {

	/**
	 * Its PlayerType, whose getSource gives the source code a speaker reports, null only for
	 * NO_SPEAKER.
	 */
	PlayerType getSourceType();

	View getRootView();

	void addPlayerListener(PlayerListener playerListener);

	void removePlayerListener(PlayerListener playerListener);

	void notifyListenersUpdate(PlayableItem item);

	void playSourceWithOption(String source, boolean isAuto);

	void playSource(String source);

	void onPlayerRefresh();

	void updatePlayButton();

	void openQueuePanel();

	void onShow();

	void onHide();

	boolean handleBackPressed();

	boolean isSeekSupported();

	boolean isLiveStream();

	void onModeChanged(int mode);

	void setControlsEnabled(boolean enabled);

	boolean isNoMusic();

	void updateTrack(UicSongItem item);

	void onMotionEvent(MotionEvent event);
}
