/*
 * Gives Murfie's queue its own SongListAdapter subclass that adds no fields or methods, so all of
 * its list behaviour is inherited.
 */
package com.samsung.roomspeaker.modes.controllers.services.murfie;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Murfie's queue.
 */
public class MurfieAdapter extends SongListAdapter {

	public MurfieAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		// Passes context, listener, title, category and priority to SongListAdapter unchanged and
		// in that order.
		super(context, listener, title, category, priority);
	}
}
