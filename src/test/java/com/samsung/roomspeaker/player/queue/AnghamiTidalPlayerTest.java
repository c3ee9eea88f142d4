/*
 * Tests the Anghami and TIDAL players against a speaker that AppHarness builds with numbered
 * tracks. Each test starts the app, runs the shared queue steps from QueuePlayerTest, then taps
 * the service's own options. After each tap it waits for the speaker to record the command and for
 * the toast or label that follows. Both tests start a station from the fifth track, which hides
 * the queue button. Both end by emptying the speaker's queue, so that a play request fails and its
 * message shows.
 */
package com.samsung.roomspeaker.player.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.source.MusicSource;
import com.samsung.roomspeaker.player.widgets.AudioQualityActivity;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Anghami and TIDAL players. */
@RunWith(RobolectricTestRunner.class)
public class AnghamiTidalPlayerTest extends QueuePlayerTest {

	@Test
	public void anghamiLikesAddsToPlaylistsAndStartsRadio() throws Exception {
		// Six tracks are enough for queueJobs, which plays rows 2 and 4 by their ids. The player
		// names the source Anghami in its title.
		start(AppHarness.speaker("Kitchen", "anghami", 6), 6);
		assertEquals("Anghami", text(R.id.player_source_title));
		queueJobs("t1", "t2", "t3", "t4", "t5");

		// Like toggles. The first tap sends like=true and turns the label to unlike; the second
		// sends like=false and turns it back.
		option(R.id.player_like_option);
		waitReceived("SetLike like=true");
		waitToast(string(R.string.anghami_added_to_likes));
		assertEquals(string(R.string.unlike), optionText(R.id.player_like_text));
		option(R.id.player_like_option);
		waitReceived("SetLike like=false");
		waitToast(string(R.string.anghami_removed_from_likes));
		assertEquals(string(R.string.like), optionText(R.id.player_like_text));

		// Creates a playlist on the speaker directly, outside the UI, so the add-to-playlist
		// dialog has exactly one row to wait for. The add below sends that playlist as
		// playlistid=1.
		RemoteCommandSender.request(speaker.getAddress(), "CPM?cmd=<name>SetCreateCpPlaylist</name>"
				+ "<p type=\"str\" name=\"playlistname\" val=\"Road trip\"/><p type=\"str\" name=\"trackids\" val=\"\"/>");
		option(R.id.player_playlist_option);
		ListView playlists = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_list);
		Wait.until(() -> playlists.getAdapter().getCount() == 1);
		playlists.performItemClick(null, 0, 0);
		waitReceived("SetAddCpPlaylistTrack playlistid=1 trackids=");
		waitToast(string(R.string.playlist_added, "Road trip"));
		option(R.id.player_playlist_option);
		// New playlist opens a second dialog, which becomes the latest one. Its name field and OK
		// button send the create command with the name Evening.
		ShadowDialog.getLatestDialog().findViewById(R.id.playlist_new).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.playlist_name)).setText("Evening");
		create.findViewById(R.id.playlist_create_ok).performClick();
		waitReceived("SetCreateCpPlaylist playlistname=Evening trackids=104");
		waitToast(string(R.string.playlist_created, "Evening"));

		// The radio option builds a station from the playing track. After queueJobs that is Track
		// 5, so the first station track reads Track 5 Radio 1.
		option(R.id.player_radio_option);
		waitReceived("SetCreateNewStation");
		waitText(R.id.player_song_name, "Track 5 Radio 1");
		assertEquals(View.GONE, visibility(R.id.player_queue_btn));
		// a station hides the options; shuffle and repeat stay as the queue left them
		Wait.until(() -> visibility(R.id.player_option_btn) == View.GONE);
		assertTrue(root.findViewById(R.id.player_shuffle_btn).isEnabled());
		gonePlayShowsTheError();
	}

	@Test
	public void tidalFavoursStartsRadioAndShowsHifi() throws Exception {
		// 400 tracks. Next is tapped first, so the favourite below applies to Track 2.
		start(AppHarness.speaker("Kitchen", "tidal", 400), 360);
		tap(R.id.player_next);
		waitText(R.id.player_song_name, "Track 2");
		queueJobs("t1", "t2", "t3", "t4", "t5");

		option(R.id.player_favorite_option);
		waitReceived("SetFavorite favorite=on type=1");
		waitToast(string(R.string.added_favorites));
		assertEquals(string(R.string.remove_from_favorites), optionText(R.id.player_favorite_track_text));

		// The option only starts AudioQualityActivity. The test checks that the intent carries
		// TIDAL's source id, then builds the activity from that intent itself.
		option(R.id.player_audio_quality);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioQualityActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(MusicSource.TIDAL.getId(), intent.getExtras().get(""));
		Activity quality = Robolectric.buildActivity(AudioQualityActivity.class, intent).setup().get();
		RadioGroup choices = (RadioGroup) quality.findViewById(R.id.widget_audio_quality_choices);
		// The speaker starts at high quality. Choosing HiFi sends quality=2 and shows the HiFi
		// badge on the player; choosing normal hides it again.
		Wait.until(() -> choices.getCheckedRadioButtonId() == R.id.widget_audio_quality_high);
		quality.findViewById(R.id.widget_audio_quality_hifi).performClick();
		waitReceived("SetAudioQuality quality=2");
		Wait.until(() -> visibility(R.id.player_tidal_hifi_view) == View.VISIBLE);
		quality.findViewById(R.id.widget_audio_quality_normal).performClick();
		Wait.until(() -> visibility(R.id.player_tidal_hifi_view) == View.GONE);

		option(R.id.player_track_radio_option);
		waitReceived("SetCreateNewStation");
		waitText(R.id.player_song_name, "Track 5 Radio 1");
		assertEquals(View.GONE, visibility(R.id.player_queue_btn));
		assertEquals(View.GONE, visibility(R.id.player_shuffle_btn));
		// a station has no queue to page, though the list still holds the old queue's first page
		Wait.until(queue()::isEnabled);
		// With 400 rows and a first request of start_index=0 list_count=360, a queue list would
		// ask for more on reaching the end. The station asks for nothing, so the last GetPlaylist
		// is still that first request.
		scrollToEnd();
		Wait.settle();
		assertEquals("GetPlaylist start_index=0 list_count=360", speaker.lastReceived("GetPlaylist"));
		gonePlayShowsTheError();
	}
}
