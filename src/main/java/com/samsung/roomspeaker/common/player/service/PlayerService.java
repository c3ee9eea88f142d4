package com.samsung.roomspeaker.common.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.PlayerManager;
import com.samsung.roomspeaker.common.player.PlayerMessageCodes;
import com.samsung.roomspeaker.common.player.PlayerUtils;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.RemoteResponseListener;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.speaker.model.NowPlaying;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The player service of one music source, the app's own side of the player. A controller asks for
 * it with the broadcast ACTION_CONNECT_PLAYER_SERVICE, extra EXTRA_SERVICE_TO_CONNECT = its service
 * action (SERVICE_ACTION_PREFIX + source); the service answers SERVICE_CONNECTED, or
 * SERVICE_CANT_CONNECT when no speaker is connected or the source is unknown, on the Handler that
 * PlayerManager holds. While connected, each answer of the connected speaker whose method is in
 * the answer table becomes a Message to that Handler: what = the code, data = the answer's values
 * under the keys the controllers read, "player_response_status" = whether the answer is ok. Other
 * answers are dropped. The speaker's NowPlaying follows the answers.
 */
public class PlayerService implements RemoteResponseListener {

	private static final String TAG = "PlayerService";

	public static final String ACTION_CONNECT_PLAYER_SERVICE =
			"com.samsung.rsmainserver.broadcast_connect_player_service";
	public static final String EXTRA_SERVICE_TO_CONNECT = "service_to_connect";
	public static final String SERVICE_ACTION_PREFIX =
			"com.samsung.rsmainserver.broadcast_player_service_connected_";

	public static final String KEY_RESPONSE_STATUS = "player_response_status";
	public static final String KEY_ERROR_CODE = "error_code";
	public static final String KEY_ERROR_MESSAGE = "error_message";
	public static final String KEY_NEW_TRACK = "player_new_track";
	public static final String KEY_PLAYLIST = "current_playlist";
	public static final String KEY_OPTIONS = "option_list";

	/** The answer table: the method of a speaker's answer and the code it becomes. */
	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();

	static {
		CODES.put("CurrentPlayTime", PlayerMessageCodes.CURRENT_PLAY_TIME);
		CODES.put("TrackExplanation", PlayerMessageCodes.TRACK_EXPLANATION);
		CODES.put("TrackInfo", PlayerMessageCodes.NEW_TRACK_STARTED);
		CODES.put("BookmarkAdded", PlayerMessageCodes.BOOKMARK_ADDED);
		CODES.put("Play", PlayerMessageCodes.PLAY);
		CODES.put("Pause", PlayerMessageCodes.PAUSE);
		CODES.put("NextTrack", PlayerMessageCodes.NEXT_TRACK);
		CODES.put("RepeatMode", PlayerMessageCodes.REPEAT_MODE);
		CODES.put("ShuffleMode", PlayerMessageCodes.SHUFFLE_MODE);
		CODES.put("PreviousTrack", PlayerMessageCodes.PREVIOUS_TRACK);
		CODES.put("PlaybackStarted", PlayerMessageCodes.PLAYBACK_STARTED);
		CODES.put("Playlist", PlayerMessageCodes.PLAYLIST);
		CODES.put("LikeStatus", PlayerMessageCodes.LIKE_STATUS);
		CODES.put("PlaybackStopped", PlayerMessageCodes.PLAYBACK_STOPPED);
		CODES.put("PlaybackPaused", PlayerMessageCodes.PLAYBACK_PAUSED);
		CODES.put("StationAdded", PlayerMessageCodes.STATION_ADDED);
		CODES.put("MixLikeStatus", PlayerMessageCodes.MIX_LIKE_STATUS);
		CODES.put("StationRemoved", PlayerMessageCodes.STATION_REMOVED);
		CODES.put("FavoriteAdded", PlayerMessageCodes.FAVORITE_ADDED);
		CODES.put("FavoriteRemoved", PlayerMessageCodes.FAVORITE_REMOVED);
		CODES.put("PlayerReset", PlayerMessageCodes.PLAYER_RESET);
		CODES.put("ServicePopup", PlayerMessageCodes.SERVICE_POPUP);
		CODES.put("PlaybackTimeout", PlayerMessageCodes.PLAYBACK_TIMEOUT);
		CODES.put("AudioQuality", PlayerMessageCodes.AUDIO_QUALITY);
	}

