/*
 * Runs SpeakerManager discovery, speaker selection and VolumeController changes against
 * SpeakerStandIn instances, and also the error paths of RemoteCommandSender. Each test sets
 * speaker addresses in AppSettings, calls discover, then polls with Wait.until for the expected
 * speakers instead of asserting right away. setUp reinitialises AppSettings and starts two
 * SpeakerStandIn instances with fixed name, volume and source values, and tearDown stops them. The
 * SpeakerManager singleton is the same object in every test.
 */
package com.samsung.roomspeaker.common.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.RemoteResponseListener;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.speaker.enums.MuteStatus;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.common.speaker.model.VolumeController;
import com.samsung.roomspeaker.testing.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpeakerManagerTest {

	private SpeakerStandIn kitchen;
	private SpeakerStandIn bedroom;
	/**
	 * The singleton is shared by all tests, so each test sets the addresses it wants in
	 * AppSettings before calling discover.
	 */
	private final SpeakerManager manager = SpeakerManager.getInstance();

	@Before
	public void setUp() throws Exception {
		// This runs before any test calls AppSettings.getInstance() to store speaker addresses.
		AppSettings.init(RuntimeEnvironment.getApplication());
		kitchen = new SpeakerStandIn(0, Map.of("spkname", "Kitchen", "volume", "10", "maxvolume", "40",
				"source", "TuneIn"));
		bedroom = new SpeakerStandIn(0, Map.of("spkname", "Bedroom", "volume", "30", "maxvolume", "60",
				"source", "Deezer"));
	}

	@After
	public void tearDown() {
		kitchen.stop();
		bedroom.stop();
	}

	/**
	 * Returns a loopback address whose port was just free. The ServerSocket on port 0 takes a free
	 * port, and try-with-resources closes it before the string is used, so nothing listens there.
	 */
	private static String deadAddress() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "127.0.0.1:" + socket.getLocalPort();
		}
	}

	@Test
	public void findsSpeakersSelectsAndFollowsVolumeAndMute() throws Exception {
		// The unreachable address sits between the two speakers. Waiting for exactly two found
		// speakers shows that it is skipped, and that Kitchen and Bedroom keep their listed order.
		AppSettings.getInstance().setSpeakerAddresses(kitchen.getAddress(), deadAddress(), bedroom.getAddress());
		manager.discover();
		Wait.until(() -> manager.getAllSpeakers().size() == 2);

		SpeakerDevice first = manager.getAllSpeakers().get(0);
		SpeakerDevice second = manager.getAllSpeakers().get(1);
		assertEquals("Kitchen", first.getName());
		assertEquals(kitchen.values.get("macaddr"), first.getMacAddress());
		assertEquals(10f, first.getVolume(), 0f);
		assertEquals(40, first.getMaxVolume());
		assertEquals("TuneIn", first.getNowPlaying().getName());
		assertEquals("Bedroom", second.getName());
		assertEquals("Deezer", second.getNowPlaying().getName());
		// With nothing selected yet, the first discovered speaker becomes the connected one.
		assertSame(first, manager.getConnectedSpeaker());

		manager.selectSpeaker(second);
		assertSame(second, manager.getConnectedSpeaker());

		VolumeController.getInstance().setVolume(second, 45f, true);
		VolumeController.getInstance().setMute(second, MuteStatus.ON, true);
		Wait.until(() -> second.getVolume() == 45f && second.getMute() == MuteStatus.ON);
		assertEquals("45", bedroom.values.get("volume"));
		assertEquals("on", bedroom.values.get("mute"));
		// Kitchen still at 10 shows that the change went only to the speaker passed to setVolume
		// and setMute.
		assertEquals(10f, first.getVolume(), 0f);
	}

	@Test
	public void commandPathErrors() throws Exception {
		// an "ng" answer reaches the listeners as not ok and leaves the model alone
		AppSettings.getInstance().setSpeakerAddresses(kitchen.getAddress());
		manager.discover();
		Wait.until(() -> manager.getConnectedSpeaker() != null);
		final List<UicResponse> answers = new ArrayList<UicResponse>();
		RemoteResponseListener listener = answers::add;
		// The listener is registered statically on RemoteCommandSender, so the finally block
		// removes it to keep later tests from adding to answers.
		RemoteCommandSender.addResponseListener(listener);
		try {
			RemoteCommandSender.send("UIC?cmd=<name>NoSuchCommand</name>");
			Wait.until(() -> answers.size() == 1);
			assertFalse(answers.get(0).isOk());
			assertEquals(kitchen.getAddress(), answers.get(0).getAddress());
		} finally {
			RemoteCommandSender.removeResponseListener(listener);
		}

		// a speaker that does not answer, and one whose answer is not XML, give no answer
		assertNull(RemoteCommandSender.request(deadAddress(), "UIC?cmd=<name>GetMainInfo</name>"));
		// A local HTTP server on a free port answers every path with status 200 and a truncated
		// XML body, so request gets a reply that cannot be parsed.
		HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		garbage.createContext("/", exchange -> {
			byte[] body = "<UIC><method>MainInfo".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		garbage.start();
		try {
			assertNull(RemoteCommandSender.request("127.0.0.1:" + garbage.getAddress().getPort(),
					"UIC?cmd=<name>GetMainInfo</name>"));
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			garbage.stop(0);
		}
	}
}
