package com.samsung.roomspeaker.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

/**
 * Sizes of the player screen, in pixels, from the Activity's size and the dimens. The player
 * panel slides over the activity's height less the mini player (the panel range); while it slides
 * the player moves its views by these sizes.
 */
public class LayoutUtils {

	/** Height of the mini player, the collapsed panel. */
	private static final int MINI_PLAYER_HEIGHT_DP = 56;

	private static float dp(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/** The height of the activity's content; the display's less the status bar before layout. */
	public static int getActivityHeight(Context context) {
		if (context instanceof Activity) {
			View content = ((Activity) context).findViewById(android.R.id.content);
			if (content != null && content.getHeight() > 0) {
				return content.getHeight();
			}
		}
		return context.getResources().getDisplayMetrics().heightPixels - (int) getStatusBarHeight(context);
	}

	/** The player's width in landscape: the display's width. */
	public static int getLandscapeWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}

	public static float getMiniPlayerHeight(Context context) {
		return dp(context, MINI_PLAYER_HEIGHT_DP);
	}

	/** The mini player with the play-to target row under it. */
	public static int getPlayToMiniPlayerHeight(Context context) {
		return (int) getMiniPlayerHeight(context) + context.getResources().getDimensionPixelSize(R.dimen.dimen_40dp);
	}

	/** How far the panel slides from collapsed to expanded. */
	public static int getPanelRange(Context context) {
		return getActivityHeight(context) - (int) getMiniPlayerHeight(context);
	}

	/** How far the mini player moves down while the panel slides open. */
	public static int getSlideHeight(Context context) {
		return getPanelRange(context);
	}

	/** Where the title starts to move: below the mini player. */
	public static int getTitleStartOffset(Context context) {
		return (int) getMiniPlayerHeight(context);
	}

	/** How far the title moves down while the panel opens: it stays at the top of the panel. */
	public static int getTitleSlideHeight(Context context) {
		return 0;
	}

	/** The contents' top margin while collapsed: they keep their place. */
	public static int getContentsTopOffset(Context context) {
		return 0;
	}

	/** The height the contents may take: the activity's. */
	public static int getContentsHeight(Context context) {
		return getActivityHeight(context);
	}

	/**
	 * Sizes the home screen's main content (the first child of home_layout) for the player panel:
	 * it ends above the mini player while the player is shown for a speaker and the panel is not
	 * hidden, and takes the whole height otherwise.
	 */
	public static void resizeViewSize(Activity activity, SpeakerDevice speaker, boolean playerShown) {
		View home = activity.findViewById(R.id.home_layout);
		if (!(home instanceof SlidingUpPanelLayout) || ((SlidingUpPanelLayout) home).getChildCount() == 0) {
			return;
		}
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) home;
		View main = panel.getChildAt(0);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) main.getLayoutParams();
		boolean shown = playerShown && speaker != null && panel.getPanelState() != PanelState.HIDDEN;
		int bottomMargin = shown ? panel.getPanelHeight() : 0;
		if (params.bottomMargin != bottomMargin) {
			params.bottomMargin = bottomMargin;
			main.setLayoutParams(params);
		}
	}
}
