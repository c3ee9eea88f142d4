package com.samsung.roomspeaker.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.samsung.roomspeaker.activity.MainActivity;
import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.SpeakerStandIn;

/**
 * The app's start, as its host would do it (not run by the test command): starts the speaker
 * stand-ins given in -Dspeakers (stand-in arguments separated by ';', default one speaker playing
 * a Deezer queue), sets the speaker setting to them, starts MainActivity and writes a picture of
 * each screen it shows to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-port")
public class AppStart {

	@Test
	public void start() throws Exception {
		String spec = System.getProperty("speakers",
				"0,spkname=Living room,source=deezer,playstatus=play");
		List<SpeakerStandIn> speakers = new ArrayList<SpeakerStandIn>();
		List<String> addresses = new ArrayList<String>();
		for (String arg : spec.split(";")) {
			SpeakerStandIn speaker = SpeakerStandIn.start(arg);
			AppHarness.queue(speaker, 3);
			speakers.add(speaker);
			addresses.add(speaker.getAddress());
		}
		AppSettings.init(RuntimeEnvironment.getApplication()).setSpeakerAddresses(addresses.toArray(new String[0]));
		// a tablet on Wi-Fi, where the app's DMS (media server) runs
		AppHarness.onWifi();

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity activity = controller.get();
		run(3000);
		save(activity, "1-main");
		((com.sothree.slidinguppanel.SlidingUpPanelLayout) activity.findViewById(com.samsung.roomspeaker3.tablet.R.id.home_layout))
				.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
		run(1000);
		save(activity, "2-player");
		for (SpeakerStandIn speaker : speakers) {
			System.out.println(speaker.values.get("spkname") + " received " + speaker.received);
			speaker.stop();
		}
	}

	private static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void save(MainActivity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screens/" + name + ".png");
	}
}
