package com.samsung.roomspeaker.player.service;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.samsung.roomspeaker.modes.dialogs.DoublePopupDialog;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SpeakerStandIn;

/** MelonPlayerView, the player the app shows for a speaker playing Melon. */
@RunWith(RobolectricTestRunner.class)
public class MelonPlayerTest extends ServicePlayerTest {

	@Test
	public void thumbsFavouriteAndCountdownPopup() throws Exception {
		start(AppHarness.speaker("Kitchen", "melon", 3), 3);

		tap(R.id.thumb_up_btn);
		waitToast(string(R.string.melon_add_favorite_toast));
		tap(R.id.thumb_down_btn);
		waitToast(string(R.string.melon_remove_favorite_toast));
		option(R.id.player_favorite_option);
		waitToast(string(R.string.melon_add_favorite_toast));
		assertEquals(2, count("SetLike like=1"));
		assertEquals(1, count("SetLike like=-1"));
		assertEquals(string(R.string.melon_remove_favorite), optionText(R.id.player_favorite_track_text));

		speaker.values.put("countdown", "10");
		tapRow(1);
		Dialog no = waitPopup(null);
		tap(no.findViewById(R.id.dialog_button_first));
		waitReceived("PopupAction Status=1");
		tapRow(2);
		tap(waitPopup(no).findViewById(R.id.dialog_button_second));
		waitReceived("PopupAction Status=0");
		waitText(R.id.player_song_name, "Track 3");
		assertEquals(2, speaker.playIndex);
	}

	/** A liked song whose favourite and like fail: the song stays liked; the error is shown. */
	@Test
	public void failedFavouriteAndLikeKeepTheSongLiked() throws Exception {
		SpeakerStandIn melon = AppHarness.speaker("Kitchen", "melon", 2);
		melon.queue.get(0).put("liked", "1");
		start(melon, 2);
		speaker.queue.clear();

		option(R.id.player_favorite_option);
		waitReceived("SetLike like=-1");
		waitToast("nothing to play");
		assertEquals(string(R.string.melon_remove_favorite), optionText(R.id.player_favorite_track_text));

		int shown = ShadowToast.shownToastCount();
		tap(R.id.thumb_up_btn);
		Wait.until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(string(R.string.melon_remove_favorite), optionText(R.id.player_favorite_track_text));
	}

	private static Dialog waitPopup(Dialog before) {
		Wait.until(() -> dialog() instanceof DoublePopupDialog && dialog() != before && dialog().isShowing());
		return dialog();
	}
}
