/*
 * Tests the Spotify player, which shows no queue or shuffle and passes next and previous to the
 * speaker as trick modes. It covers a connected speaker, a speaker with nothing playing and an
 * older speaker.
 */
package com.samsung.roomspeaker.player.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Spotify Connect player. */
@RunWith(RobolectricTestRunner.class)
public class SpotifyPlayerTest extends QueuePlayerTest {

	@Test
	public void connectedSpeakerTakesNextAndPrevious() throws Exception {
		start(AppHarness.speaker("Kitchen", "spotify", 3), 0);
		waitText(R.id.player_song_name, "Track 1");
		assertEquals("Artist 1", text(R.id.player_song_artist));
		assertEquals(View.GONE, visibility(R.id.player_queue_btn));
		assertEquals(View.GONE, visibility(R.id.player_shuffle_btn));
		tap(R.id.player_next);
		waitReceived("SetTrickMode trickmode=next");
		waitText(R.id.player_song_name, "Track 2");
		tap(R.id.player_prev);
		waitReceived("SetTrickMode trickmode=previous");
		waitText(R.id.player_song_name, "Track 1");
		// Row 2 is the last of three, so next has nowhere to go and the speaker's refusal shows as
		// a toast.
		speaker.playIndex = 2;
		tap(R.id.player_next);
		waitToast("the queue has no next track");
	}

	@Test
	public void withoutSpotifyConnectItSaysSo() throws Exception {
		// With no tracks, the player shows the Spotify Connect hint, keeps its options enabled and
		// does not ask for track info.
		start(AppHarness.speaker("Kitchen", "spotify", 0), 0);
		waitText(R.id.player_song_name, string(R.string.spotify_connect));
		assertTrue(root.findViewById(R.id.player_option_btn).isEnabled());
		Wait.settle();
		assertNull(speaker.lastReceived("GetTrackInfo"));
	}

	/** A speaker older than 2.1 takes no next or previous: the player offers none. */
	@Test
	public void olderSpeakerHasNoNextOrPrevious() throws Exception {
		start(AppHarness.speaker("Kitchen", "spotify", 3, "version", "2.0"), 0);
		waitText(R.id.player_song_name, "Track 1");
		assertEquals(View.GONE, visibility(R.id.player_next));
		assertEquals(View.GONE, visibility(R.id.player_prev));
		// Clicks the hidden button directly, so the check covers the click handler itself and not
		// only the button's visibility.
		root.findViewById(R.id.player_next).performClick();
		Wait.settle();
		assertNull(speaker.lastReceived("SetTrickMode"));
	}
}
