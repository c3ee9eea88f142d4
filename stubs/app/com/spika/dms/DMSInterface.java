package com.spika.dms;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the DMS library's interface (the native media server libsecdms can't be had; the
 * build makes an empty loadable libsecdms for System.loadLibrary). Only the calls the app makes,
 * each working on the server's state: stopped or started, the uuid it generated, the device info,
 * package name and icons it was given, and its database, which is valid once the server knows
 * the package whose data it keeps.
 */
public class DMSInterface {

	private static final int STOPPED = 0;
	private static final int STARTED = 1;

	private static int status = STOPPED;
	private static Handler handler;
	private static String generatedUuid;
	private static String[] deviceInfo;
	private static String udn;
	private static String packageName;
	private static int mode;
	private static String ipAddress;
	/** Icon file path to {width, height, depth, size}. */
	private static final Map<String, int[]> icons = new LinkedHashMap<String, int[]>();

	public static synchronized void SetHandler(Handler handler) {
		DMSInterface.handler = handler;
	}

	public static synchronized String SPK_DMS_GenerateUUID() {
		generatedUuid = UUID.randomUUID().toString();
		return generatedUuid;
	}

	/** The device description; the last value is the server's uuid, its UDN. */
	public static synchronized int SPK_DMS_SetInfo(String modelName, String manufacturer,
			String manufacturerUrl, String productName, String vendorName, String version,
			String modelUrl, String serialNumber, String uuid) {
		deviceInfo = new String[] {modelName, manufacturer, manufacturerUrl, productName,
				vendorName, version, modelUrl, serialNumber};
		udn = uuid;
		return 0;
	}

	public static synchronized int SPK_DMS_SetPackageNameEx(Context context, String packageName) {
		DMSInterface.packageName = packageName;
		return 0;
	}

	public static synchronized int SPK_DMS_AddDeviceIcon(String path, int width, int height,
			int depth, int size) {
		icons.put(path, new int[] {width, height, depth, size});
		return 0;
	}

	/** 1 when the database is valid, else 0. */
	public static synchronized int SPK_DMS_CheckDBValidity() {
		return packageName != null ? 1 : 0;
	}

	public static synchronized int SPK_DMS_Start(Context context, String packageName, int mode,
			String ipAddress) {
		DMSInterface.packageName = packageName;
		DMSInterface.mode = mode;
		DMSInterface.ipAddress = ipAddress;
		status = STARTED;
		return 0;
	}

	public static synchronized int SPK_DMS_Stop() {
		status = STOPPED;
		return 0;
	}

	/** 1 started, 0 stopped. */
	public static synchronized int SPK_DMS_GetCurrentStatus() {
		return status;
	}

	public static synchronized String SPK_DMS_GetUDN() {
		return udn;
	}
}
