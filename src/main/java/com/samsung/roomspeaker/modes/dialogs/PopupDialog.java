package com.samsung.roomspeaker.modes.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker3.tablet.R;

/**
 * A popup with a title, a message and up to two buttons. Its subclasses decide which buttons
 * show and what each one calls.
 */
public class PopupDialog extends BaseDialog {

	/** Called when the popup is confirmed: its only button, or its OK button. */
	public interface SinglePopupListener {
		void onConfirm();
	}

	protected final Button firstButton;
	protected final Button secondButton;

	protected PopupDialog(Context context, String title, String message) {
		super(context);
		setContentView(R.layout.dialog_popup);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		firstButton = (Button) findViewById(R.id.dialog_button_first);
		secondButton = (Button) findViewById(R.id.dialog_button_second);
	}

	/** Shows the button with this text, calling the listener when it is pressed. */
	protected void showButton(Button button, CharSequence text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
}
