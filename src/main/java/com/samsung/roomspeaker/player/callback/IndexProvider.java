/*
 * Callback contract that hands back a single integer index on request.
 */
package com.samsung.roomspeaker.player.callback;

public interface IndexProvider {

	int getIndex();
}
