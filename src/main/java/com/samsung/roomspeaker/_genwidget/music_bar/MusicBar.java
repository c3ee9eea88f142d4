package com.samsung.roomspeaker._genwidget.music_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.samsung.roomspeaker.groupvolume.GroupVolumeListener;
import com.samsung.roomspeaker.speaker.widget.VolumeSeekBar;

/**
 * A SeekBar that passes its changes both to its OnSeekBarChangeListener and to a
 * GroupVolumeListener set on it. A change by the user outside a touch (a key) comes between a
 * start and a stop of tracking, so the listeners always hear a start before a user's change.
 */
public class MusicBar extends VolumeSeekBar {

	private OnSeekBarChangeListener seekBarChangeListener;
	private GroupVolumeListener groupVolumeListener;
	private boolean tracking;

	public MusicBar(Context context) {
		super(context);
		init();
	}

	public MusicBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MusicBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = true;
				startTracking();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				boolean outsideTouch = fromUser && !tracking;
				if (outsideTouch) {
					startTracking();
				}
				if (seekBarChangeListener != null) {
					seekBarChangeListener.onProgressChanged(MusicBar.this, progress, fromUser);
				}
				if (groupVolumeListener != null) {
					groupVolumeListener.onProgressChanged(MusicBar.this, progress, fromUser);
				}
				if (outsideTouch) {
					stopTracking();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				tracking = false;
				stopTracking();
			}
		});
	}

	private void startTracking() {
		if (seekBarChangeListener != null) {
			seekBarChangeListener.onStartTrackingTouch(this);
		}
		if (groupVolumeListener != null) {
			groupVolumeListener.onStartTrackingTouch(this);
		}
	}

	private void stopTracking() {
		if (seekBarChangeListener != null) {
			seekBarChangeListener.onStopTrackingTouch(this);
		}
		if (groupVolumeListener != null) {
			groupVolumeListener.onStopTrackingTouch(this);
		}
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		seekBarChangeListener = listener;
	}

	public void setGroupVolumeListener(GroupVolumeListener listener) {
		groupVolumeListener = listener;
	}

	/** Whether the user is dragging the bar now. */
	public boolean isTrackingTouch() {
		return tracking;
	}
}
