package standin;

import java.util.Map;

/**
 * Commands the speaker stand-in answers beside its own (see SpeakerStandIn): the app's DMS tells
 * the speaker its uuid and address (SetIpInfo); the speaker keeps them as dmsuuid and dmsip.
 */
class DmsCommands implements SpeakerStandIn.Commands {

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		if (!"SetIpInfo".equals(name)) {
			return null;
		}
		speaker.values.put("dmsuuid", params.get("uuid"));
		speaker.values.put("dmsip", params.get("ip"));
		return Answer.ok(root, "IpInfo").put("uuid", speaker.values.get("dmsuuid"))
				.put("ip", speaker.values.get("dmsip"));
	}
}
