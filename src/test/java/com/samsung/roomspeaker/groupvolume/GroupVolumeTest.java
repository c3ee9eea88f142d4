/*
 * Checks the player's volume bar in MainActivity, started through AppHarness, for a two-speaker
 * group and for a single speaker. It drives the SeekBar and polls both the SpeakerStandIn values
 * and the SpeakerManager model. startGroup makes Kitchen the group main by giving both speakers
 * Kitchen's MAC as groupmainmac. It then expands the sliding panel so the bar can be reached, and
 * stores the bar in a field that drag and tap use. Volumes are compared as strings on the speaker
 * side and as floats in the model.
 */
package com.samsung.roomspeaker.groupvolume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.samsung.roomspeaker.activity.MainActivity;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.testing.AppHarness;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SpeakerStandIn;

/** The player's volume bar for a group of speakers (GroupVolumeBarListenerImpl) and for one speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port")
public class GroupVolumeTest {

	private SpeakerStandIn kitchen;
	private SpeakerStandIn bedroom;
	private SeekBar bar;

	@After
	public void tearDown() {
		AppHarness.stop();
		kitchen.stop();
		// Only the group tests start Bedroom, so it is null after the single-speaker test.
		if (bedroom != null) {
			bedroom.stop();
		}
	}

	/** Kitchen 10 of 40 and Bedroom 30 of 60, one group. */
	private void startGroup() throws Exception {
		kitchen = AppHarness.speaker("Kitchen", "deezer", 1, "volume", "10", "maxvolume", "40");
		// Kitchen's groupmainmac is its own macaddr, which can only be read after the
		// SpeakerStandIn is created.
		kitchen.values.put("groupmainmac", kitchen.values.get("macaddr"));
		bedroom = AppHarness.speaker("Bedroom", "deezer", 1, "volume", "30", "maxvolume", "60",
				"groupmainmac", kitchen.values.get("macaddr"));
		MainActivity activity = AppHarness.start(kitchen, bedroom);
		Wait.until(() -> SpeakerManager.getInstance().getAllSpeakers().size() == 2);
		((SlidingUpPanelLayout) activity.findViewById(R.id.home_layout)).setPanelState(PanelState.EXPANDED);
		Wait.settle();
		bar = (SeekBar) activity.findViewById(R.id.volume_progress_bar);
	}

	/**
	 * Calls the bar's registered listener through a full start, change and stop sequence.
	 * setProgress reports fromUser as false, so onProgressChanged is called again with true, the
	 * way a user drag reports it.
	 */
	private void drag(int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
	}

	private void tap(boolean rightOfThumb) {
		// Touches two pixels in from the right or left edge at height 5, with down and up 50 ms
		// apart, so the bar gets a tap at one side of the thumb.
		float x = rightOfThumb ? bar.getWidth() - 2 : 2;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** The speakers have these volumes, and the app has heard so. */
	private void waitForVolumes(String kitchenVolume, String bedroomVolume) {
		// Polls until the speakers hold the values and the model agrees, so the check passes only
		// after the command has gone to the speaker and back. It takes getAllSpeakers index 0 as
		// Kitchen and index 1 as Bedroom.
		Wait.until(() -> kitchenVolume.equals(kitchen.values.get("volume"))
				&& bedroomVolume.equals(bedroom.values.get("volume"))
				&& SpeakerManager.getInstance().getAllSpeakers().get(0).getVolume() == Float.parseFloat(kitchenVolume)
				&& SpeakerManager.getInstance().getAllSpeakers().get(1).getVolume() == Float.parseFloat(bedroomVolume));
	}

	@Test
	public void groupBarMovesEachSpeakerByItsOwnShare() throws Exception {
		startGroup();
		assertEquals(100, bar.getMax());
		// 37 is the average of the two shares, 10 of 40 = 25% and 30 of 60 = 50%, which gives
		// 37.5, shown as 37 on the 0..100 bar.
		assertEquals(37, bar.getProgress());
		// above the average each speaker moves by its share of its headroom
		drag(70);
		// After this drag Kitchen holds 25 of 40 (62.5%) and Bedroom 45 of 60 (75%), which average
		// to 68.75: the 68 that the next drag is measured against.
		waitForVolumes("25", "45");
		// below the new average (68) each speaker moves by its share of its own volume
		drag(20);
		waitForVolumes("8", "14");
	}

	@Test
	public void barAtZeroMutesAllAndATapStepsEachByOne() throws Exception {
		startGroup();
		drag(0);
		waitForVolumes("0", "0");
		// From zero, a tap right of the thumb raises every speaker by one step rather than by a
		// share of its range.
		tap(true);
		waitForVolumes("1", "1");
	}

	@Test
	public void aSingleSpeakersBarIsItsOwnVolume() throws Exception {
		kitchen = AppHarness.speaker("Kitchen", "deezer", 1, "volume", "10", "maxvolume", "40");
		MainActivity activity = AppHarness.start(kitchen);
		bar = (SeekBar) activity.findViewById(R.id.volume_progress_bar);
		// A single speaker's bar uses that speaker's maxvolume as its range and its volume as the
		// progress, with no percentage scaling.
		assertEquals(40, bar.getMax());
		assertEquals(10, bar.getProgress());
		drag(30);
		Wait.until(() -> "30".equals(kitchen.values.get("volume")));
	}
}
