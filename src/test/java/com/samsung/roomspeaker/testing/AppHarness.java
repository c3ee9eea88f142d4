package com.samsung.roomspeaker.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.roomspeaker.activity.MainActivity;
import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.player.PlayerManager;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.player.view.BasePlayerViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.SpeakerStandIn;

/** Starts the app as its host does, against speaker stand-ins. */
public final class AppHarness {

	/** The app a previous test started: it is closed before the next start, so it hears nothing more. */
	private static ActivityController<MainActivity> running;

	private AppHarness() {
	}

	/**
	 * A stand-in speaker playing the source with a queue of tracks ("Track 1" by "Artist 1" ...,
	 * 181, 182 ... seconds long, trackId t1 ...), over the given values (key, value, key, value ...).
	 */
	public static SpeakerStandIn speaker(String name, String source, int tracks, String... values)
			throws IOException {
		Map<String, String> initial = new LinkedHashMap<String, String>();
		initial.put("spkname", name);
		initial.put("source", source);
		initial.put("playstatus", tracks > 0 ? "play" : "stop");
		for (int i = 0; i + 1 < values.length; i += 2) {
			initial.put(values[i], values[i + 1]);
		}
		SpeakerStandIn speaker = new SpeakerStandIn(0, initial);
		queue(speaker, tracks);
		return speaker;
	}

	/**
	 * Gives the speaker a queue of tracks ("Track 1" by "Artist 1" on "Album 1", 181, 182 ...
	 * seconds long, trackId t1 ...), playing from now.
	 */
	public static void queue(SpeakerStandIn speaker, int tracks) {
		for (int i = 1; i <= tracks; i++) {
			Map<String, String> track = new LinkedHashMap<String, String>();
			track.put("title", "Track " + i);
			track.put("artist", "Artist " + i);
			track.put("album", "Album " + i);
			track.put("duration", String.valueOf(180 + i));
			track.put("trackId", "t" + i);
			speaker.queue.add(track);
		}
		speaker.playStartedAt = System.currentTimeMillis();
	}

	/** The host's part of a tablet on Wi-Fi: Robolectric reports no network by default. */
	public static void onWifi() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Sets the speaker setting to the stand-ins and starts MainActivity; waits for the first speaker's player. */
	public static MainActivity start(SpeakerStandIn... speakers) {
		String[] addresses = new String[speakers.length];
		for (int i = 0; i < speakers.length; i++) {
			addresses[i] = speakers[i].getAddress();
		}
		stop();
		AppSettings.init(RuntimeEnvironment.getApplication()).setSpeakerAddresses(addresses);
		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup().visible();
		running = activity;
		if (speakers.length > 0) {
			Wait.until(() -> SpeakerManager.getInstance().getConnectedSpeaker() != null);
		}
		Wait.settle();
		return activity.get();
	}

	/**
	 * Closes the app a test started, so that it hears nothing of later tests' speakers: every test
	 * class that starts the app calls this after each test (@After).
	 */
	public static void stop() {
		if (running != null) {
			try {
				running.pause().stop().destroy();
			} catch (RuntimeException e) {
				// its listeners are removed before anything else that could fail
			}
			running = null;
		}
	}

	/** The player the app shows now. */
	public static BasePlayerViewController controller() {
		return (BasePlayerViewController) PlayerManager.getInstance().getCurrentController();
	}
}
