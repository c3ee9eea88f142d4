package com.samsung.roomspeaker.modes.controllers.services.siriusxm;

import android.content.Context;

import com.samsung.roomspeaker.common.list.browse.adapter.SongListAdapter;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;

/**
 * SiriusXM's queue: the channel playing, which the player fills and reads back but shows in no list.
 */
public class SiriusXmController extends SongListAdapter {

	public SiriusXmController(Context context, PlayerControlListener listener, String title, String category,
			Priority priority) {
		super(context, listener, title, category, priority);
	}
}
