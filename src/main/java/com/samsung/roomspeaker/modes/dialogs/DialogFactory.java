package com.samsung.roomspeaker.modes.dialogs;

import android.content.Context;
import android.view.View;

import com.samsung.roomspeaker.modes.dialogs.DoublePopupDialog.DoublePopupListener;
import com.samsung.roomspeaker.modes.dialogs.PopupDialog.SinglePopupListener;
import com.samsung.roomspeaker.player.widgets.PlayerOptionsDialog;

/**
 * Makes the app's popups. Button texts come as strings or as string resources, as the caller
 * has them.
 */
public class DialogFactory {

	/** The player's option menu: the controller's option-menu view in a dialog. */
	public static PlayerOptionsDialog createOptionsDialog(Context context, View optionView) {
		return new PlayerOptionsDialog(context, optionView);
	}

	/** A notice with one button, whose text is the string resource buttonTextRes. */
	public static SinglePopupDialog createNoticeDialog(Context context, String title, String message,
			int buttonTextRes, SinglePopupListener listener) {
		return new SinglePopupDialog(context, title, message, context.getString(buttonTextRes), listener);
	}

	/** An information popup with one button, whose text is the string resource buttonTextRes. */
	public static SinglePopupDialog createInfoDialog(Context context, String title, String message,
			int buttonTextRes, SinglePopupListener listener) {
		return createNoticeDialog(context, title, message, buttonTextRes, listener);
	}

	/** A popup with one confirming button, whose text is the string resource buttonTextRes. */
	public static SinglePopupDialog createConfirmDialog(Context context, String title, String message,
			int buttonTextRes, SinglePopupListener listener) {
		return createNoticeDialog(context, title, message, buttonTextRes, listener);
	}

	/** A popup with two buttons named by the caller. */
	public static DoublePopupDialog createDoublePopup(Context context, String title, String message,
			String firstOption, String secondOption, DoublePopupListener listener) {
		return new DoublePopupDialog(context, title, message, firstOption, secondOption, listener);
	}

	/** A popup with one button named by the caller. */
	public static SinglePopupDialog createSinglePopup(Context context, String title, String message,
			String option, SinglePopupListener listener) {
		return new SinglePopupDialog(context, title, message, option, listener);
	}

	/**
	 * A two-button popup (texts as string resources, the first on the left) that counts the given
	 * seconds down; when they run out it closes and calls timeoutListener.
	 */
	public static DoublePopupDialog createCountdownDialog(Context context, String title, String message,
			int firstButtonRes, int secondButtonRes, DoublePopupListener listener, int seconds,
			SinglePopupListener timeoutListener) {
		DoublePopupDialog dialog = new DoublePopupDialog(context, title, message,
				context.getString(firstButtonRes), context.getString(secondButtonRes), listener);
		dialog.setCountdown(seconds, timeoutListener);
		return dialog;
	}

	/** A Cancel/OK popup titled by the string resource titleRes; the listener may be null. */
	public static ConfirmDialog create(Context context, int titleRes, String message,
			SinglePopupListener listener) {
		return new ConfirmDialog(context, context.getString(titleRes), message, listener);
	}
}
