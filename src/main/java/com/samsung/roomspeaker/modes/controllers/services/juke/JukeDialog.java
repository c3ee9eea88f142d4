package com.samsung.roomspeaker.modes.controllers.services.juke;

import android.content.Context;

import com.samsung.roomspeaker.modes.controllers.services.common.playlist.PlaylistDialog;
import com.samsung.roomspeaker3.tablet.R;

/**
 * Adds tracks to one of the user's Juke playlists (My Mixtapes).
 */
public class JukeDialog extends PlaylistDialog {

	/**
	 * @param offerCreate whether the dialog offers to create a new playlist with the tracks
	 */
	public JukeDialog(Context context, Integer[] trackIds, boolean offerCreate) {
		super(context, context.getString(R.string.playlist_title, context.getString(R.string.juke)),
				trackIds, offerCreate);
	}
}
