package com.samsung.roomspeaker.player.service;


import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MurfieOptionView, the player the app shows for a speaker playing Murfie. */
@RunWith(RobolectricTestRunner.class)
public class MurfiePlayerTest extends ServicePlayerTest {

	@Test
	public void rowAndWearablePlayAndPlaybackLoadsThePlaylist() throws Exception {
		start(AppHarness.speaker("Kitchen", "murfie", 3), 3);

		tapRow(2);
		waitReceived("SetPlayCpPlaylistTrack selectitemid=t3");
		waitText(R.id.player_song_name, "Track 3");
		int played = speaker.received.indexOf("SetPlayCpPlaylistTrack selectitemid=t3");
		Wait.until(() -> speaker.received.lastIndexOf("GetPlaylist start_index=0 list_count=360") > played);

		playIndex(1);
		waitReceived("SetPlayCpPlaylistTrack selectitemid=t2");
		waitText(R.id.player_song_name, "Track 2");
	}

	/** A track the speaker no longer has: loading failed, and the error is shown. */
	@Test
	public void failedPlay() throws Exception {
		start(AppHarness.speaker("Kitchen", "murfie", 2), 2);
		speaker.queue.clear();
		playIndex(1);
		waitToast("nothing to play");
		waitText(R.id.player_song_name, string(R.string.loading_failed));
	}
}
