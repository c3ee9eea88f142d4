package com.samsung.roomspeaker.modes.dialogs;

import android.content.Context;
import android.view.View;

/**
 * A popup with one button; pressing it closes the popup and confirms it.
 */
public class SinglePopupDialog extends PopupDialog {

	public SinglePopupDialog(Context context, String title, String message, String buttonText,
			final SinglePopupListener listener) {
		super(context, title, message);
		showButton(firstButton, buttonText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onConfirm();
			}
		});
	}
}
