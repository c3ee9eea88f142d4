package com.samsung.roomspeaker.common.speaker.control;

import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;

/**
 * Hears changes of the speakers' model, on the main thread.
 */
public interface SpeakerDataListener {

	void onSpeakerDataChanged(SpeakerDevice speaker, SpeakerDataType type);
}
