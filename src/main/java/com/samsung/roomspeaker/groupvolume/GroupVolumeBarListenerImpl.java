/*
 * Ties a group player's volume bar to the volumes of the group's speakers, acting only when the
 * group holds more than one speaker. A touch start snapshots each speaker's volume and maximum
 * into backupVolumes and sets masterVolume to their average percentage. Each user drag then moves
 * every speaker from its own snapshot in proportion, and touch end restores the normal thumb and
 * sets masterVolume to -1. The step listener takes a fresh snapshot and moves every speaker by one
 * unit.
 */
package com.samsung.roomspeaker.groupvolume;

import com.samsung.roomspeaker._genwidget.music_bar.MusicBar;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerGroup;
import com.samsung.roomspeaker.common.speaker.model.VolumeController;
import com.samsung.roomspeaker.player.widgets.PlayerVolumeProgressBar;
import com.samsung.roomspeaker.speaker.widget.VolumeSeekBar;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class GroupVolumeBarListenerImpl implements GroupVolumeListener {
	
	private final String tag = "GroupVolumeBarListenerImpl";
	
	SpeakerGroup speakerGroup;
	PlayerVolumeProgressBar volumeBar;
	private boolean darkTheme = false;
	private int masterVolume;
	
	private final List<VolumeBackup> backupVolumes = new ArrayList<VolumeBackup>();
	
	public GroupVolumeBarListenerImpl(SpeakerGroup speakerGroup, PlayerVolumeProgressBar volumeBar, boolean isDarkTheme) {
		
		this.speakerGroup = speakerGroup;
		this.volumeBar = volumeBar;
		this.darkTheme = isDarkTheme;
		DebugLog.debug(tag, "GroupVolumeBarListenerImpl() : isDarkTheme = " + isDarkTheme);
		
	}

	@Override
	public void onStopTrackingTouch(MusicBar seekBar) {
		DebugLog.debug(tag, "onStopTrackingTouch is called");
		if (darkTheme) {
			volumeBar.setThumb(R.drawable.new_player_volume_progress_thumb_dark);
		} else {
			volumeBar.setThumb(R.drawable.new_player_volume_progress_thumb);
		}
		masterVolume = -1;
	}

	@Override
	public void onStartTrackingTouch(MusicBar seekBar) {
		DebugLog.debug(tag, "onStartTrackingTouch is called");
		if (darkTheme) {
			volumeBar.setThumb(R.drawable.new_player_volume_progress_thumb_dark_pressed);
		} else {
			volumeBar.setThumb(R.drawable.new_player_volume_progress_thumb_pressed);
		}
		if (speakerGroup != null && speakerGroup.getSpeakers() != null && speakerGroup.getSpeakers().size() > 1) {
			backupVolumes.clear();
			List<SpeakerDevice> devices = speakerGroup.getSpeakers();
			float temp = 0;
			for (int i = 0; i < devices.size(); i++) {
				VolumeBackup volBack = new VolumeBackup();
				volBack.address = devices.get(i).getIp();
				volBack.volume = devices.get(i).getVolume();
				volBack.maxVolume = devices.get(i).getMaxVolume();
				backupVolumes.add(volBack);
				// Each term is the speaker's level as a ratio of its maximum. For example, 20 of
				// 100 and 30 of 60 give 0.2 + 0.5, so masterVolume = 70 / 2 = 35.
				temp += volBack.getVolume() / volBack.getMaxVolume();
			}
			masterVolume = (int) ((temp * 100) / devices.size());
		}
	}
	
	private boolean inverted = false;

	/**
	 * Also sets the shared inverted flag. Raising the bar divides by the headroom above the
	 * master, and lowering divides by the master itself. With bar and master both at the maximum,
	 * the divider is 1 and inverted keeps its last value; this has no effect because the change is
	 * then 0.
	 */
	private int calcVolumeDivider(int currentVol, int masterVol, int maxMasterVol) {
		
		int divider;
		if (currentVol >= masterVol) {
			
			if (maxMasterVol != masterVol) {
				divider = maxMasterVol - masterVol;
				inverted = true;
			} else {
				divider = 1;
			}
			
		} else if (currentVol < masterVol) {
			divider = masterVol;
			inverted = false;
		} else {
			divider = 1;
		}
		
		return divider;
	}
	
	@Override
	public void onProgressChanged(MusicBar seekBar, int vol, boolean fromUser) {
		if (speakerGroup != null && speakerGroup.getSpeakers() != null && speakerGroup.getSpeakers().size() > 1) {
			DebugLog.debug(tag, "value = " + vol +", fromUser = " + fromUser + ", masterBackupVolume = " + masterVolume);
			if (fromUser) {
				int volumeChange = vol - masterVolume;
				int divider = calcVolumeDivider(vol, masterVolume, volumeBar.getMax());

				// tempOffset is the fraction of the way moved. With a bar maximum of 100 and a
				// master of 35, dragging to 60 gives 25 / 65 ≈ 0.385 of each speaker's headroom,
				// and dragging to 14 gives -21 / 35 = -0.6 of each speaker's level.
				float tempOffset = (float)volumeChange / divider;
				
				List<SpeakerDevice> spks = speakerGroup.getSpeakers();
				int newVol;
				for (int i = 0; i < spks.size(); i++) {
					// At 0 or below, every speaker is set to 0 without reading the snapshot.
					if (vol <= 0) {
						VolumeController.getInstance().setVolume(spks.get(i), 0f, true);
						continue;
					}
					if (backupVolumes != null && backupVolumes.size() != 0) {
						// The snapshot is read by position, so this relies on the speaker list
						// keeping the order and size it had when the touch started.
						int backVol = (int) backupVolumes.get(i).getVolume();
						DebugLog.debug(tag, "before ip = " + spks.get(i).getIp() + "backVol = " + backVol);
						int offset = 0;
						// Continuing the example, a speaker saved at 20 of 100 goes to 20 +
						// (int)(0.385 * 80) = 50 when raising and to 20 + (int)(-0.6 * 20) = 8
						// when lowering. At the bar maximum, every speaker reaches its own
						// maximum.
						if (inverted) {
							offset = (int) (tempOffset * (backupVolumes.get(i).getMaxVolume() - backupVolumes.get(i).getVolume()));
						} else {
							offset = (int) (tempOffset * backupVolumes.get(i).getVolume());	
						}
						
						newVol = backVol + offset;
					} else {
						DebugLog.warn(tag, "backupVolumeInfo size = 0");
						newVol = 0;
					}
					DebugLog.debug(tag, "after ip = " + spks.get(i).getIp() + ", offset = " + tempOffset +", vol = " + newVol);
					VolumeController.getInstance().setVolume(spks.get(i), newVol, true);
				}
			}
		}
	}

	public VolumeSeekBar.ProgressBarTouchListener createProgressBarTouchListener() {
		DebugLog.debug("progressBarTouchListener","progressBarTouchListener construct");
		return new VolumeSeekBar.ProgressBarTouchListener() {

			@Override
			public void onProgressBarTouch(boolean up) {
				
				DebugLog.debug(tag, "onProgressBarTouch()");

				if (speakerGroup != null && speakerGroup.getSpeakers() != null && speakerGroup.getSpeakers().size() > 1) {
					backupVolumes.clear();

					List<SpeakerDevice> devices = speakerGroup.getSpeakers();
					float temp = 0;
					for (int i = 0; i < devices.size(); i++) {
						VolumeBackup volBack = new VolumeBackup();
						volBack.address = devices.get(i).getIp();
						volBack.volume = devices.get(i).getVolume();
						volBack.maxVolume = devices.get(i).getMaxVolume();
						backupVolumes.add(volBack);
						temp += volBack.getVolume() / volBack.getMaxVolume();
					}
					masterVolume = (int) ((temp * 100) / devices.size());

					float volume = masterVolume;

					if (up) {
						// The bar moves by one step from the average, while each speaker moves by
						// one unit of its own scale rather than in proportion.
						volume++;
					} else {
						volume--;
					}
					for (int i = 0; i < devices.size(); i++) {
						if (volume <= 0) {
							VolumeController.getInstance().setVolume(devices.get(i), 0f, true);
							continue;
						}

						float newVol = 0;
						float backVol = backupVolumes.get(i).getVolume();
						if (up) {
							newVol = backVol + 1f;
						} else {
							newVol = backVol - 1f;
						}
						VolumeController.getInstance().setVolume(devices.get(i), newVol, true);
					}
					if (darkTheme) {
						volumeBar.setThumb(R.drawable.new_player_volume_progress_thumb_dark);
					} else {
						volumeBar.setThumb(R.drawable.new_player_volume_progress_thumb);
					}
					// The bar shows the new average truncated to an integer; masterVolume keeps
					// the value from before the step.
					volumeBar.setProgress((int) volume);
				}
			}
		};
	}
	
	/**
	 * Volume of one speaker of the group, saved before the group volume is changed.
	 */
	public static class VolumeBackup {
		private float volume;
		private int maxVolume;
		private String address;
		
		public float getVolume() {
			return volume;
		}
		
		public int getMaxVolume() {
			return maxVolume;
		}
		
		public String getAddress() {
			return address;
		}
	}
}
