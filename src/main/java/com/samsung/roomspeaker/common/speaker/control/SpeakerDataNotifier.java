/*
 * Keeps one process-wide list of SpeakerDataListeners and passes each speaker-model change to all
 * of them.
 */
package com.samsung.roomspeaker.common.speaker.control;

import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every SpeakerDataListener what changed about which speaker.
 */
public class SpeakerDataNotifier {

	private static final SpeakerDataNotifier instance = new SpeakerDataNotifier();

	private final List<SpeakerDataListener> listeners = new CopyOnWriteArrayList<SpeakerDataListener>();

	public static SpeakerDataNotifier getInstance() {
		return instance;
	}

	/**
	 * A listener that is already present is ignored, so it is never called twice for one change.
	 */
	public void addListener(SpeakerDataListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SpeakerDataListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls each listener synchronously on the caller's thread, in the order they were added; a
	 * listener may unregister itself during the loop.
	 */
	public void notifyDataChanged(SpeakerDevice speaker, SpeakerDataType type) {
		for (SpeakerDataListener listener : listeners) {
			listener.onSpeakerDataChanged(speaker, type);
		}
	}
}
