package com.samsung.roomspeaker.common.speaker.model;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.MultihopChild;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicSource;
import com.samsung.roomspeaker.common.speaker.enums.ConnectionState;
import com.samsung.roomspeaker.common.speaker.enums.ModeType;
import com.samsung.roomspeaker.common.speaker.enums.MuteStatus;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerType;

import java.util.ArrayList;
import java.util.List;

/**
 * One speaker on the network, reached at its address (host:port), as its answers describe it.
 */
public class SpeakerDevice {

	private final String address;
	private final NowPlaying nowPlaying = new NowPlaying();

	private String name;
	private String macAddress;
	private ModeType modeType = ModeType.WIFI;
	private SpeakerType speakerType = SpeakerType.M5;
	private float volume;
	private int maxVolume = 100;
	private MuteStatus mute = MuteStatus.OFF;
	private String version;
	private String groupMainMac;
	private String groupName;
	private String syncMode;
	private String channelPosition;
	private int channelVolume;
	private int multihopCount;
	private List<MultihopChild> multihopChildList;
	private List<UicSongItem> playlist;
	private String connectedDevice;
	private boolean eqSupported = true;
	private ConnectionState connectionState;
	private final List<UicSource> uicSources = new ArrayList<UicSource>();

	public SpeakerDevice(String address) {
		this.address = address;
	}

	/** Takes every value the speaker's answer carries; values it does not carry stay. */
	void update(UicResponse response) {
		String value;
		if ((value = response.getValue("spkname")) != null) {
			name = value;
		}
		if ((value = response.getValue("macaddr")) != null) {
			macAddress = value;
		}
		if ((value = response.getValue("function")) != null) {
			modeType = ModeType.of(value);
		}
		if ((value = response.getValue("source")) != null) {
			nowPlaying.setName(value);
		}
		if ((value = response.getValue("speakertype")) != null) {
			speakerType = SpeakerType.of(value);
		}
		if ((value = response.getValue("volume")) != null) {
			volume = parse(value, (int) volume);
		}
		if ((value = response.getValue("maxvolume")) != null) {
			maxVolume = parse(value, maxVolume);
		}
		if ((value = response.getValue("mute")) != null) {
			mute = "on".equalsIgnoreCase(value) ? MuteStatus.ON : MuteStatus.OFF;
		}
		if ((value = response.getValue("version")) != null) {
			version = value;
		}
		if ((value = response.getValue("groupmainmac")) != null) {
			groupMainMac = value;
		}
		if ((value = response.getValue("groupname")) != null) {
			groupName = value;
		}
		if ((value = response.getValue("syncmode")) != null) {
			syncMode = value;
		}
		if ((value = response.getValue("channelposition")) != null) {
			channelPosition = value;
		}
		if ((value = response.getValue("channelvolume")) != null) {
			channelVolume = parse(value, channelVolume);
		}
		if ((value = response.getValue("multihopcount")) != null) {
			multihopCount = parse(value, multihopCount);
		}
		if ((value = response.getValue("multihopchildren")) != null) {
			multihopChildList = new ArrayList<MultihopChild>();
			for (String child : value.split(",")) {
				if (!TextUtils.isEmpty(child.trim())) {
					multihopChildList.add(new MultihopChild(child.trim()));
				}
			}
		}
		if ((value = response.getValue("connecteddevice")) != null) {
			connectedDevice = value;
		}
		if ((value = response.getValue("eqsupported")) != null) {
			eqSupported = !"0".equals(value);
		}
		if ((value = response.getValue("usbstatus")) != null) {
			connectionState = ConnectionState.of(value);
		}
		if ((value = response.getValue("playstatus")) != null) {
			nowPlaying.setPlaying("play".equals(value) || "resume".equals(value));
		}
	}

	private static int parse(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The address the speaker answers at: host:port. */
	public String getIp() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public ModeType getModeType() {
		return modeType;
	}

	public SpeakerType getSpeakerType() {
		return speakerType;
	}

	public float getVolume() {
		return volume;
	}

	void setVolume(float volume) {
		this.volume = volume;
	}

	public int getMaxVolume() {
		return maxVolume;
	}

	public MuteStatus getMute() {
		return mute;
	}

	void setMute(MuteStatus mute) {
		this.mute = mute;
	}

	public String getVersion() {
		return version;
	}

	/** MAC address of the main speaker of this speaker's group; its own when it is alone. */
	String getGroupMainMac() {
		return TextUtils.isEmpty(groupMainMac) ? macAddress : groupMainMac;
	}

	String getGroupName() {
		return groupName;
	}

	/** How a group of several speakers plays: "aasync" (each its own volume) or "avsync". */
	public String getSyncMode() {
		return syncMode;
	}

	public String getChannelPosition() {
		return channelPosition;
	}

	public int getChannelVolume() {
		return channelVolume;
	}

	void setChannelVolume(int channelVolume) {
		this.channelVolume = channelVolume;
	}

	/**
	 * The speaker's hop in a multihop network (GetMainInfo's multihopcount): 1 for a speaker that
	 * other speakers join the network through, 0 when it takes no part.
	 */
	public int getMultihopCount() {
		return multihopCount;
	}

	/**
	 * The speakers that join the network through this one (GetMainInfo's multihopchildren, names
	 * separated by commas); null when the speaker reports none.
	 */
	public List<MultihopChild> getMultihopChildList() {
		return multihopChildList;
	}

	public NowPlaying getNowPlaying() {
		return nowPlaying;
	}

	/** What the speaker plays (the same as getNowPlaying). */
	public NowPlaying getPlayerInfo() {
		return nowPlaying;
	}

	/** The speaker's queue as the player loaded it; null when it has none. */
	public List<UicSongItem> getPlaylist() {
		return playlist;
	}

	public void setPlaylist(List<UicSongItem> playlist) {
		this.playlist = playlist;
	}

	public void setShuffle(boolean shuffle) {
		nowPlaying.setShuffle(shuffle);
	}

	/** The device plugged into the speaker's device input (DEVICE mode), or null. */
	public ConnectedDevice getConnectedDevice() {
		return TextUtils.isEmpty(connectedDevice) ? null : new ConnectedDevice(connectedDevice);
	}

	public boolean isEqSupported() {
		return eqSupported;
	}

	/**
	 * State of the USB storage in the speaker (GetMainInfo's usbstatus: connected, no_file,
	 * disconnected ...); null until the speaker reports it.
	 */
	public ConnectionState getConnectionState() {
		return connectionState;
	}

	/** The media servers the speaker sees on the network. */
	public List<UicSource> getUicSources() {
		return uicSources;
	}

	void setUicSources(List<UicSource> sources) {
		uicSources.clear();
		uicSources.addAll(sources);
	}

	/** Whether the speaker sees the media server with this udn. */
	public boolean isDmsAvailable(Context context, String udn) {
		for (UicSource source : uicSources) {
			if (source.getUdn().equals(udn)) {
				return true;
			}
		}
		return false;
	}

	public boolean isSameSpeaker(SpeakerDevice other) {
		return other != null && macAddress != null && macAddress.equalsIgnoreCase(other.macAddress);
	}

	/** A device plugged into the speaker. */
	public static class ConnectedDevice {

		private final String deviceName;

		ConnectedDevice(String deviceName) {
			this.deviceName = deviceName;
		}

		public String getDeviceName() {
			return deviceName;
		}
	}
}
