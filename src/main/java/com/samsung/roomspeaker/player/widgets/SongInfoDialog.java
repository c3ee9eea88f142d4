/*
 * Fills a dialog with the mix name, title, artist and album of one UicSongItem. The fields are
 * read once, in the constructor, so later changes to the song show only in a new dialog. The close
 * button dismisses it.
 */
package com.samsung.roomspeaker.player.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker3.tablet.R;

/**
 * "About this mix": the mix name and the current track's title, artist and album.
 */
public class SongInfoDialog extends BaseDialog {

	public SongInfoDialog(Context context, UicSongItem song) {
		super(context);
		setContentView(R.layout.dialog_song_info);
		((TextView) findViewById(R.id.dialog_song_mix)).setText(song.mixName);
		((TextView) findViewById(R.id.dialog_song_title)).setText(song.title);
		((TextView) findViewById(R.id.dialog_song_artist)).setText(song.artist);
		((TextView) findViewById(R.id.dialog_song_album)).setText(song.album);
		findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
