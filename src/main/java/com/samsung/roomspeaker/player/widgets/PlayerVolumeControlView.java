package com.samsung.roomspeaker.player.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerGroup;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.common.speaker.model.VolumeController;
import com.samsung.roomspeaker.groupvolume.GroupVolumeBarListenerImpl;
import com.samsung.roomspeaker3.tablet.R;

/**
 * The player's volume control: shows on its child volume_progress_bar the volume of one speaker
 * (set by setSpeaker) and sends the user's changes through VolumeController; for a group of
 * several speakers (no speaker set) the bar shows the group's average percentage and
 * GroupVolumeBarListenerImpl moves every speaker of the group.
 */
public class PlayerVolumeControlView extends RelativeLayout {

	private static final String THEME_ACTION = "com.samsung.rsmainserver.broadcast_player_changed_color_theme";

	/** The control the user moves: the volume bar. */
	public View controlView;

	private PlayerVolumeProgressBar volumeBar;
	private TextView speakerNameView;
	private SpeakerDevice speaker;
	private boolean avSync;
	private boolean darkTheme;

	private final SeekBar.OnSeekBarChangeListener speakerVolumeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser && speaker != null) {
				VolumeController.getInstance().setVolume(speaker, progress, true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			darkTheme = intent.getBooleanExtra("is_dark_theme", false);
			if (volumeBar != null && !volumeBar.isTrackingTouch()) {
				volumeBar.setThumb(darkTheme ? R.drawable.new_player_volume_progress_thumb_dark
						: R.drawable.new_player_volume_progress_thumb);
				if (speaker == null) {
					updateGroupVolume();
				}
			}
		}
	};

	public PlayerVolumeControlView(Context context) {
		super(context);
	}

	public PlayerVolumeControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerVolumeControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		volumeBar = (PlayerVolumeProgressBar) findViewById(R.id.volume_progress_bar);
		speakerNameView = (TextView) findViewById(R.id.volume_control_speaker_name);
		controlView = volumeBar;
		if (volumeBar != null) {
			volumeBar.setOnSeekBarChangeListener(speakerVolumeListener);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(THEME_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			getContext().registerReceiver(themeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(themeReceiver, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(themeReceiver);
		super.onDetachedFromWindow();
	}

	/** The speaker whose volume the bar shows; null for the connected group of several speakers. */
	public void setSpeaker(SpeakerDevice speaker) {
		this.speaker = speaker;
	}

	/** Whether the group plays in AV sync, where the main speaker's volume is the group's. */
	public void setAvSync(boolean avSync) {
		this.avSync = avSync;
	}

	/** Shows the speaker's volume (not while the user drags the bar). */
	public void updateVolume() {
		if (speaker == null || volumeBar == null || volumeBar.isTrackingTouch()) {
			return;
		}
		volumeBar.setGroupVolumeListener(null);
		volumeBar.setProgressBarTouchListener(null);
		volumeBar.setMax(speaker.getMaxVolume());
		volumeBar.setProgress((int) speaker.getVolume());
		setSpeakerName(SpeakerManager.getSpeakerName(speaker));
	}

	/**
	 * Shows the connected group's volume, the average percentage of its speakers, and hands the
	 * bar to a GroupVolumeBarListenerImpl for the group (not while the user drags the bar).
	 */
	public void updateGroupVolume() {
		SpeakerGroup group = SpeakerManager.getInstance().getConnectedGroup();
		if (group == null || group.getSpeakerCount() < 2 || volumeBar == null || volumeBar.isTrackingTouch()) {
			return;
		}
		float sum = 0;
		for (SpeakerDevice member : group.getSpeakers()) {
			sum += member.getVolume() / member.getMaxVolume();
		}
		volumeBar.setMax(100);
		volumeBar.setProgress((int) ((sum * 100) / group.getSpeakerCount()));
		GroupVolumeBarListenerImpl groupListener = new GroupVolumeBarListenerImpl(group, volumeBar, darkTheme);
		volumeBar.setGroupVolumeListener(groupListener);
		volumeBar.setProgressBarTouchListener(groupListener.createProgressBarTouchListener());
		setSpeakerName(SpeakerManager.getSpeakerName(group.getMainSpeaker()));
	}

	/** Shows the connected group again: its own volume for several speakers, else its speaker's. */
	public void refresh() {
		SpeakerGroup group = SpeakerManager.getInstance().getConnectedGroup();
		if (group == null) {
			return;
		}
		if (group.getSpeakerCount() > 1 && !avSync) {
			setSpeaker(null);
			updateGroupVolume();
		} else {
			setSpeaker(group.getMainSpeaker());
			updateVolume();
		}
	}

	private void setSpeakerName(String name) {
		if (speakerNameView != null) {
			speakerNameView.setText(name);
		}
	}
}
