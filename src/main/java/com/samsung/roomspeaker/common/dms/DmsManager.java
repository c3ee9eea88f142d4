/*
 * Owns the DMS lifecycle. It loads the native library, queues START and STOP work as DmsRunnable
 * tasks on one single-thread executor, and answers status, UDN and database-validity queries by
 * calling DMSInterface directly. The executor runs tasks one at a time in submission order, so a
 * tellSpeaker queued after a START sees the uuid that START stored. A finished START calls the
 * private callback, which sets dbReady and forwards to the listener. Construction queues a start
 * at once.
 */
package com.samsung.roomspeaker.common.dms;

import android.content.Context;
import android.os.Handler;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.dms.DmsConstants.DmsAction;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.thread.ThreadFactoryHelper;
import com.spika.dms.DMSInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DmsManager {

	public static final String LOG_TAG = "DMS";
	public static final int STATUS_STARTED = 1;
	private final ExecutorService POOL_EXECUTOR;

	private final Context context;
	private final DmsBrowser browser;

	private boolean running = false;
	protected Handler handler;

	/**
	 * Volatile because it is written on the executor thread when a START finishes and read from
	 * other threads through isDbReady.
	 */
	private volatile boolean dbReady = false;

	private DmsListener listener;

	static {
		System.loadLibrary("secdms");
	}

	public DmsManager(Context context) {

		DebugLog.debug(LOG_TAG, "StartDMS");

		this.context = context;

		POOL_EXECUTOR = Executors.newSingleThreadExecutor(
				new ThreadFactoryHelper.Builder()
						.setNameFormat("DmsWrapperPoolThread-%d")
						.build());

		browser = new DmsBrowser(this);
		
		start();
	}

	public void start() {
		DebugLog.error(LOG_TAG, "DMS start!");
		if (AppSettings.useDms)
			runAction(DmsAction.START);
	}

	public void stop() {
		runAction(DmsAction.STOP);
	}

	/** Tells a speaker found after the DMS was made its uuid and address, once a queued start has run. */
	public void tellSpeaker(final SpeakerDevice speaker) {
		if (AppSettings.useDms) {
			POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					DmsRunnable.tellSpeaker(speaker, AppSettings.getDmsUuid());
				}
			});
		}
	}

	public int getStatus() {
		boolean started = false;
		// Defaults to 2 so that a failing native call is reported as not started; started only
		// feeds the log line.
		Integer status = 2;

		try {
			status = DMSInterface.SPK_DMS_GetCurrentStatus();
		} catch (Exception e) {
			DebugLog.debug(LOG_TAG,
					"DMSApiWrapper.SPK_DMS_GetCurrentStatus(): fail", e);
		}

		started = (status == STATUS_STARTED);
		DebugLog.info(LOG_TAG, "DMSApiWrapper.getDMSCurrentStatus(): started = "
				+ started);
		return status;
	}

	 private void runAction(DmsAction action) {
		 // dbReadyCallback is a field initializer, so it is already assigned when the
		 // constructor's start() reaches this point; each action gets its own new DmsRunnable.
		 DmsRunnable runnable = new DmsRunnable(action, context, dbReadyCallback);
		 POOL_EXECUTOR.execute(runnable);
	 }

	public String getUdn() {
		String uuid = null;

		// A UDN is read only when the server reports started and Wi-Fi is on; otherwise null is
		// returned. When the server was not started, a new start is also queued, so a later call
		// may succeed.
		if (getStatus() == DmsManager.STATUS_STARTED) {
			if (AppSettings.getWifiState().isWifiOn()) {
				try {
					uuid = DMSInterface.SPK_DMS_GetUDN();
				} catch (Exception e) {
					DebugLog.debug(LOG_TAG, "DMSApiWrapper.getUdn(): fail", e);
				}
			} else {
				DebugLog.error(LOG_TAG, "DMSApiWrapper.getUdn(): fail [WIFI OFF]");
			}
		} else {
			DebugLog.error(LOG_TAG, "DMSApiWrapper.getUdn(): fail [DMS NOT START]");
			if (AppSettings.useDms)
				start();
		}
		DebugLog.info(LOG_TAG, "DMSApiWrapper.getUdn(): result = " + uuid);
		return uuid;
	}

	public DmsBrowser getBrowser() {
		return browser;
	}

	public boolean isDbValid() {
		boolean valid = true;

		try {
			// Native result 1 means valid; any other value, or an exception, gives false.
			valid = (DMSInterface.SPK_DMS_CheckDBValidity() == 1);
		} catch (Exception e) {
			DebugLog.debug(LOG_TAG, "checkDmsDbValidity() error:", e);
			valid = false;
		}
		DebugLog.info(LOG_TAG, "DMSApiWrapper.isDmsDbValidity(): result = "
				+ valid);
		return valid;

	}
	
	public void setListener(DmsListener listener) {
		this.listener = listener;
	}

	public boolean isDbReady() {
		return dbReady;
	}

	/**
	 * Marks the DMS database as ready and notifies the registered listener.
	 */
	private DmsListener dbReadyCallback = new DmsListener() {

		@Override
		public void onFinished() {
			DmsManager.this.dbReady = true;
			// The listener runs on the executor thread. A listener set after the start already
			// finished is never called, so callers should also check isDbReady.
			if (listener != null) {
				listener.onFinished();
			}
		}
		
	};

	public interface DmsListener {
         
		public void onFinished();
	}
}