	/** Answer values the controllers read as text. */
	private static final Set<String> STRING_KEYS = new HashSet<String>(Arrays.asList(
			"current_play_time", "time_length", "play_time", "repeat_mode", "track_explain",
			"why_this_title", "why_this_performers", "source", "toast_msg", "countdown",
			"current_quality", "popup_title", "popup_msg"));
	/** Answer values the controllers read as booleans ("true", "on" or "1" is true). */
	private static final Set<String> BOOLEAN_KEYS = new HashSet<String>(Arrays.asList(
			"can_start_timer", "shuffle_mode", "is_show_toast", "favorite_track", "favorite_artist",
			"favorite_album"));
	/** Answer values the controllers read as ints. */
	private static final Set<String> INT_KEYS = new HashSet<String>(Arrays.asList(
			"total_list_count", "start_index"));
	/** Read as an int (1, 0, -1) by the rating players and as a boolean by the others: typed by its value. */
	private static final String KEY_IS_LIKED = "is_liked";

	/** Service actions whose source is not named as the speaker names it. */
	private static final Map<String, PlayerType> ALIASES = new HashMap<String, PlayerType>();

	static {
		ALIASES.put("sirius", PlayerType.SIRIUSXM);
	}

	private final PlayerType playerType;
	private final Handler handler;

