/*
 * Tests each player without a queue against a speaker from AppHarness whose rows each get a cover
 * URL. A test calls speaker() to build the speaker and tune its rows and values, then launch() to
 * start the app and wait for the first title. It then taps views and waits until the speaker's
 * recorded commands or values agree with the player's texts, drawables and toasts. Taps go through
 * tap(), which waits for the view to be enabled. options() opens the options dialog and reads its
 * rows from the latest dialog. The harness and the speaker are stopped after each test.
 */
package com.samsung.roomspeaker.player.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.samsung.roomspeaker._genwidget.InternetImageView;
import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;
import com.samsung.roomspeaker.player.widgets.PlayerRepeatButton;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.SpeakerStandIn;

/**
 * The players with no queue (TuneIn, Deezer radio, Pandora, 8tracks, iHeartRadio, SiriusXM, USB)
 * as the app shows them for a stand-in speaker playing their source: the track as the speaker's
 * answers come, and the user's taps reaching the speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port")
public class StationPlayersTest {

	/** Covers at an address where nothing answers: the player only has to ask for them. */
	static final String COVER = "http://127.0.0.1:9/cover/";

	/**
	 * Set by speaker(). It stays null if a test fails before building one, which stopSpeaker
	 * allows for.
	 */
	private SpeakerStandIn speaker;
	/**
	 * The player's root view, taken at launch. The USB test takes it again after picking the
	 * speaker anew, and the text, background and cover helpers read whichever root is current.
	 */
	private View root;

	@After
	public void stopSpeaker() {
		// Stops the app before the speaker it talks to.
		AppHarness.stop();
		if (speaker != null) {
			speaker.stop();
		}
	}

	@Test
	public void tuneInShowsTheStationAndFollowsIt() throws Exception {
		// Renames the first row so that the station name is what launch waits for. The artist and
		// cover still come from row 0.
		speaker("tunein", 2).queue.get(0).put("name", "Jazz FM");
		launch("Jazz FM");
		assertEquals("Artist 1", text(R.id.player_song_artist));
		assertEquals(COVER + "t1", cover());
		View options = options();
		TextView follow = (TextView) options.findViewById(R.id.player_like_text);
		assertEquals(str(R.string.follow_this_station), follow.getText().toString());

		// Following sends SetStationFavorite favorite=on and changes the label on the same options
		// view.
		tap(options.findViewById(R.id.player_like_option));
		waitToast(str(R.string.added_following_list));
		assertEquals("SetStationFavorite favorite=on", speaker.lastReceived("SetStationFavorite"));
		assertEquals(str(R.string.tunein_followed_station), follow.getText().toString());
	}

	@Test
	public void tuneInStationWithNoArtistHidesIt() throws Exception {
		speaker("tunein", 1).queue.get(0).remove("artist");
		launch("Track 1");
		// A missing artist leaves the artist view INVISIBLE rather than GONE, so the layout keeps
		// its space.
		assertEquals(View.INVISIBLE, root.findViewById(R.id.player_song_artist).getVisibility());
		TextView follow = (TextView) options().findViewById(R.id.player_like_text);
		assertEquals(str(R.string.follow_this_station), follow.getText().toString());
	}

	@Test
	public void deezerRadioNextWaitsForTheSpeakersAnswer() throws Exception {
		speaker("deezer_radio", 2);
		launch("Track 1");
		View next = root.findViewById(R.id.player_next);
		tap(next);
		// Next turns disabled at once and stays so until the speaker answers with Track 2.
		assertFalse(next.isEnabled());
		waitText(R.id.player_song_name, "Track 2");
		assertEquals("Artist 2", text(R.id.player_song_artist));
		assertTrue(next.isEnabled());

		// nothing left to play: the speaker refuses and the player says why
		speaker.queue.clear();
		tap(next);
		waitToast("nothing to play");
		// Next comes back enabled after a refusal as well.
		assertTrue(next.isEnabled());
	}

	@Test
	public void pandoraRatesSkipsBookmarksExplainsAndAsksWhetherAnyoneStillListens() throws Exception {
		// Three rows on a station named Jazz. Row 0 carries the text that the why-this-track
		// dialog should show.
		speaker("pandora", 3, "station", "Jazz").queue.get(0).put("explain", "It swings");
		launch("Track 1");
		assertEquals("Pandora / Jazz", text(R.id.player_source_title));
		// 3:01 is 181 seconds (3 × 60 + 1), the same length the Deezer test formats with
		// CommonUtils.formatTime(181).
		assertEquals("3:01", text(R.id.player_time_length));

		tap(root.findViewById(R.id.thumb_up_btn));
		waitToast(str(R.string.you_like_the_song, "Track 1", "Artist 1"));
		// Thumb up sends SetLike like=1 and selects the up drawable. The settle below lets that
		// exchange finish before the down tap.
		assertEquals("SetLike like=1", speaker.lastReceived("SetLike"));
		assertEquals(R.drawable.now_playing_ic_like_selected, background(R.id.thumb_up_btn));
		Wait.settle();
		tap(root.findViewById(R.id.thumb_down_btn));
		// the track, asked again after the rating, comes with its rating
		Wait.until(() -> "-1".equals(speaker.queue.get(0).get("rating")) && "Track 1".equals(text(R.id.player_song_name))
				&& background(R.id.thumb_down_btn) == R.drawable.now_playing_ic_dislike_selected);
		// The down rating clears the selected up drawable.
		assertEquals(R.drawable.now_playing_ic_like, background(R.id.thumb_up_btn));

		tap(options().findViewById(R.id.player_bookmark_option));
		waitToast(str(R.string.pandora_bookmark_added));
		// Why this track shows row 0's explain text as the dialog message.
		tap(options().findViewById(R.id.player_why_this_track_option));
		Wait.until(() -> "It swings".equals(dialogText(R.id.dialog_message)));

		// the listening time is up: at the next track Pandora pauses and asks
		speaker.values.put("stillthere", "ask");
		// With stillthere set to ask, this next still plays Track 2, but playstatus turns to pause
		// and the player asks. The dialog's second button sets playstatus back to play.
		tap(root.findViewById(R.id.player_next));
		waitText(R.id.player_song_name, "Track 2");
		Wait.until(() -> str(R.string.pandora_are_you_still_there).equals(dialogText(R.id.dialog_message)));
		assertEquals("pause", speaker.values.get("playstatus"));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_second));
		Wait.until(() -> "play".equals(speaker.values.get("playstatus")));

		// a track with no title after one with a title
		speaker.queue.get(2).remove("title");
		// Row 2 has no title, so the wait is on the artist, which does change.
		tap(root.findViewById(R.id.player_next));
		waitText(R.id.player_song_artist, "Artist 3");
	}

	@Test
	public void eightTracksSkipsLikesTheMixStarsTheTrackAndTellsAboutTheMix() throws Exception {
		// mix names the 8tracks mix that appears in the source title and in the about dialog.
		speaker("eight_tracks", 3, "mix", "Road Trip");
		launch("Track 1");
		assertEquals("8tracks / Road Trip", text(R.id.player_source_title));
		assertEquals(COVER + "t1", cover());
		tap(root.findViewById(R.id.player_next));
		waitText(R.id.player_song_name, "Track 2");

		View options = options();
		// Liking the mix sets mixliked on the speaker. The label is read from the options view
		// captured first, so it has to update in place.
		tap(options.findViewById(R.id.player_like_mix_option));
		waitToast(str(R.string.added_to_liked));
		assertEquals("true", speaker.values.get("mixliked"));
		assertEquals(str(R.string.remove_from_liked), dialogText(options, R.id.player_like_mix_text));
		// Starring marks the playing track as favourite, which is row 1 after the next above.
		tap(options().findViewById(R.id.player_star_option));
		waitToast(str(R.string.added_to_favorite_tracks));
		assertEquals("true", speaker.queue.get(1).get("favorite"));
		assertEquals(str(R.string.remove_from_favorite_tracks), dialogText(options, R.id.player_star_text));

		tap(options().findViewById(R.id.about_this_mix_option));
		assertEquals("Road Trip", dialogText(R.id.dialog_song_mix));
		assertEquals("Track 2", dialogText(R.id.dialog_song_title));

		// a track with no title after one with a title
		speaker.queue.get(2).remove("title");
		tap(root.findViewById(R.id.player_next));
		waitText(R.id.player_song_artist, "Artist 3");
	}

	@Test
	public void iHeartShowsTheSongsRatingScansRatesAndFavouritesTheStation() throws Exception {
		// Row 0 arrives already liked, so thumb up starts selected, and next shows the scan
		// drawable.
		speaker("i_heart", 3, "station", "Z100").queue.get(0).put("likeStatus", "1");
		launch("Track 1");
		assertEquals("iHeartRadio / Z100", text(R.id.player_source_title));
		assertEquals(COVER + "t1", cover());
		assertEquals(R.drawable.now_playing_ic_like_selected, background(R.id.thumb_up_btn));
		assertEquals(R.drawable.now_playing_ic_scan, background(R.id.player_next));

		tap(root.findViewById(R.id.thumb_down_btn));
		waitToast(str(R.string.station_dislike_thanks_for_the_feedback));
		// A dislike is stored as likeStatus 0 on row 0. The next track carries its own rating, so
		// the down drawable shows unselected again.
		Wait.until(() -> "0".equals(speaker.queue.get(0).get("likeStatus")));
		assertEquals(R.drawable.now_playing_ic_dislike_selected, background(R.id.thumb_down_btn));
		tap(root.findViewById(R.id.player_next));
		waitText(R.id.player_song_name, "Track 2");
		assertEquals(R.drawable.now_playing_ic_dislike, background(R.id.thumb_down_btn));
		tap(root.findViewById(R.id.thumb_up_btn));
		// Thumb up on Track 2 sets likeStatus 1 on row 1, not on row 0.
		Wait.until(() -> "1".equals(speaker.queue.get(1).get("likeStatus")));

		View options = options();
		// The plus option favourites the station with SetStationFavorite favorite=on.
		tap(options.findViewById(R.id.player_plus_option));
		waitToast(str(R.string.station_added_to_your_favorites));
		assertEquals("SetStationFavorite favorite=on", speaker.lastReceived("SetStationFavorite"));
		assertEquals(str(R.string.remove_from_favorites), dialogText(options, R.id.player_plus_text));

		// a track with no title after one with a title
		speaker.queue.get(2).remove("title");
		tap(root.findViewById(R.id.player_next));
		waitText(R.id.player_song_artist, "Artist 3");
	}

	@Test
	public void iHeartOnDemandShowsTheProgressAndNoStation() throws Exception {
		// With sourcetype custom, the title is the plain iheart string without the Z100 station,
		// and the progress bar shows.
		speaker("i_heart", 1, "station", "Z100", "sourcetype", "custom");
		launch("Track 1");
		assertEquals(str(R.string.iheart), text(R.id.player_source_title));
		assertEquals(View.VISIBLE, root.findViewById(R.id.rl_music_progress_controller).getVisibility());
	}

	@Test
	public void siriusXmGoesLiveAndAddsAndRemovesFavourites() throws Exception {
		// live=false with row 0 already a favourite, so the options offer Go live and removal from
		// favourites.
		speaker("siriusxm", 3, "live", "false").queue.get(0).put("favorite", "true");
		launch("Track 1");
		assertEquals("Artist 1", text(R.id.player_song_artist));
		assertEquals(COVER + "t1", cover());
		View options = options();
		assertEquals(str(R.string.sirius_go_live), dialogText(options, R.id.player_go_live_text));
		assertEquals(str(R.string.remove_from_favorites), dialogText(options, R.id.player_favorite_track_text));

		tap(options.findViewById(R.id.player_favorite_option));
		waitToast(str(R.string.removed_favorites));
		assertEquals(str(R.string.add_to_favorites), dialogText(options, R.id.player_favorite_track_text));

		// Going live sends GoLive and jumps to the last row, Track 3. The favourite added
		// afterwards lands on row 2.
		tap(options().findViewById(R.id.player_go_live_option));
		waitText(R.id.player_song_name, "Track 3");
		assertEquals("GoLive", speaker.lastReceived("GoLive"));
		assertEquals(str(R.string.sirius_live), dialogText(options, R.id.player_go_live_text));
		tap(options().findViewById(R.id.player_favorite_option));
		waitToast(str(R.string.added_favorites));
		assertEquals("true", speaker.queue.get(2).get("favorite"));
		assertEquals(str(R.string.remove_from_favorites), dialogText(options, R.id.player_favorite_track_text));
	}

	@Test
	public void usbPlayPauseMovesRepeatAndShuffleReachTheSpeaker() throws Exception {
		// function usb with usbstatus connected gives the player usable buttons. Play shows
		// checked while the speaker plays.
		speaker("usb", 2, "function", "usb", "usbstatus", "connected");
		launch("Track 1");
		assertEquals("3:01", text(R.id.player_time_length));
		ToggleButton play = (ToggleButton) root.findViewById(R.id.player_play_pause);
		Wait.until(play::isChecked);
		tap(play);
		// Each tap flips playstatus on the speaker, and the toggle follows.
		Wait.until(() -> "pause".equals(speaker.values.get("playstatus")) && !play.isChecked());
		tap(play);
		Wait.until(() -> "play".equals(speaker.values.get("playstatus")) && play.isChecked());

		tap(root.findViewById(R.id.player_next));
		waitText(R.id.player_song_name, "Track 2");
		tap(root.findViewById(R.id.player_prev));
		waitText(R.id.player_song_name, "Track 1");

		PlayerRepeatButton repeat = (PlayerRepeatButton) root.findViewById(R.id.player_repeat_btn);
		// One tap gives repeat one on the speaker.
		tap(repeat);
		Wait.until(() -> "one".equals(speaker.repeat));
		tap(root.findViewById(R.id.player_shuffle_btn));
		// Turning shuffle on also puts the repeat button back to OFF, while the shuffle drawable
		// switches on.
		Wait.until(() -> speaker.shuffle);
		Wait.until(() -> repeat.getRepeatType() == RepeatMode.OFF);
		assertEquals(R.drawable.music_player_ic_shuffle_on,
				shadowOf(((android.widget.ImageButton) root.findViewById(R.id.player_shuffle_btn)).getDrawable())
						.getCreatedFromResId());
	}

	@Test
	public void usbButtonsFollowTheStorageWithNoFileConnectedAndRemoved() throws Exception {
		speaker("usb", 2, "function", "usb", "usbstatus", "no_file");
		// With no_file no title will show, so launch gets null and the test waits for
		// loading_failed itself.
		launch(null);
		View play = root.findViewById(R.id.player_play_pause);
		View next = root.findViewById(R.id.player_next);
		waitText(R.id.player_song_name, str(R.string.loading_failed));
		assertFalse(play.isEnabled() || next.isEnabled());

		// a stick with files, and the speaker picked again
		speaker.values.put("usbstatus", "connected");
		ListView speakers = (ListView) root.getRootView().findViewById(R.id.main_speaker_list);
		// Picking the first speaker row again makes the player load with the new storage status.
		// The root view is taken afresh afterwards.
		speakers.performItemClick(null, 0, 0);
		root = AppHarness.controller().getRootView();
		waitText(R.id.player_song_name, "Track 1");
		View playing = root.findViewById(R.id.player_play_pause);
		Wait.until(playing::isEnabled);

		// the stick pulled out: the speaker refuses, and the player learns why
		speaker.values.put("usbstatus", "disconnected");
		// With usbstatus disconnected the play tap is refused. The toast carries the error code,
		// and play and next turn disabled.
		tap(playing);
		waitToast(str(R.string.player_error_code, "usb_disconnected"));
		Wait.until(() -> !playing.isEnabled() && !root.findViewById(R.id.player_next).isEnabled());
	}

	// helpers

	/** A stand-in speaker playing the source, each row with a cover. */
	private SpeakerStandIn speaker(String source, int tracks, String... values) throws Exception {
		// Keeps the speaker in the field for stopSpeaker, then gives each row a cover of COVER
		// plus its trackId. Row 0's cover is therefore COVER + t1.
		speaker = AppHarness.speaker("Kitchen", source, tracks, values);
		for (Map<String, String> row : speaker.queue) {
			row.put("thumbnailUrl", COVER + row.get("trackId"));
		}
		return speaker;
	}

	/** Starts the app and waits for the player to show the song. */
	private void launch(String song) {
		AppHarness.start(speaker);
		root = AppHarness.controller().getRootView();
		// A null song skips the wait, for a player that shows no title.
		if (song != null) {
			waitText(R.id.player_song_name, song);
		}
	}

	/** Taps the view as the user can: once it is enabled. */
	private static void tap(View view) {
		// Waiting for enabled keeps a tap from being lost while a button is off between a command
		// and its answer, as next is for Deezer radio.
		Wait.until(view::isEnabled);
		view.performClick();
	}

	/** Opens the player's options; its rows. */
	private View options() {
		tap(root.findViewById(R.id.player_option_btn));
		// Returns the whole window of the latest dialog, so the options dialog must be the last
		// one shown.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void waitText(int id, String expected) {
		Wait.until(() -> expected.equals(text(id)));
	}

	private static void waitToast(String expected) {
		Wait.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog or no such view, so Wait.until conditions that call
		// equals on the result stay false instead of throwing.
		return dialog == null ? null : dialogText(dialog.getWindow().getDecorView(), id);
	}

	private static String dialogText(View dialog, int id) {
		TextView text = (TextView) dialog.findViewById(id);
		return text == null ? null : text.getText().toString();
	}

	private int background(int id) {
		// The resource id the background drawable was created from, for comparison with R.drawable
		// ids.
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private String cover() {
		// Reads the URL the album art was asked to load, so no image has to arrive.
		return ((InternetImageView) root.findViewById(R.id.player_album_art)).getImageLoadListener().getCoverSource();
	}

	private static String str(int id, Object... args) {
		// Formats the string through the app's resources, filling in its arguments.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}
}
