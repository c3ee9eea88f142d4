/*
 * Classifies each touch gesture by comparing where it went down with where it came up; onTouch
 * consumes every event, which also keeps the view receiving the rest of the gesture after
 * ACTION_DOWN.
 */
package com.samsung.roomspeaker.util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a horizontal swipe over a view (right to left, left to right) from a tap. Override the
 * hooks; they do nothing here.
 */
public class SwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_DISTANCE_DP = 50;

	/**
	 * 50dp in pixels, fixed at construction; at density 2 it is 100.
	 */
	private final int swipeDistance;
	private final int touchSlop;
	private float downX;
	private float downY;

	public SwipeTouchListener(Activity activity) {
		swipeDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_DISTANCE_DP,
				activity.getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				// A swipe needs horizontal travel of at least swipeDistance that also exceeds
				// vertical travel: dx -120, dy 30 at 100px calls onRightToLeft, while a release
				// between the slop and the swipe distance calls nothing.
				if (Math.abs(dx) >= swipeDistance && Math.abs(dx) > Math.abs(dy)) {
					if (dx < 0) {
						onRightToLeft();
					} else {
						onLeftToRight();
					}
				} else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
					onClick();
				}
				return true;
			default:
				return true;
		}
	}

	public void onRightToLeft() {
	}

	public void onLeftToRight() {
	}

	public void onClick() {
	}
}
