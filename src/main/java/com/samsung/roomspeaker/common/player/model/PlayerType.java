package com.samsung.roomspeaker.common.player.model;

/**
 * The music sources a speaker plays from, each with the source code the speaker reports.
 */
public enum PlayerType {
	NO_SPEAKER(null),
	PHONE("phone"),
	ALL_SHARE("allshare"),
	PLAY_LIST("playlist"),
	USB("usb"),
	TUNE_IN("tunein"),
	PANDORA("pandora"),
	RHAPSODY("rhapsody"),
	NAPSTER("napster"),
	AMAZON("amazon"),
	AMAZON_PRIME("amazon_prime"),
	DEEZER("deezer"),
	DEEZER_RADIO("deezer_radio"),
	EIGHT_TRACKS("eight_tracks"),
	I_HEART("i_heart"),
	JUKE("juke"),
	BUGS("bugs"),
	SEVEN_DIGITAL("seven_digital"),
	MURFIE("murfie"),
	QOBUZ("qobuz"),
	SPOTIFY("spotify"),
	MELON("melon"),
	TIDAL("tidal"),
	SIRIUSXM("siriusxm"),
	ANGHAMI("anghami"),
	MILK_MUSIC("milk_music");

	private final String source;

	PlayerType(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	/** The player for a speaker's source code; null when no player plays that source. */
	public static PlayerType fromSource(String source) {
		for (PlayerType type : values()) {
			if (type.source != null && type.source.equalsIgnoreCase(source)) {
				return type;
			}
		}
		return null;
	}
}
