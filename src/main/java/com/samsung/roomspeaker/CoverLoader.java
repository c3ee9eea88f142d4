package com.samsung.roomspeaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.thread.ThreadFactoryHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a cover picture from its URL off the main thread and tells its listener, on the main
 * thread, the picture (null when it could not be had) and whether it is dark.
 */
public class CoverLoader {

	private static final String TAG = "CoverLoader";
	private static final int TIMEOUT_MILLIS = 10000;
	/** Average brightness (0-255) below which a picture counts as dark. */
	private static final int DARK_LIMIT = 128;
	private static final int SAMPLE_SIZE = 16;

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(
			new ThreadFactoryHelper.Builder().setNameFormat("CoverLoader-%d").build());

	public interface CoverLoadListener {

		void onCoverLoaded(Bitmap bitmap, boolean isDark);

		void setCoverSource(String source);

		String getCoverSource();
	}

	private final CoverLoadListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CoverLoader(CoverLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Makes the URL the listener's cover source and loads it. The listener hears the result only
	 * while that URL is still its cover source, so a later load replaces an earlier one.
	 */
	public void load(final String url) {
		listener.setCoverSource(url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				final boolean dark = bitmap != null && isDark(bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.equals(url, listener.getCoverSource())) {
							listener.onCoverLoaded(bitmap, dark);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			DebugLog.warn(TAG, "cover not loaded from " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Whether the picture's average brightness is below the middle. */
	static boolean isDark(Bitmap bitmap) {
		Bitmap sample = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, true);
		long sum = 0;
		for (int y = 0; y < SAMPLE_SIZE; y++) {
			for (int x = 0; x < SAMPLE_SIZE; x++) {
				int pixel = sample.getPixel(x, y);
				sum += (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
			}
		}
		return sum / (SAMPLE_SIZE * SAMPLE_SIZE) < DARK_LIMIT;
	}
}
