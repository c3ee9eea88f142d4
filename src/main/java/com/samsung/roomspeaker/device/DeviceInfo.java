package com.samsung.roomspeaker.device;

import android.content.res.Resources;

/**
 * What kind of device the app runs on.
 */
public class DeviceInfo {

	/** A tablet is a screen whose smallest side is at least 600 dp. */
	public static boolean isTablet() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
