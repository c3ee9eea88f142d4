package com.samsung.roomspeaker.common.ui.util;

import android.content.Context;

public class DimenUtil {

	/** A dimension resource in whole pixels. */
	public static int getPixelSize(Context context, int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}
}
