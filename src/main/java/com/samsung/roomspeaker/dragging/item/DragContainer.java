package com.samsung.roomspeaker.dragging.item;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.roomspeaker.dragging.manager.DragManager;

/**
 * The layout a drag runs in. Once a drag has started in it (DragManager.startDrag), it takes the
 * rest of the touch from its children: it draws the drag image under the finger and, when the
 * finger is lifted, drops the item where it is.
 */
public class DragContainer extends LinearLayout {

	private View dragImage;
	private float x, y;

	public DragContainer(Context context) {
		super(context);
	}

	public DragContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called by DragManager: the drag runs in this container and shows this image. */
	public void startDrag(View image) {
		dragImage = image;
	}

	/** Called by DragManager when the drag has ended. */
	public void endDrag() {
		dragImage = null;
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = dragImage == null && super.dispatchTouchEvent(event);
		x = event.getX();
		y = event.getY();
		if (dragImage == null) {
			return handled;
		}
		// from the touch that started the drag on, the touch stays here even if no child took it
		DragManager manager = DragManager.getInstance(getContext());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			cancelChildren(event);
			manager.drop((int) event.getRawX(), (int) event.getRawY());
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelChildren(event);
			manager.cancelDrag();
			break;
		}
		return true;
	}

	/** The children that had the touch before the drag took it are told that it ended. */
	private void cancelChildren(MotionEvent event) {
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragImage != null) {
			canvas.save();
			canvas.translate(x - dragImage.getWidth() / 2f, y - dragImage.getHeight() / 2f);
			dragImage.draw(canvas);
			canvas.restore();
		}
	}
}
