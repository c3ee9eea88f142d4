/*
 * Runs the Rhapsody queue player for 7digital. All queue behaviour comes from
 * RhapsodyPlayerController; only the broadcast action it waits for, the source type and the shown
 * name differ.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.view.View;

import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker3.tablet.R;

/**
 * Player screen for 7digital: the queue player of RhapsodyPlayerController under 7digital's name and
 * service.
 */
class SevenDigitalPlayerController extends RhapsodyPlayerController {

	public SevenDigitalPlayerController(Context context, View root) {
		super(context, root);
	}

	@Override
	protected String getServiceAction() {
		return "com.samsung.rsmainserver.broadcast_player_service_connected_seven_digital";
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.SEVEN_DIGITAL;
	}

	@Override
	protected String getPlayerName() {
		return context.getString(R.string.seven_digital);
	}
}
