package com.samsung.roomspeaker.modes.controllers.services.common;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * A service's playlist shown as a player's queue (Juke's queue, old and new).
 */
public class PlaylistAdapter extends SongListAdapter {

	public PlaylistAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
