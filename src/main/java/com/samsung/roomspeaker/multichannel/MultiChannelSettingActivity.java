/*
 * Runs a two-step wizard that assigns speakers to channel positions and then tests them. In step 0
 * the user drags speakers from a scrollable list of unplaced speakers onto slots in a ViewPager,
 * where each page is one channel layout. In step 1 each placed speaker gets a seekbar for its
 * channel volume, and tests send each slot's channel to its speaker one after another. All pages,
 * slot lists and the current step live in the shared MultiChannelSetting, which must exist before
 * the pager adapter seeds its slots. On done, the current page's slots either create a new group,
 * start an edit task for a changed group, or just close the screen.
 */
package com.samsung.roomspeaker.multichannel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.roomspeaker._genwidget.CustomizedTextView;
import com.samsung.roomspeaker.activity.BaseFragmentActivity;
import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.RemoteResponseListener;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.remote.util.ResponseChecker;
import com.samsung.roomspeaker.common.remote.util.TextEncoder;
import com.samsung.roomspeaker.common.speaker.control.SpeakerDataListener;
import com.samsung.roomspeaker.common.speaker.control.SpeakerDataNotifier;
import com.samsung.roomspeaker.common.speaker.control.SpeakerInfoView;
import com.samsung.roomspeaker.common.speaker.control.SurroundGroupCreator;
import com.samsung.roomspeaker.common.speaker.enums.MuteStatus;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerPosition;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerType;
import com.samsung.roomspeaker.common.speaker.model.AvSource;
import com.samsung.roomspeaker.common.speaker.model.SpeakerController;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerGroup;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.common.speaker.model.VolumeController;
import com.samsung.roomspeaker.common.ui.util.DimenUtil;
import com.samsung.roomspeaker.device.DeviceInfo;
import com.samsung.roomspeaker.dragging.item.DragContainer;
import com.samsung.roomspeaker.dragging.item.DragItem;
import com.samsung.roomspeaker.dragging.item.DragItemType;
import com.samsung.roomspeaker.dragging.manager.DragManager;
import com.samsung.roomspeaker.modes.dialogs.DialogFactory;
import com.samsung.roomspeaker.modes.dialogs.SinglePopupDialog;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiChannelSettingActivity extends BaseFragmentActivity implements
		View.OnClickListener, RemoteResponseListener, SpeakerDataListener {

	/**
	 * Minimum gap between two channel-volume changes applied by a seekbar. A change that comes
	 * sooner is deferred by this many milliseconds in VolumeSeekListener.
	 */
	static final int VOLUME_DEBOUNCE_MS = 1250;
	/**
	 * How long each test step's background thread waits after sending its channel, unless
	 * stopTests wakes it early.
	 */
	static final int TEST_STEP_TIMEOUT_MS = 3000;

	/**
	 * Intent extra holding the main speaker's MAC. In edit mode it is also passed through
	 * AppSettings.toGroupId to look up the group being edited.
	 */
	public static final String EXTRA_DEPLOY_MAIN_MAC = "deployMainMac";

	/**
	 * Intent extra flag; readIntent defaults it to false when absent.
	 */
	public static final String EXTRA_IS_EDIT_MODE = "IsEditMode";
	public static final String EXTRA_AV_SOURCE_NAME = "AvSourceName";
	public static final String EXTRA_AV_SOURCE_MAC_ADDR = "AvSourceMacAddr";
	public static final String EXTRA_AV_SOURCE_TYPE = "AvSourceType";

	private static final boolean LOG_ENABLED = true;
	private static final int DEFAULT_STEREO_CHANNELS = 2;
	private static final String TAG = "MultiChannelSettingActivity";

	private CustomizedTextView titleText, stepText;
	private SpkSlotPager pager;
	private ChannelPagerAdapter adapter;
	/**
	 * Number of channels the pager adapter builds pages for: the candidate speaker count, 2 for
	 * stereo-only setups, or -1 when the main speaker is a sound bar.
	 */
	private int channelCount;
	/**
	 * Built from intent extras in readIntent and handed to group creation or the edit task on
	 * submit.
	 */
	private AvSource avSource;
	private boolean editMode;

	private TextView nextButton;

	private Button cancelButton, previousButton, doneButton;

	private View speakerListLayoutView, volumeTestLayout, leftArrow, rightArrow,
			swapView;
	private LinearLayout volumeListLayout, speakerScrollInner, stepOneTop,
			stepTwoTop, stepOneButtons, stepTwoButtons,
			testRelayButton, surroundChannelSetting, dragDropGuide;
	/**
	 * Horizontal scroller around speakerScrollInner, which holds the unplaced speakers; its scroll
	 * offset drives the arrow visibility.
	 */
	private McHorizontalScrollView scrollView;
	private FrameLayout pagerLayout;
	/**
	 * Speaker whose view was last touched; set in startDrag and read by DragCallback.onDragEnd.
	 */
	private SpeakerDevice selectedSpeaker;
	/**
	 * Candidate speakers built by mergeSpeakers. Readers iterate over snapshots from
	 * copySpeakerList, including the background refresh thread.
	 */
	private List<SpeakerDevice> speakerList;

	/**
	 * Shared model holding each page's slot list, the wizard step, the main speaker and its type.
	 */
	private MultiChannelSetting setting;
	/**
	 * Lets the setting post page changes, refreshes, drop registration, tests and finish back to
	 * this activity.
	 */
	private MessageHandler messageHandler;
	/**
	 * Latest refresh thread. A new refresh cancels the old one, and the UI post clears this field
	 * after laying out a non-empty list.
	 */
	private LayoutRefreshThread refreshThread;

	/** Key: speaker value: its seekbar */
	private Map<SpeakerDevice, SeekBar> volumeSeekBars;

	/**
	 * Background task for one test step. It sends the slot's channel to its
	 * speaker and waits a while.
	 */
	private class SpeakerTestTask extends AsyncTask<String, Void, Void> {

		/**
		 * Slot whose speaker and position this step tests; the speaker is taken from the slot's
		 * info view at run time.
		 */
		final SpkSlotLayout slot;
		/**
		 * Set by stopTests so onTestFinished does not chain the next queued task.
		 */
		boolean cancelled;

		private SpeakerTestTask(SpkSlotLayout slot) {
			this.slot = slot;
			this.cancelled = false;
		}

		/**
		 * Runs on the UI thread before the background work. It registers the task as currentTest
		 * so that stopTests can wake and cancel it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			currentTest = this;
			slot.setStateStyle(SpkSlotLayout.STATE_TESTING, slot.getSpeakerType());
		}

		/**
		 * Sends PositionedSpkInGroupMultiCh with the slot's channel code to the slot speaker's IP.
		 * It then waits on this task's own monitor for up to TEST_STEP_TIMEOUT_MS; stopTests ends
		 * the wait early with notifyAll on the same object. The string parameters are not read.
		 */
		@Override
		protected Void doInBackground(String... params) {

			RemoteCommandSender
					.sendCommand(slot.getSpeakerInfoView().getSpeakerInfo().getIp(),
							"UIC?cmd=<pwron>on</pwron><name>PositionedSpkInGroupMultiCh</name><p type=\"str\" name=\"channel\" val=\"%s\"/>",
							new Object[] { slot.position.getCode() });

			synchronized (this) {
				try {
					this.wait(TEST_STEP_TIMEOUT_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * AsyncTask calls this instead of onPostExecute once the task has been cancelled, as
		 * stopTests does with cancel(false).
		 */
		protected void onCancelled(Void result) {
			onTestCancelled(result);
		}

		@Override
		protected void onPostExecute(Void result) {
			onTestFinished(result);
		}

		// resets the slot state and the test button
		protected void onTestCancelled(Void result) {
			// Returns the slot to its idle look and restores the test button text and icon.
			slot.setStateStyle(SpkSlotLayout.STATE_IDLE, slot.getSpeakerType());
			setTestingState(false);
		}

		// resets the slot and starts the next test if there is any
		protected void onTestFinished(Void result) {
			// Chains the queue: each finished task polls and executes the next one, so tests run
			// one at a time in slot order. For example, with three slots, startTests runs the
			// first, this method starts the second, then the third. After the third, the empty
			// queue restores the button and testQueue is set to null.
			super.onPostExecute(result);
			slot.setStateStyle(SpkSlotLayout.STATE_IDLE, slot.getSpeakerType());
			// Clears currentTest only while it still points at this task.
			if (equals(currentTest)) {
				currentTest = null;
			}
			// No further task starts once the task was cancelled, the queue is gone, or the queue
			// is empty.
			if (!cancelled && testQueue != null && !testQueue.isEmpty()) {
				SpeakerTestTask next = testQueue.poll();
				if (next != null) {
					next.execute("");
				}
			} else {
				setTestingState(false);
				testQueue = null;
			}
		}
	}

	/** Test task currently running (or null) */
	private SpeakerTestTask currentTest = null;
	/** Channels to be tested */
	private LinkedList<SpeakerTestTask> testQueue = null;

	/**
	 * Existing group being edited. It is null for a new setup, and also when edit mode finds no
	 * group for the given id and falls back to a single speaker.
	 */
	private SpeakerGroup surroundSource = null;

	/**
	 * Shows the left arrow unless the offset is 0, and the right arrow unless the offset equals
	 * the maximum (inner width minus visible width). For example, with an inner width of 1000 and
	 * a view width of 600, the maximum is 400: l=0 shows only right, l=400 shows only left, and
	 * l=200 shows both.
	 */
	private McHorizontalScrollView.OnScrollChangeListener scrollChangeListener = new McHorizontalScrollView.OnScrollChangeListener() {

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {

			if (l == 0) {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				DebugLog.debug(TAG, "Right button visible");
			} else if (l == speakerScrollInner.getWidth()
					- scrollView.getWidth()) {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
				DebugLog.debug(TAG, "Right button invisible");
			} else {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
				DebugLog.debug(TAG, "Right button visible");
			}
			// Stored so the refresh post can recompute the arrows by calling
			// onScrollChanged(scrollX, ...).
			scrollX = l;
		}
	};
	private int scrollX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		if (DeviceInfo.isTablet())
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multichannel_setting_dialog);
		// Every later step reads the cached views, so the binding must come right after the
		// content view is set.
		bindViews();

		// Also sets editMode and avSource as side effects, so it must run before the branch below.
		String stereoMainMac = readIntent();

		SpeakerDevice mainDevice = null;
		surroundSource = null;
		// A new setup looks the main speaker up by MAC. Edit mode looks the group up first, then
		// falls back to scanning every speaker for the MAC.
		if (!editMode) {
			DebugLog.debug(TAG, "onCreate");
			mainDevice = SpeakerManager.getInstance().findSpeakerByMac(stereoMainMac);
		} else {
			int gid = AppSettings.toGroupId(stereoMainMac);
			surroundSource = SpeakerManager.getInstance().getGroup(gid);
			if (surroundSource == null) {
				for (SpeakerDevice speaker : SpeakerManager.getInstance().getAllSpeakers()) {
					if (speaker.getMacAddress().equals(stereoMainMac)) {
						mainDevice = speaker;
						break;
					}
				}
			} else {
				mainDevice = surroundSource.getMainSpeaker();
			}
		}

		// Nothing can be arranged without a main speaker, so the screen closes. finish() tolerates
		// the null volumeSeekBars at this point.
		if (mainDevice == null) {
			finish();
			return;
		}

		// Must run before copySpeakerList is used below and by the refresh thread, since both read
		// speakerList.
		mergeSpeakers(surroundSource, mainDevice);

		messageHandler = new MessageHandler(this);

		// Created before the adapter, because ChannelPagerAdapter.addPage and createSlot both call
		// into setting.
		setting = new MultiChannelSetting(this, mainDevice, messageHandler);

		DragManager.getInstance(this).registerPager(pager);
		pager.setMultiChSetting(setting);

		List<SpeakerDevice> actualSpeakers = copySpeakerList();

		// For example, four candidate speakers give channelCount 4, and the adapter builds pages
		// for 2, 3 and 4 channels.
		channelCount = actualSpeakers.size();

		// A sound-bar main makes the adapter build its single sound-bar page.
		if (SpeakerType.SOUND_BAR == setting.mainSpeakerType) {
			channelCount = -1;
		}

		// Matches the first page, which is the two-channel page.
		String title = formatChannelTitle(2);
		// A room speaker that is not in AV source mode is limited to stereo for a new setup or a
		// two-speaker group. An edited group of another size keeps the count taken from the
		// speakers.
		if (setting.mainSpeakerType.isRoomSpeaker()
				&& !setting.mainSpeaker.getModeType().isAvSourceMode()) {

			if (surroundSource == null || surroundSource.getSpeakerCount() == 2) {

				channelCount = 2;
				title = getString(R.string.stereo);
			}
		}

		// Builds the pages and seeds each page's slot list with a slot for the main speaker.
		adapter = new ChannelPagerAdapter(channelCount);

		if (surroundSource != null) {
			// Replaces the matching page's slots with the group's current layout. The page switch
			// is posted rather than applied, because the adapter is only set on the pager below.
			arrangeSpeakers(surroundSource, channelCount == -1);
		}

		pager.setAdapter(adapter);
		TextView titleTxt = (TextView) findViewById(R.id.theater_setting_channel_txt);
		View suLeft = findViewById(R.id.theater_speaker_arrange_left_swipe);
		View suRight = findViewById(R.id.theater_speaker_arrange_right_swipe);

		// Two channels means a single page, so there is nothing to swipe to.
		if (channelCount == 2) {
			suRight.setVisibility(View.INVISIBLE);
		}

		titleTxt.setText(title);
		// Receives the page count so it can tell the first and last pages apart for arrows, title
		// and swap.
		pager.setOnPageChangeListener(new PageChangeListener(adapter
				.getCount(), titleTxt, suLeft, suRight));
		// Must exist before setStep(0), whose clearVolumeList clears this map.
		volumeSeekBars = new HashMap<SpeakerDevice, SeekBar>();
		setStep(0);

		// Registers for ChannelVolume responses before asking each candidate for its channel
		// volume, so the replies reach onResponse.
		AppSettings.getInstance().addResponseListener(this);

		for (SpeakerDevice speaker : actualSpeakers) {
			RemoteCommandSender
					.send(speaker.getIp(),
							"UIC?cmd=<pwron>on</pwron><name>GetChVolMultich</name>");
		}

		scrollView.setOnScrollChangeListener(scrollChangeListener);

		// Sets every deployed slot's seekbar to 6, which maps to channel volume 0, since volume is
		// progress minus 6. Each setProgress goes through VolumeSeekListener like a user change.
		findViewById(R.id.theater_setting_btn_reset_ch_volume)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int page = pager.getCurrentItem();

						List<SpkSlotLayout> slots = setting.getSlots(page);

						for (SpkSlotLayout slot : slots) {
							if (slot.isDeployed()) {
								volumeSeekBars.get(slot.getSpeaker())
										.setProgress(6);
							}
						}
					}
				});

		// Arrow taps scroll the unplaced list by one item; the swap view exchanges the first two
		// slots.
		leftArrow.setOnClickListener(new ScrollButtonListener(false));
		rightArrow.setOnClickListener(new ScrollButtonListener(true));

		swapView.setOnClickListener(new SwapSpeakersListener());

		// Tapping the title acts as the back key.
		findViewById(R.id.setting_title_text).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// Group changes reported here close the activity; see onSpeakerDataChanged.
		SpeakerDataNotifier.getInstance().addListener(this);

		// First fill of the unplaced speaker list on a background thread.
		refreshSpeakerList();
	}

	@Override
	public void onClick(View v) {
		// Previous stops any running tests before leaving step 1. The test button marks itself
		// running and queues every slot of the current page. If a queue already exists, startTests
		// stops the tests instead, and the cancelled task's onCancelled restores the button.
		int id = v.getId();
		if (id == R.id.theater_setting_cancel_button) {
			finish();
		} else if (id == R.id.theater_setting_next_button) {
			setStep(1);
		} else if (id == R.id.theater_setting_previous_button) {
			stopTests();
			setStep(0);
		} else if (id == R.id.theater_setting_done_button) {

			submitSetup();
		} else if (id == R.id.theater_setting_btn_test_relay) {
			setTestingState(true);
			startTests(makeTestList(null));
		} else if (id == R.id.theater_speaker_arrange_left_swipe) {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		} else if (id == R.id.theater_speaker_arrange_right_swipe) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}

	@Override
	public void finish() {
		// Overridden so that every exit path cleans up. That includes cancel, MSG_FINISH,
		// group-change events and the early exit in onCreate.
		DebugLog.trace(TAG, "finish()", new Throwable());
		stopTests();
		if (pager != null) {
			DragManager.getInstance(this)
					.unregisterPager(pager);
		}

		// Setting the map to null lets onResponse and its posted runnable see that the screen is
		// gone.
		if (volumeSeekBars != null) {
			volumeSeekBars.clear();
			volumeSeekBars = null;
		}

		AppSettings.getInstance().removeResponseListener(this);

		SpeakerDataNotifier.getInstance().removeListener(this);

		super.finish();
	}

	private void submitSetup() {

		// Splits the current page's slots into the main speaker's view (matched by MAC) and the
		// rest. If no slot holds the main speaker, nothing is sent and the screen stays open.
		stopTests();
		String mainMac = setting.mainSpeaker.getMacAddress();

		List<SpeakerInfoView> speakers = new ArrayList<SpeakerInfoView>();
		SpeakerInfoView main = null;

		int page = pager.getCurrentItem();

		for (SpkSlotLayout slot : setting.getSlots(page)) {

			SpeakerInfoView view = slot
					.getSpeakerInfoView();

			if (mainMac.equals(view.getSpeakerInfo().getMacAddress())) {
				main = view;
			} else {
				speakers.add(view);
			}
			DebugLog.debug(TAG, "speaker Position : "
					+ view.getSpeakerPosition().toString());
		}
		if (main != null) {
			// New setup: names the group after the main speaker (encoded for the CDATA value) on
			// the main IP, creates the group, then notifies SURROUND_STARTED. That notification
			// type is one onSpeakerDataChanged answers with finish().
			if (surroundSource == null) {
				String master = main.getSpeakerInfo().getIp();
				Formatter formatter = new Formatter();
				formatter
						.format("UIC?cmd=<name>SetGroupName</name><p type=\"cdata\" name=\"groupname\"  val=\"empty\"><![CDATA[%s]]></p>",
								TextEncoder.encode(main.getSpeakerInfo().getName()));
				AppSettings.getInstance().sendCommand(master, formatter.toString());
				formatter.close();

				SurroundGroupCreator.create(main, speakers, avSource);

				SpeakerDataNotifier.getInstance().notifyDataChanged(
						main.getSpeakerInfo(),
						SpeakerDataType.SURROUND_STARTED);
			} else if (!isSameArrangement(surroundSource, main, speakers)) {
				DebugLog.debug("SurroundTest", "onSubmit(), startProc()");
				new SurroundEditTask(surroundSource,
						main, speakers, avSource).start();

				SpeakerDataNotifier.getInstance().notifyDataChanged(
						main.getSpeakerInfo(),
						SpeakerDataType.SURROUND_STARTED);
			} else {
				// An unchanged layout needs no commands, so the screen just closes.
				finish();
			}
		}
	}

	private LinkedList<SpeakerTestTask> makeTestList(SpeakerPosition forChannel) {
		// With a null channel it builds one task per slot of the current page, in slot order;
		// otherwise only slots with that position. Fresh tasks are built each time because an
		// AsyncTask can be executed only once.
		DebugLog.debug(TAG, "makeTestList() call " + forChannel);
		LinkedList<SpeakerTestTask> ret = new LinkedList<SpeakerTestTask>();

		int page = pager.getCurrentItem();
		List<SpkSlotLayout> slots = setting.getSlots(page);
		if (forChannel == null) {
			for (SpkSlotLayout slot : slots) {
				ret.add(new SpeakerTestTask(slot));
			}
		} else {
			for (SpkSlotLayout slot : slots) {
				if (slot.position == forChannel) {
					ret.add(new SpeakerTestTask(slot));
				}
			}
		}
		return ret;
	}

	private void startTests(LinkedList<SpeakerTestTask> testList) {
		// Acts as a toggle: with a queue present it only stops. Otherwise it keeps the list as the
		// queue and runs its head, and onTestFinished chains the rest.
		DebugLog.debug(TAG, "startTest() call  " + testList.size());
		if (testQueue != null) {
			stopTests();
		} else {
			testQueue = testList;
			SpeakerTestTask firstTest = testQueue.poll();
			if (firstTest != null) {
				firstTest.execute("");
			}
		}
	}

	private boolean isSameArrangement(
			SpeakerGroup group,
			SpeakerInfoView main,
			List<SpeakerInfoView> others) {

		// Returns false if the member counts differ, if an old member's position was already
		// matched, or if a position is held by a different speaker. For example, old {FL:A, FR:B}
		// against new {FL:A, FR:B} is true; against new {FL:B, FR:A} it is false at FL.
		Locale loc = getResources().getConfiguration().locale;
		List<SpeakerDevice> oldMembers = group.getSpeakers();
		List<SpeakerInfoView> newMembers = new ArrayList<SpeakerInfoView>(
				others);
		newMembers.add(main);

		// the sizes must be equal
		if (oldMembers.size() != newMembers.size()) {
			return false;
		}

		/*
		 * Check that the speakers are the same and in same positions.
		 */

		Set<String> checked = new HashSet<String>();

		ol: for (SpeakerDevice oldSpk : oldMembers) {

			for (SpeakerInfoView newSpk : newMembers) {

				// Both codes are lowercased with the UI locale, so case differences between the
				// device's position and the slot's code do not count.
				String oldPosName = oldSpk.getChannelPosition().toLowerCase(loc);

				String newPosName = newSpk.getSpeakerPosition().getCode()
						.toLowerCase(loc);

				// duplicates mean failure
				if (checked.contains(oldPosName)) {

					return false;
				}
				// different positions
				if (!oldPosName.equals(newPosName)) {
					continue; // this newSpk is not what oldSpk is
				}

				// same position but another speaker
				if (!oldSpk.isSameSpeaker(newSpk.getSpeakerInfo())) {
					return false;
				}

				checked.add(oldPosName);
				continue ol;
			}
		}

		return true;
	}

	private void putPosition(Locale loc,
			Map<String, SpeakerPosition> map,
			SpeakerPosition pos) {
		// Keys by the lowercased code so device-reported positions can be looked up regardless of
		// case.
		map.put(pos.getCode().toLowerCase(loc), pos);
	}

	private int arrangeSpeakers(SpeakerGroup group, boolean soundBar) {
		// The page index is channels minus 2, from the group's channel count when it is at least
		// 2, else from its speaker count, and 0 for sound bars. Pages run 0=2ch, 1=3ch, 2=4ch,
		// 3=5ch. For example, four speakers with channel count 0 give page 2.
		SpeakerDevice main = group.getMainSpeaker();
		List<SpeakerDevice> speakers = new ArrayList<SpeakerDevice>(group.getSpeakers());
		speakers.remove(main);
		int maxChannel = group.getSpeakerCount() - 2;
		if (group.getChannelCount() >= 2) {
			maxChannel = group.getChannelCount() - 2;
		}
		if (soundBar) {
			maxChannel = 0;
		}
		Locale loc = getResources().getConfiguration().locale;
		Map<String, SpeakerPosition> posMap = new HashMap<String, SpeakerPosition>();
		putPosition(loc, posMap, SpeakerPosition.NONE);
		putPosition(loc, posMap, SpeakerPosition.FL);
		putPosition(loc, posMap, SpeakerPosition.FR);
		putPosition(loc, posMap, SpeakerPosition.Center);
		putPosition(loc, posMap, SpeakerPosition.RL);
		putPosition(loc, posMap, SpeakerPosition.RR);

		List<SpkSlotLayout> slots = new ArrayList<SpkSlotLayout>();

		// Null when the main speaker reports a position missing from the map.
		SpeakerPosition mainPos = posMap.get(main
				.getChannelPosition().toLowerCase(loc));

		// A sound-bar main always takes the SOUNDBAR slot, whatever position it reports.
		if (SpeakerType.SOUND_BAR == main.getSpeakerType()) {
			slots.add(createSlot(
					SpeakerPosition.SOUNDBAR,
					main));
		} else {
			slots.add(createSlot(mainPos, main));
		}

		// Other members get the slot for their reported position. They are skipped when the
		// position is unknown or equal to the main's.
		for (SpeakerDevice speaker : speakers) {

			SpeakerPosition pos = posMap
					.get(speaker.getChannelPosition().toLowerCase(
							loc));
			if (mainPos != pos && pos != null) {
				slots.add(createSlot(pos, speaker));
			}
		}
		// Overwrites the seeded slot list of that page; the posted MSG_SET_PAGE turns the pager
		// there once the handler runs.
		setting.setSlots(slots, maxChannel);
		messageHandler.sendMessage(messageHandler.obtainMessage(
				MessageHandler.MSG_SET_PAGE, Integer.valueOf(maxChannel)));
		return maxChannel;
	}

	private void mergeSpeakers(SpeakerGroup editedGroup,
			SpeakerDevice selectedMain) {
		// Sound bars are dropped from the candidates; i is stepped back after each removal so the
		// next element is not skipped. For example, [A, SB, C] removes SB at i=1, and the loop
		// then checks C at index 1.
		speakerList = SpeakerManager.getInstance().getAllSpeakers();

		for (int i = 0; i < speakerList.size(); i++) {
			SpeakerDevice speaker = speakerList.get(i);
			SpeakerType type = speaker.getSpeakerType();
			if (SpeakerType.SOUND_BAR == type) {
				speakerList.remove(speaker);
				i--;
			}
		}

		// Members of the edited group, including a sound-bar main, are added back so the existing
		// layout can be shown.
		if (editedGroup != null) {
			for (SpeakerDevice dev : editedGroup.getSpeakers()) {
				if (!speakerList.contains(dev)) {
					speakerList.add(dev);
				}
			}
		}

		if (!speakerList.contains(selectedMain)) {
			// the selected main device must always be in the list
			speakerList.add(selectedMain);
		}
	}

	private void bindViews() {
		// Caches every view the wizard toggles; it has to run after setContentView.
		titleText = (CustomizedTextView) findViewById(R.id.setting_title_text);
		stepText = (CustomizedTextView) findViewById(R.id.txt_step_1);
		pager = (SpkSlotPager) findViewById(R.id.theater_setting_pager_multi_ch);
		nextButton = (TextView) findViewById(R.id.theater_setting_next_button);
		testRelayButton = (LinearLayout) findViewById(R.id.theater_setting_btn_test_relay);
		surroundChannelSetting = (LinearLayout) findViewById(R.id.surround_channel_setting);
		cancelButton = (Button) findViewById(R.id.theater_setting_cancel_button);
		previousButton = (Button) findViewById(R.id.theater_setting_previous_button);
		doneButton = (Button) findViewById(R.id.theater_setting_done_button);
		speakerListLayoutView = findViewById(R.id.theater_setting_speaker_list_layout);
		volumeTestLayout = findViewById(R.id.theater_setting_volume_test_layout);
		volumeListLayout = (LinearLayout) findViewById(R.id.theater_setting_linear_volume_list);
		speakerScrollInner = (LinearLayout) findViewById(R.id.theater_speaker_scroll_innerlayout);
		stepOneTop = (LinearLayout) findViewById(R.id.step_1_top);
		stepTwoTop = (LinearLayout) findViewById(R.id.step_2_top);
		stepOneButtons = (LinearLayout) findViewById(R.id.theater_setting_step1_buttonlayout);
		stepTwoButtons = (LinearLayout) findViewById(R.id.theater_setting_step2_buttonlayout);
		dragDropGuide = (LinearLayout) findViewById(R.id.drag_drop_guide);
		scrollView = (McHorizontalScrollView) findViewById(R.id.theater_speaker_scrollview);
		leftArrow = findViewById(R.id.mc_btn_bottom_speaker_left);
		rightArrow = findViewById(R.id.mc_btn_bottom_speaker_right);
		swapView = findViewById(R.id.theater_swap);
		pagerLayout = (FrameLayout) findViewById(R.id.theater_setting_pager_layout);
	}

	// reads the edit mode and the AV source from the intent, returns the main MAC
	private String readIntent() {
		// Absent extras leave null name, MAC and type; the string buffer only feeds the debug log.
		avSource = new AvSource();
		Intent intent = getIntent();
		editMode = intent.getBooleanExtra(EXTRA_IS_EDIT_MODE, false);
		avSource.setName(intent.getStringExtra(EXTRA_AV_SOURCE_NAME));
		avSource.setMacAddress(intent.getStringExtra(EXTRA_AV_SOURCE_MAC_ADDR));
		avSource.setType(intent.getStringExtra(EXTRA_AV_SOURCE_TYPE));

		String mainMac = intent.getStringExtra(EXTRA_DEPLOY_MAIN_MAC);
		StringBuffer sb = new StringBuffer();
		sb.append("MC MainMac : ").append(mainMac);
		sb.append("\nAvSourceName : ").append(avSource.getName());
		sb.append("\nAvSourceMacAddr : ").append(avSource.getMacAddress());
		sb.append("\nAvSourceType : ").append(avSource.getType());
		sb.append("\nisEditMode : ").append(editMode);
		DebugLog.debug(TAG, sb.toString());
		return mainMac;
	}

	/**
	 * Swaps the speakers of the first two entries of the current page's slot list and tells each
	 * speaker its new channel.
	 */
	private class SwapSpeakersListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			List<SpkSlotLayout> slotList = setting.getSlots(pager
					.getCurrentItem());

			SpkSlotLayout frontLeft = slotList.get(0);
			SpkSlotLayout frontRight = slotList.get(1);

			if (frontLeft != null && frontRight != null) {
				swapSpeakers(frontLeft, frontRight);
			}
		}

		private void swapSpeakers(SpkSlotLayout frontLeft, SpkSlotLayout frontRight) {

			// Only the info views move; each slot keeps its position, so the speaker now in a slot
			// is sent that slot's code.
			SpeakerInfoView frontLeftView = frontLeft
					.getSpeakerInfoView();
			frontLeft.setSpeakerInfoView(frontRight.getSpeakerInfoView());
			frontRight.setSpeakerInfoView(frontLeftView);

			if (frontLeft.getSpeaker() != null) {
				RemoteCommandSender
						.sendCommand(frontLeft.getSpeaker().getIp(),
								"UIC?cmd=<pwron>on</pwron><name>PositionedSpkInGroupMultiCh</name><p type=\"str\" name=\"channel\" val=\"%s\"/>",
								new Object[] { frontLeft.position.getCode() });
			}
			if (frontRight.getSpeaker() != null) {
				RemoteCommandSender
						.sendCommand(frontRight.getSpeaker().getIp(),
								"UIC?cmd=<pwron>on</pwron><name>PositionedSpkInGroupMultiCh</name><p type=\"str\" name=\"channel\" val=\"%s\"/>",
								new Object[] { frontRight.position.getCode() });
			}

			// Redraws both slots so they show their new speakers.
			frontLeft.invalidate();
			frontRight.invalidate();
		}
	}

	/**
	 * Scrolls the unplaced list by one item in either direction.
	 */
	private class ScrollButtonListener implements View.OnClickListener {

		private final boolean forward;

		public ScrollButtonListener(boolean forward) {
			this.forward = forward;
		}

		@Override
		public void onClick(View v) {

			int currentScroll = scrollView.getScrollX();

			// scroll by one child
			int delta = speakerScrollInner.getChildAt(0).getWidth();

			if (DeviceInfo.isTablet()) {
				int gap = getResources().getDimensionPixelSize(
						R.dimen.tablet_dimen_15dp);
				delta += gap;
			} else {
				int gap = getResources().getDimensionPixelSize(
						R.dimen.dimen_10dp);
				delta += gap;
			}

			int target = forward ? currentScroll + delta
					: currentScroll - delta;

			scrollView.smoothScrollTo(target, 0);
		}
	}

	/**
	 * Shows "testing" with the stop icon while running, and "start test" with the play icon
	 * otherwise.
	 */
	private void setTestingState(boolean isRunning) {
		((TextView) findViewById(R.id.theater_setting_btn_test_relay_text))
				.setText(isRunning ? R.string.testing : R.string.start_test);

		((ImageView) findViewById(R.id.theater_setting_btn_test_relay_img))
				.setImageResource(isRunning ? R.drawable.surround_test_stop
						: R.drawable.surround_test_play);
	}

	/**
	 * Works out off the UI thread which candidates are not yet placed on the current page, then
	 * posts the rebuilt list to the main looper.
	 */
	private class LayoutRefreshThread extends Thread {

		private boolean cancelled = false;
		private List<SpeakerDevice> speakers;

		public LayoutRefreshThread() {

		}

		@Override
		public void run() {

			// Stays -1 when the page has no slots, so the later comparison with the slot count
			// disables next and done.
			int arriangedSpkCount = -1;

			List<SpkSlotLayout> slots = setting.getSlots(pager.getCurrentItem());
			speakers = copySpeakerList();
			if (slots != null && !slots.isEmpty()) {

				arriangedSpkCount = 0;
				Iterator<SpeakerDevice> speakerIter;

				// Each deployed slot counts as arranged, and its speaker is removed from the
				// snapshot by MAC match. For example, three slots with two deployed give 2 against
				// 3, which leaves next and done disabled.
				for (SpkSlotLayout slot : slots) {

					if (slot.isDeployed()) {

						arriangedSpkCount++;
						speakerIter = speakers.iterator();
						SpeakerDevice removeTargetSpk = null;

						while (speakerIter.hasNext()) {
							SpeakerDevice curSpeaker = speakerIter.next();

							if (slot.getSpeaker().getMacAddress()
									.equals(curSpeaker.getMacAddress())) {
								removeTargetSpk = curSpeaker;
								break;
							}
						}
						if (removeTargetSpk != null
								&& speakers.contains(removeTargetSpk)) {
							speakers.remove(removeTargetSpk);
						}
					}
				}
			}
			// A cancelled thread posts nothing, so an older refresh that has not reached this
			// point cannot overwrite a newer one.
			if (!cancelled) {
				// A new speaker is flagged only when the unplaced count grew since the previous
				// refresh; the first refresh, at -1, never flags one.
				if (lastSpeakerCount == -1) {
					hasNewSpeaker = false;
				} else if (lastSpeakerCount < speakers.size()) {
					hasNewSpeaker = true;
				} else {
					hasNewSpeaker = false;
				}
				lastSpeakerCount = speakers.size();
				postLayout(slots.size() == arriangedSpkCount, hasNewSpeaker);
			}
		}

		/**
		 * Checked only once the computation ends, so a cancelled thread still finishes its work.
		 */
		public void cancelRefresh() {
			this.cancelled = true;
		}

		/**
		 * The anonymous Handler bound to the main looper runs the view changes on the UI thread.
		 */
		private void postLayout(boolean enabled, boolean newSpeakerAdded) {

			new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {

					if (speakers == null || speakers.isEmpty()
							|| speakers.size() == 0) {
						speakerScrollInner.removeAllViews();

					} else {
						if (speakers != null && !speakers.isEmpty()) {
							speakerScrollInner.removeAllViews();

							// Each item gets the left margin and the last one the right margin as
							// well. For example, three items on a phone get 10dp on the left each,
							// plus 10dp on the right of the third.
							int lastIndex = speakers.size() - 1;

							for (int index = 0; index <= lastIndex; index++) {

								SpeakerDevice speaker = speakers
										.get(index);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
								if (DeviceInfo.isTablet()) {
									params.leftMargin = getResources()
											.getDimensionPixelSize(
													R.dimen.tablet_dimen_15dp);

									if (index == lastIndex) {
										params.rightMargin = getResources()
												.getDimensionPixelSize(
														R.dimen.tablet_dimen_15dp);
									}
								} else {
									params.leftMargin = getResources()
											.getDimensionPixelSize(
													R.dimen.dimen_10dp);

									if (index == lastIndex) {
										params.rightMargin = getResources()
												.getDimensionPixelSize(
														R.dimen.dimen_10dp);
									}
								}
								speakerScrollInner.addView(
										createSpeakerView(speaker),
										params);
							}
							refreshThread = null;
							DebugLog.debug(TAG, "onPostExecute result = " + enabled);

						}
					}

					// Both buttons are enabled only when every slot on the page holds a speaker.
					nextButton.setEnabled(enabled);
					doneButton.setEnabled(enabled);

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) speakerScrollInner
							.getLayoutParams();
					// With three or fewer items both arrows hide and the list is centered.
					// Otherwise it is left-aligned, and the right arrow is shown after a new
					// speaker appears, or the arrows are recomputed from the stored scroll offset.
					if (speakers.size() <= 3) {
						leftArrow.setVisibility(View.INVISIBLE);
						rightArrow.setVisibility(View.INVISIBLE);
						DebugLog.debug(TAG, "Right button invisible");
						params.gravity = Gravity.CENTER_HORIZONTAL;
						speakerScrollInner.setLayoutParams(params);
					} else {
						params.gravity = Gravity.NO_GRAVITY;
						speakerScrollInner.setLayoutParams(params);
						scrollView
								.setOnScrollChangeListener(scrollChangeListener);
						if (newSpeakerAdded) {
							rightArrow.setVisibility(View.VISIBLE);
							DebugLog.debug(TAG, "Right button visible");
						} else {
							scrollChangeListener.onScrollChanged(scrollX, 0, 0, 0);
						}
					}

				}
			}.sendEmptyMessage(0);
		}
	}

	/** Stops all speaker tests */
	private void stopTests() {

		// Acts only while a queue exists. The cancelled flag keeps onTestFinished from chaining,
		// notifyAll ends the background wait at once, and cancel(false) leaves the thread
		// uninterrupted, so AsyncTask reports onCancelled.
		if (testQueue != null) {
			testQueue.clear();
			testQueue = null;

			if (currentTest != null) {
				currentTest.cancelled = true;
				synchronized (currentTest) {
					currentTest.notifyAll();
				}
				currentTest.cancel(false);
				currentTest = null;
			}
		}
	}

	/**
	 * Refresh view showing the speakers that are not yet placed.
	 */
	public synchronized void refreshSpeakerList() {
		// Synchronized so that two callers cannot both replace the thread. It is called from
		// onCreate, page changes, drag end and MSG_REFRESH.
		if (refreshThread != null) {
			refreshThread.cancelRefresh();
			refreshThread = null;
		}
		refreshThread = new LayoutRefreshThread();
		refreshThread.start();
	}

	/**
	 * Creates a view to show a speaker name/icon. Used in the speaker selection
	 * box where user drags speakers to the configuration.
	 */
	public SpeakerInfoView createSpeakerView(
			SpeakerDevice speaker) {

		// The icon depends on the speaker type: R1, R3 and R5 use the r3 icon, the AMB types r7,
		// the M types m7, and the link mate its own. Any other type keeps the r3 default.
		int logo = R.drawable.surround_ic_speakers_in_list_r3;

		int speakerInfoWidth = getResources().getDimensionPixelSize(
				R.dimen.dimen_80dp);
		int speakerInfoHeight = getResources().getDimensionPixelSize(
				R.dimen.dimen_52dp);

		int imagePadding = getResources().getDimensionPixelSize(
				R.dimen.dimen_2dp);
		int imageBackground = getResources().getColor(
				R.color.color_black_opacity_50);

		if (SpeakerType.R1.equals(speaker.getSpeakerType())
				|| SpeakerType.R3.equals(speaker.getSpeakerType())
				|| SpeakerType.R5.equals(speaker.getSpeakerType())) {
			logo = R.drawable.surround_ic_speakers_in_list_r3;

		} else if (SpeakerType.AMB_MOVABLE.equals(speaker.getSpeakerType())
				|| SpeakerType.AMB_SOLO.equals(speaker.getSpeakerType())) {
			logo = R.drawable.surround_ic_speakers_in_list_r7;

		} else if (SpeakerType.M3.equals(speaker.getSpeakerType())
				|| SpeakerType.M5.equals(speaker.getSpeakerType())
				|| SpeakerType.M7.equals(speaker.getSpeakerType())) {
			logo = R.drawable.surround_ic_speakers_in_list_m7;

		} else if (SpeakerType.LINK_MATE.equals(speaker.getSpeakerType())) {
			logo = R.drawable.surround_ic_speakers_in_list_linkmate;
		}

		int padding = DeviceInfo.isTablet() ? 15 : 10;
		SpeakerInfoView speakerInfoLayout = new SpeakerInfoView(
				this, speaker, logo, speakerInfoWidth, speakerInfoHeight, padding,
				imagePadding, imageBackground);
		// Touch-down starts a drag at once. Returning false leaves the event unconsumed.
		speakerInfoLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					startDrag((SpeakerInfoView) v, null);
					break;
				}
				return false;
			}

		});

		// Seeds the view with the device's current channel volume.
		speakerInfoLayout.setChvol(speaker.getChannelVolume());

		return speakerInfoLayout;
	}

	/**
	 * Start dragging speaker from speaker list view
	 * 
	 * @param currentLayout
	 *            the dragged speaker view
	 * @param boobleView
	 *            view shown while dragging, or null for the speaker image
	 */
	private void startDrag(final SpeakerInfoView currentLayout,
			View boobleView) {

		// Records the dragged speaker, registers a fresh DragCallback, and starts the drag inside
		// the setting container. The drag shows the speaker image unless another view is given.
		// The id given with the listener matches the one passed to startDrag.
		selectedSpeaker = currentLayout.getSpeakerInfo();
		DebugLog.debug(TAG, "controlLongClickEvenet selected speaker = "
				+ selectedSpeaker.getName());

		DragManager.getInstance(this)
				.setDragListener(new DragCallback(),
						new Integer[] { Integer.valueOf(1004) });

		DragManager
				.getInstance(this)
				.startDrag(
						this,
						boobleView == null ? currentLayout
								.findViewById(SpeakerInfoView.IMAGE_ID)
								: boobleView,
						(DragContainer) findViewById(R.id.theater_setting_linearlayout),
						currentLayout, 1, 1004);
	}

	/** Clears and hides the volume adjust view */
	private void clearVolumeList() {
		// Drops all seekbar rows and their map entries and hides the test controls; volumeSeekBars
		// must already exist.
		volumeListLayout.removeAllViews();
		volumeSeekBars.clear();
		volumeTestLayout.setVisibility(View.GONE);
		testRelayButton.setVisibility(View.GONE);
	}

	/** Associate set up speaker slots with volume adjusters */
	private void showVolumeTest() {
		// Adds one row per slot of the current page. Each row's label is the slot's position, and
		// its seekbar spans 0..12 for channel volume -6..+6.
		volumeTestLayout.setVisibility(View.VISIBLE);
		testRelayButton.setVisibility(View.VISIBLE);

		int currentPage = pager.getCurrentItem();
		List<SpkSlotLayout> slots = setting.getSlots(currentPage);

		for (SpkSlotLayout slot : slots) {

			DebugLog.debug(TAG, "## add SpeakerMusicBar = "
					+ slot.getSpeaker().getName());

			View view = View
					.inflate(
							this,
							R.layout.multichannel_volume_test_layout, null);

			((TextView) view
					.findViewById(R.id.volume_layout_speaker_name_text))
					.setText(setting.getPositionLabel(slot.getSpeakerInfoView()
							.getSpeakerPosition(), this));
			SeekBar seekBar = (SeekBar) view
					.findViewById(R.id.volume_layout_progressbar);

			seekBar.setMax(12);

			SpeakerDevice speaker = slot.getSpeakerInfoView().getSpeakerInfo();

			// Copies the device's channel volume into the view before reading it back. For
			// example, -2 gives progress 4.
			slot.getSpeakerInfoView().setChvol(speaker.getChannelVolume());
			seekBar.setProgress(slot.getSpeakerInfoView().getChvol() + 6);

			// Attached after setProgress, so setting the initial value does not trigger a volume
			// change.
			seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(slot
					.getSpeakerInfoView()));

			volumeSeekBars.put(slot.getSpeaker(), seekBar);

			// The index counts rows already added, and -1 appends. A later row given the same
			// index goes ahead of the earlier one.
			int index = indexFor(slot, slots);
			DebugLog.debug(TAG, "index = " + index);
			volumeListLayout.addView(view, index);
		}
	}

	/**
	 * Get index for speaker slot volume adjuster where it should be placed in
	 * the volume test view.
	 */
	private int indexFor(SpkSlotLayout speaker, List<SpkSlotLayout> slots) {

		// Any sound-bar slot on the page selects the sound-bar table; otherwise the table is
		// picked by slot count, 2 to 5. Positions and counts not listed give -1.
		for (SpkSlotLayout slot : slots) {
			if (slot.getSpeakerInfoView().getSpeakerPosition() == SpeakerPosition.SOUNDBAR) {

				switch (speaker.getSpeakerInfoView().getSpeakerPosition()) {

				case SOUNDBAR:
					return 0;
				case RL:
					return 0;
				case RR:
					return 2;
				default:
					return -1;
				}
			}
		}

		switch (slots.size()) {
		case 5:
			switch (speaker.getSpeakerInfoView().getSpeakerPosition()) {

			case FL:
				return 0;
			case FR:
				return 1;
			case Center:
				return 1;
			case RL:
				return 3;
			case RR:
				return 3;
			default:
				return -1;
			}
		case 4:
			switch (speaker.getSpeakerInfoView().getSpeakerPosition()) {
			case FL:
				return 0;
			case FR:
				return 1;
			case RL:
				return 2;
			case RR:
				return 2;
			default:
				return -1;
			}
		case 3:
			switch (speaker.getSpeakerInfoView().getSpeakerPosition()) {
			case FL:
				return 0;
			case FR:
				return 1;
			case Center:
				return 1;
			default:
				return -1;
			}
		case 2:
			switch (speaker.getSpeakerInfoView().getSpeakerPosition()) {
			case FL:
				return 0;
			case FR:
				return 1;
			default:
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Set step of the connection wizard
	 * 
	 * @param step
	 *            The step numebr: 0 = selecting position, 1= testing volumes
	 */
	@SuppressWarnings("deprecation")
	private void setStep(int step) {

		boolean isTablet = DeviceInfo.isTablet();

		// The stored step decides, in onResponse, whether this user's own channel-volume responses
		// are ignored.
		setting.setStep(step);

		ViewGroup.LayoutParams pp = pagerLayout.getLayoutParams();
		RelativeLayout.LayoutParams pg = (RelativeLayout.LayoutParams) pager
				.getLayoutParams();

		switch (step) {
		case 0:// SEARCH SPEAKER
			stepOneTop.setVisibility(View.VISIBLE);
			stepTwoTop.setVisibility(View.GONE);
			stepOneButtons.setVisibility(View.VISIBLE);
			stepTwoButtons.setVisibility(View.GONE);
			dragDropGuide.setVisibility(View.VISIBLE);
			// Removes the step-1 seekbars when returning to step 0.
			clearVolumeList();
			if (adapter.soundbarMode) {
			}
			speakerListLayoutView.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.GONE);

			// The swap only makes sense on the first, two-channel page.
			if (pager.getCurrentItem() == 0) {
				swapView.setVisibility(View.VISIBLE);
			} else {
				swapView.setVisibility(View.GONE);
			}

			if (isTablet) {
				pp.height = DimenUtil.getPixelSize(this,
						R.dimen.tablet_dimen_349dp);
			} else {
				pp.height = DimenUtil.getPixelSize(this,
						R.dimen.dimen_333dp);
			}
			pagerLayout.setLayoutParams(pp);

			// Sound-bar setups hide swap and the channel selector and push the pager down further.
			if (SpeakerType.SOUND_BAR == setting.mainSpeakerType) {
				swapView.setVisibility(View.GONE);
				surroundChannelSetting.setVisibility(View.GONE);
				titleText.setText(R.string.surround_setup);
				stepText.setText(getString(R.string.menu_tree_missing_214));
				if (isTablet) {
					pg.setMargins(
							0,
							DimenUtil.getPixelSize(this,
									R.dimen.tablet_dimen_100dp), 0, 0);
				} else {
					pg.setMargins(
							0,
							DimenUtil.getPixelSize(this,
									R.dimen.dimen_52dp), 0, 0);
				}

			} else {
				// In AV source mode the channel selector shows unless there are only two channels.
				if (setting.mainSpeaker.getModeType().isAvSourceMode()) {
					titleText.setText(R.string.surround_setup);
					if (channelCount == 2) {
						stepText.setText(getString(R.string.menu_tree_missing_214));
						surroundChannelSetting.setVisibility(View.GONE);
					} else {
						stepText.setText(getString(R.string.select_no_channel)
								+ " "
								+ getString(R.string.menu_tree_missing_214));
					}
				} else {
					titleText.setText(R.string.stereo_setup);
					stepText.setText(getString(R.string.menu_tree_missing_214));
					surroundChannelSetting.setVisibility(View.GONE);
				}
				if (isTablet) {
					pg.setMargins(0, 0, 0, 0);
				} else {
					pg.setMargins(
							0,
							DimenUtil.getPixelSize(this,
									R.dimen.dimen_52dp), 0, 0);
				}
			}
			pager.setLayoutParams(pg);
			break;
		case 1:// TEST SPEAKER
			// Speaker volumes are equalized for a new setup, or when the edited group's layout
			// changed, before the seekbars are built.
			boolean equalizeVolumes = false;
			if (surroundSource != null) {

				List<SpeakerInfoView> speakers = new ArrayList<SpeakerInfoView>();
				SpeakerInfoView main = null;

				String mainMac = setting.mainSpeaker.getMacAddress();

				for (SpkSlotLayout slot : setting.getSlots(pager
						.getCurrentItem())) {

					SpeakerInfoView view = slot
							.getSpeakerInfoView();

					if (mainMac.equals(view.getSpeakerInfo().getMacAddress())) {
						main = view;
					} else {
						speakers.add(view);
					}
					DebugLog.debug(TAG, "speaker Position : "
							+ view.getSpeakerPosition().toString());
				}

				if (!isSameArrangement(surroundSource, main, speakers)) {
					equalizeVolumes = true;
				}
			} else {
				equalizeVolumes = true;
			}

			if (equalizeVolumes) {
				equalizeVolumes();
			}
			if (SpeakerType.SOUND_BAR == setting.mainSpeakerType) {

				titleText.setText(getString(R.string.surround_test));
				if (isTablet) {
					pg.setMargins(
							0,
							DimenUtil.getPixelSize(this,
									R.dimen.tablet_dimen_4dp), 0, 0);
				} else {
					pg.setMargins(
							0,
							DimenUtil.getPixelSize(this,
									R.dimen.dimen_12dp), 0, 0);
				}
			} else {
				if (setting.mainSpeaker.getModeType().isAvSourceMode()) {
					titleText.setText(getString(R.string.surround_test));
				} else {
					titleText.setText(getString(R.string.stereo_test));
				}
				if (isTablet) {
					pg.setMargins(0, 0, 0, 0);
				} else {
					pg.setMargins(
							0,
							DimenUtil.getPixelSize(this,
									R.dimen.dimen_12dp), 0, 0);
				}
			}
			pager.setLayoutParams(pg);

			stepText.setText(getString(R.string.choose_the_test));
			stepOneTop.setVisibility(View.GONE);
			stepTwoTop.setVisibility(View.VISIBLE);
			stepOneButtons.setVisibility(View.GONE);
			stepTwoButtons.setVisibility(View.VISIBLE);
			dragDropGuide.setVisibility(View.GONE);
			// Builds the seekbar rows after the title and margins are set.
			showVolumeTest();
			speakerListLayoutView.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			swapView.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.VISIBLE);
			// Done is enabled here whatever the last refresh decided.
			doneButton.setEnabled(true);
			if (isTablet) {
				pp.height = DimenUtil.getPixelSize(this,
						R.dimen.tablet_dimen_349dp);
			} else {
				pp.height = DimenUtil.getPixelSize(this,
						R.dimen.dimen_273dp);
			}
			pagerLayout.setLayoutParams(pp);
			break;
		default:
			break;
		}

	}

	/** Unmutes the slot speakers and asks them to equalize their volumes */
	private void equalizeVolumes() {
		// For each slot on the current page, unmutes the speaker and sends SetEqualizeVolMultich
		// with the equalize value.
		int page = pager.getCurrentItem();
		List<SpkSlotLayout> slots = setting.getSlots(page);
		for (SpkSlotLayout slot : slots) {
			VolumeController.getInstance().setMute(
					slot.getSpeaker(), MuteStatus.OFF, false);
			RemoteCommandSender
					.send(slot.getSpeaker().getIp(),
							"UIC?cmd=<pwron>on</pwron><name>SetEqualizeVolMultich</name><p type=\"str\" name=\"groupspkvol\" val=\"equalize\"/>");
		}
	}

	private void applyChannelVolumes() {

		List<SpkSlotLayout> slots = setting.getSlots(pager.getCurrentItem());

		String main = setting.mainSpeaker.getMacAddress();
		float mainVol = setting.mainSpeaker.getVolume();
		if (SpeakerType.SOUND_BAR == setting.mainSpeakerType) {
			mainVol = 25.0F < mainVol ? 25.0F
					: mainVol;
		} else {
			mainVol = 15.0F < mainVol ? 15.0F
					: mainVol;
		}
		mainVol = Math.round(mainVol);

		VolumeController.getInstance()
				.setVolume(setting.mainSpeaker, (float) (int) mainVol, true);

		for (SpkSlotLayout slot : slots) {

			if (slot.isDeployed()) {

				SpeakerDevice speaker = slot.getSpeaker();

				if (!main.equals(speaker.getMacAddress())) {

					float speakerVol = mainVol;

					SpeakerType otherType = speaker.getSpeakerType();

					/*
					 * If exactly one of main and this speaker is a sound bar,
					 * scale the volume
					 */
					if (SpeakerType.SOUND_BAR != setting.mainSpeakerType) {
						if (SpeakerType.SOUND_BAR == otherType) {
							speakerVol = speakerVol
									* 50.0F
									/ 30.0F;
						}
					} else {
						if (SpeakerType.SOUND_BAR != otherType) {
							speakerVol = speakerVol
									* 30.0F
									/ 50.0F;
						}
					}
					speakerVol = Math.round(speakerVol);

					VolumeController
							.getInstance()
							.setVolume(speaker, (float) (int) speakerVol, true);
				}
			}

		}

	}

	/**
	 * Handles drag events for one drag. It removes itself when the drag ends, so each startDrag
	 * registers a new instance.
	 */
	private class DragCallback implements DragManager.DragListener {

		@Override
		public void onDrop(DragContainer dropedTarget, Object extra, int x,
				int y) {

			// On drop, the current page's slots are registered as drop targets.
			registerDropTargets(pager.getCurrentItem());
		}

		@Override
		public void onDragEnd(int region, boolean success,
				DragItem dragItem) {

			// Unregisters the slots, detaches this listener, and refreshes the unplaced list,
			// since a speaker may have been placed.
			unregisterDropTargets(pager.getCurrentItem());
			DragManager.getInstance(
					MultiChannelSettingActivity.this).removeDragListener(this);

			refreshSpeakerList();

			DebugLog.debug(TAG, "mSetting.mMainSpkType = " + setting.mainSpeakerType
					+ ", currentSource.getSourceType() = "
					+ avSource.getType()
					+ ", selectedSpk.getMultihopCount() = "
					+ selectedSpeaker.getMultihopCount());

			if (selectedSpeaker.getMultihopChildList() != null) {
				DebugLog.debug(TAG, "selectedSpk.getMultihopChildList() = "
						+ selectedSpeaker.getMultihopChildList().size());
			}

			// Shown when the setup is for a sound bar or a "tv" source and the dragged speaker has
			// multihop count 1 with children. The notice lists each child name on its own line
			// below the message.
			if ((setting.mainSpeakerType == SpeakerType.SOUND_BAR || avSource
					.getType().equals("tv"))
					&& selectedSpeaker.getMultihopCount() == 1
					&& selectedSpeaker.getMultihopChildList() != null
					&& selectedSpeaker.getMultihopChildList().size() > 0) {

				String display = getString(R.string.multihop_surround_cannot_use)
						+ "\n";
				for (int i = 0; i < selectedSpeaker.getMultihopChildList().size(); i++) {
					display += "\n"
							+ selectedSpeaker.getMultihopChildList().get(i).getName();
				}

				DialogFactory.createNoticeDialog(MultiChannelSettingActivity.this,
						getString(R.string.notice), display,
						R.string.ok, new SinglePopupDialog.SinglePopupListener() {
							@Override
							public void onConfirm() {
							}

						}).show();

			}
		}
	}

	/**
	 * Registers each slot of the page with DragManager; the string buffer only feeds the debug
	 * log.
	 */
	private void registerDropTargets(int currentPage) {

		StringBuffer logBody = new StringBuffer(">>>  call registDropTarget");
		List<SpkSlotLayout> slots = setting.getSlots(currentPage);
		if (slots != null && !slots.isEmpty()) {

			for (SpkSlotLayout slot : slots) {

				DragManager.getInstance(this)
						.registerDropTarget(slot);
				logBody.append(String.format("\npage : %d  [%s/%s]",
						Integer.valueOf(currentPage), slot.position,
						slot.isDeployed() ? "deploy" : "empty"));
			}
		}
		DebugLog.debug(TAG, logBody.toString());
	}

	/**
	 * Mirrors registerDropTargets, removing each slot of the page from DragManager.
	 */
	private void unregisterDropTargets(int currentPage) {

		StringBuffer logBody = new StringBuffer(">>>  call unRegistDropTarget");
		List<SpkSlotLayout> slots = setting.getSlots(currentPage);

		if (slots != null && !slots.isEmpty()) {

			for (SpkSlotLayout slot : slots) {
				DragManager.getInstance(this)
						.unregisterDropTarget(slot);

				logBody.append(String.format("\npage : %d  [%s / %s]",
						Integer.valueOf(currentPage), slot.position,
						slot.isDeployed() ? "deploy" : "empty"));
			}
		}

		DebugLog.debug(TAG, logBody.toString());
	}

	private List<SpeakerDevice> copySpeakerList() {
		// Gives callers their own copy-on-write snapshot, so removing from it leaves speakerList
		// alone and concurrent readers see a stable list.
		return new CopyOnWriteArrayList<SpeakerDevice>(speakerList);
	}

	public int currentPage() {
		return pager.getCurrentItem();
	}

	/**
	 * Builds the fixed channel pages and seeds one slot per page in the shared setting. Pages are
	 * 0: FL, FR; 1: FL, Center, FR; 2: FL, FR, RR, RL; 3: all five. A sound-bar setup gets the
	 * single page SOUNDBAR, RR, RL.
	 */
	private class ChannelPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Matches the -1 channelCount set for a sound-bar main.
		 */
		private static final int SOUNDBAR_CHANNELS = -1;

		private List<ChannelPage> pages = new ArrayList<ChannelPage>();
		private final boolean soundbarMode;
		private int pageIndex = 0;
		private final DragContainer dragTarget;
		private final DragItem dragItem;

		private ChannelPagerAdapter(int channels) {
			super(getSupportFragmentManager());

			dragTarget = (DragContainer) findViewById(R.id.theater_setting_linearlayout);
			dragItem = new DragItem(
					null, DragItemType.SPEAKER_ARRANGE,
					null);

			if (channels == SOUNDBAR_CHANNELS) {

				addPage(
						SpeakerPosition.SOUNDBAR,
						SpeakerPosition.RR,
						SpeakerPosition.RL);

				soundbarMode = true;
			} else {
				soundbarMode = false;
				addPage(SpeakerPosition.FL,
						SpeakerPosition.FR);

				// For example, channels 4 gives three pages, and channels 0 or 1 still give the
				// two-channel page.
				if (channels >= 3) {
					addPage(SpeakerPosition.FL,
							SpeakerPosition.Center,
							SpeakerPosition.FR);
				}

				if (channels >= 4) {
					addPage(SpeakerPosition.FL,
							SpeakerPosition.FR,
							SpeakerPosition.RR,
							SpeakerPosition.RL);
				}

				if (channels >= 5) {
					addPage(SpeakerPosition.FL,
							SpeakerPosition.FR,
							SpeakerPosition.Center,
							SpeakerPosition.RR,
							SpeakerPosition.RL);
				}
			}
		}

		@Override
		public Fragment getItem(int position) {

			if (!soundbarMode) {
				return pages.get(position).createFragment(position);
			} else {
				// Sound-bar mode has only one page, so every position uses it.
				return pages.get(0).createFragment(position);
			}
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * Adds the page and stores in the setting, under the next page index, a slot list holding
		 * the main speaker at the page's first position.
		 */
		private void addPage(
				SpeakerPosition... positions) {
			ChannelPage page = new ChannelPage();
			page.setup(setting, dragTarget, dragItem,
					positions);
			pages.add(page);

			SpeakerPosition main = positions[0];

			List<SpkSlotLayout> slots = new ArrayList<SpkSlotLayout>();
			slots.add(createSlot(
					main,
					setting.mainSpeaker));
			setting.setSlots(slots, pageIndex);

			pageIndex++;

		}

	}

	/**
	 * Builds a slot at the given position, holding a new info view of the speaker and the shared
	 * setting.
	 */
	private SpkSlotLayout createSlot(
			SpeakerPosition pos,
			SpeakerDevice speaker) {
		SpkSlotLayout slot;
		slot = new SpkSlotLayout(this);
		slot.image = new ImageView(this);
		slot.position = pos;
		slot.setSetting(setting);
		slot.setSpeakerInfoView(createSpeakerView(speaker));
		return slot;
	}

	/**
	 * Keeps the title, arrows and swap view in step with the selected page.
	 */
	private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		private final int lastIndex;
		private final TextView titleView;
		private final View leftArrowView, rightArrowView;

		public PageChangeListener(int pageCount, TextView titleView,
				View leftArrowView, View rightArrowView) {
			lastIndex = pageCount - 1;
			this.titleView = titleView;
			this.leftArrowView = leftArrowView;
			this.rightArrowView = rightArrowView;
		}

		/**
		 * The title shows page index plus 2; for example, page 2 reads "4" followed by the channel
		 * unit. Swap shows only on page 0, and a single page hides everything. The unplaced list
		 * is refreshed because each page has its own placed speakers.
		 */
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			DebugLog.debug(TAG, "onPageSelected position = " + position);
			if (lastIndex > 0) {
				titleView.setText(formatChannelTitle(position + 2));
				if (position == 0) {
					leftArrowView.setVisibility(View.INVISIBLE);
					rightArrowView.setVisibility(View.VISIBLE);
					swapView.setVisibility(View.VISIBLE);
				} else if (position == lastIndex) {
					leftArrowView.setVisibility(View.VISIBLE);
					rightArrowView.setVisibility(View.INVISIBLE);
					swapView.setVisibility(View.INVISIBLE);
				} else {
					leftArrowView.setVisibility(View.VISIBLE);
					rightArrowView.setVisibility(View.VISIBLE);
					swapView.setVisibility(View.INVISIBLE);
				}
			} else {
				leftArrowView.setVisibility(View.INVISIBLE);
				rightArrowView.setVisibility(View.INVISIBLE);
				swapView.setVisibility(View.INVISIBLE);
			}
			currentPage();
			refreshSpeakerList();
		}

	}

	/**
	 * Joins the number directly to the channel unit string.
	 */
	private String formatChannelTitle(int channel) {

		return channel + getString(R.string.channel_unit);
	}

	/**
	 * Turns seekbar progress into channel volume (progress minus 6) and limits how often it
	 * reaches setChvol.
	 */
	private class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

		/**
		 * Created on the UI thread in showVolumeTest, so delayed runnables run there too.
		 */
		Handler handler = new Handler();
		private final SpeakerInfoView speakerInfoView;

		/** Time the last volume was sent */
		private long lastChangeTime;

		/**
		 * Deferred change waiting to be applied; only one is kept at a time.
		 */
		private DelayedVolumeRunnable pending;

		public VolumeSeekListener(
				SpeakerInfoView infoView) {
			this.speakerInfoView = infoView;
			// Starting the clock here means changes within 1250 ms of building the row are
			// deferred.
			lastChangeTime = System.currentTimeMillis();
		}

		/**
		 * Releasing the thumb applies any deferred value at once and restarts the debounce clock.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if (pending != null) {
				handler.removeCallbacks(pending);
				speakerInfoView.setChvol(pending.value);
				lastChangeTime = System.currentTimeMillis();
				pending = null;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * For example, with the last change at t=0, progress 9 at t=1300 applies +3 at once.
		 * Progress 10 at t=1400 is deferred until about t=2650, and a further move before then
		 * replaces the deferred value.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			int value = progress - 6;

			// if more than threshold since last volume change then send it out
			// now
			if (VOLUME_DEBOUNCE_MS <= (System.currentTimeMillis() - lastChangeTime)) {
				speakerInfoView.setChvol(value);
				lastChangeTime = System.currentTimeMillis();
			} else {
				// if previous runnable already scheduled remove it
				if (pending != null) {
					handler.removeCallbacks(pending);
					pending = null;
				}

				// otherwise schedule new runnable
				pending = new DelayedVolumeRunnable(seekBar, value);
				handler.postDelayed(pending, VOLUME_DEBOUNCE_MS);
			}
		}

		/**
		 * Sends the value if the seekbar still shows it.
		 */
		private class DelayedVolumeRunnable implements Runnable {

			private final SeekBar seekBar;
			private final int value;

			public DelayedVolumeRunnable(SeekBar seekBar, int value) {
				this.seekBar = seekBar;
				this.value = value;
			}

			/**
			 * Applies the value only if the seekbar still shows it, so a superseded value is
			 * dropped.
			 */
			@Override
			public void run() {
				if (value == (seekBar.getProgress() - 6)) {
					speakerInfoView.setChvol(value);
					lastChangeTime = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Written by the refresh thread and read when it posts the layout.
	 */
	boolean hasNewSpeaker = false;
	/**
	 * -1 until the first refresh, which is why the first refresh never reports a new speaker.
	 */
	private int lastSpeakerCount = -1;

	/**
	 * Routes requests posted by the setting to the activity on the handler's thread. Page and drop
	 * messages carry an Integer page; MSG_START_TESTS carries a SpeakerPosition, or null for every
	 * slot.
	 */
	public static class MessageHandler extends Handler {

		public static final int MSG_SET_PAGE = 0;
		public static final int MSG_REFRESH = 1;
		public static final int MSG_INIT_REFRESH = 2;
		public static final int MSG_REGISTER_DROP = 3;
		public static final int MSG_UNREGISTER_DROP = 4;
		public static final int MSG_START_TESTS = 5;
		public static final int MSG_FINISH = 6;

		private final MultiChannelSettingActivity activity;
		/**
		 * MSG_INIT_REFRESH refreshes only while this is true, then sets it false. While it is
		 * false, MSG_SET_PAGE is retried every 300 ms through DeferredMessage.
		 */
		private boolean ready = true;

		public MessageHandler(MultiChannelSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_PAGE:
				if (!ready) {
					postDelayed(new DeferredMessage(msg), 300);
					break;
				}
				int page = (Integer) msg.obj;
				activity.pager.setCurrentItem(page);
				break;
			case MSG_REFRESH:
				activity.refreshSpeakerList();
				break;
			case MSG_INIT_REFRESH:
				if (ready) {
					ready = false;
					activity.refreshSpeakerList();
				}
				break;
			case MSG_REGISTER_DROP:
				activity.registerDropTargets((Integer) msg.obj);
				break;
			case MSG_UNREGISTER_DROP:
				activity.unregisterDropTargets((Integer) msg.obj);
				break;
			case MSG_START_TESTS:
				activity.startTests(activity.makeTestList((SpeakerPosition) msg.obj));
				break;
			case MSG_FINISH:
				activity.finish();
				break;
			}
		}

		/**
		 * Re-runs handleMessage with the same message object after the delay.
		 */
		private class DeferredMessage implements Runnable {
			final Message message;

			public DeferredMessage(Message message) {
				this.message = message;
			}

			@Override
			public void run() {
				handleMessage(message);
			}
		}
	}

	/**
	 * Any listed event for a non-null speaker closes the screen, including the SURROUND_STARTED
	 * that submitSetup itself sends.
	 */
	@Override
	public void onSpeakerDataChanged(SpeakerDevice speaker, SpeakerDataType type) {

		if (speaker != null) {
			switch (type) {
			case UNGROUP_SPEAKER:
			case CHANGE_SPEAKER_LIST_REMOVE:
			case GROUPING_STARTED:
			case SURROUND_STARTED:
			case GROUPING_COMPLETED:
			case GROUPING_FAIL_COMPLETED:
			case GROUPING_SUBSPK_NG:
				finish();
				break;
			}
		}
	}

	@Override
	public void onResponse(UicResponse response) {
		// Matches the response to candidates by IP and parses its channel volume; a parse failure
		// leaves 0. The value is stored through SpeakerController, then the matching seekbar is
		// updated on the UI thread as volume plus 6. For example, "-3" gives progress 3. The map
		// is checked again inside the runnable because finish may have cleared it in between.
		if (ResponseChecker.isResponseOf(response, "ChVolMultich")) {

			String mine = AppSettings.getInstance().getUserId();

			// after the first step own responses are ignored
			boolean isFirstStep = setting.getStep() == 0;
			if (!isFirstStep && response.getUserId().equals(mine)) {
				return;
			}
			String address = response.getAddress();

			for (final SpeakerDevice speaker : copySpeakerList()) {
				if (address.equals(speaker.getIp())) {
					int chvol = 0;
					try {
						chvol = Integer.parseInt(response.getChannelVolume());
					} catch (Exception e) {
						e.printStackTrace();
					}
					SpeakerController.getInstance().setChannelVolume(speaker, chvol, false);
					if (volumeSeekBars != null
							&& volumeSeekBars.containsKey(speaker)) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								SeekBar seekBar = volumeSeekBars == null ? null : volumeSeekBars.get(speaker);
								if (seekBar != null) {
									// setProgress also fires VolumeSeekListener, so the received
									// value goes through the same debounce.
									seekBar.setProgress(speaker.getChannelVolume() + 6);
								}
							}
						});
					}
				}
			}
		}

	}
}
