package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Commands the speaker stand-in answers beside its own (see SpeakerStandIn): the equaliser. The
 * current preset is the speaker's value "eqpreset" (an index into PRESETS, 0 unless given).
 *
 * GetEqPresets, and SetEqPreset presetindex=N, answer EqPresets: currentpreset=N and the list
 * presetlist of preset rows (presetindex, presetname). An index out of range answers ng.
 */
class EqCommands implements SpeakerStandIn.Commands {

	static final String[] PRESETS = {"Normal", "Pop", "Jazz", "Classic", "Rock"};

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		switch (name) {
			case "GetEqPresets":
				return presets(speaker, root);
			case "SetEqPreset": {
				int index;
				try {
					index = Integer.parseInt(params.get("presetindex"));
				} catch (NumberFormatException e) {
					index = -1;
				}
				if (index < 0 || index >= PRESETS.length) {
					return Answer.ng(root, "EqPresets", "bad_preset", "no preset " + params.get("presetindex"));
				}
				speaker.values.put("eqpreset", String.valueOf(index));
				return presets(speaker, root);
			}
			default:
				return null;
		}
	}

	private static Answer presets(SpeakerStandIn speaker, String root) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < PRESETS.length; i++) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("presetindex", String.valueOf(i));
			row.put("presetname", PRESETS[i]);
			rows.add(row);
		}
		String current = speaker.values.get("eqpreset");
		return Answer.ok(root, "EqPresets").put("currentpreset", current == null ? "0" : current)
				.list("presetlist", "preset", rows);
	}
}
