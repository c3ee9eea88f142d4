package standin;

import java.util.Collections;
import java.util.Map;

/**
 * Commands the speaker stand-in answers beside its own (see SpeakerStandIn); asked before the
 * generic PlayerCommands, so a source's own answers come first.
 *
 * The players with no queue of their own: TuneIn and Deezer radio (the queue's rows are the
 * stations), Pandora, 8tracks and iHeartRadio (a station or mix playing the rows), SiriusXM (a
 * channel) and the speaker's USB storage (the rows are its files). Their track answers carry the
 * values each player reads, taken from the speaker's state:
 * - values "station" (Pandora, iHeartRadio), "mix" and "mixliked" (8tracks), "allowfeedback"
 *   (Pandora, default 1), "sourcetype" (iHeartRadio, default station), "channel" and "live"
 *   (SiriusXM, live unless "false"), "usbstatus" (USB: connected, no_file, disconnected) and
 *   "stillthere" (Pandora: "ask" once its listening time is up; at the next track it pauses and
 *   answers the next play status request with its timeout, "PlaybackTimeout");
 * - a row's "name" (TuneIn's station name, default its title), "favorite", "rating" (Pandora),
 *   "likeStatus" (iHeartRadio) and "thumbnailUrl".
 * A radio has always a next track: after the last row it plays the first again. The USB player
 * hears of the file a move took it to in the move's answer.
 */
class StationPlayerCommands implements SpeakerStandIn.Commands {

