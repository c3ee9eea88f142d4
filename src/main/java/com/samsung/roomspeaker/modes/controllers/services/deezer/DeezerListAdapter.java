/*
 * Gives the Deezer queue on older speaker software its own ServiceListAdapter subclass;
 * ServiceListAdapter itself only forwards to SongListAdapter, so no behaviour is added anywhere in
 * the chain.
 */
package com.samsung.roomspeaker.modes.controllers.services.deezer;

import android.content.Context;

import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.ServiceListAdapter;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Deezer's queue on speakers with software older than 2.1.
 */
public class DeezerListAdapter extends ServiceListAdapter {

	/**
	 * Uses SongListAdapter's argument order, not SongListAdapterFactory.create's, which takes
	 * title and category before the listener.
	 */
	public DeezerListAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
