package com.samsung.roomspeaker.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.samsung.roomspeaker3.tablet.R;

/**
 * The play/pause button: checked while playing. For a source that stops instead of pausing
 * (stoppable) the checked button reads "Stop".
 */
public class PlayPauseToggle extends ToggleButton {

	private boolean stoppable;
	private CharSequence pauseText;

	public PlayPauseToggle(Context context) {
		super(context);
		pauseText = getTextOn();
	}

	public PlayPauseToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		pauseText = getTextOn();
	}

	public PlayPauseToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pauseText = getTextOn();
	}

	public boolean isStoppable() {
		return stoppable;
	}

	public void setStoppable(boolean stoppable) {
		this.stoppable = stoppable;
		setTextOn(stoppable ? getContext().getString(R.string.widget_label_stop) : pauseText);
		// shows the new text for the current state
		setChecked(isChecked());
	}

	/** Lets go of the listeners set on the button. */
	public void release() {
		setOnClickListener(null);
		setOnCheckedChangeListener(null);
	}
}
