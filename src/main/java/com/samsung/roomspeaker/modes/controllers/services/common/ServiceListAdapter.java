package com.samsung.roomspeaker.modes.controllers.services.common;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * A service's track list shown as a player's queue (Deezer's queue, old and new).
 */
public class ServiceListAdapter extends SongListAdapter {

	public ServiceListAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
