package com.samsung.roomspeaker.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.roomspeaker.common.dms.DmsManager;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.RemoteResponseListener;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.device.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The app's settings, kept in SharedPreferences: which speakers exist (a list of host:port
 * addresses, empty by default) and this install's user id.
 */
public class AppSettings {

	private static final String PREFS = "app_settings";
	private static final String KEY_SPEAKERS = "speaker_addresses";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_DMS_UUID = "dms_uuid";

	/** Whether the app runs its DMS, the media server that lets speakers play this device's music. */
	public static boolean useDms = true;
	/** This device's IP address, told to the speakers as the DMS's; the start sets it. */
	public static String localIpAddress;
	/** The port the DMS serves on, told to the speakers with localIpAddress. */
	public static int localPort = 9000;
	/** Whether a favourite change was asked for and its answer's toast is not shown yet. */
	public static boolean favoriteToastPending;

	private static DmsManager dmsManager;
	private static WifiState wifiState;

	private static AppSettings instance;

	private final Context context;
	private final SharedPreferences preferences;

	private AppSettings(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Made at the app's start, before any other setting is read; again for a new application. */
	public static synchronized AppSettings init(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppSettings(context);
		}
		return instance;
	}

	public static AppSettings getInstance() {
		return instance;
	}

	/** The speakers' addresses (host:port), in the order they were set. */
	public List<String> getSpeakerAddresses() {
		String value = preferences.getString(KEY_SPEAKERS, "");
		List<String> addresses = new ArrayList<String>();
		for (String address : value.split(",")) {
			if (!TextUtils.isEmpty(address.trim())) {
				addresses.add(address.trim());
			}
		}
		return addresses;
	}

	public void setSpeakerAddresses(String... addresses) {
		preferences.edit().putString(KEY_SPEAKERS, TextUtils.join(",", Arrays.asList(addresses)))
				.commit();
	}

	/** A random id made on first use and kept; speakers echo it in their answers. */
	public String getUserId() {
		String id = preferences.getString(KEY_USER_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_USER_ID, id).commit();
		}
		return id;
	}

	/** The id of the group whose main speaker has this MAC address. */
	public static int toGroupId(String mainMac) {
		return mainMac == null ? 0 : mainMac.toUpperCase().hashCode();
	}

	public void addResponseListener(RemoteResponseListener listener) {
		RemoteCommandSender.addResponseListener(listener);
	}

	public void removeResponseListener(RemoteResponseListener listener) {
		RemoteCommandSender.removeResponseListener(listener);
	}

	public void sendCommand(String address, String command) {
		RemoteCommandSender.send(address, command);
	}

	/**
	 * Creates the app's DmsManager, which starts the DMS, and keeps it; called at the app's start.
	 * Its worker reads getDmsManager() first, and waits here until the manager is kept.
	 */
	public static synchronized DmsManager createDmsManager(Context context) {
		wifiState = new WifiState(context.getApplicationContext());
		dmsManager = new DmsManager(context) {
			{
				handler = new Handler(Looper.getMainLooper());
			}
		};
		return dmsManager;
	}

	/** The app's media server runs and its database is ready. */
	public boolean isDmsServiceReady() {
		DmsManager manager = getDmsManager();
		return manager != null && manager.isDbReady() && manager.getStatus() == DmsManager.STATUS_STARTED;
	}

	public static synchronized DmsManager getDmsManager() {
		return dmsManager;
	}

	/** The Wi-Fi state of the device; null until the DMS manager is created. */
	public static WifiState getWifiState() {
		return wifiState;
	}

	/** 1 on a tablet, 0 on a phone. */
	public static int getDeviceType() {
		return DeviceInfo.isTablet() ? 1 : 0;
	}

	/** The DMS server's uuid, kept so that every start uses the same one. */
	public static String getDmsUuid() {
		return instance.preferences.getString(KEY_DMS_UUID, null);
	}

	public static void setDmsUuid(String uuid) {
		instance.preferences.edit().putString(KEY_DMS_UUID, uuid).commit();
	}

	/**
	 * The host:port of the media server with this uuid, as told to the speakers by SetIpInfo: this
	 * device's DMS; null for any other server (the app knows no other's address).
	 */
	public static String getHostAddress(String deviceId) {
		if (deviceId != null && localIpAddress != null && deviceId.equals(getDmsUuid())) {
			return localIpAddress + ":" + localPort;
		}
		return null;
	}

	/**
	 * Whether the speaker takes Spotify's next and previous: a speaker whose software is version
	 * 2.1 or later (the version from which the players offer a service's newer controls, as
	 * Deezer's playlists). No speaker, or no version known, does not.
	 */
	public static boolean isSpeakerSupported(SpeakerDevice speaker) {
		if (speaker == null || speaker.getVersion() == null) {
			return false;
		}
		try {
			return Double.parseDouble(speaker.getVersion().trim()) >= 2.1d;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** This device's IPv4 address on its first network interface that is up, or null. */
	public static String readLocalIpAddress() {
		try {
			for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!network.isUp() || network.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(network.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			DebugLog.warn("AppSettings", "no network interfaces: " + e);
		}
		return null;
	}

	/** Reads the Wi-Fi state from the system on each call. */
	public static class WifiState {

		private final Context context;

		WifiState(Context context) {
			this.context = context;
		}

		public boolean isWifiOn() {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifi.isWifiEnabled();
		}

		/** Connected to a network through Wi-Fi. */
		public boolean isConnected() {
			ConnectivityManager connectivity =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			return network != null && network.isConnected()
					&& network.getType() == ConnectivityManager.TYPE_WIFI;
		}
	}
}
