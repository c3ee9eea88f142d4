package com.samsung.roomspeaker.common.player;

import android.content.Context;
import android.os.Handler;

import com.samsung.roomspeaker.common.player.callback.PlayerController;
import com.samsung.roomspeaker.common.player.service.PlayerService;
import com.samsung.roomspeaker.common.remote.wearable.communication.WearableUtils;

/**
 * Holds what the player screens share: the Handler of the player controller that waits for the
 * player service's messages, the connected player service and the current controller.
 */
public class PlayerManager {

	private static PlayerManager instance;
	private static Context appContext;

	private Handler playerHandler;
	private PlayerService playerService;
	private PlayerController currentController;

	public static synchronized PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	/**
	 * Starts the player core, once at the app's start: the player service takes connect requests
	 * and the wearable link gets the application context.
	 */
	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		if (app == appContext) {
			return;
		}
		appContext = app;
		PlayerService.start(app);
		WearableUtils.init(app);
	}

	/** The controller's Handler that gets the player service's messages; null lets them go. */
	public void setPlayerHandler(Handler playerHandler) {
		this.playerHandler = playerHandler;
	}

	public Handler getPlayerHandler() {
		return playerHandler;
	}

	/** The connected player service, or null while none is connected. */
	public PlayerService getPlayerService() {
		return playerService;
	}

	public void setPlayerService(PlayerService playerService) {
		this.playerService = playerService;
	}

	/** Where the controller hands each message back to the player service; null while none. */
	public Handler getServiceHandler() {
		return playerService == null ? null : playerService.getHandler();
	}

	public PlayerController getCurrentController() {
		return currentController;
	}

	public void setCurrentController(PlayerController currentController) {
		this.currentController = currentController;
	}
}
