/*
 * Gives the Deezer queue on speaker software 2.1 or newer its own ServiceListAdapter subclass; it
 * matches DeezerListAdapter in everything except its class.
 */
package com.samsung.roomspeaker.modes.controllers.services.deezerNew;

import android.content.Context;

import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.ServiceListAdapter;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Deezer's queue on speakers with software 2.1 or newer.
 */
public class DeezerNewListAdapter extends ServiceListAdapter {

	public DeezerNewListAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		// Forwards all five arguments, in order, to ServiceListAdapter, which hands them on to
		// SongListAdapter.
		super(context, listener, title, category, priority);
	}
}
