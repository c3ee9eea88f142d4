package com.samsung.roomspeaker.util;

import android.content.Context;
import android.view.View;

/**
 * Small helpers for views.
 */
public class ViewUtils {

	/** A dimension resource in whole pixels. */
	public static int getDimension(Context context, int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}

	public static void setViewAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}
}
