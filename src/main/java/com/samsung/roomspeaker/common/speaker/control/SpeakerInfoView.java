package com.samsung.roomspeaker.common.speaker.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.roomspeaker.common.speaker.enums.SpeakerPosition;
import com.samsung.roomspeaker.common.speaker.model.SpeakerController;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;

/**
 * A speaker's chip in the multichannel setting: its logo (the child with id IMAGE_ID, which a drag
 * shows under the finger) over its name. It knows the channel position of the slot it sits in and
 * the speaker's channel volume.
 */
public class SpeakerInfoView extends LinearLayout {

	/** Id of the logo. */
	public static final int IMAGE_ID = 1000;

	private final SpeakerDevice speaker;
	private SpeakerPosition position;
	private int chvol;

	/**
	 * @param logo the logo's drawable
	 * @param width the logo's width in pixels
	 * @param height the logo's height in pixels
	 * @param padding the chip's padding in pixels
	 * @param imagePadding the logo's padding in pixels
	 * @param imageBackground the colour behind the logo
	 */
	public SpeakerInfoView(Context context, SpeakerDevice speaker, int logo, int width, int height,
			int padding, int imagePadding, int imageBackground) {
		super(context);
		this.speaker = speaker;
		this.chvol = speaker.getChannelVolume();
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setPadding(padding, padding, padding, padding);

		ImageView image = new ImageView(context);
		image.setId(IMAGE_ID);
		image.setImageResource(logo);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
		image.setBackgroundColor(imageBackground);
		addView(image, new LayoutParams(width, height));

		TextView name = new TextView(context);
		name.setText(speaker.getName());
		name.setSingleLine();
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(name, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
	}

	public SpeakerDevice getSpeakerInfo() {
		return speaker;
	}

	public SpeakerPosition getSpeakerPosition() {
		return position;
	}

	/** Set by the slot the view is placed in. */
	public void setSpeakerPosition(SpeakerPosition position) {
		this.position = position;
	}

	public int getChvol() {
		return chvol;
	}

	/**
	 * Sets the speaker's channel volume (-6..+6): a value other than the speaker's own is sent to
	 * the speaker and kept in its model.
	 */
	public void setChvol(int chvol) {
		this.chvol = chvol;
		if (chvol != speaker.getChannelVolume()) {
			SpeakerController.getInstance().setChannelVolume(speaker, chvol, true);
			SpeakerController.getInstance().setChannelVolume(speaker, chvol, false);
		}
	}
}
