/*
 * Shows the discovered speakers in a list, a drawer entry that opens the surround setup, and a
 * player view that is swapped in whenever the connected speaker changes. onCreate initialises
 * AppSettings and PlayerManager, wires the views, registers for speaker data and puts in a
 * placeholder player, and only then starts discovery. Speaker events rebuild the list or the
 * player and are then passed on to the current player. The back key goes to the player first, then
 * closes the volume panel, then the sliding panel, and only then leaves.
 */
package com.samsung.roomspeaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.player.PlayerManager;
import com.samsung.roomspeaker.common.player.callback.PlayerController;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.speaker.control.SpeakerDataListener;
import com.samsung.roomspeaker.common.speaker.control.SpeakerDataNotifier;
import com.samsung.roomspeaker.common.speaker.enums.ModeType;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerGroup;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.multichannel.MultiChannelSettingActivity;
import com.samsung.roomspeaker.player.view.BasePlayerViewController;
import com.samsung.roomspeaker.player.view.MiniPlayerView;
import com.samsung.roomspeaker.player.view.PlayerControllerFactory;
import com.samsung.roomspeaker.player.widgets.PlayerVolumeControlView;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the speakers of the speaker setting, and the now-playing player of the
 * connected speaker's source in the sliding panel, with the volume panel above it.
 */
public class MainActivity extends BaseFragmentActivity implements SpeakerDataListener {

	private SlidingUpPanelLayout panel;
	private SlidingUpPanelLayout volumePanel;
	private FrameLayout playerContainer;
	private ArrayAdapter<String> speakerNames;
	private final List<SpeakerDevice> speakers = new ArrayList<SpeakerDevice>();
	private PlayerController controller;
	private MiniPlayerView miniPlayer;
	/**
	 * Set in onResume and cleared in onPause, so it is true only while the screen is resumed.
	 */
	private boolean inForeground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// AppSettings and PlayerManager are set up before anything below reads them.
		AppSettings.init(this);
		PlayerManager.init(this);
		panel = (SlidingUpPanelLayout) findViewById(R.id.home_layout);
		volumePanel = (SlidingUpPanelLayout) findViewById(R.id.home_view_layout);
		// With zero panel height the volume panel shows nothing while collapsed; it appears only
		// when toggleVolumePanel expands it.
		volumePanel.setPanelHeight(0);
		playerContainer = (FrameLayout) findViewById(R.id.main_player_container);

		speakerNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.main_speaker_list);
		list.setAdapter(speakerNames);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// speakers and speakerNames are rebuilt together in the same order, so a row's
				// position indexes its speaker.
				SpeakerManager.getInstance().selectSpeaker(speakers.get(position));
			}
		});
		ListView options = (ListView) findViewById(R.id.main_drawer_list);
		options.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] {getString(R.string.surround_setup)}));
		options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openSurroundSetup();
			}
		});
		((DrawerLayout) findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				// Broadcasts a DRAWER_CLOSED intent to any receiver registered for that action.
				sendBroadcast(new Intent("DRAWER_CLOSED"));
			}
		});

		// The listener is added before discovery starts, so speakers found right away are not
		// missed.
		SpeakerDataNotifier.getInstance().addListener(this);
		// A NO_SPEAKER player with no speaker gives controller a value before any speaker
		// connects.
		showPlayer(PlayerType.NO_SPEAKER, null);
		// The local address is read before the DMS manager is made, since getHostAddress reports
		// nothing while it is null.
		AppSettings.localIpAddress = AppSettings.readLocalIpAddress();
		AppSettings.createDmsManager(this);
		SpeakerManager.getInstance().discover();
	}

	/** Replaces the player by a new one of that type and connects it to the speaker's playback. */
	private void showPlayer(PlayerType type, SpeakerDevice speaker) {
		// The old player is released and its view removed before the new one takes the container,
		// so only one player view is shown.
		if (controller != null) {
			((BasePlayerViewController) controller).release();
			playerContainer.removeAllViews();
		}
		controller = PlayerControllerFactory.createPlayerView(this, type);
		PlayerManager.getInstance().setCurrentController(controller);
		playerContainer.addView(controller.getRootView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Only a real speaker has track info to show; the placeholder player starts empty.
		if (speaker != null) {
			controller.updateTrack(speaker.getPlayerInfo().getTrackInfo());
		}
	}

	/** The surround setup of the connected speaker: a new group, or an edit of its group. */
	private void openSurroundSetup() {
		SpeakerGroup group = SpeakerManager.getInstance().getConnectedGroup();
		// With no connected group nothing opens; a group of more than one speaker opens in edit
		// mode, and a single speaker (count 1) starts a new setup.
		if (group != null) {
			startActivity(new Intent(this, MultiChannelSettingActivity.class)
					.putExtra(MultiChannelSettingActivity.EXTRA_DEPLOY_MAIN_MAC, group.getMainSpeaker().getMacAddress())
					.putExtra(MultiChannelSettingActivity.EXTRA_IS_EDIT_MODE, group.getSpeakerCount() > 1)
					.putExtra(MultiChannelSettingActivity.EXTRA_AV_SOURCE_TYPE, ""));
		}
	}

	/** The player of the speaker's source: USB for its USB input, none for a source no player plays. */
	private static PlayerType playerTypeOf(SpeakerDevice speaker) {
		// USB mode wins over the now-playing source name.
		if (speaker.getModeType() == ModeType.USB) {
			return PlayerType.USB;
		}
		PlayerType type = PlayerType.fromSource(speaker.getNowPlaying().getName());
		// A source name that fromSource does not know gives null, which is shown as the no-speaker
		// player.
		return type == null ? PlayerType.NO_SPEAKER : type;
	}

	@Override
	public void onSpeakerDataChanged(SpeakerDevice speaker, SpeakerDataType type) {
		if (type == SpeakerDataType.CHANGE_SPEAKER_LIST_ADD || type == SpeakerDataType.CHANGE_SPEAKER_LIST_REMOVE) {
			// Both adds and removes rebuild the whole list from SpeakerManager rather than
			// patching it.
			speakers.clear();
			speakers.addAll(SpeakerManager.getInstance().getAllSpeakers());
			speakerNames.clear();
			for (SpeakerDevice device : speakers) {
				speakerNames.add(device.getName());
			}
		} else if (type == SpeakerDataType.CHANGE_CONNECTED_SPEAKER) {
			showPlayer(playerTypeOf(speaker), speaker);
		}
		// Every change, including the one that just made a new player, is passed on to the current
		// player.
		if (controller instanceof BasePlayerViewController) {
			((BasePlayerViewController) controller).onSpeakerDataChanged(speaker, type);
		}
	}

	public void setMiniPlayer(MiniPlayerView miniPlayer) {
		this.miniPlayer = miniPlayer;
	}

	/** A play request shows the player at least as the mini player. */
	public void onPlayStarted() {
		// Only a hidden panel is raised; an expanded panel stays expanded.
		if (panel.getPanelState() == PanelState.HIDDEN) {
			panel.setPanelState(PanelState.COLLAPSED);
		}
	}

	public SlidingUpPanelLayout getVolumePanel() {
		return volumePanel;
	}

	public void collapseVolumePanel() {
		volumePanel.setPanelState(PanelState.COLLAPSED);
	}

	/** Opens the volume panel, with the connected group's volume bar, or closes it. */
	public void toggleVolumePanel(boolean darkTheme) {
		if (volumePanel.getPanelState() == PanelState.EXPANDED) {
			collapseVolumePanel();
		} else {
			((PlayerVolumeControlView) findViewById(R.id.main_group_volume)).refresh();
			volumePanel.setPanelState(PanelState.EXPANDED);
		}
	}

	public boolean isInForeground() {
		return inForeground;
	}

	/** The player may move the panel while no drawer covers the screen. */
	public boolean isPanelControlEnabled() {
		// An open start drawer blocks the player from moving the panel.
		return !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
	}

	@Override
	public void onBackPressed() {
		// A player that handles the back key ends it here.
		if (controller != null && controller.handleBackPressed()) {
			return;
		}
		// The volume panel closes before the player panel, and the screen is left only when
		// neither is expanded.
		if (volumePanel.getPanelState() == PanelState.EXPANDED) {
			collapseVolumePanel();
		} else if (panel.getPanelState() == PanelState.EXPANDED) {
			panel.setPanelState(PanelState.COLLAPSED);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		inForeground = true;
	}

	@Override
	protected void onPause() {
		inForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before releasing the player so that no speaker event reaches a released
		// controller.
		SpeakerDataNotifier.getInstance().removeListener(this);
		if (controller != null) {
			((BasePlayerViewController) controller).release();
			controller = null;
		}
		super.onDestroy();
	}
}
