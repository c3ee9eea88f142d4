/*
 * Exercises CreatePlaylistDialog and AddToPlaylistDialog against one SpeakerStandIn, the only
 * speaker address set, inside a bare Activity built by Robolectric. The track ids given to the
 * create dialog become the new playlist's tracks. The add dialog then lists that playlist with its
 * track count, and a row click sends an add command. Each step is checked through the command the
 * speaker last received and the latest toast.
 */
package com.samsung.roomspeaker.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.AddToPlaylistDialog;
import com.samsung.roomspeaker.modes.controllers.services.common.playlist.CreatePlaylistDialog;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.SpeakerStandIn;

/** The playlist dialogs against the speaker stand-in: create a playlist, list it, add to it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogTest {

	private SpeakerStandIn speaker;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AppSettings.init(RuntimeEnvironment.getApplication());
		speaker = new SpeakerStandIn(0, Map.of("spkname", "Kitchen", "source", "deezer", "trackid", "77"));
		AppSettings.getInstance().setSpeakerAddresses(speaker.getAddress());
		SpeakerManager.getInstance().discover();
		// The dialogs need a connected speaker, so setUp waits for discovery to select one before
		// any test runs.
		Wait.until(() -> SpeakerManager.getInstance().getConnectedSpeaker() != null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		speaker.stop();
	}

	@Test
	public void createsListsAndAddsToPlaylists() {
		CreatePlaylistDialog create = new CreatePlaylistDialog(activity, new Integer[] {12, 13}, false);
		create.show();
		// The two submit calls differ only in whether the name field is filled; they return true
		// and then false, in that order.
		assertTrue(create.submit());
		((EditText) create.findViewById(R.id.playlist_name)).setText("Road trip");
		assertFalse(create.submit());
		Wait.until(() -> speaker.lastReceived("SetCreateCpPlaylist") != null);
		// Ids 12 and 13 from the constructor array are sent joined by a comma, and the typed name
		// is sent unchanged.
		assertEquals("SetCreateCpPlaylist playlistname=Road trip trackids=12,13",
				speaker.lastReceived("SetCreateCpPlaylist"));
		Wait.until(() -> "Road trip created".equals(ShadowToast.getTextOfLatestToast()));

		AddToPlaylistDialog add = new AddToPlaylistDialog(activity, "Deezer", false);
		add.show();
		ListView list = (ListView) add.findViewById(R.id.playlist_list);
		Wait.until(() -> list.getAdapter().getCount() == 1);
		// The single row reads "2 tracks", the two ids the playlist was created with.
		assertEquals("2 tracks", ((Map<?, ?>) list.getAdapter().getItem(0)).get("trackcount"));
		// Clicking row 0 closes the dialog at once; the add command and its toast arrive later, so
		// the test polls for them.
		list.performItemClick(null, 0, 0);
		assertFalse(add.isShowing());
		Wait.until(() -> speaker.lastReceived("SetAddCpPlaylistTrack") != null);
		// The clicked row maps to playlist id 1 on the speaker.
		assertEquals("SetAddCpPlaylistTrack playlistid=1 trackids=", speaker.lastReceived("SetAddCpPlaylistTrack"));
		Wait.until(() -> "Added to Road trip".equals(ShadowToast.getTextOfLatestToast()));
	}
}
