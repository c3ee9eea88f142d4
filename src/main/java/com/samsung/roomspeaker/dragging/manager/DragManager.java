package com.samsung.roomspeaker.dragging.manager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.speaker.control.SpeakerInfoView;
import com.samsung.roomspeaker.dragging.item.DragContainer;
import com.samsung.roomspeaker.dragging.item.DragItem;
import com.samsung.roomspeaker.dragging.item.DragItemType;
import com.samsung.roomspeaker.multichannel.SpkSlotLayout;
import com.samsung.roomspeaker.multichannel.SpkSlotPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the drag of a speaker into a channel slot. startDrag() begins it in a DragContainer, which
 * then has the touch; when the finger is lifted the listeners registered for the drag's key hear
 * onDrop() first, then the registered drop target under the finger takes the speaker, then the
 * listeners hear onDragEnd().
 */
public class DragManager {

	/** Hears the drags started with its key. */
	public interface DragListener {

		/** The finger was lifted at (x, y) on the screen; the drop target is resolved after this. */
		void onDrop(DragContainer dropedTarget, Object extra, int x, int y);

		/** The drag ended; success when a drop target took the item. */
		void onDragEnd(int region, boolean success, DragItem dragItem);
	}

	private static final String TAG = "DragManager";
	private static final DragManager instance = new DragManager();

	private final Map<Integer, List<DragListener>> listeners = new ConcurrentHashMap<Integer, List<DragListener>>();
	private final List<SpkSlotLayout> dropTargets = new CopyOnWriteArrayList<SpkSlotLayout>();
	private final List<SpkSlotPager> pagers = new CopyOnWriteArrayList<SpkSlotPager>();

	private DragContainer container;
	private SpeakerInfoView dragged;
	private DragItem item;
	private int region;
	private int key;

	public static DragManager getInstance(Context context) {
		return instance;
	}

	/** The pager holding the drop targets; it does not turn its pages while a drag runs. */
	public void registerPager(SpkSlotPager pager) {
		if (!pagers.contains(pager)) {
			pagers.add(pager);
		}
	}

	public void unregisterPager(SpkSlotPager pager) {
		pagers.remove(pager);
	}

	public void setDragListener(DragListener listener, Integer[] keys) {
		for (Integer k : keys) {
			List<DragListener> list = listeners.get(k);
			if (list == null) {
				list = new CopyOnWriteArrayList<DragListener>();
				listeners.put(k, list);
			}
			list.add(listener);
		}
	}

	public void removeDragListener(DragListener listener) {
		for (List<DragListener> list : listeners.values()) {
			list.remove(listener);
		}
	}

	public void registerDropTarget(SpkSlotLayout target) {
		if (!dropTargets.contains(target)) {
			dropTargets.add(target);
		}
	}

	public void unregisterDropTarget(SpkSlotLayout target) {
		dropTargets.remove(target);
	}

	/**
	 * Starts dragging the speaker view from the given region; image is what the container shows
	 * under the finger, and the listeners registered for key hear the drag.
	 */
	public void startDrag(Context context, View image, DragContainer dragContainer,
			SpeakerInfoView speakerView, int region, int key) {
		this.container = dragContainer;
		this.dragged = speakerView;
		this.item = new DragItem(image, DragItemType.SPEAKER_ARRANGE, speakerView);
		this.region = region;
		this.key = key;
		for (SpkSlotPager pager : pagers) {
			pager.setDragging(true);
		}
		dragContainer.startDrag(image);
	}

	/** Drops the dragged speaker at (x, y) on the screen. */
	public void drop(int x, int y) {
		if (dragged == null) {
			return;
		}
		for (DragListener listener : listenersOf(key)) {
			listener.onDrop(container, dragged, x, y);
		}
		boolean success = false;
		Rect bounds = new Rect();
		int[] location = new int[2];
		for (SpkSlotLayout target : dropTargets) {
			target.getLocationOnScreen(location);
			bounds.set(location[0], location[1], location[0] + target.getWidth(),
					location[1] + target.getHeight());
			if (target.isShown() && bounds.contains(x, y)) {
				success = target.drop(dragged);
				break;
			}
		}
		DebugLog.debug(TAG, "drop at " + x + "," + y + (success ? " taken" : " not taken"));
		end(success);
	}

	/** Ends the drag without a drop. */
	public void cancelDrag() {
		if (dragged != null) {
			end(false);
		}
	}

	private void end(boolean success) {
		DragItem ended = item;
		int endedRegion = region;
		List<DragListener> notified = listenersOf(key);
		container.endDrag();
		for (SpkSlotPager pager : pagers) {
			pager.setDragging(false);
		}
		container = null;
		dragged = null;
		item = null;
		for (DragListener listener : notified) {
			listener.onDragEnd(endedRegion, success, ended);
		}
	}

	private List<DragListener> listenersOf(int k) {
		List<DragListener> list = listeners.get(k);
		return list == null ? new ArrayList<DragListener>() : new ArrayList<DragListener>(list);
	}
}
