package com.samsung.roomspeaker.common.queue.data.model;

/**
 * One row of a player's queue: its id, title, image and subtitle.
 */
public class QueueEntry {

	private final String id;
	private final String title;
	private final String imageUrl;
	private final String subtitle;

	public QueueEntry(String id, String title, String imageUrl, String subtitle) {
		this.id = id;
		this.title = title;
		this.imageUrl = imageUrl;
		this.subtitle = subtitle;
	}
}
