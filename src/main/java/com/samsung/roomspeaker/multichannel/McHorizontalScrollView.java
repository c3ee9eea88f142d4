package com.samsung.roomspeaker.multichannel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The scrolling list of speakers at the bottom of the multichannel setting; tells its listener
 * each scroll, so that the list's arrows follow it.
 */
public class McHorizontalScrollView extends HorizontalScrollView {

	/** Hears each scroll: the new and the old offsets. */
	public interface OnScrollChangeListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangeListener listener;

	public McHorizontalScrollView(Context context) {
		super(context);
	}

	public McHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
