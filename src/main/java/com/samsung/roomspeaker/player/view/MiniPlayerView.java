/*
 * Shows the speaker's play state as a text and a background colour in a bar laid out to the left
 * of the mini_play view, and expands the given sliding panel when tapped. The state comes either
 * from direct calls to setPlayState or from two broadcasts that are received while the view is
 * attached: a play-state update carrying the playing and stoppable flags, and a loading flag. The
 * last playing and stoppable values are kept, so when loading ends the bar goes back to the state
 * it showed before. The receiver is registered on the application context when the view is
 * attached and unregistered when it is detached, so each attach must be paired with a detach.
 */
package com.samsung.roomspeaker.player.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.roomspeaker.util.LayoutUtils;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

/**
 * The mini player: a small bar on top of the collapsed player panel that shows the play state
 * (playing, paused, stopped, loading). A tap on it expands the panel. It follows the play-state
 * broadcasts the player sends while it is attached.
 */
public class MiniPlayerView extends LinearLayout {

	private static final String ACTION_PLAY_STATE = "com.samsung.roomspeaker.playstate_update";
	private static final String ACTION_LOADING = "com.samsung.roomspeaker.playstate_loading";

	private static final int COLOR_PLAYING = Color.rgb(0xC8, 0xE6, 0xC9);
	private static final int COLOR_NOT_PLAYING = Color.rgb(0xEE, 0xEE, 0xEE);
	private static final int COLOR_LOADING = Color.rgb(0xFF, 0xF5, 0x9D);

	private final TextView stateText;
	private boolean playing;
	private boolean stoppable;

	private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An update overwrites the stored flags. A missing extra counts as false, so an update
			// with no extras shows paused.
			if (ACTION_PLAY_STATE.equals(intent.getAction())) {
				setPlayState(intent.getBooleanExtra("Mini_PlayState", false),
						intent.getBooleanExtra("Mini_PlayState_stoppable", false));
			} else if (ACTION_LOADING.equals(intent.getAction())) {
				// Loading changes only what is shown, not the stored flags. When loading ends, or
				// the extra is missing, the last playing, paused or stopped view comes back.
				if (intent.getBooleanExtra("MINI_PLAYSTATE_LOADING", false)) {
					show(R.string.mini_state_loading, COLOR_LOADING);
				} else {
					setPlayState(playing, stoppable);
				}
			}
		}
	};

	public MiniPlayerView(Context context, final SlidingUpPanelLayout panel) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// left of the player's own mini play button (mini_play) while that one is shown
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) LayoutUtils.getMiniPlayerHeight(context));
		params.addRule(RelativeLayout.LEFT_OF, R.id.mini_play);
		setLayoutParams(params);
		// This is 16 dp converted to pixels by the display density, for example 32 px at density
		// 2, so the padding keeps its physical size across screens.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		setPadding(padding, 0, padding, 0);
		stateText = new TextView(context);
		stateText.setTextColor(Color.BLACK);
		stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				panel.setPanelState(PanelState.EXPANDED);
			}
		});
		// The bar starts as paused (not playing, not stoppable) until the first call or broadcast
		// arrives.
		setPlayState(false, false);
	}

	/** Shows the play state; a source that stops instead of pausing (stoppable) shows stopped. */
	public void setPlayState(boolean playing, boolean stoppable) {
		this.playing = playing;
		this.stoppable = stoppable;
		if (playing) {
			show(R.string.mini_state_playing, COLOR_PLAYING);
		} else {
			// For example, playing false and stoppable true shows the stopped text, and both false
			// shows paused. Both cases use the same colour.
			show(stoppable ? R.string.mini_state_stopped : R.string.mini_state_paused, COLOR_NOT_PLAYING);
		}
	}

	private void show(int textResId, int color) {
		stateText.setText(textResId);
		setBackgroundColor(color);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(ACTION_PLAY_STATE);
		filter.addAction(ACTION_LOADING);
		Context app = getContext().getApplicationContext();
		// From API 33 the call takes RECEIVER_NOT_EXPORTED, which keeps broadcasts from other apps
		// from reaching this receiver. Older versions register without the flag.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(playStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(playStateReceiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// This unregisters on the same application context the receiver was registered on. Android
		// throws if the receiver is not registered, so this relies on each detach following an
		// attach.
		getContext().getApplicationContext().unregisterReceiver(playStateReceiver);
		super.onDetachedFromWindow();
	}
}
