package com.samsung.roomspeaker.dragging.item;

import android.view.View;

/**
 * One dragged thing: the view shown under the finger, its type and the object dragged.
 */
public class DragItem {

	private final View view;
	private final DragItemType type;
	private final Object data;

	public DragItem(View view, DragItemType type, Object data) {
		this.view = view;
		this.type = type;
		this.data = data;
	}

	public View getView() {
		return view;
	}

	public DragItemType getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
