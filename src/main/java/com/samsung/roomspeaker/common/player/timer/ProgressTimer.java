package com.samsung.roomspeaker.common.player.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the play time of the current track, one second a tick on the main thread, and tells its
 * listener each new value. It stops by itself at the track's length when that is known.
 */
public class ProgressTimer {

	public interface ProgressListener {
		void onProgressChanged(int progress, int totalLength);
	}

	private static final long TICK_MILLIS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressListener listener;
	private int progress;
	private int total;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			progress++;
			if (total > 0 && progress >= total) {
				progress = total;
				notifyListener();
				return;
			}
			notifyListener();
			handler.postDelayed(this, TICK_MILLIS);
		}
	};

	public ProgressTimer(ProgressListener listener) {
		this.listener = listener;
	}

	/** Counts on from the last value. */
	public void start() {
		handler.removeCallbacks(tick);
		notifyListener();
		handler.postDelayed(tick, TICK_MILLIS);
	}

	public void startFrom(int timeFrom) {
		progress = timeFrom;
		start();
	}

	public void startWithTotal(int timeFrom, int totalTime) {
		total = totalTime;
		startFrom(timeFrom);
	}

	/** Takes a new track length; the count goes on. */
	public void refresh(int totalTime) {
		total = totalTime;
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onProgressChanged(progress, total);
		}
	}
}
