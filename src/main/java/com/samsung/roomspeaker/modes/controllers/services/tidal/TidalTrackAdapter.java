/*
 * Gives TIDAL's queue its own SongListAdapter subclass that adds no fields or methods, so all of
 * its list behaviour is inherited.
 */
package com.samsung.roomspeaker.modes.controllers.services.tidal;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * TIDAL's queue.
 */
public class TidalTrackAdapter extends SongListAdapter {

	/**
	 * The listener is the player side of the queue, as defined by QueueScrollListener's
	 * PlayerControlListener interface.
	 */
	public TidalTrackAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
