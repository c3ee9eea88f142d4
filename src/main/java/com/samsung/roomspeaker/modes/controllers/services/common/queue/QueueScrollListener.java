package com.samsung.roomspeaker.modes.controllers.services.common.queue;

import android.widget.AbsListView;

/**
 * Scroll listener of a player's queue list: passes the list's scroll events on to the player and
 * tells it when the list nears its end, so that the player asks for the next page of the queue.
 * Nothing is asked in station mode (a station has no queue) or while the list is disabled (the
 * player disables it while a page loads).
 */
public class QueueScrollListener implements AbsListView.OnScrollListener {

	/** Rows from the end at which the list counts as near its end. */
	private static final int NEAR_END_ROWS = 5;

	/** The player side of a queue list. */
	public interface PlayerControlListener {

		/** The list came to rest near its end. */
		void onStop();

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);

		/** Whether the player plays a station, which has no queue to page. */
		boolean isStationMode();

		/** The list was enabled or disabled, as seen on its last scroll event. */
		void onEnabledChanged(boolean isEnabled);

		/** The list's last rows came into view. Players that page on onStop need not implement it. */
		default void loadNextPage() {
		}
	}

	private final PlayerControlListener listener;
	private boolean nearEnd;
	private Boolean enabled;

	public QueueScrollListener(PlayerControlListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		checkEnabled(view);
		boolean wasNearEnd = nearEnd;
		nearEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - NEAR_END_ROWS;
		if (nearEnd && !wasNearEnd && canPage(view)) {
			listener.loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listener.onScrollStateChanged(view, scrollState);
		checkEnabled(view);
		if (scrollState == SCROLL_STATE_IDLE && nearEnd && canPage(view)) {
			listener.onStop();
		}
	}

	private boolean canPage(AbsListView view) {
		return view.isEnabled() && !listener.isStationMode();
	}

	private void checkEnabled(AbsListView view) {
		if (enabled == null || enabled != view.isEnabled()) {
			enabled = view.isEnabled();
			listener.onEnabledChanged(enabled);
		}
	}
}
