package com.samsung.roomspeaker.speaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A speaker's volume bar.
 */
public class VolumeSeekBar extends SeekBar {

	/** Hears a tap that steps the volume: up (true) or down (false). */
	public interface ProgressBarTouchListener {
		void onProgressBarTouch(boolean isTouch);
	}

	public VolumeSeekBar(Context context) {
		super(context);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
