package standin;

import java.util.Map;

/**
 * Commands the speaker stand-in answers beside its own (see SpeakerStandIn); asked before the
 * generic PlayerCommands, so a source's own answers come first.
 *
 * The phone source: the speaker plays a device's music from that device's media server (DMS), in
 * its dlna mode. Its tracks come from the server whose udn the track carries, or else from the
 * server the speaker was told of (dmsuuid, see DmsCommands); the track info names it (udn,
 * device_udn). ScrollPlay plays entry playIndex of the queue from the server device_udn; a server
 * the speaker does not know ends the phone playback (queue emptied, stopped), answered PlayerReset.
 */
class LocalPlayerCommands implements SpeakerStandIn.Commands {

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		if ("ScrollPlay".equals(name)) {
			String udn = params.get("device_udn");
			if (udn == null || !udn.equals(speaker.values.get("dmsuuid"))) {
				speaker.queue.clear();
				speaker.playIndex = 0;
				speaker.playedSeconds = 0;
				speaker.values.put("playstatus", "stop");
				return Answer.ok(root, "PlayerReset");
			}
			int index;
			try {
				index = Integer.parseInt(params.get("playIndex"));
			} catch (NumberFormatException e) {
				index = -1;
			}
			if (index < 0 || index >= speaker.queue.size()) {
				return Answer.ng(root, "TrackInfo", "no_track", "nothing to play");
			}
			speaker.values.put("source", "phone");
			speaker.values.put("function", "dlna");
			speaker.playIndex = index;
			speaker.playedSeconds = 0;
			speaker.playStartedAt = System.currentTimeMillis();
			speaker.values.put("playstatus", "play");
			return trackInfo(speaker, root, params);
		}
		if ("GetTrackInfo".equals(name) && "phone".equals(speaker.values.get("source"))) {
			return trackInfo(speaker, root, params);
		}
		return null;
	}

	private static Answer trackInfo(SpeakerStandIn speaker, String root, Map<String, String> params) {
		Answer answer = new PlayerCommands().handle(speaker, root, "GetTrackInfo", params);
		String udn = answer.values.get("udn");
		if (udn == null) {
			udn = speaker.values.get("dmsuuid");
		}
		if (answer.ok && udn != null) {
			answer.put("udn", udn).put("device_udn", udn);
		}
		return answer;
	}
}
