/*
 * Contract for an object that can be told to release itself.
 */
package com.samsung.roomspeaker.player.callback;

public interface Releasable {

	void release();
}
