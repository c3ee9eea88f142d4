/*
 * Tests the Amazon and Amazon Prime players with the start, query and wait helpers inherited from
 * QueuePlayerTest, against SpeakerStandIn queues. The Amazon test pages through a 400-track queue,
 * and the empty case checks the messages shown for zero tracks. The Prime test covers the like
 * buttons on a station and the options of the speaker's popup dialog. lit reads a like button's
 * drawable, and button reads a label on the latest dialog.
 */
package com.samsung.roomspeaker.player.queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SpeakerStandIn;

/** The Amazon and Amazon Prime players. */
@RunWith(RobolectricTestRunner.class)
public class AmazonPlayerTest extends QueuePlayerTest {

	@Test
	public void amazonPagesPlaysShufflesAndRepeats() throws Exception {
		start(AppHarness.speaker("Kitchen", "amazon", 400), 360);
		assertEquals(string(R.string.amazon), text(R.id.player_source_title));
		scrollToEnd();
		// The next page request starts at index 360 and asks for 360 more; the 40 tracks left
		// bring the queue to all 400 rows.
		waitReceived("GetPlaylist start_index=360 list_count=360");
		Wait.until(() -> queue().getAdapter().getCount() == 400);
		queueJobs("0", "1", "2", "3", "4");
		gonePlayShowsTheError();
	}

	/** Nothing queued: the queue says it is empty, the track that it failed. */
	@Test
	public void emptyQueueSaysSo() throws Exception {
		start(AppHarness.speaker("Kitchen", "amazon", 0), 0);
		// With zero tracks, the empty-list toast shows and the track line reads the loading-failed
		// text.
		Wait.until(() -> ShadowToast.showedToast(string(R.string.obtained_list_is_empty)));
		waitText(R.id.player_song_name, string(R.string.loading_failed));
		assertEquals(0, queue().getAdapter().getCount());
	}

	@Test
	public void primeLikesStationsAndPopups() throws Exception {
		SpeakerStandIn prime = AppHarness.speaker("Kitchen", "amazon_prime", 8);
		// Index 5, shown as Track 6, is a station with liked set to -1, which the player shows as
		// disliked.
		prime.queue.get(5).put("contentType", "station");
		prime.queue.get(5).put("liked", "-1");
		start(prime, 8);
		queueJobs("0", "1", "2", "3", "4");

		playIndex(5);
		waitText(R.id.player_song_name, "Track 6");
		View like = root.findViewById(R.id.like_btn);
		View dislike = root.findViewById(R.id.dislike_btn);
		Wait.until(() -> lit(dislike, R.drawable.now_playing_ic_dislike_selected) && lit(like, R.drawable.now_playing_ic_like));
		assertEquals(View.VISIBLE, like.getVisibility());
		// A station shows the like buttons and hides the queue button.
		assertEquals(View.GONE, visibility(R.id.player_queue_btn));
		tap(like);
		waitReceived("SetLike like=1");
		Wait.until(() -> lit(like, R.drawable.now_playing_ic_like_selected) && lit(dislike, R.drawable.now_playing_ic_dislike));
		// The like reached the speaker's own queue entry.
		assertEquals("1", prime.queue.get(5).get("liked"));

		prime.values.put("popup_title", "Prime Music");
		prime.values.put("popup_msg", "This track needs Prime.");
		// The dialog shows the ';'-separated entries as buttons in order: id 1 Later first, id 2
		// Join Prime second. Picking one sends PopupAction with its id.
		prime.values.put("popup_options", "1|Later||;2|Join Prime|www|http://music.example/join");
		playIndex(6);
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "Join Prime".equals(button(R.id.dialog_button_second)));
		assertEquals("Later", button(R.id.dialog_button_first));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_second).performClick();
		waitReceived("PopupAction option_id=2");
		Wait.until(() -> "2".equals(prime.values.get("popup_choice")));
		// Choosing an option keeps the same track playing.
		assertEquals("Track 6", text(R.id.player_song_name));

		// A single option appears on the first button; picking it sends its id and opens its URL
		// as an ACTION_VIEW intent.
		prime.values.put("popup_options", "3|Get Prime|www|http://music.example/prime");
		playIndex(6);
		Wait.until(() -> ShadowDialog.getLatestDialog().isShowing() && "Get Prime".equals(button(R.id.dialog_button_first)));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_first).performClick();
		waitReceived("PopupAction option_id=3");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://music.example/prime"), browser.getData());
		gonePlayShowsTheError();
	}

	private static boolean lit(View button, int drawable) {
		// Compares the resource id that the background drawable was created from, as Robolectric's
		// drawable shadow records it.
		return shadowOf(button.getBackground()).getCreatedFromResId() == drawable;
	}

	private static String button(int id) {
		return ((android.widget.Button) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}
