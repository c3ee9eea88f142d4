package com.samsung.roomspeaker.dragging.item;

/**
 * What a drag carries.
 */
public enum DragItemType {
	/** A speaker dragged into a channel slot of the multichannel setting. */
	SPEAKER_ARRANGE
}
