/*
 * Each test discovers the kitchen speaker, sends the broadcast that asks for the source's player
 * service and reads the replies that reach the registered Handler. The Handler copies every
 * message into a list, and next(code) walks that list forward from the last one taken, so the
 * assertions follow the order of the replies. setUp gives the speaker a three-track playing queue;
 * tearDown unregisters the Handler and stops the speaker.
 */
package com.samsung.roomspeaker.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.speaker.enums.RepeatMode;
import com.samsung.roomspeaker.common.speaker.model.NowPlaying;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.player.view.MessageSender;
import com.samsung.roomspeaker.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SpeakerStandIn;

/**
 * The player core against the speaker stand-in: a controller's Handler connects to its source's
 * player service through PlayerManager, drives the stand-in's queue with MessageSender and gets the
 * answers as the codes and Bundles the controllers read.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private SpeakerStandIn kitchen;
	/**
	 * Copies of every message the controller Handler received, in arrival order.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * Index just past the last message next returned; searches start here, so a consumed reply is
	 * never matched again.
	 */
	private int taken;

	/** The controller's Handler, as BasePlayerViewController registers it. */
	private final Handler controller = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, since the looper recycles the original once
			// handleMessage returns.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		AppSettings.init(RuntimeEnvironment.getApplication());
		PlayerManager.init(RuntimeEnvironment.getApplication());
		// The Handler is set before discovery and connect, so it sees replies from the start.
		PlayerManager.getInstance().setPlayerHandler(controller);
		kitchen = new SpeakerStandIn(0, Map.of("spkname", "Kitchen", "source", "deezer"));
		kitchen.queue.add(track("t1", "First", "Ann", "Morning", 180));
		kitchen.queue.add(track("t2", "Second", "Bob", "Noon", 200));
		kitchen.queue.add(track("t3", "Third", "Cy", "Night", 220));
		kitchen.values.put("playstatus", "play");
		kitchen.playStartedAt = System.currentTimeMillis();
	}

	@After
	public void tearDown() {
		PlayerManager.getInstance().setPlayerHandler(null);
		kitchen.stop();
	}

	/**
	 * Builds one queue entry; the thumbnail URL is built from the id, as the next-track check
	 * expects.
	 */
	private static Map<String, String> track(String id, String title, String artist, String album, int duration) {
		Map<String, String> track = new HashMap<String, String>();
		track.put("trackId", id);
		track.put("title", title);
		track.put("artist", artist);
		track.put("album", album);
		track.put("thumbnailUrl", "http://covers/" + id + ".png");
		track.put("duration", String.valueOf(duration));
		return track;
	}

	private void discover(String... addresses) {
		AppSettings.getInstance().setSpeakerAddresses(addresses);
		SpeakerManager.getInstance().discover();
		if (addresses.length > 0) {
			Wait.until(() -> SpeakerManager.getInstance().getConnectedSpeaker() != null);
		}
	}

	/** What BasePlayerViewController.startPlayer broadcasts. */
	private static void connect(String source) {
		Intent intent = new Intent("com.samsung.rsmainserver.broadcast_connect_player_service");
		intent.putExtra("service_to_connect", "com.samsung.rsmainserver.broadcast_player_service_connected_" + source);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/** The data of the next message with this code; the messages before it are passed over. */
	private Bundle next(int code) {
		// Waits for the code at or after taken, then moves taken past it. For example, with
		// [20022, 20004, 20026] and taken 1, next(20026) returns index 2 and sets taken to 3, so a
		// later next(20004) waits for a new reply.
		Wait.until(() -> indexOf(code) >= 0);
		int index = indexOf(code);
		taken = index + 1;
		return messages.get(index).getData();
	}

	private int indexOf(int code) {
		for (int i = taken; i < messages.size(); i++) {
			if (messages.get(i).what == code) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void controllerConnectsAndDrivesTheStandInsQueue() {
		discover(kitchen.getAddress());
		connect("deezer");
		// Once 20022 arrives, the player service must be set.
		next(20022);
		assertNotNull(PlayerManager.getInstance().getPlayerService());
		NowPlaying nowPlaying = SpeakerManager.getInstance().getConnectedSpeaker().getPlayerInfo();
		MessageSender sender = new MessageSender();

		// Pausing answers 20004 with a true status and then 20026 with a play time; both the
		// speaker and NowPlaying show paused.
		sender.pause();
		assertTrue(next(20004).getBoolean("player_response_status"));
		assertNotNull(next(20026).getString("play_time"));
		assertEquals("pause", kitchen.values.get("playstatus"));
		assertFalse(nowPlaying.isPlaying());

		sender.play();
		next(20003);
		next(20016);
		assertEquals("play", kitchen.values.get("playstatus"));
		assertTrue(nowPlaying.isPlaying());

		// Next answers 20005 and then 20001, whose track parcel comes from the second queue entry
		// with its title, artist, album, thumbnail, duration and play status.
		sender.next();
		next(20005);
		UicSongItem second = next(20001).getParcelable("player_new_track");
		assertEquals(1, kitchen.playIndex);
		assertEquals("Second", second.title);
		assertEquals("Bob", second.artist);
		assertEquals("Noon", second.album);
		assertEquals("http://covers/t2.png", second.thumbnailUrl);
		assertEquals(200, second.duration);
		assertEquals("play", second.playStatus);

		sender.previous();
		next(20015);
		assertEquals("First", next(20001).<UicSongItem>getParcelable("player_new_track").title);
		assertEquals(0, kitchen.playIndex);

		// Repeat mode 2 comes back as all in 20008, on the speaker and as RepeatMode.ALL.
		sender.sendRepeatMode(2);
		assertEquals("all", next(20008).getString("repeat_mode"));
		assertEquals("all", kitchen.repeat);
		assertEquals(RepeatMode.ALL, nowPlaying.getRepeatMode());

		sender.sendShuffle(true);
		assertTrue(next(20009).getBoolean("shuffle_mode"));
		assertTrue(kitchen.shuffle);
		assertTrue(nowPlaying.isShuffleOn());

		sender.requestPlayTime();
		Bundle time = next(10019);
		assertNotNull(time.getString("current_play_time"));
		// The length is 180 because previous returned to the first track.
		assertEquals("180", time.getString("time_length"));
		assertTrue(time.getBoolean("can_start_timer"));

		sender.requestTrackInfo();
		// A track info request answers 20001 with the track and the repeat and shuffle states set
		// above, and updates NowPlaying.
		Bundle status = next(20001);
		UicSongItem first = status.getParcelable("player_new_track");
		assertEquals("First", first.title);
		assertEquals("play", first.playStatus);
		assertNotNull(first.playTime);
		assertEquals("all", status.getString("repeat_mode"));
		assertTrue(status.getBoolean("shuffle_mode"));
		assertEquals("First", nowPlaying.getTrackInfo().title);
	}

	@Test
	public void withoutConnectedSpeakerOrKnownSourceTheServiceCantConnect() {
		// No speaker is connected here, so connecting answers 20034 and leaves both service and
		// service handler null; an unknown source with a connected speaker answers the same.
		discover();
		connect("deezer");
		next(20034);
		assertNull(PlayerManager.getInstance().getPlayerService());
		assertNull(PlayerManager.getInstance().getServiceHandler());

		discover(kitchen.getAddress());
		connect("no_such_source");
		next(20034);
		assertNull(PlayerManager.getInstance().getPlayerService());
	}

	@Test
	public void ngAnswerArrivesAsFailure() {
		// At the last of three tracks next fails: the reply carries a false status with the
		// speaker's error code and message, and the index stays 2.
		kitchen.playIndex = 2;
		discover(kitchen.getAddress());
		connect("deezer");
		next(20022);

		new MessageSender().next();
		Bundle failure = next(20005);
		assertFalse(failure.getBoolean("player_response_status"));
		assertEquals("no_next_track", failure.getString("error_code"));
		assertEquals("the queue has no next track", failure.getString("error_message"));
		assertEquals(2, kitchen.playIndex);
	}

	@Test
	public void answersWithoutCodeAreDropped() {
		discover(kitchen.getAddress());
		connect("deezer");
		next(20022);

		// Neither raw command adds a message, though NoSuchCommand does reach the speaker; so
		// after next(20016) there are exactly two messages, 20022 and 20016.
		RemoteCommandSender.send("UIC?cmd=<name>GetVolume</name>");
		RemoteCommandSender.send("UIC?cmd=<name>NoSuchCommand</name>");
		new MessageSender().requestPlayStatus();
		next(20016);
		assertEquals(taken, messages.size());
		assertEquals(20016, messages.get(taken - 1).what);
		assertEquals(2, taken);
		assertTrue(kitchen.lastReceived("NoSuchCommand") != null);
	}
}
