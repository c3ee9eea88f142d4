package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Commands the speaker stand-in answers beside its own (see SpeakerStandIn): the user's playlists
 * at the music service the speaker plays, kept per speaker (no playlists at the start).
 * <ul>
 * <li>GetCpPlaylists: answers CpPlaylists with listcount and a playlists list of playlist rows
 * (playlistid, playlistname, trackcount).</li>
 * <li>SetAddCpPlaylistTrack playlistid trackids: adds the tracks (ids separated by commas; none:
 * the track playing, the speaker's value "trackid") to the playlist; answers CpPlaylistTrackAdded
 * with playlistid, playlistname, trackcount, or ng for an unknown playlist or nothing to add.</li>
 * <li>SetCreateCpPlaylist playlistname trackids: creates the playlist with the tracks (none: the
 * track playing, if any); answers CpPlaylistCreated like the above, or ng for an empty name.</li>
 * </ul>
 */
class ServiceCommands implements SpeakerStandIn.Commands {

	/** One playlist: its id, name and track ids in order. */
	static class Playlist {
		final String id;
		final String name;
		final List<String> trackIds = new ArrayList<String>();

		Playlist(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private final Map<SpeakerStandIn, List<Playlist>> playlists = new WeakHashMap<SpeakerStandIn, List<Playlist>>();

	/** The speaker's playlists, in the order they were created. */
	List<Playlist> playlists(SpeakerStandIn speaker) {
		synchronized (playlists) {
			List<Playlist> list = playlists.get(speaker);
			if (list == null) {
				list = new ArrayList<Playlist>();
				playlists.put(speaker, list);
			}
			return list;
		}
	}

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		switch (name) {
			case "GetCpPlaylists": {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Playlist playlist : playlists(speaker)) {
					rows.add(row(playlist));
				}
				return Answer.ok(root, "CpPlaylists").put("listcount", rows.size())
						.list("playlists", "playlist", rows);
			}
			case "SetAddCpPlaylistTrack": {
				Playlist playlist = find(speaker, params.get("playlistid"));
				if (playlist == null) {
					return Answer.ng(root, "CpPlaylistTrackAdded", "playlist_not_found",
							"no playlist " + params.get("playlistid"));
				}
				List<String> tracks = tracks(speaker, params.get("trackids"));
				if (tracks.isEmpty()) {
					return Answer.ng(root, "CpPlaylistTrackAdded", "no_track", "no track to add");
				}
				playlist.trackIds.addAll(tracks);
				return answer(root, "CpPlaylistTrackAdded", playlist);
			}
			case "SetCreateCpPlaylist": {
				String playlistName = params.get("playlistname");
				if (playlistName == null || playlistName.trim().isEmpty()) {
					return Answer.ng(root, "CpPlaylistCreated", "no_name", "a playlist needs a name");
				}
				List<Playlist> list = playlists(speaker);
				Playlist playlist = new Playlist(String.valueOf(list.size() + 1), playlistName.trim());
				playlist.trackIds.addAll(tracks(speaker, params.get("trackids")));
				list.add(playlist);
				return answer(root, "CpPlaylistCreated", playlist);
			}
			default:
				return null;
		}
	}

	private Playlist find(SpeakerStandIn speaker, String id) {
		for (Playlist playlist : playlists(speaker)) {
			if (playlist.id.equals(id)) {
				return playlist;
			}
		}
		return null;
	}

	/** The ids given, or the track playing when none are. */
	private static List<String> tracks(SpeakerStandIn speaker, String trackIds) {
		List<String> tracks = new ArrayList<String>();
		if (trackIds != null && !trackIds.trim().isEmpty()) {
			tracks.addAll(Arrays.asList(trackIds.trim().split("\\s*,\\s*")));
		} else {
			String playing = speaker.values.get("trackid");
			if (playing != null && !playing.isEmpty()) {
				tracks.add(playing);
			}
		}
		return tracks;
	}

	private static Map<String, String> row(Playlist playlist) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("playlistid", playlist.id);
		row.put("playlistname", playlist.name);
		row.put("trackcount", String.valueOf(playlist.trackIds.size()));
		return row;
	}

	private static Answer answer(String root, String method, Playlist playlist) {
		Answer answer = Answer.ok(root, method);
		for (Map.Entry<String, String> value : row(playlist).entrySet()) {
			answer.put(value.getKey(), value.getValue());
		}
		return answer;
	}
}
