/*
 * Tests the Juke player on a new speaker and on a speaker at version 2.2. Each test checks the
 * list adapter, the My Music or My Juke option and the playlist option. The older speaker gets
 * different wording and refuses next on its last row.
 */
package com.samsung.roomspeaker.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.samsung.roomspeaker.modes.controllers.services.juke.JukeAdapter;
import com.samsung.roomspeaker.modes.controllers.services.juke.JukeDialog;
import com.samsung.roomspeaker.modes.controllers.services.jukeNew.NewJukeAdapter;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SpeakerStandIn;

/** JukeView, the player the app shows for a speaker playing Juke. */
@RunWith(RobolectricTestRunner.class)
public class JukePlayerTest extends ServicePlayerTest {

	@Test
	public void queueMyMusicAndPlaylist() throws Exception {
		start(AppHarness.speaker("Kitchen", "juke", 3), 3);
		assertTrue(queue().getAdapter() instanceof NewJukeAdapter);

		// My Music toggles with SetFavorite on and off, type=1, and its label follows each answer.
		option(R.id.player_add_my_juke_option);
		waitReceived("SetFavorite favorite=on type=1");
		Wait.until(() -> string(R.string.remove_my_music).equals(optionText(R.id.player_add_my_juke_text)));
		option(R.id.player_add_my_juke_option);
		waitReceived("SetFavorite favorite=off type=1");
		waitToast(string(R.string.deezer_remove_from_my_music));
		assertEquals(string(R.string.deezer_add_my_music), optionText(R.id.player_add_my_juke_text));

		// makePlaylist leaves one playlist, so the list has a single row and the add sends
		// playlistid=1.
		makePlaylist("Mixtape");
		assertEquals(string(R.string.add_to_playlist), optionText(R.id.player_add_to_my_mixedtapes_text));
		option(R.id.player_add_to_my_mixedtapes_option);
		ListView list = (ListView) ((JukeDialog) dialog()).findViewById(R.id.playlist_list);
		Wait.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		waitReceived("SetAddCpPlaylistTrack playlistid=1 trackids=1");
		waitToast(string(R.string.playlist_added, "Mixtape"));
	}

	/** A speaker before 2.3: the old list, My Juke and My Mixtapes; a failed next. */
	@Test
	public void oldSpeakerMyJukeAndFailedNext() throws Exception {
		// Version 2.2 with the last of three rows playing. This gives the old adapter, My Juke and
		// My Mixtapes wording, and a next that the speaker refuses.
		SpeakerStandIn juke = AppHarness.speaker("Kitchen", "juke", 3, "version", "2.2");
		juke.playIndex = 2;
		start(juke, 3);
		assertTrue(queue().getAdapter() instanceof JukeAdapter);

		option(R.id.player_add_my_juke_option);
		// Adding one item shows the count and the MY JUKE name in the toast.
		waitToast(string(R.string.items_added_to, "1", "MY JUKE"));
		assertEquals(string(R.string.remove_from_my_juke), optionText(R.id.player_add_my_juke_text));
		assertEquals(string(R.string.add_to_my_mixtapes), optionText(R.id.player_add_to_my_mixedtapes_text));

		tap(R.id.player_next);
		waitToast("the queue has no next track");
		waitText(R.id.player_song_name, "Track 3");
	}
}
