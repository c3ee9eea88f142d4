/*
 * Republishes eight device icon drawable ids from the generated R class as nested constants, so
 * callers name them through DeviceIconResources.Drawable rather than through R directly.
 */
package com.samsung.roomspeaker.common;

import com.samsung.roomspeaker3.tablet.R;

/**
 * Icons this device advertises as a media server.
 */
public class DeviceIconResources {

	/**
	 * Each field is only a copy of its R.drawable id; adding an icon means adding its drawable
	 * resource and a field here.
	 */
	public static class Drawable {
		public static final int icon_device_tablet_48_t = R.drawable.icon_device_tablet_48_t;
		public static final int icon_device_tablet_48 = R.drawable.icon_device_tablet_48;
		public static final int icon_device_tablet_120_t = R.drawable.icon_device_tablet_120_t;
		public static final int icon_device_tablet_120 = R.drawable.icon_device_tablet_120;
		public static final int icon_device_phone_48_t = R.drawable.icon_device_phone_48_t;
		public static final int icon_device_phone_48 = R.drawable.icon_device_phone_48;
		public static final int icon_device_phone_120_t = R.drawable.icon_device_phone_120_t;
		public static final int icon_device_phone_120 = R.drawable.icon_device_phone_120;
	}
}
