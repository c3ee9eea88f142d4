package standin;

import java.util.Map;

/**
 * Commands the speaker stand-in answers beside its own (see SpeakerStandIn); asked before the
 * generic PlayerCommands, so a source's own answers come first.
 */
class LocalPlayerCommands implements SpeakerStandIn.Commands {

	@Override
	public Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params) {
		return null;
	}
}
