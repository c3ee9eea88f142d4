package standin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The speaker stand-in's answers for the music-service queue players (Deezer, Juke, Melon, Murfie,
 * Qobuz), asked before the generic PlayerCommands, which plays the queue for them.
 * <ul>
 * <li>Each service names a track's id and flags its own way: before each command of a speaker
 * playing one of them, its queue's tracks get those names from their state (trackId, title,
 * favorite, liked): Deezer isFavorite; Juke songId (its place in the queue) and inMyJuke; Melon
 * objectId, likeStatus (1 liked, -1 not), favorite and errorMessage (the service's message on the
 * track, none); Murfie id, songId and songName; Qobuz mediaId. The speaker's value "trackid" is
 * the playing track's id (the track ServiceCommands adds to a playlist).</li>
 * <li>Melon, when the speaker's value "countdown" is set (the account plays on another device):
 * SetPlayCpPlaylistTrack does not play but answers ServicePopup with countdown (the seconds the
 * service waits for an answer), and keeps the track; PopupAction Status 0 plays the kept track,
 * Status 1 drops it (answered PopupAction); without a kept track PopupAction is answered ng.</li>
 * </ul>
 */
class ServicePlayerCommands implements SpeakerStandIn.Commands {

	private static final Set<String> SOURCES = new HashSet<String>(
			Arrays.asList("deezer", "juke", "melon", "murfie", "qobuz"));
	/** Melon: the track a ServicePopup keeps until PopupAction answers it. */
	private static final String KEPT_TRACK = "popup_track";

	private final PlayerCommands player = new PlayerCommands();

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		String source = speaker.values.get("source");
		if (!SOURCES.contains(source)) {
			return null;
		}
		nameTracks(speaker, source);
		if (!"melon".equals(source)) {
			return null;
		}
		String countdown = speaker.values.get("countdown");
		if ("SetPlayCpPlaylistTrack".equals(name) && countdown != null && !countdown.isEmpty()) {
			speaker.values.put(KEPT_TRACK, String.valueOf(params.get("selectitemid")));
			return Answer.ok(root, "ServicePopup").put("countdown", countdown);
		}
		if ("PopupAction".equals(name)) {
			String kept = speaker.values.remove(KEPT_TRACK);
			if (kept == null) {
				return Answer.ng(root, "PopupAction", "no_popup", "no popup to answer");
			}
			if ("0".equals(params.get("Status"))) {
				speaker.values.remove("countdown");
				return player.handle(speaker, root, "SetPlayCpPlaylistTrack", Map.of("selectitemid", kept));
			}
			return Answer.ok(root, "PopupAction").put("Status", params.get("Status"));
		}
		return null;
	}

	private static void nameTracks(SpeakerStandIn speaker, String source) {
		synchronized (speaker.queue) {
			for (int i = 0; i < speaker.queue.size(); i++) {
				Map<String, String> track = speaker.queue.get(i);
				String id = track.get("trackId");
				boolean favorite = "true".equals(track.get("favorite"));
				switch (source) {
					case "deezer":
						track.put("isFavorite", String.valueOf(favorite));
						break;
					case "juke":
						track.put("songId", String.valueOf(i + 1));
						track.put("inMyJuke", String.valueOf(favorite));
						break;
					case "melon": {
						String liked = track.get("liked");
						track.put("objectId", id);
						track.put("likeStatus", "1".equals(liked) ? "1" : "-1");
						track.put("favorite", String.valueOf("1".equals(liked)));
						track.putIfAbsent("errorMessage", "");
						break;
					}
					case "murfie":
						track.put("id", id);
						track.put("songId", id);
						track.put("songName", track.get("title"));
						break;
					default:
						track.put("mediaId", id);
						break;
				}
				if (i == speaker.playIndex) {
					speaker.values.put("trackid", "juke".equals(source) ? track.get("songId") : id);
				}
			}
		}
	}
}
