package com.samsung.roomspeaker.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.roomspeaker.common.AppSettings;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker.player.view.MiniPlayerView;
import com.samsung.roomspeaker.player.widgets.PlayerVolumeControlView;
import com.samsung.roomspeaker.player.widgets.PlayerVolumeProgressBar;
import com.samsung.roomspeaker.speaker.equalizer.EqNewVersionActivity;
import com.samsung.roomspeaker.testing.Wait;
import com.samsung.roomspeaker3.tablet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private SpeakerStandIn kitchen;
	private SpeakerStandIn bedroom;

	@Before
	public void setUp() throws Exception {
		AppSettings.init(RuntimeEnvironment.getApplication());
		kitchen = new SpeakerStandIn(0, Map.of("spkname", "Kitchen", "volume", "10", "maxvolume", "40"));
		bedroom = new SpeakerStandIn(0, Map.of("spkname", "Bedroom", "volume", "30", "maxvolume", "60",
				"groupmainmac", kitchen.values.get("macaddr")));
		AppSettings.getInstance().setSpeakerAddresses(kitchen.getAddress(), bedroom.getAddress());
		SpeakerManager.getInstance().discover();
		Wait.until(() -> SpeakerManager.getInstance().getAllSpeakers().size() == 2);
	}

	@After
	public void tearDown() {
		kitchen.stop();
		bedroom.stop();
	}

	@Test
	public void equaliserShowsAndSetsThePreset() {
		kitchen.values.put("eqpreset", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EqNewVersionActivity.class);
		intent.putExtra("conntected_speaker_ip", kitchen.getAddress());
		Activity activity = Robolectric.buildActivity(EqNewVersionActivity.class, intent).setup().get();
		RadioGroup presets = (RadioGroup) activity.findViewById(R.id.eq_presets);
		Wait.until(() -> presets.getChildCount() == 5 && presets.getCheckedRadioButtonId() != View.NO_ID);
		assertEquals("Pop", ((RadioButton) activity.findViewById(presets.getCheckedRadioButtonId())).getText());

		((RadioButton) presets.getChildAt(3)).performClick();
		Wait.until(() -> "3".equals(kitchen.values.get("eqpreset")));
		Wait.until(() -> "Classic".equals(((RadioButton) activity.findViewById(presets.getCheckedRadioButtonId())).getText()));
	}

	@Test
	public void groupVolumeBarMovesEverySpeakerOfTheGroup() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View player = LayoutInflater.from(activity).inflate(R.layout.myphone_player, null);
		activity.setContentView(player);
		PlayerVolumeControlView control = (PlayerVolumeControlView) player.findViewById(R.id.player_volume_controls);
		control.refresh();
		PlayerVolumeProgressBar bar = (PlayerVolumeProgressBar) control.controlView;
		assertEquals(100, bar.getMax());
		assertEquals(37, bar.getProgress());

		// a key moves the bar by 5 without a touch: each speaker takes its share of its headroom
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		Wait.until(() -> "12".equals(kitchen.values.get("volume")) && "32".equals(bedroom.values.get("volume")));
	}

	@Test
	public void panelTellsItsListenersEachState() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingUpPanelLayout panel = new SlidingUpPanelLayout(activity);
		panel.addView(new FrameLayout(activity));
		panel.addView(new FrameLayout(activity));
		activity.setContentView(panel);
		final List<String> heard = new ArrayList<String>();
		panel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void a(View view, float offset, int top) {
				heard.add("slide " + offset);
			}

			@Override
			public void onPanelStateChanged(View view, PanelState previous, PanelState state) {
				heard.add(previous + ">" + state);
			}
		});
		Wait.settle();
		heard.clear();
		assertEquals(-1.0f, panel.getAnchorPoint(), 0f);
		assertEquals(1, panel.getPanelSlideListeners().size());

		panel.setPanelState(PanelState.EXPANDED);
		panel.setPanelState(PanelState.EXPANDED);
		panel.setPanelState(PanelState.HIDDEN);
		assertEquals(List.of("slide 1.0", "COLLAPSED>EXPANDED", "slide 0.0", "EXPANDED>HIDDEN"), heard);
		Wait.settle();
		assertTrue(panel.getChildAt(1).getTop() >= panel.getHeight());
	}

	@Test
	public void miniPlayerFollowsThePlayStateAndExpandsThePanel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingUpPanelLayout panel = new SlidingUpPanelLayout(activity);
		panel.addView(new FrameLayout(activity));
		RelativeLayout player = new RelativeLayout(activity);
		panel.addView(player);
		MiniPlayerView mini = new MiniPlayerView(activity, panel);
		player.addView(mini);
		activity.setContentView(panel);
		TextView state = (TextView) mini.getChildAt(0);
		assertEquals("Paused", state.getText().toString());

		activity.getApplicationContext().sendBroadcast(new Intent("com.samsung.roomspeaker.playstate_update")
				.putExtra("Mini_PlayState", true).putExtra("Mini_PlayState_stoppable", true));
		Wait.settle();
		assertEquals("Playing", state.getText().toString());
		mini.setPlayState(false, true);
		assertEquals("Stopped", state.getText().toString());

		mini.performClick();
		assertEquals(PanelState.EXPANDED, panel.getPanelState());
	}
}
