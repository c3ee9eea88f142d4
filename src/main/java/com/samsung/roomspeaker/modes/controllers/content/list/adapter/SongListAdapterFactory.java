package com.samsung.roomspeaker.modes.controllers.content.list.adapter;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Makes song lists.
 */
public class SongListAdapterFactory {

	/** A song list with this title and category; see SongListAdapter for the other arguments. */
	public static SongListAdapter create(Context context, String title, String category,
			PlayerControlListener listener, Priority priority) {
		return new SongListAdapter(context, listener, title, category, priority);
	}
}
