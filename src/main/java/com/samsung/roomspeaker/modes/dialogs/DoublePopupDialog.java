package com.samsung.roomspeaker.modes.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.samsung.roomspeaker3.tablet.R;

/**
 * A popup with two buttons, the first on the left. With a countdown it shows the seconds left
 * and, when they run out, closes and confirms through the countdown's listener.
 */
public class DoublePopupDialog extends PopupDialog {

	/** Called with the button pressed. */
	public interface DoublePopupListener {
		void onFirstOption();

		void onSecondOption();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextView countdownView;
	private int secondsLeft;
	private SinglePopupListener timeoutListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (secondsLeft <= 0) {
				dismiss();
				timeoutListener.onConfirm();
				return;
			}
			countdownView.setText(getContext().getString(R.string.dialog_countdown, secondsLeft));
			secondsLeft--;
			handler.postDelayed(this, 1000);
		}
	};

	public DoublePopupDialog(Context context, String title, String message, String firstText,
			String secondText, final DoublePopupListener listener) {
		super(context, title, message);
		countdownView = (TextView) findViewById(R.id.dialog_countdown);
		showButton(firstButton, firstText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onFirstOption();
			}
		});
		showButton(secondButton, secondText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onSecondOption();
			}
		});
	}

	/** Counts these seconds down while the popup shows; at zero it closes and confirms. */
	void setCountdown(int seconds, SinglePopupListener listener) {
		secondsLeft = seconds;
		timeoutListener = listener;
		countdownView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (timeoutListener != null) {
			handler.post(tick);
		}
	}

	@Override
	protected void onStop() {
		handler.removeCallbacks(tick);
		super.onStop();
	}
}
