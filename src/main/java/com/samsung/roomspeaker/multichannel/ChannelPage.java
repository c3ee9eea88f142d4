package com.samsung.roomspeaker.multichannel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.roomspeaker.common.speaker.enums.SpeakerPosition;
import com.samsung.roomspeaker.dragging.item.DragContainer;
import com.samsung.roomspeaker.dragging.item.DragItem;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One channel layout of the pager (2 ch, 3 ch ... or the sound bar's). Its positions become the
 * page's slots in the setting; its fragment shows them, front speakers in the upper row and rear
 * ones in the lower. Drops reach the slots through DragManager, so the container and drag item
 * given to setup() are the activity's and are kept by it.
 */
public class ChannelPage {

	/** The slots from left to right, front row before rear row. */
	private static final List<SpeakerPosition> SHOWN_ORDER = Arrays.asList(SpeakerPosition.FL,
			SpeakerPosition.Center, SpeakerPosition.SOUNDBAR, SpeakerPosition.FR, SpeakerPosition.RL,
			SpeakerPosition.RR);

	private MultiChannelSetting setting;

	void setup(MultiChannelSetting setting, DragContainer dragContainer, DragItem dragItem,
			SpeakerPosition... positions) {
		this.setting = setting;
		setting.addLayout(positions);
	}

	Fragment createFragment(int page) {
		SlotsFragment fragment = new SlotsFragment();
		fragment.setting = setting;
		fragment.page = page;
		return fragment;
	}

	/** Shows the slots of one page. */
	public static class SlotsFragment extends Fragment {

		MultiChannelSetting setting;
		int page;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.mc_channel_page, container, false);
			LinearLayout front = (LinearLayout) view.findViewById(R.id.mc_front_row);
			LinearLayout rear = (LinearLayout) view.findViewById(R.id.mc_rear_row);
			List<SpkSlotLayout> slots = new ArrayList<SpkSlotLayout>(setting.getSlots(page));
			Collections.sort(slots, new Comparator<SpkSlotLayout>() {
				@Override
				public int compare(SpkSlotLayout a, SpkSlotLayout b) {
					return SHOWN_ORDER.indexOf(a.position) - SHOWN_ORDER.indexOf(b.position);
				}
			});
			for (SpkSlotLayout slot : slots) {
				if (slot.getParent() != null) {
					((ViewGroup) slot.getParent()).removeView(slot);
				}
				boolean isRear = slot.position == SpeakerPosition.RL || slot.position == SpeakerPosition.RR;
				(isRear ? rear : front).addView(slot, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			rear.setVisibility(rear.getChildCount() == 0 ? View.GONE : View.VISIBLE);
			return view;
		}
	}
}
