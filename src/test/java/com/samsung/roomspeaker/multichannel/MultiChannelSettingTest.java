/*
 * Drives MultiChannelSettingActivity through its views against several SpeakerStandIn instances,
 * and checks the commands and values each speaker gets as a multichannel group is built, edited
 * and split into pages. speakers starts the instances, the main first under MAIN_MAC, and discover
 * makes the app see only the first few of them. open launches the activity for MAIN_MAC in create
 * or edit mode. The view helpers find visible slots, speaker chips and volume rows, move chips by
 * touch and press buttons, and each lets the main looper settle so the next check sees the result.
 */
package com.samsung.roomspeaker.multichannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.speaker.control.SpeakerInfoView;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerPosition;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SpeakerStandIn;

/** The multichannel setting, through the activity, against speaker stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MultiChannelSettingTest {

	/**
	 * Fixed so that the intent extra, the expected groupmainmac values and the model's group id
	 * all refer to the first speaker.
	 */
	private static final String MAIN_MAC = "02:00:00:00:00:01";
	/**
	 * Every instance started in a test, in start order; tearDown stops them all, and discover
	 * reads addresses from the front of the list.
	 */
	private final List<SpeakerStandIn> speakers = new ArrayList<SpeakerStandIn>();

	/** Starts stand-ins, the main first (its MAC is MAIN_MAC), and lets the app find them all. */
	@SafeVarargs
	private final void speakers(Map<String, String> main, Map<String, String>... others) throws Exception {
		AppSettings.init(RuntimeEnvironment.getApplication());
		// Copied into a HashMap because a Map.of map cannot be changed and macaddr must be added.
		Map<String, String> values = new HashMap<String, String>(main);
		values.put("macaddr", MAIN_MAC);
		speakers.add(new SpeakerStandIn(0, values));
		for (Map<String, String> other : others) {
			speakers.add(new SpeakerStandIn(0, other));
		}
		discover(speakers.size());
	}

	/** Lets the app find the first count stand-ins. */
	private void discover(int count) {
		// Only the first count instances are listed, so a test can shrink or grow what the app
		// sees without starting new instances. The wait requires the manager to hold exactly count
		// speakers.
		String[] addresses = new String[count];
		for (int i = 0; i < count; i++) {
			addresses[i] = speakers.get(i).getAddress();
		}
		AppSettings.getInstance().setSpeakerAddresses(addresses);
		SpeakerManager.getInstance().discover();
		Wait.until(() -> SpeakerManager.getInstance().getAllSpeakers().size() == count);
	}

	@After
	public void tearDown() {
		for (SpeakerStandIn speaker : speakers) {
			speaker.stop();
		}
	}

	private static MultiChannelSettingActivity open(boolean edit) {
		// The AV source type is empty. The edit flag opens the activity on the main's existing
		// group (true) or on a new one (false).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiChannelSettingActivity.class)
				.putExtra(MultiChannelSettingActivity.EXTRA_DEPLOY_MAIN_MAC, MAIN_MAC)
				.putExtra(MultiChannelSettingActivity.EXTRA_IS_EDIT_MODE, edit)
				.putExtra(MultiChannelSettingActivity.EXTRA_AV_SOURCE_TYPE, "");
		MultiChannelSettingActivity activity = Robolectric
				.buildActivity(MultiChannelSettingActivity.class, intent).setup().get();
		Wait.settle();
		return activity;
	}

	/**
	 * Depth-first search that collects shown views of the given type. A match is not searched
	 * further. A view that is hidden, or has a hidden parent, fails isShown, so slots and chips on
	 * pages not in view are skipped.
	 */
	private static List<View> find(View view, Class<?> type, List<View> found) {
		if (type.isInstance(view) && view.isShown()) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static SpkSlotLayout slot(MultiChannelSettingActivity activity, SpeakerPosition position) {
		for (View view : find(activity.findViewById(R.id.theater_setting_pager_multi_ch), SpkSlotLayout.class,
				new ArrayList<View>())) {
			// Compares the slot's position field; the first shown slot for that position is
			// returned.
			if (((SpkSlotLayout) view).position == position) {
				return (SpkSlotLayout) view;
			}
		}
		throw new AssertionError("no slot " + position);
	}

	/**
	 * Also works as an assertion: a call whose result is ignored fails the test when the speaker
	 * has no chip left in the scroll list.
	 */
	private static SpeakerInfoView chip(MultiChannelSettingActivity activity, SpeakerStandIn speaker) {
		for (View view : find(activity.findViewById(R.id.theater_speaker_scroll_innerlayout),
				SpeakerInfoView.class, new ArrayList<View>())) {
			// Chips are matched on the IP the app holds for the speaker, which is the address
			// discover passed to AppSettings.
			if (((SpeakerInfoView) view).getSpeakerInfo().getIp().equals(speaker.getAddress())) {
				return (SpeakerInfoView) view;
			}
		}
		throw new AssertionError("no chip for " + speaker.values.get("spkname"));
	}

	/** Touches the chip and lifts the finger over the slot, as the drag container sees it. */
	private static void drag(MultiChannelSettingActivity activity, View chip, SpkSlotLayout target) {
		long now = SystemClock.uptimeMillis();
		// The down event goes to the chip at its own corner. The up event goes 100 ms later to the
		// container layout, in screen coordinates at the centre of the target slot.
		chip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		activity.findViewById(R.id.theater_setting_linearlayout).dispatchTouchEvent(MotionEvent.obtain(now,
				now + 100, MotionEvent.ACTION_UP, at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2, 0));
		Wait.settle();
	}

	private static void click(MultiChannelSettingActivity activity, int id) {
		// performClick returns true only when a click listener ran, so a button without one fails
		// here.
		assertTrue(activity.findViewById(id).performClick());
		Wait.settle();
	}

	private static SeekBar volumeBar(MultiChannelSettingActivity activity, String label) {
		// Rows are found by the speaker label text, such as Front left, not by their place in the
		// list.
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.theater_setting_linear_volume_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (label.equals(((TextView) row.findViewById(R.id.volume_layout_speaker_name_text)).getText())) {
				return (SeekBar) row.findViewById(R.id.volume_layout_progressbar);
			}
		}
		throw new AssertionError("no volume row " + label);
	}

	@Test
	public void createsAStereoGroup() throws Exception {
		// The main is named Living and muted; the other two start with empty values.
		speakers(Map.of("spkname", "Living", "mute", "on"), Map.of(), Map.of());
		SpeakerStandIn main = speakers.get(0), other = speakers.get(1), third = speakers.get(2);
		// -4 on the -6..+6 channel volume scale, which the bar later shows as progress 2.
		other.values.put("channelvolume", "-4");
		MultiChannelSettingActivity activity = open(false);
		View next = activity.findViewById(R.id.theater_setting_next_button);
		// Next stays disabled until a second speaker fills a slot.
		assertFalse(next.isEnabled());
		assertEquals("Stereo", ((TextView) activity.findViewById(R.id.theater_setting_channel_txt)).getText());

		drag(activity, chip(activity, other), slot(activity, SpeakerPosition.FR));
		Wait.until(next::isEnabled);
		assertEquals(other.getAddress(), slot(activity, SpeakerPosition.FR).getSpeaker().getIp());
		// The third speaker keeps its chip because it was never placed.
		chip(activity, third);

		click(activity, R.id.theater_swap);
		// Swapping sends each speaker a test channel for its new side: the main is now FR and the
		// other speaker FL.
		Wait.until(() -> "fr".equals(main.values.get("testchannel")) && "fl".equals(other.values.get("testchannel")));
		assertEquals(main.getAddress(), slot(activity, SpeakerPosition.FR).getSpeaker().getIp());

		click(activity, R.id.theater_setting_next_button);
		// Next sets equalize as the group volume on both speakers and unmutes the main, which
		// started muted.
		Wait.until(() -> "equalize".equals(main.values.get("groupspkvol"))
				&& "equalize".equals(other.values.get("groupspkvol")) && "off".equals(main.values.get("mute")));
		// the channel volume -6..+6 is the bar's progress 0..12
		SeekBar left = volumeBar(activity, "Front left");
		// -4 + 6 = 2.
		assertEquals(2, left.getProgress());
		// Progress 9 is channel volume 9 - 6 = 3. The main looper's clock is then moved on 1.3 s,
		// running anything posted for that span, before the speaker is polled.
		left.setProgress(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Wait.until(() -> "3".equals(other.values.get("channelvolume")));
		click(activity, R.id.theater_setting_btn_reset_ch_volume);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Wait.until(() -> "0".equals(other.values.get("channelvolume")));
		// Reset sets 0, which the bar shows as progress 6.
		assertEquals(6, left.getProgress());

		// testchannel is cleared so that only the relay's own commands are seen.
		main.values.remove("testchannel");
		other.values.remove("testchannel");
		click(activity, R.id.theater_setting_btn_test_relay);
		// The relay plays FL first: the other speaker gets its channel while the main has none
		// yet, and the main's FR comes after.
		Wait.until(() -> "fl".equals(other.values.get("testchannel")));
		assertNull(main.values.get("testchannel"));
		Wait.until(() -> "fr".equals(main.values.get("testchannel")));

		click(activity, R.id.theater_setting_done_button);
		// Done finishes the activity at once, so the group commands are polled for afterwards.
		assertTrue(activity.isFinishing());
		Wait.until(() -> "Living".equals(main.values.get("groupname"))
				&& MAIN_MAC.equals(main.values.get("groupmainmac")) && MAIN_MAC.equals(other.values.get("groupmainmac"))
				&& "fr".equals(main.values.get("channelposition")) && "fl".equals(other.values.get("channelposition")));
		// The third speaker, never placed, gets an empty groupmainmac.
		assertEquals("", third.values.get("groupmainmac"));
		// The model's group, keyed by the id AppSettings derives from MAIN_MAC, ends with two
		// members.
		Wait.until(() -> SpeakerManager.getInstance().getGroup(AppSettings.toGroupId(MAIN_MAC)).getSpeakerCount() == 2);
	}

	@Test
	public void editsTheGroup() throws Exception {
		// An existing group: the main, Living, at FL and the other speaker at FR, with a third
		// speaker outside the group.
		speakers(Map.of("spkname", "Living", "groupmainmac", MAIN_MAC, "groupname", "Living", "channelposition", "fl"),
				Map.of("groupmainmac", MAIN_MAC, "channelposition", "fr"), Map.of());
		SpeakerStandIn main = speakers.get(0), other = speakers.get(1), third = speakers.get(2);

		// unchanged: Done only closes
		MultiChannelSettingActivity activity = open(true);
		assertTrue(activity.findViewById(R.id.theater_setting_next_button).isEnabled());
		assertEquals(other.getAddress(), slot(activity, SpeakerPosition.FR).getSpeaker().getIp());
		click(activity, R.id.theater_setting_next_button);
		click(activity, R.id.theater_setting_done_button);
		assertTrue(activity.isFinishing());
		Wait.settle();
		// With nothing changed, Done sends neither the equalize command nor the group command to
		// the main.
		assertNull(main.lastReceived("SetEqualizeVolMultich"));
		assertNull(main.lastReceived("SetMultichGroup"));

		// the other speaker moves to FL (the main takes FR), then the third replaces it there
		activity = open(true);
		drag(activity, slot(activity, SpeakerPosition.FR).getSpeakerInfoView(), slot(activity, SpeakerPosition.FL));
		assertEquals(main.getAddress(), slot(activity, SpeakerPosition.FR).getSpeaker().getIp());
		drag(activity, chip(activity, third), slot(activity, SpeakerPosition.FL));
		// The replaced speaker's chip is back in the scroll list.
		chip(activity, other);
		click(activity, R.id.theater_setting_next_button);
		click(activity, R.id.theater_setting_done_button);
		assertTrue(activity.isFinishing());
		// Done rewrites the group: the third speaker joins at FL under MAIN_MAC, and the dropped
		// speaker gets an empty groupmainmac and channel position none.
		Wait.until(() -> "fr".equals(main.values.get("channelposition")) && "fl".equals(third.values.get("channelposition"))
				&& MAIN_MAC.equals(third.values.get("groupmainmac")) && "".equals(other.values.get("groupmainmac"))
				&& "none".equals(other.values.get("channelposition")));
		// The group name stays the same.
		assertEquals("Living", main.values.get("groupname"));
	}

	/**
	 * Reads the slot pager's page count, then finishes the activity so the next open starts a new
	 * one.
	 */
	private static int pages(MultiChannelSettingActivity activity) {
		int count = ((SpkSlotPager) activity.findViewById(R.id.theater_setting_pager_multi_ch)).getAdapter().getCount();
		activity.finish();
		return count;
	}

	@Test
	public void pagesFollowTheSpeakersAndTheMain() throws Exception {
		// a main playing an AV input: one page per channel count up to the number of speakers
		speakers(Map.of("function", "hdmi"), Map.of(), Map.of(), Map.of(), Map.of());
		// With the main on HDMI, k found speakers give k - 1 pages; for example, 3 speakers give 2
		// pages.
		for (int count = 2; count <= 5; count++) {
			discover(count);
			assertEquals(count - 1, pages(open(false)));
		}
		// a room speaker playing from the network: stereo only
		speakers.get(0).values.put("function", "wifi");
		// discover runs again after each change of value so the app reads the main's new function
		// and speaker type.
		discover(5);
		assertEquals(1, pages(open(false)));
		// a sound bar: its own page, the sound bar in its slot and the rear slots empty
		speakers.get(0).values.put("speakertype", "SOUND_BAR");
		discover(5);
		MultiChannelSettingActivity activity = open(false);
		assertEquals(speakers.get(0).getAddress(), slot(activity, SpeakerPosition.SOUNDBAR).getSpeaker().getIp());
		// With a sound bar as main, the rear slots start empty and Next stays disabled.
		assertFalse(slot(activity, SpeakerPosition.RL).isDeployed() || slot(activity, SpeakerPosition.RR).isDeployed());
		assertFalse(activity.findViewById(R.id.theater_setting_next_button).isEnabled());
		assertEquals(1, pages(activity));
	}
}
