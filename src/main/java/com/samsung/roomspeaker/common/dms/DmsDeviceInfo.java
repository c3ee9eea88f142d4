/*
 * Holds the fixed identity strings and the icon list that a DMS start hands to the native server.
 * The constructor fills every field once, and the tablet flag picks one of two sets of four icons,
 * each size named once as a .png and once as a .jpg file. DmsRunnable reads the package-private
 * fields and icon getters: it passes the strings to SPK_DMS_SetInfo and writes and registers each
 * icon. getMacAddress stands apart and only queries the Wi-Fi service.
 */
package com.samsung.roomspeaker.common.dms;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.samsung.roomspeaker.common.DeviceIconResources;

import java.util.ArrayList;
import java.util.List;

public class DmsDeviceInfo {
	
	protected final String tag = "DmsInfo";

	final String modelName;
	final String manufacturer;
	final String manufacturerUrl;
	final String productName;
	final String vendorName;
	final String version;
	final String modelUrl;
	final String serialNumber;
	
	final List<DmsDeviceIcon> icons;
	
	public DmsDeviceInfo(boolean isTablet) {
		
		// The advertised model name is the device's model with " (DMS)" appended; for example, a
		// model "X" becomes "X (DMS)".
		modelName = android.os.Build.MODEL + " (DMS)";
		manufacturer = "VENDOR";
		manufacturerUrl = "http://www.vendor.example/home";
		productName = "Room Speaker 2";
		vendorName = "VENDOR MEDIA GROUP";
		version = "1.0";
		modelUrl = "http://www.vendor.example/home/roomspeaker";
		serialNumber = "1234567890";
		
		icons = new ArrayList<DmsDeviceIcon>();
		
		// The file extension chosen here later decides the encoding. saveDeviceIcon writes names
		// ending in .png as PNG and all others as JPEG, scaled to the given width and height.
		if (isTablet) {
			icons.add(new DmsDeviceIcon(DeviceIconResources.Drawable.icon_device_tablet_48_t,"icon_device_tablet_48.png", 48,48));
			icons.add(new DmsDeviceIcon(DeviceIconResources.Drawable.icon_device_tablet_48,"icon_device_tablet_48.jpg", 48,48));
			icons.add(new DmsDeviceIcon(DeviceIconResources.Drawable.icon_device_tablet_120_t,"icon_device_tablet_120.png", 120,120));
			icons.add(new DmsDeviceIcon(DeviceIconResources.Drawable.icon_device_tablet_120,"icon_device_tablet_120.jpg", 120,120));
		} else {
			icons.add(new DmsDeviceIcon(DeviceIconResources.Drawable.icon_device_phone_48_t,"icon_device_phone_48.png", 48,48));
			icons.add(new DmsDeviceIcon(DeviceIconResources.Drawable.icon_device_phone_48,"icon_device_phone_48.jpg", 48,48));
			icons.add(new DmsDeviceIcon(DeviceIconResources.Drawable.icon_device_phone_120_t,"icon_device_phone_120.png", 120,120));
			icons.add(new DmsDeviceIcon(DeviceIconResources.Drawable.icon_device_phone_120,"icon_device_phone_120.jpg", 120,120));
		}
		
	}

	/**
	 * Get the MAC address of the wireless interface.
	 *
	 * @return "FF:FF:FF:FF:FF:FF" if the address is not available. Returns the
	 *         MAC address otherwise.
	 */
	public String getMacAddress(Context context) {
	    	String address;
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		address = wifiInfo.getMacAddress();

		// getMacAddress on WifiInfo can return null, so the all-FF string replaces it and this
		// method itself never returns null.
		if (address == null) {
		    address = "FF:FF:FF:FF:FF:FF";
		}
		return address;
	}

	/**
	 * Non-static inner class with a private constructor, so only the enclosing class creates
	 * icons. The package-private getters give DmsRunnable the resource id, target file name and
	 * pixel size.
	 */
	public class DmsDeviceIcon {
		
		private final int resourceId;
		private final String fileName;
		private final int width;
		private final int height;
		
		private DmsDeviceIcon(int resourceId, String fileName, int width, int height) {
			super();
			this.resourceId = resourceId;
			this.fileName = fileName;
			this.width = width;
			this.height = height;
		}

		int getResourceId() {
			return resourceId;
		}

		String getFileName() {
			return fileName;
		}

		int getWidth() {
			return width;
		}

		int getHeight() {
			return height;
		}
		
	}
	
}
