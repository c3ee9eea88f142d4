/*
 * Puts the three strings it is given into the title, length and performers fields of a dialog, as
 * the caller formatted them. It asks the speaker for nothing itself, and the close button
 * dismisses it.
 */
package com.samsung.roomspeaker.player.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker3.tablet.R;

/**
 * "More info" on the current track as the speaker describes it: its title, length and
 * performers.
 */
public class WhyThisDialog extends BaseDialog {

	public WhyThisDialog(Context context, String title, String length, String performers) {
		super(context);
		setContentView(R.layout.dialog_why_this);
		((TextView) findViewById(R.id.dialog_why_title)).setText(title);
		((TextView) findViewById(R.id.dialog_why_length)).setText(length);
		((TextView) findViewById(R.id.dialog_why_performers)).setText(performers);
		findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
