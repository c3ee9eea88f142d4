/*
 * Gives Qobuz's queue its own SongListAdapter subclass; it declares only the constructor, so every
 * list behaviour comes from the base class.
 */
package com.samsung.roomspeaker.modes.controllers.services.qobuz;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Qobuz's queue.
 */
public class QobuzSongAdapter extends SongListAdapter {

	/**
	 * Uses SongListAdapter's argument order, unlike SongListAdapterFactory.create, which takes
	 * title and category before the listener.
	 */
	public QobuzSongAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
