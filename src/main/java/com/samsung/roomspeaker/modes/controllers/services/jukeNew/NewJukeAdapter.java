/*
 * Gives the Juke queue on speaker software 2.3 or newer its own PlaylistAdapter subclass, declared
 * exactly like JukeAdapter apart from its package.
 */
package com.samsung.roomspeaker.modes.controllers.services.jukeNew;

import android.content.Context;

import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.PlaylistAdapter;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Juke's queue on speakers with software 2.3 or newer.
 */
public class NewJukeAdapter extends PlaylistAdapter {

	/**
	 * Uses the base constructor's argument order; SongListAdapterFactory.create instead takes
	 * title and category before the listener.
	 */
	public NewJukeAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
