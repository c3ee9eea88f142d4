package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the sliding panel library com.sothree.slidinguppanel (SlidingUpPanelLayout) in the
 * modified form the app was built against, which no served version has: the listener's
 * a(View, float, int), PanelState.NOT_DEFINED and getPanelSlideListeners(). A small working
 * replacement with the members the app calls, no animation and no dragging.
 *
 * Two children: the main content, then the sliding panel. The panel is laid out by its state:
 * COLLAPSED shows its top panel height at the bottom, EXPANDED fills the layout, ANCHORED stands at
 * the anchor point (a fraction of the slide range; with no anchor point, -1, it fills the layout
 * like EXPANDED) and HIDDEN is below the bottom edge. The main content fills the layout less its
 * margins.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	private static final int DEFAULT_PANEL_HEIGHT_DP = 56;

	public enum PanelState {
		EXPANDED,
		COLLAPSED,
		ANCHORED,
		HIDDEN,
		DRAGGING,
		NOT_DEFINED
	}

	public interface PanelSlideListener {

		/**
		 * The panel moved: slideOffset is 0 collapsed (and hidden) and 1 expanded, slideTopPos the
		 * pixels the panel's top stands above its collapsed place (0 to the slide range).
		 */
		void a(View panel, float slideOffset, int slideTopPos);

		void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
	}

	private final List<PanelSlideListener> panelSlideListeners = new CopyOnWriteArrayList<PanelSlideListener>();
	private PanelState panelState = PanelState.COLLAPSED;
	private float anchorPoint = -1.0f;
	private int panelHeight;
	private View dragView;
	private int lastSlideRange = -1;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PANEL_HEIGHT_DP,
				context.getResources().getDisplayMetrics());
	}

	/** The height the collapsed panel shows, in pixels (56dp unless set). */
	public void setPanelHeight(int height) {
		panelHeight = height;
		requestLayout();
	}

	public int getPanelHeight() {
		return panelHeight;
	}

	/** The anchored panel's place as a fraction of the slide range; -1 when there is none. */
	public void setAnchorPoint(float anchorPoint) {
		this.anchorPoint = anchorPoint;
		requestLayout();
	}

	public float getAnchorPoint() {
		return anchorPoint;
	}

	public PanelState getPanelState() {
		return panelState;
	}

	/**
	 * Moves the panel to the state at once and tells the listeners: first a(panel, offset, top),
	 * then onPanelStateChanged(panel, previous, new). Nothing happens when the panel is in that
	 * state already.
	 */
	public void setPanelState(PanelState state) {
		if (state == null || state == PanelState.DRAGGING || state == PanelState.NOT_DEFINED) {
			throw new IllegalArgumentException("Panel state cannot be " + state);
		}
		if (state == panelState) {
			return;
		}
		PanelState previous = panelState;
		panelState = state;
		requestLayout();
		View panel = getPanel();
		float offset = getSlideOffset();
		int top = (int) (offset * getSlideRange());
		for (PanelSlideListener listener : panelSlideListeners) {
			listener.a(panel, offset, top);
		}
		for (PanelSlideListener listener : panelSlideListeners) {
			listener.onPanelStateChanged(panel, previous, state);
		}
	}

	/** The view the panel would be dragged by (kept; this replacement does not drag). */
	public void setDragView(View dragView) {
		this.dragView = dragView;
	}

	public void setDragView(int dragViewResId) {
		setDragView(findViewById(dragViewResId));
	}

	public void addPanelSlideListener(PanelSlideListener listener) {
		panelSlideListeners.add(listener);
	}

	public void removePanelSlideListener(PanelSlideListener listener) {
		panelSlideListeners.remove(listener);
	}

	public List<PanelSlideListener> getPanelSlideListeners() {
		return Collections.unmodifiableList(panelSlideListeners);
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private float getSlideOffset() {
		switch (panelState) {
			case EXPANDED:
				return 1.0f;
			case ANCHORED:
				return anchorPoint < 0 ? 1.0f : anchorPoint;
			default:
				return 0.0f;
		}
	}

	private int getSlideRange() {
		return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - panelHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (getChildCount() > 0) {
			measureChildWithMargins(getChildAt(0), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
		}
		View panel = getPanel();
		if (panel != null) {
			panel.measure(
					MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			View main = getChildAt(0);
			MarginLayoutParams lp = (MarginLayoutParams) main.getLayoutParams();
			int left = getPaddingLeft() + lp.leftMargin;
			int top = getPaddingTop() + lp.topMargin;
			main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
		}
		View panel = getPanel();
		if (panel != null) {
			int bottom = getHeight() - getPaddingBottom();
			int top;
			if (panelState == PanelState.HIDDEN) {
				top = bottom;
			} else {
				top = bottom - panelHeight - (int) (getSlideOffset() * getSlideRange());
			}
			panel.layout(getPaddingLeft(), top, getPaddingLeft() + panel.getMeasuredWidth(),
					top + panel.getMeasuredHeight());
		}
		// The listeners placed their views for the old size: tell them the panel's place again.
		if (getSlideRange() != lastSlideRange) {
			lastSlideRange = getSlideRange();
			post(new Runnable() {
				@Override
				public void run() {
					float offset = getSlideOffset();
					for (PanelSlideListener listener : panelSlideListeners) {
						listener.a(getPanel(), offset, (int) (offset * getSlideRange()));
					}
				}
			});
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
				: new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
}
