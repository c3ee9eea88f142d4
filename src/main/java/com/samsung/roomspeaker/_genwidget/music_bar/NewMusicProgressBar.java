/*
 * Wraps a SeekBar built in code inside a FrameLayout and forwards progress and max to it; callers
 * reach the bar directly through getProgressSeekBar to attach listeners, and release detaches
 * them. Turning seeking off makes the frame intercept and consume every touch, so the bar still
 * shows progress but cannot be dragged.
 */
package com.samsung.roomspeaker._genwidget.music_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * The player's track progress: a FrameLayout holding its own SeekBar. While seeking is off the
 * bar takes no touches.
 */
public class NewMusicProgressBar extends FrameLayout {

	private final SeekBar seekBar;
	private boolean seekEnabled = true;

	public NewMusicProgressBar(Context context) {
		this(context, null);
	}

	public NewMusicProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The SeekBar is built in code, so the XML attributes and style apply to the frame only.
	 */
	public NewMusicProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		seekBar = new SeekBar(context);
		addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL));
	}

	public SeekBar getProgressSeekBar() {
		return seekBar;
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public void setMax(int max) {
		seekBar.setMax(max);
	}

	public int getMax() {
		return seekBar.getMax();
	}

	public void setSeekEnabled(boolean enabled) {
		seekEnabled = enabled;
	}

	/** Puts the progress back to the start. */
	public void reset() {
		seekBar.setProgress(0);
	}

	public void release() {
		seekBar.setOnSeekBarChangeListener(null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true takes the touch away from the SeekBar child; with seeking on,
		// FrameLayout's own decision stands.
		return !seekEnabled || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !seekEnabled || super.onTouchEvent(event);
	}
}
