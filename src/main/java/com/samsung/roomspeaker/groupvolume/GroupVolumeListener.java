package com.samsung.roomspeaker.groupvolume;

import com.samsung.roomspeaker._genwidget.music_bar.MusicBar;

/**
 * Hears a group volume bar (a MusicBar) as a SeekBar's listener would.
 */
public interface GroupVolumeListener {

	void onStartTrackingTouch(MusicBar seekBar);

	void onProgressChanged(MusicBar seekBar, int progress, boolean fromUser);

	void onStopTrackingTouch(MusicBar seekBar);
}
