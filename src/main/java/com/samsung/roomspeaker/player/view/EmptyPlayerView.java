/*
 * Fills the player area when there is no speaker source. The constructor runs initPlayerSession,
 * which stops the progress timer, shows the no-music text with a zero-length progress bar, reveals
 * the disable layout and stops the song-name marquee. Every other hook does nothing or returns
 * null or zero, and the source type reports NO_SPEAKER.
 */
package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker3.tablet.R;

public class EmptyPlayerView extends BasePlayerViewController {
	
	View emptyView;

	public EmptyPlayerView(Context context, View view) {
		super(context, view);
		// Runs in the constructor because onServiceConnected and sendStartCommand do nothing here,
		// so this is the only place the disabled state is applied.
		initPlayerSession();
	}

	@Override
	protected void onPlayerResponse(int resultCode, Bundle data) {
	}

	@Override
	protected void onPlayerEvent(int event, Bundle data) {
	}

	@Override
	protected void onRestoreState(Parcelable state) {
	}

	@Override
	protected void onServiceConnected() {
	}

	@Override
	protected void initPlayerSession() {
		stopProgressTimer();
		setTrackInfoRes(R.string.no_music, -1, -1);
		setProgressMax(0);
		getRootView().findViewById(R.id.player_disable_layout).setVisibility(View.VISIBLE);
		setSongNameMarquee(false);
	}

	@Override
	protected void sendStartCommand() {	
	}

	@Override
	protected String getTagString() {
		return null;
	}

	@Override
	protected String getServiceAction() {
		return null;
	}

	@Override
	protected String getPlayerName() {
		return null;
	}

	@Override
	protected int getPlayerId() {
		return 0;
	}

	@Override
	protected void onControlClicked(View view, int id) {
	}

	@Override
	protected void setupViews() {
		inflateDialogView(R.layout.player_myphone_option_menu_item);
	}

	@Override
	protected View getMiniPlayButtonView() {
		return null;
	}

	@Override
	protected int getPlayerMode() {
		return 0;
	}

	@Override
	public PlayerType getSourceType() {
		return PlayerType.NO_SPEAKER;
	}

}
