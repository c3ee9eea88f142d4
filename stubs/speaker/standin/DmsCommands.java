package standin;

import java.util.Map;

/**
 * Commands the speaker stand-in answers beside its own (see SpeakerStandIn): the app's DMS tells
 * the speaker its uuid and address (SetIpInfo); the speaker keeps them as dmsuuid and dmsip.
 */
class DmsCommands implements SpeakerStandIn.Commands {

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		if ("GetDmsList".equals(name)) {
			java.util.List<Map<String, String>> rows = new java.util.ArrayList<Map<String, String>>();
			if (speaker.values.get("dmsuuid") != null) {
				rows.add(Map.of("udn", speaker.values.get("dmsuuid"), "sourceicon", "phone"));
			}
			return Answer.ok(root, "DmsList").list("dmslist", "dms", rows);
		}
		if (!"SetIpInfo".equals(name)) {
			return null;
		}
		speaker.values.put("dmsuuid", params.get("uuid"));
		speaker.values.put("dmsip", params.get("ip"));
		return Answer.ok(root, "IpInfo").put("uuid", speaker.values.get("dmsuuid"))
				.put("ip", speaker.values.get("dmsip"));
	}
}
