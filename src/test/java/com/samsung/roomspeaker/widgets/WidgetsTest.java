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
		// The wait lets the main looper run until discovery has reported both speakers.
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
		// Preset 1 is expected to show as the checked "Pop" button.
		kitchen.values.put("eqpreset", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EqNewVersionActivity.class);
		intent.putExtra("conntected_speaker_ip", kitchen.getAddress());
		Activity activity = Robolectric.buildActivity(EqNewVersionActivity.class, intent).setup().get();
		RadioGroup presets = (RadioGroup) activity.findViewById(R.id.eq_presets);
		// The wait needs both the five buttons and a checked one; NO_ID means no button is checked
		// yet.
		Wait.until(() -> presets.getChildCount() == 5 && presets.getCheckedRadioButtonId() != View.NO_ID);
		assertEquals("Pop", ((RadioButton) activity.findViewById(presets.getCheckedRadioButtonId())).getText());

		((RadioButton) presets.getChildAt(3)).performClick();
		// Tapping the fourth button (index 3) must set the speaker's eqpreset to 3, and the
		// checked button then reads Classic.
		Wait.until(() -> "3".equals(kitchen.values.get("eqpreset")));
		Wait.until(() -> "Classic".equals(((RadioButton) activity.findViewById(presets.getCheckedRadioButtonId())).getText()));
	}

	@Test
	public void miniPlayerFollowsThePlayStateAndExpandsThePanel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The panel takes its first child as the main content and its second as the sliding panel,
		// so the player layout is added second.
		SlidingUpPanelLayout panel = new SlidingUpPanelLayout(activity);
		panel.addView(new FrameLayout(activity));
		RelativeLayout player = new RelativeLayout(activity);
		panel.addView(player);
		MiniPlayerView mini = new MiniPlayerView(activity, panel);
		player.addView(mini);
		activity.setContentView(panel);
		// The mini player's first child is its play-state text, which starts at Paused.
		TextView state = (TextView) mini.getChildAt(0);
		assertEquals("Paused", state.getText().toString());

		// The broadcast is delivered on the main looper, so settle lets it run before the label is
		// read. Playing and stoppable reads Playing.
		activity.getApplicationContext().sendBroadcast(new Intent("com.samsung.roomspeaker.playstate_update")
				.putExtra("Mini_PlayState", true).putExtra("Mini_PlayState_stoppable", true));
		Wait.settle();
		assertEquals("Playing", state.getText().toString());
		// Not playing but stoppable reads Stopped.
		mini.setPlayState(false, true);
		assertEquals("Stopped", state.getText().toString());

		// This panel's setPanelState moves it at once, so the state can be checked right after the
		// click without a wait.
		mini.performClick();
		assertEquals(PanelState.EXPANDED, panel.getPanelState());
	}
}
