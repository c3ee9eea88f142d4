/*
 * Gives the Juke queue on older speaker software its own PlaylistAdapter subclass; PlaylistAdapter
 * only forwards its constructor to SongListAdapter, so nothing here changes any behaviour.
 */
package com.samsung.roomspeaker.modes.controllers.services.juke;

import android.content.Context;

import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.PlaylistAdapter;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Juke's queue on speakers with software older than 2.3.
 */
public class JukeAdapter extends PlaylistAdapter {

	public JukeAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		// Forwards all five arguments, in order, to PlaylistAdapter.
		super(context, listener, title, category, priority);
	}
}
