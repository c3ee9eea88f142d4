/*
 * Runs one START or STOP action for the DMS on the manager's executor thread. START ensures a uuid
 * is stored, tells each known speaker the uuid and this device's address, and sends the identity
 * strings and package name. It then writes and registers the icons, restarts the native server
 * when Wi-Fi is connected, the database is valid and a local IP is known, and calls the callback.
 * STOP only stops the native server. An exception anywhere in run is printed and ends the action
 * without the callback.
 */
package com.samsung.roomspeaker.common.dms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.dms.DmsConstants.DmsAction;
import com.samsung.roomspeaker.common.dms.DmsDeviceInfo.DmsDeviceIcon;
import com.samsung.roomspeaker.common.dms.DmsManager.DmsListener;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.spika.dms.DMSInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DmsRunnable implements Runnable {

	protected final String tag = "DmsRunnable";

	private final DmsAction action;
	private final Context context;
	private final DmsDeviceInfo info;
	private DmsListener callback;

	private final int mode = SERVER_START_ONLY;
	
	public DmsRunnable(DmsAction action, Context context, DmsListener callback) {
		this.action = action;
		this.context = context;
		this.callback = callback;
		this.info = new DmsDeviceInfo(AppSettings.getDeviceType() == 1);
	}

	@Override
	public void run() {
		DebugLog.debug(tag, "Starting DMS thread");
		
		DMSInterface.SetHandler(AppSettings.getDmsManager().handler);
		
		try {
			switch(action) {
			
			case START:
				String uuid = AppSettings.getDmsUuid();
				
				// A missing uuid, or the literal string "null", triggers a freshly generated
				// native uuid. It is saved so that later runs and DmsManager.tellSpeaker reuse it.
				if (TextUtils.isEmpty(uuid) || uuid.equals("null")) {
					uuid = DMSInterface.SPK_DMS_GenerateUUID();
					AppSettings.setDmsUuid(uuid);
				}
				DebugLog.debug("DMSTest", "addr: " + AppSettings.localIpAddress + ", uuid: " + uuid);
				List<SpeakerDevice> list = SpeakerManager.getInstance().getAllSpeakers();
				// Only speakers known at this moment are told here; a speaker found later is told
				// through DmsManager.tellSpeaker.
				for (SpeakerDevice spk : list) {
					tellSpeaker(spk, uuid);
				}
				
				DebugLog.debug(tag, "DMS_UUID=" + uuid);

				// Model name
				// Manufacturer
				// Manufacturer URL
				// Product name
				// Vendor name
				// Product version
				// Product info. URL
				// Serial number
				// UUID
				DMSInterface.SPK_DMS_SetInfo(
						info.modelName, 
						info.manufacturer, 
						info.manufacturerUrl, 
						info.productName, 
						info.vendorName, 
						info.version,
						info.modelUrl, 
						info.serialNumber,
						uuid); 
				DMSInterface.SPK_DMS_SetPackageNameEx(context, context.getPackageName());

				// Icons are registered before the server starts; a failed icon is only logged, and
				// the loop goes on to the next one.
				for (DmsDeviceIcon icon : info.icons) {
					saveDeviceIcon(icon.getResourceId(), icon.getFileName(), icon.getWidth(), icon.getHeight());
				}

				int err = 0;
				if (AppSettings.getWifiState() != null && AppSettings.getWifiState().isConnected()) {
					// A running server (status 1) is stopped first, because the start below runs
					// only when the status reads 0.
					if (DMSInterface.SPK_DMS_GetCurrentStatus() == 1) {
						DebugLog.debug("DMSTest", "DMS already started! STOP DMS!!");
						DMSInterface.SPK_DMS_Stop();
					}
					if (DMSInterface.SPK_DMS_GetCurrentStatus() == 0 && (DMSInterface.SPK_DMS_CheckDBValidity() == 1)) {
						// With no usable local IP, break leaves the switch at once.
						// callback.onFinished is then skipped and DmsManager.isDbReady stays
						// false.
						if (AppSettings.localIpAddress == null || AppSettings.localIpAddress.equals("0.0.0.0")) {
							DebugLog.warn("DMSTest", "Not Start, IP is null");
							break;
						}
						DebugLog.debug("DMSTest", "DMS Start : SERVER_START_ONLY : " + AppSettings.localIpAddress);
						err = DMSInterface.SPK_DMS_Start(context,
								context.getPackageName(), mode,
								AppSettings.localIpAddress);
					}
				}
				
				if (err == 0) {
					DebugLog.debug("DMSTest", "DMS has been started : " + err);
				}
				DebugLog.debug("CreateDBTest", "DB CreateCompleted");
				// Reached whether or not a start was attempted or returned an error; only the
				// missing-IP break and exceptions skip it.
				callback.onFinished();
				break;
			case STOP:
				
				DebugLog.warn(tag, "Skip Stop DMS...");
				DMSInterface.SPK_DMS_Stop();
				
				int isstop = 0;
				DebugLog.debug(tag,"Stop DMS err=" + isstop);
				break;
				
			default:
				DebugLog.warn(tag, "Undefined tag inDMSThread");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final int SERVER_START_ONLY 	= 0x00;

	/** Tells the speaker this server's UUID and local ip:port. */
	static void tellSpeaker(SpeakerDevice spk, String uuid) {
		// Nothing is sent for a null uuid. Otherwise the command goes to the speaker's IP with two
		// arguments for the two %s slots: the uuid and "ip:port", built from
		// AppSettings.localIpAddress and localPort.
		if (uuid != null) {
			RemoteCommandSender.sendCommand(
					spk.getIp(),
					"UIC?cmd=<name>SetIpInfo</name><p type=\"str\" name=\"uuid\" val=\"%s\"/>" +
					"<p type=\"str\" name=\"ip\" val=\"%s\"/>", uuid, AppSettings.localIpAddress + ":" + AppSettings.localPort);
		}
	}

	@SuppressLint("WorldReadableFiles")
	public boolean saveDeviceIcon(int resourceId, String fileName, int width, int height) {
		Bitmap icon = null; 
		Bitmap bm = null;
		int iconSize;
		ByteArrayOutputStream icoBaos = null;
		FileOutputStream iconFos = null;
		String icoPath;
		
		/* open icon file if exists or create it */
		try {
			
			/* If it exists, use it. if not, create */
			File file = context.getFileStreamPath(fileName);
			// An icon file left by an earlier run is reused as it is, with its byte length as the
			// size, and is not rescaled.
			if (file.isFile()) {
				icoPath = file.getAbsolutePath();
				iconSize = (int) file.length();
			} else {
				/* Resize and save the bitmap */
				icoBaos = new ByteArrayOutputStream();
				
				icon = BitmapFactory.decodeResource(context.getResources(), resourceId );
		        bm = Bitmap.createScaledBitmap(icon, width, height, true);
				iconFos = context.openFileOutput(
						fileName,
						Context.MODE_WORLD_READABLE);
		        icoPath = context.getFileStreamPath(fileName).getPath();
		        
		        Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		        int compressQuality = 100;
		        // Encoding goes to memory first so that the size passed to the native call equals
		        // the bytes written; if compress fails, the size is 0.
		        if (bm.compress(format, compressQuality, icoBaos)) {
		        	iconSize = icoBaos.size();
		        	iconFos.write(icoBaos.toByteArray());
		        	iconFos.close();
		        } else {
		        	iconSize = 0;
		        }
			}
			
			// A non-zero status is turned into an exception, so the catch below logs it and the
			// method returns false.
			int statusIcon = DMSInterface.SPK_DMS_AddDeviceIcon(icoPath, width, height, 24,
					iconSize);
			if (statusIcon != 0) {
				throw new Exception("Failed to Add Icon: "
								+ "DMSInterface.SPK_DMS_AddDeviceIcon() return "
								+ statusIcon);
			}
			return true;
			
		} catch (Exception e) {
			DebugLog.debug(tag, "Can't load icon", e);
		} finally {
			/* Close streams and release bitmaps */
			if (icoBaos != null)
				try {
					// Runs on success and on failure. Closing a stream that was already closed
					// above has no effect, and both bitmaps are recycled because nothing keeps
					// them.
					icoBaos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (iconFos != null)
				try {
					iconFos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (icon != null)
				icon.recycle();
			if (bm != null)
				bm.recycle();
		}
		return false;
	}

}
