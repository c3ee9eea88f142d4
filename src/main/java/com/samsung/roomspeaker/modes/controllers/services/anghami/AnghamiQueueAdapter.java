/*
 * Gives the Anghami queue its own SongListAdapter subclass; the only thing it declares is the
 * constructor, so every list behaviour is inherited.
 */
package com.samsung.roomspeaker.modes.controllers.services.anghami;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Anghami's queue.
 */
public class AnghamiQueueAdapter extends SongListAdapter {

	/**
	 * Uses SongListAdapter's argument order, unlike SongListAdapterFactory.create, which takes
	 * title and category before the listener.
	 */
	public AnghamiQueueAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
