/*
 * Callback that receives a player's new mode and repeat flag, plus a reset.
 */
package com.samsung.roomspeaker.player.callback;

public interface PlayerStateListener {

	void onStateChanged(int newMode, boolean repeatOn);
	
	void reset();

}
