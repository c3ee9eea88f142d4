package com.samsung.roomspeaker.multichannel;

import android.content.Context;
import android.widget.ImageView;

import com.samsung.roomspeaker.common.speaker.control.SpeakerInfoView;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerPosition;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one multichannel setting: the main speaker, the step, and each page's channel
 * slots. A page has one slot per position of its layout: those the activity fills (the main
 * speaker, or an edited group's speakers) and empty ones for the rest, which drops fill.
 */
public class MultiChannelSetting {

	/**
	 * The order of a page's slots: the first two of the stereo page are FL and FR (the swap), the
	 * tests run in it, and it is the order the volume rows are inserted in.
	 */
	private static final List<SpeakerPosition> SLOT_ORDER = Arrays.asList(SpeakerPosition.SOUNDBAR,
			SpeakerPosition.FL, SpeakerPosition.FR, SpeakerPosition.Center, SpeakerPosition.RL,
			SpeakerPosition.RR);

	final SpeakerDevice mainSpeaker;
	final SpeakerType mainSpeakerType;

	private final MultiChannelSettingActivity activity;
	private final List<SpeakerPosition[]> layouts = new ArrayList<SpeakerPosition[]>();
	private final Map<Integer, List<SpkSlotLayout>> slots = new HashMap<Integer, List<SpkSlotLayout>>();
	private volatile int step;

	MultiChannelSetting(MultiChannelSettingActivity activity, SpeakerDevice mainSpeaker,
			MultiChannelSettingActivity.MessageHandler handler) {
		this.activity = activity;
		this.mainSpeaker = mainSpeaker;
		this.mainSpeakerType = mainSpeaker.getSpeakerType();
	}

	/** Adds the layout of the next page. */
	void addLayout(SpeakerPosition... positions) {
		layouts.add(positions);
	}

	/** The page's slots in SLOT_ORDER; empty for a page that has none. */
	List<SpkSlotLayout> getSlots(int page) {
		List<SpkSlotLayout> list = slots.get(page);
		return list == null ? new ArrayList<SpkSlotLayout>() : list;
	}

	/** Sets the page's filled slots; each other position of the page's layout gets an empty slot. */
	void setSlots(List<SpkSlotLayout> filled, int page) {
		List<SpkSlotLayout> list = new ArrayList<SpkSlotLayout>(filled);
		if (page < layouts.size()) {
			for (SpeakerPosition position : layouts.get(page)) {
				if (find(list, position) == null) {
					SpkSlotLayout slot = new SpkSlotLayout(activity);
					slot.image = new ImageView(activity);
					slot.position = position;
					slot.setSetting(this);
					slot.setSpeakerInfoView(null);
					list.add(slot);
				}
			}
		}
		Collections.sort(list, new Comparator<SpkSlotLayout>() {
			@Override
			public int compare(SpkSlotLayout a, SpkSlotLayout b) {
				return rank(a.position) - rank(b.position);
			}
		});
		slots.put(page, list);
	}

	private static int rank(SpeakerPosition position) {
		int rank = SLOT_ORDER.indexOf(position);
		return rank < 0 ? SLOT_ORDER.size() : rank;
	}

	private static SpkSlotLayout find(List<SpkSlotLayout> list, SpeakerPosition position) {
		for (SpkSlotLayout slot : list) {
			if (slot.position == position) {
				return slot;
			}
		}
		return null;
	}

	void setStep(int step) {
		this.step = step;
	}

	int getStep() {
		return step;
	}

	String getPositionLabel(SpeakerPosition position, Context context) {
		if (position == null) {
			return "";
		}
		switch (position) {
		case FL:
			return context.getString(R.string.mc_position_fl);
		case FR:
			return context.getString(R.string.mc_position_fr);
		case Center:
			return context.getString(R.string.mc_position_center);
		case RL:
			return context.getString(R.string.mc_position_rl);
		case RR:
			return context.getString(R.string.mc_position_rr);
		case SOUNDBAR:
			return context.getString(R.string.mc_position_soundbar);
		default:
			return context.getString(R.string.mc_position_none);
		}
	}

	/**
	 * Places a dropped speaker in the slot of the current page. A speaker that already sits in
	 * another slot of the page moves, and the slot's former speaker takes its place there; one
	 * from the list replaces the slot's former speaker, which goes back to the list. A speaker
	 * that others join the network through is refused for a sound bar or a TV's sound.
	 */
	boolean place(SpkSlotLayout target, SpeakerDevice speaker) {
		boolean tv = "tv".equals(activity.getIntent().getStringExtra(
				MultiChannelSettingActivity.EXTRA_AV_SOURCE_TYPE));
		if ((mainSpeakerType == SpeakerType.SOUND_BAR || tv) && speaker.getMultihopCount() == 1
				&& speaker.getMultihopChildList() != null && !speaker.getMultihopChildList().isEmpty()) {
			return false;
		}
		SpkSlotLayout source = null;
		for (SpkSlotLayout slot : getSlots(activity.currentPage())) {
			if (slot.isDeployed() && slot.getSpeaker().isSameSpeaker(speaker)) {
				source = slot;
			}
		}
		if (source != target) {
			SpeakerInfoView previous = target.getSpeakerInfoView();
			target.setSpeakerInfoView(activity.createSpeakerView(speaker));
			if (source != null) {
				source.setSpeakerInfoView(previous);
			}
		}
		return true;
	}
}
