package com.samsung.roomspeaker.multichannel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of channel layouts. Its pages turn only in the arranging step (step 0) and not while
 * a speaker is dragged: in step 1 the volumes and Done belong to the page shown.
 */
public class SpkSlotPager extends ViewPager {

	private MultiChannelSetting setting;
	private boolean dragging;

	public SpkSlotPager(Context context) {
		super(context);
	}

	public SpkSlotPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMultiChSetting(MultiChannelSetting setting) {
		this.setting = setting;
	}

	/** Set by DragManager while a drag runs. */
	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	private boolean canTurn() {
		return !dragging && (setting == null || setting.getStep() == 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return canTurn() && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return canTurn() && super.onTouchEvent(event);
	}
}
