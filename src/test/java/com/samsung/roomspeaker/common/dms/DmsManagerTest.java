/*
 * Checks the app's DMS lifecycle with Wi-Fi on through AppHarness.onWifi. setUp initialises
 * AppSettings, reads the local IP, sets the speaker addresses and starts discovery. Each test then
 * creates or starts the DMS and waits on its status, uuid, database and icon files. The
 * SpeakerStandIn speakers record every command, so the SetIpInfo they receive can be matched and
 * counted.
 */
package com.samsung.roomspeaker.common.dms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DmsManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppSettings.init(app);
		AppHarness.onWifi();
		AppSettings.localIpAddress = AppSettings.readLocalIpAddress();
		AppSettings.getInstance().setSpeakerAddresses();
		SpeakerManager.getInstance().discover();
	}

	/**
	 * Counts exact matches among all received commands, so a repeated SetIpInfo shows as a higher
	 * count.
	 */
	private static long count(SpeakerStandIn speaker, String command) {
		return speaker.received.stream().filter(command::equals).count();
	}

	/**
	 * True only when every icon of this device type's DmsDeviceInfo has a file in the app's files
	 * directory.
	 */
	private boolean iconsWritten() {
		for (DmsDeviceInfo.DmsDeviceIcon icon : new DmsDeviceInfo(AppSettings.getDeviceType() == 1).icons) {
			if (!app.getFileStreamPath(icon.getFileName()).isFile()) {
				return false;
			}
		}
		return true;
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	@Test
	public void theAppTellsTheSpeakersItFindsAndRestarts() throws Exception {
		SpeakerStandIn kitchen = new SpeakerStandIn(0, Map.of("spkname", "Kitchen"));
		SpeakerStandIn bedroom = new SpeakerStandIn(0, Map.of("spkname", "Bedroom"));
		try {
			AppSettings.setDmsUuid(null);
			// the app makes its DMS before it finds the speakers
			AppHarness.start(kitchen, bedroom);
			DmsManager dms = AppSettings.getDmsManager();
			// Both speakers must receive SetIpInfo and the database must be ready; settle then
			// lets remaining work finish before the exact checks.
			Wait.until(() -> dms.isDbReady() && kitchen.lastReceived("SetIpInfo") != null
					&& bedroom.lastReceived("SetIpInfo") != null);
			Wait.settle();

			String uuid = AppSettings.getDmsUuid();
			String ip = AppSettings.localIpAddress;
			assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
			// The uuid, local IP and port must be told to each speaker in exactly this form.
			String told = "SetIpInfo uuid=" + uuid + " ip=" + ip + ":" + AppSettings.localPort;
			assertEquals(told, kitchen.lastReceived("SetIpInfo"));
			assertEquals(told, bedroom.lastReceived("SetIpInfo"));
			assertEquals(uuid, kitchen.values.get("dmsuuid"));
			assertEquals(1, dms.getStatus());
			assertTrue(dms.isDbValid());
			assertTrue(iconsWritten());
			assertEquals(uuid, dms.getUdn());
			WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			// With Wi-Fi off, getUdn returns null; Wi-Fi comes back on before the restart check.
			wifi.setWifiEnabled(false);
			assertNull(dms.getUdn());
			wifi.setWifiEnabled(true);

			// a udn asked of a stopped DMS starts it again, which tells the speakers again
			long kitchenTold = count(kitchen, told);
			long bedroomTold = count(bedroom, told);
			dms.stop();
			Wait.until(() -> dms.getStatus() == 0);
			assertNull(dms.getUdn());
			// Bedroom's count rising by one is the signal; Kitchen must have risen by exactly one
			// too, and the uuid must survive the restart.
			Wait.until(() -> dms.getStatus() == 1 && count(bedroom, told) == bedroomTold + 1);
			assertEquals(kitchenTold + 1, count(kitchen, told));
			assertEquals(uuid, AppSettings.getDmsUuid());
			assertEquals(uuid, dms.getUdn());
		} finally {
			kitchen.stop();
			bedroom.stop();
		}
	}

	@Test
	public void noLocalIpStartsNothing() {
		// Without a local IP the icons are still written, but status stays 0 and the database
		// never becomes ready.
		AppSettings.localIpAddress = null;
		DmsManager dms = AppSettings.createDmsManager(app);
		Wait.until(() -> iconsWritten());
		Wait.settle();
		assertEquals(0, dms.getStatus());
		assertFalse(dms.isDbReady());
	}

	@Test
	public void storedNullUuidIsReplacedAndIconFileReused() throws Exception {
		// The literal string "null" counts as no uuid: it is replaced by a well-formed UUID,
		// confirmed by a round trip through UUID.fromString.
		AppSettings.setDmsUuid("null");
		File icon = app.getFileStreamPath(
				new DmsDeviceInfo(AppSettings.getDeviceType() == 1).icons.get(0).getFileName());
		// An existing icon file must keep its bytes, so present icons are reused rather than
		// rewritten.
		byte[] old = {1, 2, 3};
		try (FileOutputStream out = new FileOutputStream(icon)) {
			out.write(old);
		}

		DmsManager dms = AppSettings.createDmsManager(app);
		Wait.until(dms::isDbReady);

		String uuid = AppSettings.getDmsUuid();
		assertNotEquals("null", uuid);
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, dms.getUdn());
		assertArrayEquals(old, Files.readAllBytes(icon.toPath()));
		assertTrue(iconsWritten());
	}
}
