package com.samsung.roomspeaker.modes.controllers.services.common.playlist;

import android.content.Context;

import com.samsung.roomspeaker3.tablet.R;

/**
 * The playlist options of a music service, titled with its name.
 */
public class ServicePlaylistOptionDialog extends PlaylistOptionDialog {

	public ServicePlaylistOptionDialog(Context context, String serviceName) {
		super(context, context.getString(R.string.playlist_title, serviceName));
	}
}
