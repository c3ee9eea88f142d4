/*
 * Overrides three hooks of RhapsodyPlayerController so that its queue player runs for Bugs: the
 * broadcast action for its player service, the BUGS source type and the player name read from
 * resources.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.view.View;

import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker3.tablet.R;

/**
 * Player screen for Bugs: the queue player of RhapsodyPlayerController under Bugs's name and
 * service.
 */
class BugsPlayerController extends RhapsodyPlayerController {

	public BugsPlayerController(Context context, View root) {
		super(context, root);
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_bugs";
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.BUGS;
	}

	@Override
	protected String getPlayerName() {
		// The name is read from resources on each call, so it follows the device's current
		// language.
		return context.getString(R.string.bugs);
	}
}
