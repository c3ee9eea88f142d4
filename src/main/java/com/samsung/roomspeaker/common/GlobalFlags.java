package com.samsung.roomspeaker.common;

/**
 * App-wide flags shared between screens.
 */
public class GlobalFlags {

	/** Set while a "My Music" change waits for its answer, so the answer shows a toast. */
	public static boolean showMyMusicToast;
}
