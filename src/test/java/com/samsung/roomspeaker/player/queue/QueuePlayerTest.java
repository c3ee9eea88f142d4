package com.samsung.roomspeaker.player.queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;
import com.samsung.roomspeaker.player.widgets.PlayerRepeatButton;
import com.samsung.roomspeaker.testing.PlayerScreenTest;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

/** The app started on a stand-in speaker playing a queue player's source, and what a user does there. */
abstract class QueuePlayerTest extends PlayerScreenTest {

	/**
	 * The jobs of every queue player: a tapped row plays (sent as the row's id), shuffle and repeat
	 * reach the speaker and the buttons follow its answers, a wearable's playIndex plays that row.
	 */
	protected void queueJobs(String... rowIds) {
		tapRow(2);
		waitReceived("SetPlayCpPlaylistTrack selectitemid=" + rowIds[2]);
		waitText(R.id.player_song_name, "Track 3");

		ImageButton shuffle = (ImageButton) root.findViewById(R.id.player_shuffle_btn);
		tap(shuffle);
		Wait.until(() -> speaker.shuffle
				&& shadowOf(shuffle.getDrawable()).getCreatedFromResId() == R.drawable.music_player_ic_shuffle_on);
		PlayerRepeatButton repeat = (PlayerRepeatButton) root.findViewById(R.id.player_repeat_btn);
		for (String mode : new String[] {"one", "all", "off"}) {
			tap(repeat);
			waitReceived("SetRepeatMode repeatmode=" + mode);
			Wait.until(() -> mode.equals(speaker.repeat) && repeat.getRepeatType() == RepeatMode.valueOf(mode.toUpperCase()));
		}

		playIndex(4);
		waitReceived("SetPlayCpPlaylistTrack selectitemid=" + rowIds[4]);
		waitText(R.id.player_song_name, "Track 5");
		assertEquals(4, speaker.playIndex);
	}

	/** A row the speaker no longer has: its error message shows. */
	protected void gonePlayShowsTheError() {
		speaker.queue.clear();
		playIndex(1);
		waitToast("nothing to play");
	}
}