	private static final PlayerCommands PLAYER = new PlayerCommands();

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		String source = speaker.values.get("source");
		if ("usb".equals(source) || "usb".equals(speaker.values.get("function"))) {
			return usb(speaker, root, name, params);
		}
		switch (source == null ? "" : source) {
			case "tunein":
			case "deezer_radio":
			case "pandora":
			case "eight_tracks":
			case "i_heart":
			case "siriusxm":
				break;
			default:
				return null;
		}
		switch (name) {
			case "GetTrackInfo":
				return trackInfo(speaker, root, PLAYER.handle(speaker, root, name, params));
			case "GetPlayStatus":
				if ("pandora".equals(source) && "timeout".equals(speaker.values.get("stillthere"))) {
					// Pandora's listening timeout: it pauses and asks once whether anyone still listens
					speaker.values.put("stillthere", "asked");
					PLAYER.handle(speaker, root, "SetPlaybackControl", Collections.singletonMap("playbackcontrol", "pause"));
					return Answer.ok(root, "PlaybackTimeout").put("playstatus", "pause");
				}
				return null;
			case "SetPlaybackControl":
				if ("play".equals(params.get("playbackcontrol"))) {
					speaker.values.remove("stillthere");
				}
				return null;
			case "SetTrickMode":
				if ("pandora".equals(source) && "ask".equals(speaker.values.get("stillthere"))) {
					// the listening time is up: the timeout comes with the next track
					speaker.values.put("stillthere", "timeout");
				}
				if ("next".equals(params.get("trickmode")) && !"tunein".equals(source) && current(speaker) != null
						&& speaker.playIndex == speaker.queue.size() - 1) {
					speaker.playIndex = -1;
				}
				return null;
			case "SetLike":
				return like(speaker, root, source, params.get("like"));
			case "SetMixLike":
				if (current(speaker) != null) {
					speaker.values.put("mixliked", String.valueOf("true".equals(params.get("like"))));
				}
				return null;
			case "GoLive": {
				if (current(speaker) == null) {
					return Answer.ng(root, "TrackInfo", "no_track", "nothing to play");
				}
				// the live point of the channel: its latest track
				speaker.values.put("live", "true");
				PLAYER.handle(speaker, root, "SetPlayCpPlaylistTrack",
						Collections.singletonMap("selectitemid", String.valueOf(speaker.queue.size() - 1)));
				return trackInfo(speaker, root, PLAYER.handle(speaker, root, "GetTrackInfo", params));
			}
			default:
				return null;
		}
	}

	/** The track answer with the values the source's player reads. */
	private static Answer trackInfo(SpeakerStandIn speaker, String root, Answer answer) {
		Map<String, String> track = current(speaker);
		if (!answer.ok || track == null) {
			return answer;
		}
		Map<String, String> values = speaker.values;
		String trackId = track.get("trackId");
		boolean favorite = "true".equals(track.get("favorite"));
		switch (values.get("source")) {
			case "tunein":
			case "deezer_radio":
				answer.put("name", track.containsKey("name") ? track.get("name") : track.get("title"));
				answer.put("contentId", trackId);
				break;
			case "pandora":
				putIfSet(answer, "stationName", values.get("station"));
				answer.put("allowFeedback", values.containsKey("allowfeedback") ? values.get("allowfeedback") : "1");
				answer.put("rating", track.containsKey("rating") ? track.get("rating") : "0");
				break;
			case "eight_tracks":
				putIfSet(answer, "mixName", values.get("mix"));
				answer.put("liked", "true".equals(values.get("mixliked")));
				break;
			case "i_heart":
				putIfSet(answer, "stationName", values.get("station"));
				answer.put("sourceType", values.containsKey("sourcetype") ? values.get("sourcetype") : "station");
				answer.put("mediaId", trackId);
				answer.put("showThumbs", true).put("ratingEnabled", true);
				answer.put("favoriteState", favorite ? 0 : 1);
				answer.put("likeStatus", track.containsKey("likeStatus") ? track.get("likeStatus") : "-1");
				break;
			case "siriusxm":
				answer.put("songId", track.get("title")).put("artistName", track.get("artist"));
				answer.put("albumName", track.get("album")).put("trackKey", trackId);
				putIfSet(answer, "coverUrl", track.get("thumbnailUrl"));
				putIfSet(answer, "stationId", values.get("channel"));
				answer.put("mode", "station").put("extraText", "");
				answer.put("liveFlag", "false".equals(values.get("live")));
				break;
			default:
				break;
		}
		return answer;
	}

	/** A rating or like of the current track, kept under the name its player reads it. */
	private static Answer like(SpeakerStandIn speaker, String root, String source, String like) {
		Map<String, String> track = current(speaker);
		if (track == null) {
			return Answer.ng(root, "LikeStatus", "no_track", "nothing to play");
		}
		switch (source) {
			case "pandora":
				track.put("rating", like);
				break;
			case "i_heart":
				track.put("likeStatus", like);
				break;
			case "eight_tracks":
			case "siriusxm":
				track.put("favorite", String.valueOf("true".equals(like)));
				break;
			default:
				return null;
		}
		return Answer.ok(root, "LikeStatus").put("is_liked", like);
	}

	/** The USB storage's commands: refused while no stick with playable files is in the speaker. */
	private static Answer usb(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		String status = speaker.values.get("usbstatus");
		if (status == null || "connected".equals(status)) {
			if (!"SetUsbTrickMode".equals(name)) {
				return null;
			}
			// the speaker answers a move with the file it moved to
			Answer moved = PLAYER.handle(speaker, root, name, params);
			return moved.ok ? PLAYER.handle(speaker, root, "GetTrackInfo", params) : moved;
		}
		speaker.values.put("playstatus", "stop");
		String code = "no_file".equals(status) ? "usb_no_file" : "usb_disconnected";
		String message = "no_file".equals(status) ? "no playable file on the USB storage" : "no USB storage";
		switch (name) {
			case "GetTrackInfo":
				return Answer.ng(root, "TrackInfo", code, message);
			case "SetUsbPlaybackControl":
				return Answer.ng(root, "pause".equals(params.get("playbackcontrol")) ? "Pause" : "Play", code, message);
			case "SetUsbTrickMode":
				return Answer.ng(root, "next".equals(params.get("trickmode")) ? "NextTrack" : "PreviousTrack", code, message);
			default:
				return null;
		}
	}

	private static Map<String, String> current(SpeakerStandIn speaker) {
		synchronized (speaker.queue) {
			return speaker.playIndex >= 0 && speaker.playIndex < speaker.queue.size()
					? speaker.queue.get(speaker.playIndex) : null;
		}
	}

	private static void putIfSet(Answer answer, String name, String value) {
		if (value != null) {
			answer.put(name, value);
		}
	}
}
