/*
 * Plays queued tracks through MainActivity, started by AppHarness, for several streaming sources
 * and for the Phone player, each with a SpeakerStandIn holding a three-track queue. playsQueue
 * checks a source's player title and queue, then plays a row picked in the queue list and then an
 * index sent in a wearable_action broadcast. showsTrack waits until both the speaker's state and
 * the shown title and artist match. startPhone prepares the Phone case: the app's DMS id, Wi-Fi, a
 * paused dlna speaker whose tracks carry that id, and a wait until the DMS is ready and the
 * speaker reports it. The three Phone tests then press play under different DMS conditions.
 */
package com.samsung.roomspeaker.player.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.samsung.roomspeaker.activity.MainActivity;
import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import standin.SpeakerStandIn;

/** The Phone, Rhapsody, Napster, Bugs and 7digital players against a stand-in speaker playing their source. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayersTest {

	/**
	 * The DMS id given to AppSettings and written into each queued track; every ScrollPlay command
	 * must carry it too.
	 */
	private static final String UDN = "8a7f0c52-0c1e-4d3b-9a55-2f2f6d1c0b11";

	private final Application app = RuntimeEnvironment.getApplication();
	private SpeakerStandIn speaker;
	private MainActivity activity;

	/** The test's app stops taking speaker changes, which the next test's app makes. */
	@After
	public void tearDown() {
		AppHarness.stop();
		speaker.stop();
	}

	/**
	 * Reads the text from the player controller's root view, not from the activity.
	 */
	private static String text(int id) {
		return ((TextView) AppHarness.controller().getRootView().findViewById(id)).getText().toString();
	}

	private static ListView queue() {
		return (ListView) AppHarness.controller().getRootView().findViewById(R.id.lv_queue);
	}

	private void showsTrack(int index) {
		// Track names count from one, so index 0 shows Track 1 and Artist 1. The wait also
		// requires the speaker to be at that index and playing, so the screen and the speaker
		// agree.
		Wait.until(() -> speaker.playIndex == index && "play".equals(speaker.values.get("playstatus"))
				&& ("Track " + (index + 1)).equals(text(R.id.player_song_name))
				&& ("Artist " + (index + 1)).equals(text(R.id.player_song_artist)));
	}

	/** The source's player shows the track and its queue; a queue row and a wearable playIndex play that row. */
	private void playsQueue(String source, PlayerType type, String title) throws Exception {
		speaker = AppHarness.speaker("Kitchen", source, 3);
		activity = AppHarness.start(speaker);
		assertEquals(type, AppHarness.controller().getSourceType());
		showsTrack(0);
		Wait.until(() -> queue().getCount() == 3);
		assertEquals(title, text(R.id.player_source_title));

		AppHarness.controller().getRootView().findViewById(R.id.player_queue_btn).performClick();
		// getView supplies the row view for position 2, so the click passes a real view with
		// position and id 2.
		queue().performItemClick(queue().getAdapter().getView(2, null, queue()), 2, 2);
		showsTrack(2);

		// A playIndex broadcast of 1 moves play back to the second track.
		app.sendBroadcast(new Intent("wearable_action").putExtra("type", "playIndex").putExtra("playIndex", 1));
		showsTrack(1);
	}

	@Test
	public void rhapsody() throws Exception {
		playsQueue("rhapsody", PlayerType.RHAPSODY, "Rhapsody");
	}

	@Test
	public void napsterOverRhapsody() throws Exception {
		playsQueue("napster", PlayerType.NAPSTER, "Napster");
	}

	@Test
	public void bugs() throws Exception {
		playsQueue("bugs", PlayerType.BUGS, "Bugs");
	}

	@Test
	public void sevenDigital() throws Exception {
		playsQueue("seven_digital", PlayerType.SEVEN_DIGITAL, "7digital");
	}

	/**
	 * A speaker playing this device's music (dlna mode) from its DMS, paused at the second track;
	 * the app, on Wi-Fi, runs its DMS and tells the speaker of it.
	 */
	private void startPhone() {
		AppSettings.init(app);
		AppSettings.setDmsUuid(UDN);
		AppHarness.onWifi();
		try {
			speaker = AppHarness.speaker("Kitchen", "phone", 3, "function", "dlna", "playstatus", "pause");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		for (Map<String, String> track : speaker.queue) {
			// Each track carries the same id that setDmsUuid gave the app.
			track.put("udn", UDN);
		}
		// The speaker starts paused at index 1, so the player first shows Track 2.
		speaker.playIndex = 1;
		activity = AppHarness.start(speaker);
		assertEquals(PlayerType.PHONE, AppHarness.controller().getSourceType());
		Wait.until(() -> "Track 2".equals(text(R.id.player_song_name)) && queue().getCount() == 3
				&& AppSettings.getInstance().isDmsServiceReady()
				&& SpeakerManager.getInstance().getConnectedSpeaker().isDmsAvailable(app, UDN));
	}

	private static ToggleButton playButton() {
		return (ToggleButton) AppHarness.controller().getRootView().findViewById(R.id.player_play_pause);
	}

	@Test
	public void phonePlaysTheQueueFromTheDms() {
		startPhone();
		// Pressing play while paused sends ScrollPlay with the DMS id and the current index 1.
		playButton().performClick();
		showsTrack(1);
		assertEquals("ScrollPlay device_udn=" + UDN + " playIndex=1", speaker.lastReceived("ScrollPlay"));
		assertTrue(playButton().isChecked());

		queue().performItemClick(queue().getAdapter().getView(2, null, queue()), 2, 2);
		showsTrack(2);
		// Index 0 from the wearable is sent as ScrollPlay with playIndex=0.
		app.sendBroadcast(new Intent("wearable_action").putExtra("type", "playIndex").putExtra("playIndex", 0));
		showsTrack(0);
		assertEquals("ScrollPlay device_udn=" + UDN + " playIndex=0", speaker.lastReceived("ScrollPlay"));
	}

	@Test
	public void phoneWaitsForTheDmsToRun() {
		startPhone();
		// no later list of the speaker's media servers starts the play
		Wait.settle();
		// Stops the app's DMS after startPhone saw it ready, then waits until AppSettings reports
		// it not ready.
		AppSettings.getDmsManager().stop();
		Wait.until(() -> !AppSettings.getInstance().isDmsServiceReady());
		playButton().performClick();
		Wait.settle();
		// The play button stays disabled while the player waits for the DMS.
		assertFalse(playButton().isEnabled());
		// Moving the main looper on 5 s ends the wait: the toast names Phone and adds the
		// not-connected line, the button is enabled again and unchecked, and no ScrollPlay was
		// sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(String.format(app.getString(R.string.device_recently_cannot_found_network), "Phone")
				+ "\n" + app.getString(R.string.not_connected_error_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(playButton().isEnabled());
		assertFalse(playButton().isChecked());
		assertNull(speaker.lastReceived("ScrollPlay"));
	}

	@Test
	public void phonePlayerResetsWhenTheSpeakerLostTheDms() {
		startPhone();
		// Without dmsuuid in its values, the speaker no longer reports the app's DMS.
		speaker.values.remove("dmsuuid");
		playButton().performClick();
		// The player falls back to no music with an empty queue, and the speaker is told to stop.
		Wait.until(() -> app.getString(R.string.no_music).equals(text(R.id.player_song_name)));
		assertTrue(AppHarness.controller().isNoMusic());
		assertEquals(0, queue().getCount());
		assertEquals("stop", speaker.values.get("playstatus"));
	}
}
