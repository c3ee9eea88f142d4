/*
 * Runs MainActivity under Robolectric on a portrait 800x1280dp screen against SpeakerStandIn
 * speakers started by AppHarness, checking the player, the option dialog, the drawer, the wearable
 * broadcasts and the sliding panel. Asynchronous results are awaited with Wait.until or
 * Wait.settle rather than asserted at once. Each test stops its speakers in finally, and tearDown
 * stops the harness after every test.
 */
package com.samsung.roomspeaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.multichannel.MultiChannelSettingActivity;
import com.samsung.roomspeaker.player.view.EmptyPlayerView;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port")
public class MainActivityTest {

	/**
	 * Runs after each test, failed ones included, so every AppHarness.start is matched by a stop.
	 */
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	@Test
	public void playerShowsTheTrackAndItsControlsActOnTheSpeakers() throws Exception {
		SpeakerStandIn kitchen = AppHarness.speaker("Kitchen", "deezer", 3, "syncmode", "avsync");
		// Bedroom and Kitchen both take Kitchen's macaddr as groupmainmac, putting both in one
		// group whose main is Kitchen.
		String group = kitchen.values.get("macaddr");
		kitchen.values.put("groupmainmac", group);
		SpeakerStandIn bedroom = AppHarness.speaker("Bedroom", "deezer", 3, "groupmainmac", group);
		try {
			MainActivity activity = AppHarness.start(kitchen, bedroom);
			TextView song = (TextView) activity.findViewById(R.id.player_song_name);
			TextView artist = (TextView) activity.findViewById(R.id.player_song_artist);
			TextView length = (TextView) activity.findViewById(R.id.player_time_length);
			// Both the first track and the second speaker are awaited, because the equaliser
			// dialog below picks the second row of a two-speaker list.
			Wait.until(() -> "Track 1".equals(song.getText().toString())
					&& SpeakerManager.getInstance().getAllSpeakers().size() == 2);
			assertEquals("Artist 1", artist.getText().toString());
			assertEquals("3:01", length.getText().toString());
			// Only the pattern 0:00 to 0:09 is checked, since the elapsed time keeps moving while
			// playing.
			assertTrue(((TextView) activity.findViewById(R.id.player_time_spent)).getText().toString().matches("0:0\\d"));

			// The play/pause button toggles the connected Kitchen speaker: the first click leaves
			// it paused, the second playing again.
			activity.findViewById(R.id.player_play_pause).performClick();
			Wait.until(() -> "pause".equals(kitchen.values.get("playstatus")));
			activity.findViewById(R.id.player_play_pause).performClick();
			Wait.until(() -> "play".equals(kitchen.values.get("playstatus")));

			SeekBar volume = (SeekBar) activity.findViewById(R.id.volume_progress_bar);
			// The listener is called directly in a real drag's order (start, change with fromUser
			// true, stop), and the speaker's volume must then reach 20.
			SeekBar.OnSeekBarChangeListener drag = shadowOf(volume).getOnSeekBarChangeListener();
			drag.onStartTrackingTouch(volume);
			volume.setProgress(20);
			drag.onProgressChanged(volume, 20, true);
			drag.onStopTrackingTouch(volume);
			Wait.until(() -> "20".equals(kitchen.values.get("volume")));

			// the equaliser of a group asks which speaker, then opens for it
			activity.findViewById(R.id.player_option_btn).performClick();
			Wait.settle();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.player_eq_option).performClick();
			Wait.settle();
			ListView speakers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_speaker_list);
			// Picking row 1 must start the equaliser for Bedroom, shown by its address in the
			// started intent's extras.
			shadowOf(speakers).performItemClick(1);
			Intent eq = shadowOf(activity).getNextStartedActivity();
			assertEquals(bedroom.getAddress(), eq.getExtras().getString("conntected_speaker_ip"));
		} finally {
			kitchen.stop();
			bedroom.stop();
		}
	}

	@Test
	public void surroundSetupOpensForTheConnectedSpeakersGroup() throws Exception {
		SpeakerStandIn kitchen = AppHarness.speaker("Kitchen", "deezer", 1);
		try {
			MainActivity activity = AppHarness.start(kitchen);
			// The drawer's first row starts MultiChannelSettingActivity for Kitchen's macaddr.
			shadowOf((ListView) activity.findViewById(R.id.main_drawer_list)).performItemClick(0);
			Intent setup = shadowOf(activity).getNextStartedActivity();
			assertEquals(MultiChannelSettingActivity.class.getName(), setup.getComponent().getClassName());
			assertEquals(kitchen.values.get("macaddr"),
					setup.getStringExtra(MultiChannelSettingActivity.EXTRA_DEPLOY_MAIN_MAC));
			// The default of true means the extra must be present and false, not just absent.
			assertEquals(false, setup.getBooleanExtra(MultiChannelSettingActivity.EXTRA_IS_EDIT_MODE, true));
		} finally {
			kitchen.stop();
		}
	}

	@Test
	public void withNoSpeakerTheEmptyPlayerShowsNoMusic() {
		// With no speakers the controller is EmptyPlayerView of type NO_SPEAKER, the title shows
		// no_music and the disable layout covers the player.
		MainActivity activity = AppHarness.start();
		assertTrue(AppHarness.controller() instanceof EmptyPlayerView);
		assertEquals(PlayerType.NO_SPEAKER, AppHarness.controller().getSourceType());
		assertEquals(activity.getString(R.string.no_music),
				((TextView) activity.findViewById(R.id.player_song_name)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_disable_layout).getVisibility());
	}

	@Test
	public void wearableRequestsStatusAndSelectsSpeaker() throws Exception {
		SpeakerStandIn kitchen = AppHarness.speaker("Kitchen", "deezer", 3);
		SpeakerStandIn bedroom = AppHarness.speaker("Bedroom", "deezer", 3);
		try {
			AppHarness.start(kitchen, bedroom);
			Wait.until(() -> SpeakerManager.getInstance().getAllSpeakers().size() == 2);
			// Commands received before the broadcast are skipped, so an earlier GetCurrentPlayTime
			// cannot satisfy the wait.
			int asked = kitchen.received.size();
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent("wearable_action").putExtra("type", "current_play_time"));
			Wait.until(() -> kitchen.received.subList(asked, kitchen.received.size()).contains("GetCurrentPlayTime"));

			// Selecting Bedroom by its macaddr makes it the connected speaker, which is then asked
			// for its play status.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("wearable_action")
					.putExtra("type", "selectedSpeaker").putExtra("macAddress", bedroom.values.get("macaddr")));
			Wait.until(() -> "Bedroom".equals(SpeakerManager.getInstance().getConnectedSpeaker().getName()));
			Wait.until(() -> bedroom.lastReceived("GetPlayStatus") != null);
		} finally {
			kitchen.stop();
			bedroom.stop();
		}
	}

	@Test
	public void panelStatesMoveThePlayer() throws Exception {
		SpeakerStandIn kitchen = AppHarness.speaker("Kitchen", "deezer", 3);
		try {
			MainActivity activity = AppHarness.start(kitchen);
			SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.home_layout);
			View speakerName = activity.findViewById(R.id.player_speaker_name);
			View miniPlayer = activity.findViewById(R.id.mini_player_view);

			// Panel state changes are checked at once: expanded shows the player's speaker name
			// and hides the mini player, collapsed does the reverse.
			panel.setPanelState(PanelState.EXPANDED);
			assertEquals(View.VISIBLE, speakerName.getVisibility());
			assertEquals(View.GONE, miniPlayer.getVisibility());

			panel.setPanelState(PanelState.COLLAPSED);
			assertEquals(View.GONE, speakerName.getVisibility());
			assertEquals(View.VISIBLE, miniPlayer.getVisibility());

			// a hidden panel comes back as the mini player while the app is in the foreground
			panel.setPanelState(PanelState.HIDDEN);
			Wait.until(() -> panel.getPanelState() == PanelState.COLLAPSED);
		} finally {
			kitchen.stop();
		}
	}
}
