/*
 * Tests the Deezer player against a speaker from AppHarness. The first test covers a new speaker,
 * from paging a 400-row queue through playing, favouring, adding to a playlist and opening audio
 * quality. The second covers an old speaker, with the old list adapter, a refused next and a
 * favourite that fails on an empty queue.
 */
package com.samsung.roomspeaker.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.samsung.roomspeaker.common.CommonUtils;
import com.samsung.roomspeaker.common.source.MusicSource;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.AddToPlaylistDialog;
import com.samsung.roomspeaker.modes.controllers.services.deezer.DeezerListAdapter;
import com.samsung.roomspeaker.modes.controllers.services.deezerNew.DeezerNewListAdapter;
import com.samsung.roomspeaker.player.widgets.AudioQualityActivity;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SpeakerStandIn;

/** DeezerPlayerView, the player the app shows for a speaker playing Deezer. */
@RunWith(RobolectricTestRunner.class)
public class DeezerPlayerTest extends ServicePlayerTest {

	@Test
	public void pagesPlaysFavoursAddsToPlaylistAndOpensQuality() throws Exception {
		SpeakerStandIn deezer = AppHarness.speaker("Kitchen", "deezer", 400);
		// audioQuality 2 on row 0 shows the HiFi badge for the first track. Row 2 lacks it, so the
		// badge hides after the play below.
		deezer.queue.get(0).put("audioQuality", "2");
		start(deezer, 360);
		View hifi = root.findViewById(R.id.player_tidal_hifi_view);
		assertEquals(View.VISIBLE, hifi.getVisibility());
		// A speaker with the default version gets the new list adapter.
		assertTrue(queue().getAdapter() instanceof DeezerNewListAdapter);
		assertEquals(CommonUtils.formatTime(181), text(R.id.player_time_length));

		// 400 rows with a first request of 360: reaching the end asks from index 360 for 360 more,
		// and after the remaining 40 arrive the list holds 400.
		scrollToEnd();
		waitReceived("GetPlaylist start_index=360 list_count=360");
		Wait.until(() -> queue().getAdapter().getCount() == 400);

		tapRow(2);
		waitReceived("SetPlayCpPlaylistTrack selectitemid=t3");
		waitText(R.id.player_song_name, "Track 3");
		assertEquals(2, speaker.playIndex);
		assertEquals(View.GONE, hifi.getVisibility());

		option(R.id.player_favorite_option);
		waitToast(string(R.string.added_favorites));
		assertEquals("true", speaker.queue.get(2).get("favorite"));
		assertEquals(string(R.string.remove_from_favorite_tracks), optionText(R.id.player_favorite_text));

		// makePlaylist leaves one playlist on the speaker. The dialog lists it, and the add sends
		// it as playlistid=1.
		makePlaylist("Road trip");
		option(R.id.player_playlist_option);
		AddToPlaylistDialog playlists = (AddToPlaylistDialog) dialog();
		ListView list = (ListView) playlists.findViewById(R.id.playlist_list);
		Wait.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		waitReceived("SetAddCpPlaylistTrack playlistid=1 trackids=");
		waitToast(string(R.string.playlist_added, "Road trip"));

		option(R.id.player_audio_quality);
		Intent quality = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioQualityActivity.class.getName(), quality.getComponent().getClassName());
		assertEquals(MusicSource.DEEZER.getId(), quality.getExtras().get(""));
	}

	/** An old speaker: the old list, no playlist or quality option; failed answers. */
	@Test
	public void oldSpeakerAndFailures() throws Exception {
		// Version 2.0 with the last of two rows playing. The player uses the old list adapter,
		// next is refused, and the playlist and quality options are hidden.
		SpeakerStandIn deezer = AppHarness.speaker("Kitchen", "deezer", 2, "version", "2.0");
		deezer.playIndex = 1;
		start(deezer, 2);
		assertTrue(queue().getAdapter() instanceof DeezerListAdapter);
		tap(R.id.player_next);
		waitToast("the queue has no next track");
		waitText(R.id.player_song_name, "Track 2");

		// An empty queue makes the favourite fail. SetFavorite is still sent, but the label
		// returns to add and the option is enabled again.
		speaker.queue.clear();

		option(R.id.player_favorite_option);
		assertEquals(View.GONE, options.findViewById(R.id.player_playlist_option).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.player_audio_quality).getVisibility());
		waitReceived("SetFavorite favorite=on type=1");
		Wait.until(() -> string(R.string.add_to_favorite_track).equals(optionText(R.id.player_favorite_text))
				&& options.findViewById(R.id.player_favorite_option).isEnabled());
	}
}
