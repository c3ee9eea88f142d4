/*
 * A MusicBar used as the player's volume bar. It adds only setThumb by resource id, which
 * PlayerVolumeControlView uses to switch the thumb between its light and dark drawables.
 */
package com.samsung.roomspeaker.player.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.roomspeaker._genwidget.music_bar.MusicBar;

/**
 * The player's volume bar.
 */
public class PlayerVolumeProgressBar extends MusicBar {

	public PlayerVolumeProgressBar(Context context) {
		super(context);
	}

	public PlayerVolumeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerVolumeProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the drawable resource as the thumb. */
	public void setThumb(int drawableResId) {
		setThumb(getResources().getDrawable(drawableResId));
	}
}
