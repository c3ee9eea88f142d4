package com.samsung.roomspeaker.modes.controllers.services.common.playlist;

import android.content.Context;

import com.samsung.roomspeaker3.tablet.R;

/**
 * Adds the track the speaker plays to one of the playlists of a music service, titled with its
 * name.
 */
public class AddToPlaylistDialog extends PlaylistDialog {

	/**
	 * @param offerCreate whether the dialog offers to create a new playlist
	 */
	public AddToPlaylistDialog(Context context, String serviceName, boolean offerCreate) {
		super(context, context.getString(R.string.playlist_title, serviceName), null, offerCreate);
	}
}