	private PlayerService(PlayerType playerType) {
		this.playerType = playerType;
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				DebugLog.debug(TAG, "handled by the controller: " + PlayerMessageCodes.toName(msg.what));
			}
		};
	}

	/** Starts taking connect requests; PlayerManager.init calls it at the app's start. */
	public static void start(Context context) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				connect(intent.getStringExtra(EXTRA_SERVICE_TO_CONNECT));
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_CONNECT_PLAYER_SERVICE);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	static void connect(String serviceAction) {
		PlayerManager manager = PlayerManager.getInstance();
		if (manager.getPlayerService() != null) {
			RemoteCommandSender.removeResponseListener(manager.getPlayerService());
			manager.setPlayerService(null);
		}
		PlayerType type = toPlayerType(serviceAction);
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (type == null || speaker == null) {
			DebugLog.warn(TAG, "can't connect " + serviceAction + (speaker == null ? ": no speaker" : ""));
			notifyPlayer(PlayerMessageCodes.SERVICE_CANT_CONNECT);
			return;
		}
		PlayerService service = new PlayerService(type);
		RemoteCommandSender.addResponseListener(service);
		manager.setPlayerService(service);
		DebugLog.debug(TAG, "connected " + type + " on " + speaker.getIp());
		notifyPlayer(PlayerMessageCodes.SERVICE_CONNECTED);
	}

	private static PlayerType toPlayerType(String serviceAction) {
		if (serviceAction == null || !serviceAction.startsWith(SERVICE_ACTION_PREFIX)) {
			return null;
		}
		String source = serviceAction.substring(SERVICE_ACTION_PREFIX.length());
		PlayerType alias = ALIASES.get(source);
		return alias != null ? alias : PlayerType.fromSource(source);
	}

	private static void notifyPlayer(int code) {
		Handler player = PlayerManager.getInstance().getPlayerHandler();
		if (player != null) {
			player.sendEmptyMessage(code);
		}
	}

	/** The source this service plays. */
	public PlayerType getPlayerType() {
		return playerType;
	}

	/** Takes back the messages the controller has handled. */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onResponse(UicResponse response) {
		Handler player = PlayerManager.getInstance().getPlayerHandler();
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (player == null || speaker == null || !speaker.getIp().equals(response.getAddress())) {
			return;
		}
		Integer code = CODES.get(response.getMethod());
		if (code == null) {
			DebugLog.debug(TAG, "dropped answer " + response.getMethod());
			return;
		}
		Bundle data = toBundle(code, response);
		if (response.isOk()) {
			follow(speaker.getPlayerInfo(), response, data);
		}
		Message message = player.obtainMessage(code);
		message.setData(data);
		player.sendMessage(message);
		if (!response.isOk() && playerType == PlayerType.USB) {
			// a USB command the speaker refused: its USB storage's state says why (SpeakerManager follows it)
			RemoteCommandSender.send(speaker.getIp(), "UIC?cmd=<name>GetMainInfo</name>");
		}
	}

	private static Bundle toBundle(int code, UicResponse response) {
		Bundle data = new Bundle();
		data.putBoolean(KEY_RESPONSE_STATUS, response.isOk());
		if (!response.isOk()) {
			data.putString(KEY_ERROR_CODE, response.getValue("errcode"));
			data.putString(KEY_ERROR_MESSAGE, response.getValue("errmsg"));
			return data;
		}
		for (String key : STRING_KEYS) {
			if (response.getValue(key) != null) {
				data.putString(key, response.getValue(key));
			}
		}
		for (String key : BOOLEAN_KEYS) {
			if (response.getValue(key) != null) {
				data.putBoolean(key, isOn(response.getValue(key)));
			}
		}
		for (String key : INT_KEYS) {
			if (response.getValue(key) != null) {
				data.putInt(key, CommonUtils.parseInt(response.getValue(key), 0));
			}
		}
		String liked = response.getValue(KEY_IS_LIKED);
		if (liked != null) {
			if (liked.matches("-?\\d+")) {
				data.putInt(KEY_IS_LIKED, Integer.parseInt(liked));
			} else {
				data.putBoolean(KEY_IS_LIKED, isOn(liked));
			}
		}
		if (code == PlayerMessageCodes.NEW_TRACK_STARTED) {
			UicSongItem track = new UicSongItem();
			for (Field field : UicSongItem.class.getFields()) {
				set(track, field, response.getValue(field.getName()));
			}
			data.putParcelable(KEY_NEW_TRACK, track);
		}
		// a queue page and a popup's options are lists even with no rows
		if (!response.getItems().isEmpty() || code == PlayerMessageCodes.PLAYLIST
				|| code == PlayerMessageCodes.SERVICE_POPUP) {
			ArrayList<UicSongItem> rows = new ArrayList<UicSongItem>();
			for (Map<String, String> row : response.getItems()) {
				rows.add(toSongItem(row));
			}
			data.putParcelableArrayList(code == PlayerMessageCodes.SERVICE_POPUP ? KEY_OPTIONS : KEY_PLAYLIST, rows);
		}
		return data;
	}

	/** Keeps the speaker's NowPlaying in step with an ok answer. */
	private static void follow(NowPlaying nowPlaying, UicResponse response, Bundle data) {
		UicSongItem track = data.getParcelable(KEY_NEW_TRACK);
		if (track != null) {
			nowPlaying.setTrackInfo(track);
			nowPlaying.getQueueInfo().setPlayIndex(track.playlistIndex);
			nowPlaying.setPlaying(isPlaying(track.playStatus));
		}
		if (response.getValue("playstatus") != null) {
			nowPlaying.setPlaying(isPlaying(response.getValue("playstatus")));
			nowPlaying.getTrackInfo().playStatus = response.getValue("playstatus");
		}
		if (data.containsKey("shuffle_mode")) {
			nowPlaying.setShuffle(data.getBoolean("shuffle_mode"));
		}
		if (data.containsKey("repeat_mode")) {
			nowPlaying.setRepeatMode(PlayerUtils.parseRepeatMode(data.getString("repeat_mode")));
		}
		if (data.containsKey("play_time")) {
			nowPlaying.getTrackInfo().playTime = data.getString("play_time");
		} else if (data.containsKey("current_play_time")) {
			nowPlaying.getTrackInfo().playTime = data.getString("current_play_time");
		}
		if (response.getValue("device_udn") != null) {
			nowPlaying.setDeviceUdn(response.getValue("device_udn"));
		}
	}

	private static UicSongItem toSongItem(Map<String, String> values) {
		UicSongItem item = new UicSongItem();
		for (Field field : UicSongItem.class.getFields()) {
			set(item, field, values.get(field.getName()));
		}
		return item;
	}

	/** Sets the item's field, named as the answer's value, from the value's text. */
	private static void set(UicSongItem item, Field field, String value) {
		if (value == null || Modifier.isStatic(field.getModifiers())) {
			return;
		}
		try {
			if (field.getType() == String.class) {
				field.set(item, value);
			} else if (field.getType() == int.class) {
				field.setInt(item, CommonUtils.parseInt(value, 0));
			} else if (field.getType() == boolean.class) {
				field.setBoolean(item, isOn(value));
			}
		} catch (IllegalAccessException e) {
			DebugLog.warn(TAG, "can't set " + field.getName() + ": " + e);
		}
	}

	private static boolean isPlaying(String playStatus) {
		return "play".equals(playStatus) || "resume".equals(playStatus);
	}

	private static boolean isOn(String value) {
		return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "1".equals(value);
	}
}
