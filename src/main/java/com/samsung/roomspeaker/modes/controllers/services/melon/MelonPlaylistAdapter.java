/*
 * Gives Melon's queue its own SongListAdapter subclass; it declares only a constructor, so every
 * list behaviour comes from the base class.
 */
package com.samsung.roomspeaker.modes.controllers.services.melon;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Melon's queue.
 */
public class MelonPlaylistAdapter extends SongListAdapter {

	/**
	 * The listener is the player side of the queue, as defined by QueueScrollListener's
	 * PlayerControlListener interface.
	 */
	public MelonPlaylistAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
