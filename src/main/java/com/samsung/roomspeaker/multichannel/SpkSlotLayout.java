package com.samsung.roomspeaker.multichannel;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.roomspeaker.common.speaker.control.SpeakerInfoView;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerPosition;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker3.tablet.R;

/**
 * One channel slot of a page: its position's name, a lamp (image) that shows whether its channel
 * is being tested, and the view of the speaker placed in it, if any. A drop target of DragManager.
 */
public class SpkSlotLayout extends LinearLayout {

	/** State of setStateStyle: idle. */
	static final int STATE_IDLE = 1;
	/** State of setStateStyle: the slot's channel is being tested. */
	static final int STATE_TESTING = 2;

	ImageView image;
	SpeakerPosition position;

	private MultiChannelSetting setting;
	private SpeakerInfoView speakerInfoView;
	private final TextView label;

	public SpkSlotLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		label = new TextView(context);
	}

	void setSetting(MultiChannelSetting setting) {
		this.setting = setting;
	}

	/**
	 * Places the speaker view in this slot (null empties it); the view takes the slot's position.
	 */
	void setSpeakerInfoView(SpeakerInfoView view) {
		speakerInfoView = view;
		removeAllViews();
		label.setText(setting.getPositionLabel(position, getContext()));
		addView(label);
		if (image != null) {
			addView(image);
		}
		if (view != null) {
			view.setSpeakerPosition(position);
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view);
		}
		setStateStyle(STATE_IDLE, getSpeakerType());
	}

	SpeakerInfoView getSpeakerInfoView() {
		return speakerInfoView;
	}

	/** The speaker placed in the slot, that of its current view; null when the slot is empty. */
	SpeakerDevice getSpeaker() {
		return speakerInfoView == null ? null : speakerInfoView.getSpeakerInfo();
	}

	SpeakerType getSpeakerType() {
		SpeakerDevice speaker = getSpeaker();
		return speaker == null ? null : speaker.getSpeakerType();
	}

	boolean isDeployed() {
		return speakerInfoView != null;
	}

	/** Lights the lamp while the channel is tested (STATE_TESTING); the same for every type. */
	void setStateStyle(int state, SpeakerType type) {
		if (image != null) {
			image.setImageResource(state == STATE_TESTING ? R.drawable.mc_slot_lamp_testing
					: R.drawable.mc_slot_lamp_idle);
		}
	}

	/** Takes the dragged speaker, as the setting allows; true when it was placed. */
	public boolean drop(SpeakerInfoView dragged) {
		return setting.place(this, dragged.getSpeakerInfo());
	}
}
