package com.samsung.roomspeaker.modes.controllers.tunein.data;

import com.samsung.roomspeaker.common.player.PlayerManager;
import com.samsung.roomspeaker.common.player.callback.PlayerController;
import com.samsung.roomspeaker.player.callback.StationMatchListener;

/**
 * The TuneIn station last shown by the player.
 */
public class StationCache {

	/** The station's content id. */
	public static String stationId;

	public static String stationName;

	/**
	 * A station found among the followed ones (a TuneIn list of the user's stations): when it is the
	 * station shown, the player, the StationMatchListener that PlayerManager holds as the current
	 * controller, hears of it.
	 */
	public static void match(String id, String name) {
		PlayerController player = PlayerManager.getInstance().getCurrentController();
		if (id != null && id.equals(stationId) && player instanceof StationMatchListener) {
			((StationMatchListener) player).onStationMatched(id, name);
		}
	}
}
