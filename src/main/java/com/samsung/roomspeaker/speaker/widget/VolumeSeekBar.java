package com.samsung.roomspeaker.speaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

/**
 * A speaker's volume bar. With a ProgressBarTouchListener set, a tap on the bar steps the volume
 * (right of the thumb up, left of it down) instead of jumping there; a drag moves the bar as usual.
 */
public class VolumeSeekBar extends SeekBar {

	/** Hears a tap that steps the volume: up (true) or down (false). */
	public interface ProgressBarTouchListener {
		void onProgressBarTouch(boolean up);
	}

	private ProgressBarTouchListener progressBarTouchListener;
	private float downX;
	private boolean dragging;

	public VolumeSeekBar(Context context) {
		super(context);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setProgressBarTouchListener(ProgressBarTouchListener listener) {
		progressBarTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (progressBarTouchListener == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragging = true;
					MotionEvent down = MotionEvent.obtain(event);
					down.setAction(MotionEvent.ACTION_DOWN);
					super.onTouchEvent(down);
					down.recycle();
				}
				return !dragging || super.onTouchEvent(event);
			case MotionEvent.ACTION_UP:
				if (dragging) {
					return super.onTouchEvent(event);
				}
				float thumb = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight())
						* (float) getProgress() / Math.max(1, getMax());
				progressBarTouchListener.onProgressBarTouch(downX > thumb);
				return true;
			default:
				return dragging && super.onTouchEvent(event);
		}
	}
}
