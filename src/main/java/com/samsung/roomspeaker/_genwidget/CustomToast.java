package com.samsung.roomspeaker._genwidget;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast with the message and duration given (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
 */
public class CustomToast {

	private final Toast toast;

	public CustomToast(Context context, String message, int duration) {
		toast = Toast.makeText(context, message, duration);
	}

	public void show() {
		toast.show();
	}
}
