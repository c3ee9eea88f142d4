package com.samsung.roomspeaker.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.samsung.roomspeaker3.tablet.R;

/**
 * Queue player base of QobuzPlayerView: QueuePlayerView's members plus the audio quality display.
 */
abstract class BasePlayerView extends QueuePlayerView {

	protected BasePlayerView(Context context, View rootView) {
		super(context, rootView);
	}

	/**
	 * Shows the current track's audio quality, as the speaker reports it, in the player's quality
	 * badge; a track without one hides the badge.
	 */
	protected void setQuality(String quality) {
		TextView badge = (TextView) getRootView().findViewById(R.id.player_tidal_hifi_view);
		if (badge != null) {
			badge.setText(quality);
			badge.setVisibility(TextUtils.isEmpty(quality) ? View.GONE : View.VISIBLE);
		}
	}
}
