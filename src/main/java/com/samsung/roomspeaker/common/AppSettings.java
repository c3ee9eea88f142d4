package com.samsung.roomspeaker.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.RemoteResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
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

	private static AppSettings instance;

	private final Context context;
	private final SharedPreferences preferences;

	private AppSettings(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Made once, at the app's start, before any other setting is read. */
	public static synchronized AppSettings init(Context context) {
		if (instance == null) {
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
}
