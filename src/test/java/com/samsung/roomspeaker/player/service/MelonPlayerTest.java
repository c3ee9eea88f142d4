package com.samsung.roomspeaker.player.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.samsung.roomspeaker.modes.dialogs.DoublePopupDialog;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.SpeakerStandIn;

/** MelonPlayerView, the player the app shows for a speaker playing Melon. */
@RunWith(RobolectricTestRunner.class)
public class MelonPlayerTest extends ServicePlayerTest {

	@Test
	public void favouriteAndCountdownPopup() throws Exception {
		start(AppHarness.speaker("Kitchen", "melon", 3), 3);

		option(R.id.player_favorite_option);
		waitToast(string(R.string.melon_add_favorite_toast));
		assertEquals(1, count("SetLike like=1"));
		assertEquals(string(R.string.melon_remove_favorite), optionText(R.id.player_favorite_track_text));

		// With the speaker's countdown value set, tapping a row is expected to bring up a
		// DoublePopupDialog. Its first button answers PopupAction Status=1 and its second
		// Status=0, after which row 2 plays (Track 3, playIndex 2, since both count from zero).
		speaker.values.put("countdown", "10");
		tapRow(1);
		Dialog no = waitPopup(null);
		tap(no.findViewById(R.id.dialog_button_first));
		waitReceived("PopupAction Status=1");
		tapRow(2);
		// Passing the first popup makes the wait skip it, because ShadowDialog keeps reporting it
		// as the latest dialog until the next one is made.
		tap(waitPopup(no).findViewById(R.id.dialog_button_second));
		waitReceived("PopupAction Status=0");
		waitText(R.id.player_song_name, "Track 3");
		assertEquals(2, speaker.playIndex);
	}

	/** On a station the thumbs shown rate the song; the thumb up lights with the answer, and goes out when the like fails. */
	@Test
	public void stationThumbs() throws Exception {
		SpeakerStandIn melon = AppHarness.speaker("Kitchen", "melon", 2);
		for (Map<String, String> track : melon.queue) {
			track.put("playType", "station");
		}
		// Zero rows makes start skip its wait for the song name and the queue rows, so the test
		// waits for Track 1 itself.
		start(melon, 0);
		waitText(R.id.player_song_name, "Track 1");
		View up = root.findViewById(R.id.like_btn);
		View down = root.findViewById(R.id.dislike_btn);
		Wait.until(() -> up.isShown() && down.isShown());

		tap(up);
		waitToast(string(R.string.melon_add_favorite_toast));
		assertEquals(R.drawable.melon_now_playing_ic_like_selected, shadowOf(up.getBackground()).getCreatedFromResId());
		tap(down);
		waitToast(string(R.string.melon_remove_favorite_toast));
		assertEquals(1, count("SetLike like=1"));
		assertEquals(1, count("SetLike like=-1"));

		speaker.queue.clear();
		tap(up);
		Wait.until(() -> count("SetLike like=1") == 2);
		waitToast("nothing to play");
		assertEquals(R.drawable.melon_now_playing_ic_like_normal, shadowOf(up.getBackground()).getCreatedFromResId());
	}

	/** A liked song whose favourite fails: the song stays liked; the error is shown. */
	@Test
	public void failedFavouriteKeepsTheSongLiked() throws Exception {
		SpeakerStandIn melon = AppHarness.speaker("Kitchen", "melon", 2);
		melon.queue.get(0).put("liked", "1");
		start(melon, 2);
		// The queue is cleared only after start, so the liked first track is loaded before
		// commands begin to fail.
		speaker.queue.clear();

		option(R.id.player_favorite_option);
		waitReceived("SetLike like=-1");
		waitToast("nothing to play");
		assertEquals(string(R.string.melon_remove_favorite), optionText(R.id.player_favorite_track_text));
	}

	/**
	 * A null before accepts the first DoublePopupDialog that is showing.
	 */
	private static Dialog waitPopup(Dialog before) {
		Wait.until(() -> dialog() instanceof DoublePopupDialog && dialog() != before && dialog().isShowing());
		return dialog();
	}
}
