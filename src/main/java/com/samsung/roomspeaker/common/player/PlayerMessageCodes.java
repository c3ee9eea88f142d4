package com.samsung.roomspeaker.common.player;

import android.util.SparseArray;

/**
 * The codes of the messages between the player service and the player controllers (Message.what),
 * each named for what the controllers do with it. The player service's answer table
 * (PlayerService) says which speaker answer becomes which code.
 */
public class PlayerMessageCodes {

	/** An error the speaker reports outside a request; the controller shows its code. */
	public static final int PLAYER_ERROR = 10008;
	/** The play time of the current track: current_play_time, time_length, can_start_timer. */
	public static final int CURRENT_PLAY_TIME = 10019;
	/** Why this track plays, or more about it: track_explain; why_this_title, time_length, why_this_performers. */
	public static final int TRACK_EXPLANATION = 10020;
	/** A track started: player_new_track. Error code "70" means no playlist. */
	public static final int NEW_TRACK_STARTED = 20001;
	/** The track was bookmarked. */
	public static final int BOOKMARK_ADDED = 20002;
	/** The play request was answered. */
	public static final int PLAY = 20003;
	/** The pause request was answered. */
	public static final int PAUSE = 20004;
	/** The next (skip) request was answered. */
	public static final int NEXT_TRACK = 20005;
	/** A play control failed; the controller shows the error. */
	public static final int PLAY_CONTROL_FAILED = 20006;
	/** The repeat mode: repeat_mode. */
	public static final int REPEAT_MODE = 20008;
	/** The shuffle mode: shuffle_mode. */
	public static final int SHUFFLE_MODE = 20009;
	/** Buffering is over and play goes on: play_time, can_start_timer. */
	public static final int BUFFERING_FINISHED = 20014;
	/** The previous-track request was answered. */
	public static final int PREVIOUS_TRACK = 20015;
	/** The speaker plays: play_time. */
	public static final int PLAYBACK_STARTED = 20016;
	/** The speaker buffers; controls wait. */
	public static final int BUFFERING_STARTED = 20018;
	/** A page of the queue: current_playlist, total_list_count, start_index. */
	public static final int PLAYLIST = 20019;
	/** The player service is connected. */
	public static final int SERVICE_CONNECTED = 20022;
	/** The like or rating of the track: is_liked, toast_msg. */
	public static final int LIKE_STATUS = 20023;
	/** The speaker's service failed; the controller shows the raw error code. */
	public static final int SERVICE_ERROR = 20024;
	/** The speaker stopped. */
	public static final int PLAYBACK_STOPPED = 20025;
	/** The speaker paused: play_time. */
	public static final int PLAYBACK_PAUSED = 20026;
	/** A media error; MEDIA_BUFFER_ERROR gets a long toast. */
	public static final int MEDIA_ERROR = 20027;
	/** A request is done; controls unlock. */
	public static final int REQUEST_DONE = 20028;
	/** Play went on long without the user: the controller pauses and asks. */
	public static final int PLAYBACK_TIMEOUT = 20029;
	/** Loading is over. */
	public static final int LOADING_FINISHED = 20030;
	/** The speaker left this player's source; a phone player resets. */
	public static final int PLAYER_RESET = 20032;
	/** Loading started on the service side; the controller shows loading. */
	public static final int LOADING_STARTED = 20033;
	/** The player service can't connect. */
	public static final int SERVICE_CANT_CONNECT = 20034;
	/** Play stopped on an error. */
	public static final int PLAYBACK_ERROR = 20035;
	/** The station was added to the followed stations (presets). */
	public static final int STATION_ADDED = 20036;
	/** The mix's like: is_liked. */
	public static final int MIX_LIKE_STATUS = 20037;
	/** The station was removed from the followed stations (presets). */
	public static final int STATION_REMOVED = 20038;
	/** The speaker paused on its own. */
	public static final int PLAYBACK_SUSPENDED = 20039;
	/** Added to favourites: source, is_show_toast, favorite_track, favorite_artist, favorite_album. */
	public static final int FAVORITE_ADDED = 20041;
	/** Removed from favourites: as FAVORITE_ADDED. */
	public static final int FAVORITE_REMOVED = 20042;
	/** The queue changed; the controller asks for it again. */
	public static final int PLAYLIST_CHANGED = 20046;
	/** Loading took too long (sent by the controller itself, with no data). */
	public static final int LOADING_TIMEOUT = 20048;
	/** The audio quality of the track: current_quality. */
	public static final int AUDIO_QUALITY = 20056;
	/** A message of the music service: popup_title, popup_msg, option_list; countdown. */
	public static final int SERVICE_POPUP = 200050;
	/** The current track's details changed: player_new_track. */
	public static final int TRACK_UPDATED = 200051;

