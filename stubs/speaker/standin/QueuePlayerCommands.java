package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The speaker stand-in's answers for the queue players (Amazon, Amazon Prime, Anghami, Spotify,
 * TIDAL), asked before the generic PlayerCommands, which plays the queue for them.
 * <ul>
 * <li>Each service names a track's id and flags its own way: before each command of a speaker
 * playing one of them, its queue's tracks get those names from their state (trackId, title,
 * artist, liked): Amazon contentId and prime (not a Prime single track: 0); Amazon Prime likeState
 * (1 liked, -1 disliked, 0 neither) and singleTrackFlag (0); Anghami itemId, songId (a number),
 * serviceName and message (the service's message on the track, none); Spotify songId (the track's
 * name) and artistName; TIDAL selectItemId and infoMessage (none). A station's tracks carry
 * sourceType "station" (Amazon Prime: contentType). The speaker's value
 * "trackid" is the playing track's id (the track ServiceCommands adds to a playlist).</li>
 * <li>SetCreateNewStation (Anghami, TIDAL): the queue becomes a station seeded by the playing
 * track (three tracks named after it) and plays its first track; answered TrackInfo.</li>
 * <li>Amazon Prime, while the speaker's value "popup_options" is set (the service's message, with
 * popup_title and popup_msg; options "id|name|actionType|actionUrl" separated by ';'):
 * SetPlayCpPlaylistTrack does not play but answers ServicePopup with the options as rows
 * (optionId, optionName, actionType, actionUrl); PopupAction option_id answers it: the option
 * taken is kept as "popup_choice" and the popup is gone (answered PopupAction), an unknown option
 * or no popup is answered ng.</li>
 * <li>GetAudioQuality and SetAudioQuality quality (0 normal, 1 high, 2 HiFi; any source): the
 * speaker's value "quality" (1 at the start), answered AudioQuality current_quality.</li>
 * </ul>
 */
class QueuePlayerCommands implements SpeakerStandIn.Commands {

	private static final Set<String> SOURCES = new HashSet<String>(
			Arrays.asList("amazon", "amazon_prime", "anghami", "spotify", "tidal"));

	private final PlayerCommands player = new PlayerCommands();

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		if ("GetAudioQuality".equals(name) || "SetAudioQuality".equals(name)) {
			return audioQuality(speaker, root, params.get("quality"));
		}
		String source = speaker.values.get("source");
		if (!SOURCES.contains(source)) {
			return null;
		}
		nameTracks(speaker, source);
		if ("SetCreateNewStation".equals(name) && ("anghami".equals(source) || "tidal".equals(source))) {
			return station(speaker, root, source);
		}
		if ("amazon_prime".equals(source)) {
			if ("SetPlayCpPlaylistTrack".equals(name) && speaker.values.containsKey("popup_options")) {
				return popup(speaker, root);
			}
			if ("PopupAction".equals(name)) {
				return popupAction(speaker, root, params.get("option_id"));
			}
		}
		return null;
	}

	private static Answer audioQuality(SpeakerStandIn speaker, String root, String quality) {
		if (quality != null) {
			if (!quality.matches("[012]")) {
				return Answer.ng(root, "AudioQuality", "bad_value", "unknown audio quality " + quality);
			}
			speaker.values.put("quality", quality);
		}
		speaker.values.putIfAbsent("quality", "1");
		return Answer.ok(root, "AudioQuality").put("current_quality", speaker.values.get("quality"));
	}

	private Answer station(SpeakerStandIn speaker, String root, String source) {
		Map<String, String> seed;
		synchronized (speaker.queue) {
			if (speaker.playIndex < 0 || speaker.playIndex >= speaker.queue.size()) {
				return Answer.ng(root, "TrackInfo", "no_track", "nothing to start a station from");
			}
			seed = speaker.queue.get(speaker.playIndex);
			speaker.queue.clear();
			for (int i = 1; i <= 3; i++) {
				Map<String, String> track = new LinkedHashMap<String, String>();
				track.put("title", seed.get("title") + " Radio " + i);
				track.put("artist", seed.get("artist"));
				track.put("duration", "200");
				track.put("trackId", seed.get("trackId") + "-r" + i);
				track.put("sourceType", "station");
				speaker.queue.add(track);
			}
		}
		speaker.playIndex = 0;
		nameTracks(speaker, source);
		return player.handle(speaker, root, "SetPlayCpPlaylistTrack", Map.of("selectitemid", "0"));
	}

	private static Answer popup(SpeakerStandIn speaker, String root) {
		Answer answer = Answer.ok(root, "ServicePopup").put("popup_title", speaker.values.get("popup_title"))
				.put("popup_msg", speaker.values.get("popup_msg"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String option : speaker.values.get("popup_options").split(";")) {
			String[] fields = (option + "|||").split("\\|", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("optionId", fields[0]);
			row.put("optionName", fields[1]);
			row.put("actionType", fields[2]);
			row.put("actionUrl", fields[3]);
			rows.add(row);
		}
		return answer.list("option_list", "option", rows);
	}

	private static Answer popupAction(SpeakerStandIn speaker, String root, String optionId) {
		String options = speaker.values.get("popup_options");
		if (options == null) {
			return Answer.ng(root, "PopupAction", "no_popup", "no popup to answer");
		}
		for (String option : options.split(";")) {
			if (option.split("\\|")[0].equals(optionId)) {
				speaker.values.remove("popup_options");
				speaker.values.put("popup_choice", optionId);
				return Answer.ok(root, "PopupAction").put("option_id", optionId);
			}
		}
		return Answer.ng(root, "PopupAction", "bad_value", "no option " + optionId);
	}

	private static void nameTracks(SpeakerStandIn speaker, String source) {
		synchronized (speaker.queue) {
			for (int i = 0; i < speaker.queue.size(); i++) {
				Map<String, String> track = speaker.queue.get(i);
				String id = track.get("trackId");
				switch (source) {
					case "amazon":
						track.put("contentId", id);
						track.putIfAbsent("prime", "0");
						break;
					case "amazon_prime": {
						String liked = track.get("liked");
						track.put("likeState", "1".equals(liked) || "-1".equals(liked) ? liked : "0");
						track.putIfAbsent("singleTrackFlag", "0");
						break;
					}
					case "anghami":
						track.put("itemId", id);
						track.putIfAbsent("songId", String.valueOf(100 + i));
						track.put("serviceName", "Anghami");
						track.putIfAbsent("message", "");
						break;
					case "spotify":
						track.put("songId", track.get("title"));
						track.put("artistName", track.get("artist"));
						break;
					default:
						track.put("selectItemId", id);
						track.putIfAbsent("infoMessage", "");
						break;
				}
				if (i == speaker.playIndex) {
					speaker.values.put("trackid", "anghami".equals(source) ? track.get("songId") : id);
				}
			}
		}
	}
}
