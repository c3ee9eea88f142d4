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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DmsManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppSettings.init(app);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppSettings.localIpAddress = AppSettings.readLocalIpAddress();
		AppSettings.getInstance().setSpeakerAddresses();
		SpeakerManager.getInstance().discover();
	}

	private static long count(SpeakerStandIn speaker, String command) {
		return speaker.received.stream().filter(command::equals).count();
	}

	private boolean iconsWritten() {
		for (DmsDeviceInfo.DmsDeviceIcon icon : new DmsDeviceInfo(AppSettings.getDeviceType() == 1).icons) {
			if (!app.getFileStreamPath(icon.getFileName()).isFile()) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void startTellsSpeakersAndStops() throws Exception {
		SpeakerStandIn kitchen = new SpeakerStandIn(0, Map.of("spkname", "Kitchen"));
		SpeakerStandIn bedroom = new SpeakerStandIn(0, Map.of("spkname", "Bedroom"));
		try {
			AppSettings.getInstance().setSpeakerAddresses(kitchen.getAddress(), bedroom.getAddress());
			SpeakerManager.getInstance().discover();
			Wait.until(() -> SpeakerManager.getInstance().getAllSpeakers().size() == 2);
			AppSettings.setDmsUuid(null);

			DmsManager dms = AppSettings.createDmsManager(app);
			AtomicInteger finished = new AtomicInteger();
			dms.setListener(finished::incrementAndGet);
			// the start tells each speaker the uuid it stored and this machine's address
			Wait.until(() -> dms.isDbReady() && bedroom.lastReceived("SetIpInfo") != null);

			String uuid = AppSettings.getDmsUuid();
			String ip = AppSettings.localIpAddress;
			assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
			String told = "SetIpInfo uuid=" + uuid + " ip=" + ip + ":" + AppSettings.localPort;
			assertEquals(told, kitchen.lastReceived("SetIpInfo"));
			assertEquals(told, bedroom.lastReceived("SetIpInfo"));
			assertEquals(uuid, kitchen.values.get("dmsuuid"));
			assertEquals(1, dms.getStatus());
			assertTrue(dms.isDbValid());
			assertTrue(iconsWritten());
			assertEquals(uuid, dms.getUdn());
			WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(false);
			assertNull(dms.getUdn());
			wifi.setWifiEnabled(true);

			dms.stop();
			Wait.until(() -> dms.getStatus() == 0);
			dms.start();
			Wait.until(() -> dms.getStatus() == 1 && finished.get() > 0 && count(bedroom, told) == 2);
			assertEquals(2, count(kitchen, told));
			assertEquals(uuid, AppSettings.getDmsUuid());
			assertEquals(uuid, dms.getUdn());
		} finally {
			kitchen.stop();
			bedroom.stop();
		}
	}

	@Test
	public void noLocalIpStartsNothing() {
		AppSettings.localIpAddress = null;
		DmsManager dms = AppSettings.createDmsManager(app);
		Wait.until(() -> iconsWritten());
		Wait.settle();
		assertEquals(0, dms.getStatus());
		assertFalse(dms.isDbReady());
	}

	@Test
	public void storedNullUuidIsReplacedAndIconFileReused() throws Exception {
		AppSettings.setDmsUuid("null");
		File icon = app.getFileStreamPath(
				new DmsDeviceInfo(AppSettings.getDeviceType() == 1).icons.get(0).getFileName());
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
