package standin;

import java.util.Map;

/**
 * Commands the speaker stand-in answers beside its own (see SpeakerStandIn): the stereo and
 * surround groups of the multichannel setting. Its state is the speaker's values channelvolume
 * (-6..6), groupmainmac, groupname, channelposition, and beside them avsourcemac (the AV source the
 * group plays), testchannel (the channel last played as a test) and groupspkvol.
 * <ul>
 * <li>GetChVolMultich, and SetChVolMultich chvol=N (kept within -6..6; not a number: ng), answer
 * ChVolMultich with channelvolume.</li>
 * <li>PositionedSpkInGroupMultiCh channel=C: plays channel C as a test; answers
 * PositionedSpkInGroupMultiCh with channel.</li>
 * <li>SetEqualizeVolMultich groupspkvol=V: unmutes the speaker (the app then only marks it unmuted);
 * answers EqualizeVolMultich with groupspkvol.</li>
 * <li>SetGroupName groupname: answers GroupName with groupname.</li>
 * <li>SetMultichGroup mainmac channel avsourcemac: joins the group of the main speaker with that
 * MAC, on that channel; an empty mainmac leaves the group (no group name). Answers MultichGroup
 * with groupmainmac, groupname and channelposition.</li>
 * </ul>
 */
class MultiChannelCommands implements SpeakerStandIn.Commands {

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		Map<String, String> values = speaker.values;
		switch (name) {
			case "GetChVolMultich":
				return Answer.ok(root, "ChVolMultich").put("channelvolume", values.get("channelvolume"));
			case "SetChVolMultich": {
				int chvol;
				try {
					chvol = Math.max(-6, Math.min(6, Integer.parseInt(params.get("chvol"))));
				} catch (NumberFormatException e) {
					return Answer.ng(root, "ChVolMultich", "bad_chvol", "no channel volume " + params.get("chvol"));
				}
				values.put("channelvolume", String.valueOf(chvol));
				return Answer.ok(root, "ChVolMultich").put("channelvolume", chvol);
			}
			case "PositionedSpkInGroupMultiCh":
				values.put("testchannel", params.get("channel"));
				return Answer.ok(root, name).put("channel", params.get("channel"));
			case "SetEqualizeVolMultich":
				values.put("groupspkvol", params.get("groupspkvol"));
				values.put("mute", "off");
				return Answer.ok(root, "EqualizeVolMultich").put("groupspkvol", params.get("groupspkvol"));
			case "SetGroupName":
				values.put("groupname", params.get("groupname"));
				return Answer.ok(root, "GroupName").put("groupname", params.get("groupname"));
			case "SetMultichGroup": {
				String mainMac = params.get("mainmac");
				values.put("groupmainmac", mainMac);
				values.put("channelposition", params.get("channel"));
				values.put("avsourcemac", params.get("avsourcemac"));
				if (mainMac.isEmpty()) {
					values.put("groupname", "");
				}
				return Answer.ok(root, "MultichGroup").put("groupmainmac", mainMac)
						.put("groupname", values.get("groupname")).put("channelposition", params.get("channel"));
			}
			default:
				return null;
		}
	}
}