	private static final SparseArray<String> NAMES = new SparseArray<String>();

	static {
		NAMES.put(PLAYER_ERROR, "PLAYER_ERROR");
		NAMES.put(CURRENT_PLAY_TIME, "CURRENT_PLAY_TIME");
		NAMES.put(TRACK_EXPLANATION, "TRACK_EXPLANATION");
		NAMES.put(NEW_TRACK_STARTED, "NEW_TRACK_STARTED");
		NAMES.put(BOOKMARK_ADDED, "BOOKMARK_ADDED");
		NAMES.put(PLAY, "PLAY");
		NAMES.put(PAUSE, "PAUSE");
		NAMES.put(NEXT_TRACK, "NEXT_TRACK");
		NAMES.put(PLAY_CONTROL_FAILED, "PLAY_CONTROL_FAILED");
		NAMES.put(REPEAT_MODE, "REPEAT_MODE");
		NAMES.put(SHUFFLE_MODE, "SHUFFLE_MODE");
		NAMES.put(BUFFERING_FINISHED, "BUFFERING_FINISHED");
		NAMES.put(PREVIOUS_TRACK, "PREVIOUS_TRACK");
		NAMES.put(PLAYBACK_STARTED, "PLAYBACK_STARTED");
		NAMES.put(BUFFERING_STARTED, "BUFFERING_STARTED");
		NAMES.put(PLAYLIST, "PLAYLIST");
		NAMES.put(SERVICE_CONNECTED, "SERVICE_CONNECTED");
		NAMES.put(LIKE_STATUS, "LIKE_STATUS");
		NAMES.put(SERVICE_ERROR, "SERVICE_ERROR");
		NAMES.put(PLAYBACK_STOPPED, "PLAYBACK_STOPPED");
		NAMES.put(PLAYBACK_PAUSED, "PLAYBACK_PAUSED");
		NAMES.put(MEDIA_ERROR, "MEDIA_ERROR");
		NAMES.put(REQUEST_DONE, "REQUEST_DONE");
		NAMES.put(PLAYBACK_TIMEOUT, "PLAYBACK_TIMEOUT");
		NAMES.put(LOADING_FINISHED, "LOADING_FINISHED");
		NAMES.put(PLAYER_RESET, "PLAYER_RESET");
		NAMES.put(LOADING_STARTED, "LOADING_STARTED");
		NAMES.put(SERVICE_CANT_CONNECT, "SERVICE_CANT_CONNECT");
		NAMES.put(PLAYBACK_ERROR, "PLAYBACK_ERROR");
		NAMES.put(STATION_ADDED, "STATION_ADDED");
		NAMES.put(MIX_LIKE_STATUS, "MIX_LIKE_STATUS");
		NAMES.put(STATION_REMOVED, "STATION_REMOVED");
		NAMES.put(PLAYBACK_SUSPENDED, "PLAYBACK_SUSPENDED");
		NAMES.put(FAVORITE_ADDED, "FAVORITE_ADDED");
		NAMES.put(FAVORITE_REMOVED, "FAVORITE_REMOVED");
		NAMES.put(PLAYLIST_CHANGED, "PLAYLIST_CHANGED");
		NAMES.put(LOADING_TIMEOUT, "LOADING_TIMEOUT");
		NAMES.put(AUDIO_QUALITY, "AUDIO_QUALITY");
		NAMES.put(SERVICE_POPUP, "SERVICE_POPUP");
		NAMES.put(TRACK_UPDATED, "TRACK_UPDATED");
	}

	/** The code's name, or the number itself for a code that is not in the table. */
	public static String toName(int code) {
		String name = NAMES.get(code);
		return name != null ? name : String.valueOf(code);
	}
}
