package com.samsung.roomspeaker.modes.dialogs;

import android.content.Context;
import android.view.View;

import com.samsung.roomspeaker3.tablet.R;

/**
 * A popup with Cancel and OK. OK closes it and confirms; Cancel only closes it. In single-button
 * mode only OK shows.
 */
public class ConfirmDialog extends PopupDialog {

	public ConfirmDialog(Context context, String title, String message,
			final SinglePopupListener listener) {
		super(context, title, message);
		showButton(firstButton, context.getString(R.string.dialog_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		showButton(secondButton, context.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The "why this track" dialog is created without a listener.
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
	}

	public void setSingleButtonMode(boolean singleButton) {
		firstButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
	}
}
