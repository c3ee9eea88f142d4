/*
 * Gives the Amazon Prime queue its own SongListAdapter subclass that adds no fields or methods, so
 * all of its list behaviour comes from the base class.
 */
package com.samsung.roomspeaker.modes.controllers.services.amazonPrime;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * Amazon Prime's queue.
 */
public class AmazonPrimeAdapter extends SongListAdapter {

	public AmazonPrimeAdapter(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		// Passes the arguments through unchanged and in the same order as the base constructor.
		super(context, listener, title, category, priority);
	}
}
