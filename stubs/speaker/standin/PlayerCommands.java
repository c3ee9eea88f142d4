package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The player commands of the speaker stand-in (see SpeakerStandIn): play, pause and stop, next and
 * previous, repeat and shuffle, the current track, its play time, the queue, likes and favourites.
 * Each is answered from the speaker's player state (its queue, playIndex, playedSeconds,
 * playStartedAt, repeat, shuffle and the playstatus of its values), with the answer methods and
 * value names the app reads. A command it cannot serve (nothing in the queue, no next track, a
 * value it does not know) is answered ng.
 */
class PlayerCommands implements SpeakerStandIn.Commands {

	private static final Random RANDOM = new Random();

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		switch (name) {
			case "GetPlayStatus":
				return status(speaker, root);
			case "GetTrackInfo":
				return trackInfo(speaker, root);
			case "GetCurrentPlayTime":
				return Answer.ok(root, "CurrentPlayTime").put("current_play_time", position(speaker))
						.put("time_length", duration(speaker)).put("can_start_timer", isPlaying(speaker));
			case "GetPlaylist":
				return playlist(speaker, root, parse(params.get("start_index")), parse(params.get("list_count")));
			case "SetPlaybackControl":
			case "SetUsbPlaybackControl":
				return playbackControl(speaker, root, params.get("playbackcontrol"));
			case "SetTrickMode":
			case "SetUsbTrickMode":
				return trickMode(speaker, root, params.get("trickmode"));
			case "SetRepeatMode": {
				String mode = params.get("repeatmode");
				if (!"off".equals(mode) && !"one".equals(mode) && !"all".equals(mode)) {
					return Answer.ng(root, "RepeatMode", "bad_value", "unknown repeat mode " + mode);
				}
				speaker.repeat = mode;
				return Answer.ok(root, "RepeatMode").put("repeat_mode", speaker.repeat);
			}
			case "SetShuffleMode":
				speaker.shuffle = "on".equals(params.get("shufflemode"));
				return Answer.ok(root, "ShuffleMode").put("shuffle_mode", speaker.shuffle ? "on" : "off");
			case "SetUsbRepeatMode": {
				String mode = params.get("repeatmode");
				if ("random".equals(mode)) {
					speaker.shuffle = true;
				} else if ("off".equals(mode) || "one".equals(mode) || "all".equals(mode)) {
					speaker.shuffle = false;
					speaker.repeat = mode;
				} else {
					return Answer.ng(root, "RepeatMode", "bad_value", "unknown repeat mode " + mode);
				}
				return usbRepeatMode(speaker, root);
			}
			case "GetUsbRepeatMode":
				return usbRepeatMode(speaker, root);
			case "SetPlaySource": {
				int index = indexOf(speaker, params.get("content_id"));
				speaker.values.put("source", String.valueOf(params.get("source")));
				return startAt(speaker, root, index < 0 ? 0 : index);
			}
			case "SetPlayCpPlaylistTrack": {
				String id = params.get("selectitemid");
				int index = indexOf(speaker, id);
				if (index < 0 && id != null && id.matches("\\d+")) {
					index = Integer.parseInt(id);
				}
				return startAt(speaker, root, index);
			}
			case "SetSetupMode":
				return Answer.ok(root, "SetupMode").put("setupmode", params.get("setupmode"));
			case "SetLike": {
				Map<String, String> track = current(speaker);
				if (track == null) {
					return noTrack(root, "LikeStatus");
				}
				track.put("liked", params.get("like"));
				return Answer.ok(root, "LikeStatus").put("is_liked", params.get("like"));
			}
			case "SetMixLike":
				if (current(speaker) == null) {
					return noTrack(root, "MixLikeStatus");
				}
				return Answer.ok(root, "MixLikeStatus").put("is_liked", params.get("like"));
			case "SetFavorite":
				return favorite(speaker, root, "on".equals(params.get("favorite")), params.get("type"));
			case "SetStationFavorite": {
				boolean on = "on".equals(params.get("favorite"));
				Map<String, String> track = current(speaker);
				if (track == null) {
					return noTrack(root, on ? "StationAdded" : "StationRemoved");
				}
				track.put("favorite", String.valueOf(on));
				return Answer.ok(root, on ? "StationAdded" : "StationRemoved");
			}
			case "AddBookmark":
				return current(speaker) == null ? noTrack(root, "BookmarkAdded") : Answer.ok(root, "BookmarkAdded");
			case "GetTrackExplanation": {
				Map<String, String> track = current(speaker);
				if (track == null) {
					return noTrack(root, "TrackExplanation");
				}
				String explain = track.get("explain");
				return Answer.ok(root, "TrackExplanation").put("track_explain", explain != null ? explain : "")
						.put("why_this_title", track.get("title")).put("time_length", duration(speaker))
						.put("why_this_performers", track.get("artist"));
			}
			default:
				return null;
		}
	}

	private static Answer status(SpeakerStandIn speaker, String root) {
		String status = speaker.values.get("playstatus");
		String method = "play".equals(status) ? "PlaybackStarted"
				: "pause".equals(status) ? "PlaybackPaused" : "PlaybackStopped";
		return Answer.ok(root, method).put("playstatus", status).put("play_time", position(speaker));
	}

	private static Answer trackInfo(SpeakerStandIn speaker, String root) {
		Map<String, String> track = current(speaker);
		if (track == null) {
			return noTrack(root, "TrackInfo");
		}
		Answer answer = Answer.ok(root, "TrackInfo");
		for (Map.Entry<String, String> value : track.entrySet()) {
			answer.put(value.getKey(), value.getValue());
		}
		return answer.put("playStatus", speaker.values.get("playstatus")).put("playTime", position(speaker))
				.put("playlistIndex", speaker.playIndex).put("playlistSize", speaker.queue.size())
				.put("shuffle_mode", speaker.shuffle ? "on" : "off").put("repeat_mode", speaker.repeat);
	}

	private static Answer playlist(SpeakerStandIn speaker, String root, int start, int count) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (speaker.queue) {
			for (int i = start; i < speaker.queue.size() && i < start + count; i++) {
				rows.add(speaker.queue.get(i));
			}
		}
		return Answer.ok(root, "Playlist").put("start_index", start).put("total_list_count", speaker.queue.size())
				.list("musiclist", "music", rows);
	}

	private static Answer playbackControl(SpeakerStandIn speaker, String root, String control) {
		if ("play".equals(control) || "resume".equals(control)) {
			if (current(speaker) == null) {
				return noTrack(root, "Play");
			}
			setStatus(speaker, "play");
			return Answer.ok(root, "Play").put("playstatus", "play");
		}
		if ("pause".equals(control)) {
			setStatus(speaker, "pause");
			return Answer.ok(root, "Pause").put("playstatus", "pause");
		}
		if ("stop".equals(control)) {
			setStatus(speaker, "stop");
			return status(speaker, root);
		}
		return Answer.ng(root, "PlaybackControl", "bad_value", "unknown playback control " + control);
	}

	private static Answer trickMode(SpeakerStandIn speaker, String root, String mode) {
		boolean next = "next".equals(mode);
		String method = next ? "NextTrack" : "PreviousTrack";
		if (!next && !"previous".equals(mode)) {
			return Answer.ng(root, "TrickMode", "bad_value", "unknown trick mode " + mode);
		}
		int size = speaker.queue.size();
		if (size == 0) {
			return noTrack(root, method);
		}
		int index;
		if (speaker.shuffle && size > 1) {
			index = (speaker.playIndex + 1 + RANDOM.nextInt(size - 1)) % size;
		} else if (next) {
			index = speaker.playIndex + 1;
			if (index >= size) {
				if (!"all".equals(speaker.repeat)) {
					return Answer.ng(root, method, "no_next_track", "the queue has no next track");
				}
				index = 0;
			}
		} else {
			index = speaker.playIndex - 1;
			if (index < 0) {
				index = "all".equals(speaker.repeat) ? size - 1 : 0;
			}
		}
		moveTo(speaker, index);
		setStatus(speaker, "play");
		return Answer.ok(root, method).put("playstatus", "play");
	}

	private static Answer usbRepeatMode(SpeakerStandIn speaker, String root) {
		return Answer.ok(root, "RepeatMode").put("repeat_mode", speaker.shuffle ? "random" : speaker.repeat);
	}

	private static Answer startAt(SpeakerStandIn speaker, String root, int index) {
		if (index < 0 || index >= speaker.queue.size()) {
			return noTrack(root, "TrackInfo");
		}
		moveTo(speaker, index);
		setStatus(speaker, "play");
		return trackInfo(speaker, root);
	}

	private static Answer favorite(SpeakerStandIn speaker, String root, boolean on, String type) {
		String method = on ? "FavoriteAdded" : "FavoriteRemoved";
		Map<String, String> track = current(speaker);
		if (track == null) {
			return noTrack(root, method);
		}
		if ("3".equals(type)) {
			track.put("favoriteArtist", String.valueOf(on));
		} else if ("4".equals(type)) {
			track.put("favoriteAlbum", String.valueOf(on));
		} else {
			track.put("favorite", String.valueOf(on));
			track.put("favoriteTrack", String.valueOf(on));
		}
		return Answer.ok(root, method).put("source", "player").put("is_show_toast", true)
				.put("favorite_track", "true".equals(track.get("favoriteTrack")))
				.put("favorite_artist", "true".equals(track.get("favoriteArtist")))
				.put("favorite_album", "true".equals(track.get("favoriteAlbum")));
	}

	private static Answer noTrack(String root, String method) {
		return Answer.ng(root, method, "no_track", "nothing to play");
	}

	private static Map<String, String> current(SpeakerStandIn speaker) {
		synchronized (speaker.queue) {
			if (speaker.playIndex < 0 || speaker.playIndex >= speaker.queue.size()) {
				return null;
			}
			return speaker.queue.get(speaker.playIndex);
		}
	}

	private static int indexOf(SpeakerStandIn speaker, String trackId) {
		synchronized (speaker.queue) {
			for (int i = 0; i < speaker.queue.size(); i++) {
				if (trackId != null && trackId.equals(speaker.queue.get(i).get("trackId"))) {
					return i;
				}
			}
		}
		return -1;
	}

	private static boolean isPlaying(SpeakerStandIn speaker) {
		return "play".equals(speaker.values.get("playstatus"));
	}

	/** Seconds played of the current track: those before play last started and those since. */
	private static int position(SpeakerStandIn speaker) {
		int seconds = speaker.playedSeconds;
		if (isPlaying(speaker)) {
			seconds += (int) ((System.currentTimeMillis() - speaker.playStartedAt) / 1000);
		}
		int duration = parse(duration(speaker));
		return duration > 0 ? Math.min(seconds, duration) : seconds;
	}

	private static String duration(SpeakerStandIn speaker) {
		Map<String, String> track = current(speaker);
		return track != null && track.get("duration") != null ? track.get("duration") : "0";
	}

	private static void setStatus(SpeakerStandIn speaker, String status) {
		if (isPlaying(speaker) && !"play".equals(status)) {
			speaker.playedSeconds = position(speaker);
		}
		if (!isPlaying(speaker) && "play".equals(status)) {
			speaker.playStartedAt = System.currentTimeMillis();
		}
		if ("stop".equals(status)) {
			speaker.playedSeconds = 0;
		}
		speaker.values.put("playstatus", status);
	}

	private static void moveTo(SpeakerStandIn speaker, int index) {
		speaker.playIndex = index;
		speaker.playedSeconds = 0;
		speaker.playStartedAt = System.currentTimeMillis();
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
