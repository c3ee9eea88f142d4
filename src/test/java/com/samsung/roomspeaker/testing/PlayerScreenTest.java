package com.samsung.roomspeaker.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.roomspeaker.activity.MainActivity;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SpeakerStandIn;

/** The app started on a stand-in speaker playing a source, and what a user does on its player. */
public abstract class PlayerScreenTest {

	protected SpeakerStandIn speaker;
	protected MainActivity activity;
	protected View root;
	/** The player's options, once opened. */
	protected Dialog options;

	/** The app, expanded on the player, once it shows the playing track (and the queue's first page of rows). */
	protected void start(SpeakerStandIn playing, int rows) {
		speaker = playing;
		activity = AppHarness.start(speaker);
		((SlidingUpPanelLayout) activity.findViewById(R.id.home_layout))
				.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		root = AppHarness.controller().getRootView();
		if (rows > 0) {
			waitText(R.id.player_song_name, "Track " + (speaker.playIndex + 1));
			Wait.until(() -> queue().getAdapter().getCount() == rows && queue().isEnabled());
		}
	}

	@After
	public void stopApp() {
		AppHarness.stop();
		speaker.stop();
	}

	/** What a wearable sends to play the queue's row. */
	protected static void playIndex(int row) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("wearable_action").putExtra("type", "playIndex").putExtra("playIndex", row));
	}

	protected static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	protected String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected void waitText(int id, String text) {
		Wait.until(() -> text.equals(text(id)));
	}

	protected static void waitToast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void waitReceived(String command) {
		Wait.until(() -> command.equals(speaker.lastReceived(command.split(" ")[0])));
	}

	protected int count(String command) {
		return (int) speaker.received.stream().filter(command::equals).count();
	}

	protected ListView queue() {
		return (ListView) root.findViewById(R.id.lv_queue);
	}

	protected int visibility(int id) {
		return root.findViewById(id).getVisibility();
	}

	/** Taps the view once the app lets the user (it is enabled). */
	protected static void tap(View view) {
		Wait.until(view::isEnabled);
		view.performClick();
	}

	protected void tap(int id) {
		tap(root.findViewById(id));
	}

	/** Opens the queue and taps its row. */
	protected void tapRow(int row) {
		tap(R.id.player_queue_btn);
		Wait.until(queue()::isEnabled);
		queue().performItemClick(null, row, row);
	}

	/** Scrolls the queue to its end, where the list comes to rest. */
	protected void scrollToEnd() {
		ListView queue = queue();
		AbsListView.OnScrollListener listener = shadowOf(queue).getOnScrollListener();
		int rows = queue.getAdapter().getCount();
		listener.onScroll(queue, rows - 5, 5, rows);
		listener.onScrollStateChanged(queue, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the player's options and taps the option row. */
	protected void option(int id) {
		tap(R.id.player_option_btn);
		options = ShadowDialog.getLatestDialog();
		tap(options.findViewById(id));
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected String optionText(int id) {
		return ((TextView) options.findViewById(id)).getText().toString();
	}
}
