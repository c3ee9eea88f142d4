/*
 * Queues speaker commands and sends each one as an HTTP GET on a single worker thread, then hands
 * the parsed answers to registered listeners on the main thread. send wraps each command in a Job
 * stamped with a rising sequence number. The executor's priority queue orders jobs by Priority and
 * then by that number. Each Job calls request, which blocks on the connection, and passes any
 * non-null answer to deliver. request can also be called directly to get an answer synchronously.
 */
package com.samsung.roomspeaker.common.remote;

import android.os.Handler;
import android.os.Looper;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.common.thread.ThreadFactoryHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends speaker commands ("UIC?cmd=..." and "CPM?cmd=...") as HTTP GETs of
 * http://&lt;speaker address&gt;/&lt;command&gt;, one at a time off the main thread, HIGH priority
 * first, and hands each answer to the RemoteResponseListeners on the main thread.
 */
public class RemoteCommandSender {

	private static final String TAG = "RemoteCommandSender";
	/**
	 * Used for both connecting and reading, so one silent speaker can hold the worker, and every
	 * job queued behind it, for about six seconds.
	 */
	private static final int TIMEOUT_MILLIS = 3000;

	/**
	 * Copy-on-write, so deliver can iterate while other threads add or remove listeners, and a
	 * listener may remove itself inside onResponse.
	 */
	private static final List<RemoteResponseListener> listeners =
			new CopyOnWriteArrayList<RemoteResponseListener>();
	/**
	 * Shared by all jobs; getAndIncrement gives each job a distinct, rising number even when send
	 * is called from several threads.
	 */
	private static final AtomicLong sequence = new AtomicLong();
	/**
	 * With one core thread and one maximum thread, commands go out strictly one at a time; the
	 * unbounded priority queue never rejects a job and needs jobs to be Comparable.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0,
			TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
			new ThreadFactoryHelper.Builder().setNameFormat("RemoteCommandSender-%d").build());

	/** Sends the command to the connected speaker; nothing is sent while there is none. */
	public static void send(String command) {
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker == null) {
			DebugLog.warn(TAG, "no connected speaker for " + command);
			return;
		}
		send(speaker.getIp(), command, Priority.DEFAULT);
	}

	public static void send(String address, String command) {
		send(address, command, Priority.DEFAULT);
	}

	public static void send(String address, String command, Priority priority) {
		executor.execute(new Job(address, command, priority));
	}

	public static void sendCommand(String address, String format, Object... args) {
		send(address, String.format(format, args));
	}

	/** Fills the format and sends it to the connected speaker. */
	public static void sendFormat(String format, Object[] args) {
		send(String.format(format, args));
	}

	public static void addResponseListener(RemoteResponseListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeResponseListener(RemoteResponseListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sends the command and waits for the answer, on the calling thread. Returns null when the
	 * speaker does not answer or its answer is malformed.
	 */
	public static UicResponse request(String address, String command) {
		HttpURLConnection connection = null;
		try {
			int split = command.indexOf("?cmd=");
			String url = "http://" + address + "/" + command.substring(0, split) + "?cmd="
					+ URLEncoder.encode(command.substring(split + 5), "UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			AppSettings settings = AppSettings.getInstance();
			if (settings != null) {
				connection.setRequestProperty("X-User-Id", settings.getUserId());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// parse throws IOException for malformed XML or a missing method or response, and the
			// catch below turns that into null.
			return UicResponse.parse(address, body.toString("UTF-8"));
		} catch (IOException e) {
			DebugLog.warn(TAG, "no answer from " + address + " to " + command + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void deliver(final UicResponse response) {
		// Posted rather than called directly, so listeners run on the main thread although the
		// answer arrives on the worker.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (RemoteResponseListener listener : listeners) {
					listener.onResponse(response);
				}
			}
		});
	}

	private static class Job implements Runnable, Comparable<Job> {

		private final String address;
		private final String command;
		private final Priority priority;
		private final long order = sequence.getAndIncrement();

		Job(String address, String command, Priority priority) {
			this.address = address;
			this.command = command;
			this.priority = priority;
		}

		@Override
		public void run() {
			DebugLog.debug(TAG, address + " <- " + command);
			UicResponse response = request(address, command);
			// Commands with no answer or a malformed answer reach no listener; answers whose
			// result is "ng" are still delivered.
			if (response != null) {
				deliver(response);
			}
		}

		@Override
		public int compareTo(Job other) {
			// HIGH is declared first, so it sorts before DEFAULT; the sequence number breaks ties,
			// so commands of equal priority leave in the order they were sent.
			int byPriority = priority.compareTo(other.priority);
			return byPriority != 0 ? byPriority : Long.compare(order, other.order);
		}
	}
}
