package com.samsung.roomspeaker.common.speaker.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.RemoteResponseListener;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicSource;
import com.samsung.roomspeaker.common.speaker.control.SpeakerDataNotifier;
import com.samsung.roomspeaker.common.speaker.enums.ConnectionState;
import com.samsung.roomspeaker.common.speaker.enums.MuteStatus;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows the speakers: finds them at the addresses of the speaker setting, keeps their model up to
 * date from their answers, and holds the connected one, which the player controls.
 */
public class SpeakerManager implements RemoteResponseListener {

	private static final String TAG = "SpeakerManager";
	static final String GET_MAIN_INFO = "UIC?cmd=<name>GetMainInfo</name>";
	/** Asked when the app's media server told the speaker its address. */
	static final String GET_DMS_LIST = "UIC?cmd=<name>GetDmsList</name>";

	private static SpeakerManager instance;

	private final List<SpeakerDevice> speakers = new CopyOnWriteArrayList<SpeakerDevice>();
	private SpeakerDevice connectedSpeaker;

	private SpeakerManager() {
		RemoteCommandSender.addResponseListener(this);
	}

	public static synchronized SpeakerManager getInstance() {
		if (instance == null) {
			instance = new SpeakerManager();
		}
		return instance;
	}

	/**
	 * Forgets the known speakers and asks each address of the setting for its speaker's details,
	 * off the main thread. Speakers that answer are added in the setting's order; the first one
	 * becomes the connected speaker. An address where nothing answers is left out.
	 */
	public void discover() {
		speakers.clear();
		connectedSpeaker = null;
		final List<String> addresses = AppSettings.getInstance().getSpeakerAddresses();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String address : addresses) {
					UicResponse response = RemoteCommandSender.request(address, GET_MAIN_INFO);
					if (response == null || !response.isOk()) {
						DebugLog.warn(TAG, "no speaker at " + address);
						continue;
					}
					final SpeakerDevice speaker = new SpeakerDevice(address);
					speaker.update(response);
					main.post(new Runnable() {
						@Override
						public void run() {
							add(speaker);
						}
					});
				}
			}
		}, "SpeakerDiscovery").start();
	}

	private void add(SpeakerDevice speaker) {
		speakers.add(speaker);
		if (AppSettings.getDmsManager() != null) {
			AppSettings.getDmsManager().tellSpeaker(speaker);
		}
		SpeakerDataNotifier.getInstance().notifyDataChanged(speaker,
				SpeakerDataType.CHANGE_SPEAKER_LIST_ADD);
		if (connectedSpeaker == null) {
			selectSpeaker(speaker);
		}
	}

	public void selectSpeaker(SpeakerDevice speaker) {
		if (speaker == null) {
			return;
		}
		connectedSpeaker = speaker;
		SpeakerDataNotifier.getInstance().notifyDataChanged(speaker,
				SpeakerDataType.CHANGE_CONNECTED_SPEAKER);
	}

	public SpeakerDevice getConnectedSpeaker() {
		return connectedSpeaker;
	}

	public List<SpeakerDevice> getAllSpeakers() {
		return new ArrayList<SpeakerDevice>(speakers);
	}

	public SpeakerDevice findSpeakerByMac(String mac) {
		for (SpeakerDevice speaker : speakers) {
			if (speaker.getMacAddress() != null && speaker.getMacAddress().equalsIgnoreCase(mac)) {
				return speaker;
			}
		}
		return null;
	}

	private SpeakerDevice findByAddress(String address) {
		for (SpeakerDevice speaker : speakers) {
			if (speaker.getIp().equals(address)) {
				return speaker;
			}
		}
		return null;
	}

	public SpeakerGroup getConnectedGroup() {
		return connectedSpeaker == null ? null : getGroup(connectedSpeaker);
	}

	/** The group of the speaker: every known speaker with the same main speaker, main first. */
	public SpeakerGroup getGroup(SpeakerDevice speaker) {
		if (speaker == null) {
			return null;
		}
		return getGroup(AppSettings.toGroupId(speaker.getGroupMainMac()));
	}

	/** The group with this id, or null when no known speaker belongs to it. */
	public SpeakerGroup getGroup(int groupId) {
		List<SpeakerDevice> members = new ArrayList<SpeakerDevice>();
		String name = null;
		for (SpeakerDevice speaker : speakers) {
			if (AppSettings.toGroupId(speaker.getGroupMainMac()) != groupId) {
				continue;
			}
			if (speaker.getMacAddress() != null
					&& speaker.getMacAddress().equalsIgnoreCase(speaker.getGroupMainMac())) {
				members.add(0, speaker);
				name = speaker.getGroupName();
			} else {
				members.add(speaker);
			}
		}
		return members.isEmpty() ? null : new SpeakerGroup(groupId, name, members);
	}

	/** The name to show for a speaker: its group's name when it plays in a group of several. */
	public static String getSpeakerName(SpeakerDevice speaker) {
		if (speaker == null) {
			return "";
		}
		SpeakerGroup group = getInstance().getGroup(speaker);
		if (group != null && group.getSpeakerCount() > 1 && !TextUtils.isEmpty(group.getName())) {
			return group.getName();
		}
		return speaker.getName();
	}

	/** No phone-music target is shown beside the mini player. */
	public boolean hasPlayToTarget() {
		return false;
	}

	/** Keeps each speaker's model in step with its answers. */
	@Override
	public void onResponse(UicResponse response) {
		SpeakerDevice speaker = findByAddress(response.getAddress());
		if (speaker == null || !response.isOk()) {
			return;
		}
		String method = response.getMethod();
		if ("VolumeLevel".equals(method)) {
			speaker.update(response);
			SpeakerDataNotifier.getInstance().notifyDataChanged(speaker, SpeakerDataType.CHANGE_VOLUME);
		} else if ("IpInfo".equals(method)) {
			RemoteCommandSender.send(speaker.getIp(), GET_DMS_LIST);
		} else if ("DmsList".equals(method)) {
			List<UicSource> sources = new ArrayList<UicSource>();
			for (Map<String, String> row : response.getItems()) {
				sources.add(new UicSource(row.get("udn"), row.get("sourceicon")));
			}
			speaker.setUicSources(sources);
			SpeakerDataNotifier.getInstance().notifyDataChanged(speaker, SpeakerDataType.CHANGE_AVAILABLE_DMSLIST);
		} else if ("MuteStatus".equals(method)) {
			MuteStatus before = speaker.getMute();
			speaker.update(response);
			if (before != speaker.getMute()) {
				SpeakerDataNotifier.getInstance().notifyDataChanged(speaker, SpeakerDataType.CHANGE_MUTE);
			}
		} else if ("MainInfo".equals(method)) {
			// the speaker's details asked again (the USB player asks them): its USB storage may have changed
			ConnectionState before = speaker.getConnectionState();
			speaker.update(response);
			if (before != speaker.getConnectionState()) {
				SpeakerDataNotifier.getInstance().notifyDataChanged(speaker, SpeakerDataType.CHANGE_CONNECTION_STATUS);
			}
		} else if ("MultichGroup".equals(method) || "GroupName".equals(method)) {
			// a stereo or surround group made or changed (SurroundGroupCreator), or its name
			speaker.update(response);
		}
	}
}
