package com.samsung.roomspeaker.common.dms;

/**
 * @desc Constants for DMS
 *
 */
public class DmsConstants {
	/**
	 * Actions queued by DmsManager and carried out by DmsRunnable.
	 */
	public enum DmsAction {
		START, 
		STOP};
}
