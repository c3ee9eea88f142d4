package com.samsung.roomspeaker.player.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker.common.log.DebugLog;

/**
 * The player's option menu. It shows the controller's option-menu view, whose rows the
 * controller makes clickable; the option type is the controller's count of rows it offers.
 */
public class PlayerOptionsDialog extends BaseDialog {

	private static final String TAG = "PlayerOptionsDialog";

	private final View optionView;

	public PlayerOptionsDialog(Context context, View optionView) {
		super(context);
		this.optionView = optionView;
		// A controller keeps its option view when it drops an older dialog; take it out of that one.
		if (optionView.getParent() instanceof ViewGroup) {
			((ViewGroup) optionView.getParent()).removeView(optionView);
		}
		setContentView(optionView);
	}

	public void showOptions(int optionType) {
		refreshOptions(optionType);
		show();
	}

	/** Lays the rows out again after the controller changed which of them show. */
	public void refreshOptions(int optionType) {
		DebugLog.debug(TAG, "refreshOptions() : optionType = " + optionType);
		optionView.requestLayout();
	}
}
