package com.samsung.roomspeaker.common.list.browse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.remote.request.Priority;
import com.samsung.roomspeaker.modes.controllers.services.common.queue.QueueScrollListener.PlayerControlListener;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of songs (a player's queue, filled page by page) shown one row per song with its title
 * and artist. One row can be marked as the selected one, the row the user chose to play.
 */
public class SongListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final PlayerControlListener listener;
	private final List<UicSongItem> items = new ArrayList<UicSongItem>();
	private int selectedPosition = -1;
	private boolean editMode;
	private boolean autoLoad = true;

	/**
	 * @param listener the player that loads the next page when the last row is shown (see
	 *            setAutoLoad); null when the list's QueueScrollListener or nothing pages it
	 * @param title the list's name ("" for a player's queue)
	 * @param category the service category the list shows ("" or the player's own category)
	 * @param priority the priority of the list's own speaker requests; these lists make none, as
	 *            the player asks for the pages, so title, category and priority are not kept
	 */
	public SongListAdapter(Context context, PlayerControlListener listener, String title,
			String category, Priority priority) {
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	/** Adds the songs after the rows already there. */
	public void addItems(List<UicSongItem> songs) {
		items.addAll(songs);
		notifyDataSetChanged();
	}

	/** Removes every row. The selected position stays, so a reloaded queue keeps its mark. */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public UicSongItem getSongItem(int position) {
		return items.get(position);
	}

	/** The row of the song, matched by its ids (or by title and artist when it has none); -1 if absent. */
	public int findPosition(UicSongItem song) {
		for (int i = 0; i < items.size(); i++) {
			if (isSameSong(items.get(i), song)) {
				return i;
			}
		}
		return -1;
	}

	/** Marks the row as the selected one; -1 marks none. */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/** In edit mode the rows are edited, not played: they take no taps. */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/** Whether showing the last row asks the listener for the next page. On by default. */
	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getSongItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return !editMode;
	}

	@Override
	public boolean isEnabled(int position) {
		return !editMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: inflater.inflate(R.layout.queue_song_row, parent, false);
		UicSongItem song = getSongItem(position);
		((TextView) row.findViewById(R.id.queue_row_title)).setText(
				firstSet(song.title, song.songName, song.name, song.displayName));
		((TextView) row.findViewById(R.id.queue_row_artist)).setText(firstSet(song.artist, song.artistName));
		row.setActivated(position == selectedPosition);
		if (autoLoad && listener != null && position == items.size() - 1) {
			listener.loadNextPage();
		}
		return row;
	}

	private static String firstSet(String... values) {
		for (String value : values) {
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		return "";
	}

	/**
	 * Each service names its song id its own way: the first id both songs carry decides. Songs
	 * without a common id are the same when their titles and artists are.
	 */
	private static boolean isSameSong(UicSongItem a, UicSongItem b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		String[][] ids = {
				{a.trackId, b.trackId}, {a.songId, b.songId}, {a.itemId, b.itemId},
				{a.selectItemId, b.selectItemId}, {a.mediaId, b.mediaId},
				{a.contentId, b.contentId}, {a.id, b.id}};
		for (String[] pair : ids) {
			if (!TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])) {
				return pair[0].equals(pair[1]);
			}
		}
		String title = firstSet(a.title, a.songName, a.name, a.displayName);
		return !title.isEmpty() && title.equals(firstSet(b.title, b.songName, b.name, b.displayName))
				&& firstSet(a.artist, a.artistName).equals(firstSet(b.artist, b.artistName));
	}
}
