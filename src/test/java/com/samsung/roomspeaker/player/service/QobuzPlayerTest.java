package com.samsung.roomspeaker.player.service;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.samsung.roomspeaker.player.widgets.WhyThisDialog;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SpeakerStandIn;

/** QobuzPlayerView, the player the app shows for a speaker playing Qobuz. */
@RunWith(RobolectricTestRunner.class)
public class QobuzPlayerTest extends ServicePlayerTest {

	@Test
	public void qualityFavouritesMoreInfoAndPlay() throws Exception {
		SpeakerStandIn qobuz = AppHarness.speaker("Kitchen", "qobuz", 3);
		// Only the first track gets a quality, so the label shows for Track 1 and is gone once
		// Track 3 plays.
		qobuz.queue.get(0).put("quality", "FLAC 24-Bit");
		start(qobuz, 3);
		TextView quality = (TextView) root.findViewById(R.id.player_tidal_hifi_view);
		assertEquals(View.VISIBLE, quality.getVisibility());
		assertEquals("FLAC 24-Bit", quality.getText().toString());

		// Each option must send SetFavorite with the type value the test pairs with it and turn
		// its label to the remove text. The artist label is read again after the other two to
		// check that it kept its text.
		favourite(R.id.player_favorite_option, "3", R.id.player_favorite_artist_text, R.string.remove_artist_from_favourites);
		favourite(R.id.player_favorite_option1, "4", R.id.player_favorite_album_text, R.string.remove_album_from_favourites);
		favourite(R.id.player_favorite_option2, "1", R.id.player_favorite_track_text, R.string.remove_trcak_from_favourites);
		assertEquals(string(R.string.remove_artist_from_favourites), optionText(R.id.player_favorite_artist_text));

		option(R.id.player_more_info);
		Wait.until(() -> dialog() instanceof WhyThisDialog);
		assertEquals("Track 1", ((TextView) dialog().findViewById(R.id.dialog_why_title)).getText().toString());
		// AppHarness makes track i last 180 + i seconds, so Track 1 shows 181.
		assertEquals("181", ((TextView) dialog().findViewById(R.id.dialog_why_length)).getText().toString());
		assertEquals("Artist 1", ((TextView) dialog().findViewById(R.id.dialog_why_performers)).getText().toString());
		dialog().dismiss();

		tapRow(2);
		waitReceived("SetPlayCpPlaylistTrack selectitemid=t3");
		waitText(R.id.player_song_name, "Track 3");
		assertEquals(View.GONE, quality.getVisibility());
	}

	/** A long queue comes page by page; a track played alone makes a queue of its own. */
	@Test
	public void pagedQueueAndSingleTrack() throws Exception {
		SpeakerStandIn qobuz = AppHarness.speaker("Kitchen", "qobuz", 362);
		qobuz.queue.get(361).put("singleTrack", "1");
		// 360 rows is the first page the player loads. Scrolling to the end asks for the next page
		// from index 360, which brings the list to all 362 rows.
		start(qobuz, 360);
		scrollToEnd();
		waitReceived("GetPlaylist start_index=360 list_count=360");
		Wait.until(() -> queue().getAdapter().getCount() == 362);

		// Row 361 is Track 362, marked singleTrack. Playing it leaves a queue of one row, and no
		// GetPlaylist request is sent after the one from index 360.
		tapRow(361);
		waitText(R.id.player_song_name, "Track 362");
		Wait.until(() -> queue().getAdapter().getCount() == 1);
		assertEquals("GetPlaylist start_index=360 list_count=360", speaker.lastReceived("GetPlaylist"));
	}

	/** A favourite the speaker can't mark: the error is shown. */
	@Test
	public void failedFavourite() throws Exception {
		start(AppHarness.speaker("Kitchen", "qobuz", 2), 2);
		speaker.queue.clear();
		option(R.id.player_favorite_option2);
		waitReceived("SetFavorite favorite=on type=1");
		waitToast("nothing to play");
		assertEquals(string(R.string.add_track_to_favourites), optionText(R.id.player_favorite_track_text));
	}

	/**
	 * The wait compares the label with the remove text, so the check holds only once the player
	 * has taken the speaker's answer.
	 */
	private void favourite(int option, String type, int label, int removeText) {
		option(option);
		waitReceived("SetFavorite favorite=on type=" + type);
		Wait.until(() -> string(removeText).equals(optionText(label)));
	}
}
