package com.samsung.roomspeaker.modes.controllers.services.common.playlist;

import android.content.Context;

/**
 * The playlists of a service, offering to add the track the speaker plays to one of them or to
 * create a new playlist, which is left to the OnCreateListener.
 */
public class PlaylistOptionDialog extends PlaylistDialog {

	public interface OnCreateListener {
		void onCreatePlaylist();
	}

	private OnCreateListener onCreateListener;

	protected PlaylistOptionDialog(Context context, String title) {
		super(context, title, null, true);
	}

	public void setOnCreateListener(OnCreateListener listener) {
		onCreateListener = listener;
	}

	/** Without a listener the dialog asks for the name itself. */
	@Override
	protected void onCreatePlaylist() {
		if (onCreateListener != null) {
			onCreateListener.onCreatePlaylist();
		} else {
			super.onCreatePlaylist();
		}
	}
}
