package com.samsung.roomspeaker.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;
import com.samsung.roomspeaker3.tablet.R;

/**
 * The repeat button: shows the repeat mode (off, one, all) and, when clicked, goes on to the next
 * mode after its click listener has run (off, one, all, off ...). The speaker's answer sets the
 * mode it really took through setRepeatMode.
 */
public class PlayerRepeatButton extends ImageButton {

	private RepeatMode repeatMode = RepeatMode.OFF;

	public PlayerRepeatButton(Context context) {
		super(context);
	}

	public PlayerRepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerRepeatButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		setRepeatMode(next(repeatMode));
		return handled;
	}

	/** The shown mode as a number: 0 off, 1 one, 2 all. */
	public int getValueToSend() {
		switch (repeatMode) {
			case ONE:
				return 1;
			case ALL:
				return 2;
			default:
				return 0;
		}
	}

	/** The mode a click asks the USB player for, as the speaker names it: "off", "one" or "all". */
	public String getValueStringToSend() {
		return next(repeatMode).name().toLowerCase();
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode == RepeatMode.ONE || mode == RepeatMode.ALL ? mode : RepeatMode.OFF;
		switch (repeatMode) {
			case ONE:
				setImageResource(R.drawable.widget_repeat_one);
				setContentDescription(getContext().getString(R.string.widget_repeat_one));
				break;
			case ALL:
				setImageResource(R.drawable.widget_repeat_all);
				setContentDescription(getContext().getString(R.string.widget_repeat_all));
				break;
			default:
				setImageResource(R.drawable.music_player_ic_repeat_all_off);
				setContentDescription(getContext().getString(R.string.widget_repeat_off));
				break;
		}
	}

	public RepeatMode getRepeatType() {
		return repeatMode;
	}

	private static RepeatMode next(RepeatMode mode) {
		switch (mode) {
			case OFF:
				return RepeatMode.ONE;
			case ONE:
				return RepeatMode.ALL;
			default:
				return RepeatMode.OFF;
		}
	}
}
