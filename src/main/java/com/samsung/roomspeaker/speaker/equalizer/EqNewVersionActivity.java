/*
 * Shows one speaker's EQ presets as a radio group and sets the preset the user checks. onCreate
 * reads the address, shows the speaker's name, registers as a response listener and sends
 * GetEqPresets. onResponse keeps only answers from that address about EQ presets, and showPresets
 * rebuilds the buttons from them. The showingAnswer flag is up while the buttons are rebuilt, so
 * checking the current preset sends nothing back. onDestroy removes the listener.
 */
package com.samsung.roomspeaker.speaker.equalizer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.RemoteResponseListener;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker3.tablet.R;

import java.util.Locale;
import java.util.Map;

/**
 * The equaliser of one speaker (its address comes in the extra "conntected_speaker_ip"): lists the
 * speaker's presets with its current one checked; checking another sets it on the speaker.
 *
 * The speaker answers both commands with EqPresets: the value currentpreset (an index) and the
 * list presetlist of preset rows (presetindex, presetname).
 */
public class EqNewVersionActivity extends Activity implements RemoteResponseListener {

	static final String GET_PRESETS = "UIC?cmd=<name>GetEqPresets</name>";
	static final String SET_PRESET =
			"UIC?cmd=<name>SetEqPreset</name><p type=\"dec\" name=\"presetindex\" val=\"%d\"/>";
	private static final String ANSWER = "EqPresets";

	private String speakerIp;
	private TextView status;
	private RadioGroup presets;
	private boolean showingAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eq_activity);
		Bundle extras = getIntent().getExtras();
		speakerIp = extras == null ? null : extras.getString("conntected_speaker_ip");
		// The title falls back to the address when no known speaker has it; if several speakers
		// match, the last one's name is used.
		String name = speakerIp;
		for (SpeakerDevice speaker : SpeakerManager.getInstance().getAllSpeakers()) {
			if (speaker.getIp().equals(speakerIp)) {
				name = SpeakerManager.getSpeakerName(speaker);
			}
		}
		((TextView) findViewById(R.id.eq_title)).setText(getString(R.string.eq_title, name));
		status = (TextView) findViewById(R.id.eq_status);
		presets = (RadioGroup) findViewById(R.id.eq_presets);
		presets.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View preset = group.findViewById(checkedId);
				if (!showingAnswer && preset != null) {
					// Each button's tag holds its presetindex as an Integer, which fills the %d
					// with Locale.US digits.
					RemoteCommandSender.send(speakerIp,
							String.format(Locale.US, SET_PRESET, (Integer) preset.getTag()));
				}
			}
		});
		// Without an address nothing is asked for and no listener is registered, so the list stays
		// empty.
		if (speakerIp != null) {
			RemoteCommandSender.addResponseListener(this);
			RemoteCommandSender.send(speakerIp, GET_PRESETS);
		}
	}

	@Override
	protected void onDestroy() {
		RemoteCommandSender.removeResponseListener(this);
		super.onDestroy();
	}

	@Override
	public void onResponse(UicResponse response) {
		if (!speakerIp.equals(response.getAddress())) {
			return;
		}
		String method = response.getMethod();
		// Only answers named EqPresets, GetEqPresets or SetEqPreset count; other messages from the
		// same speaker are ignored.
		if (!ANSWER.equals(method) && !"GetEqPresets".equals(method) && !"SetEqPreset".equals(method)) {
			return;
		}
		// On a failed answer the status shows eq_failed and the current buttons are kept.
		if (!response.isOk()) {
			status.setText(R.string.eq_failed);
			status.setVisibility(View.VISIBLE);
			return;
		}
		showPresets(response);
	}

	private void showPresets(UicResponse response) {
		showingAnswer = true;
		// Every accepted answer replaces all buttons, so a SetEqPreset answer redraws the list
		// with its new current preset.
		presets.removeAllViews();
		String current = response.getValue("currentpreset");
		for (Map<String, String> row : response.getItems()) {
			RadioButton button = new RadioButton(this);
			// Generated ids let check() find buttons made at run time.
			button.setId(View.generateViewId());
			button.setText(row.get("presetname"));
			button.setTag(Integer.valueOf(row.get("presetindex")));
			presets.addView(button);
			// currentpreset is compared as text with presetindex: a current value of "2" checks
			// the row whose presetindex is "2".
			if (row.get("presetindex").equals(current)) {
				presets.check(button.getId());
			}
		}
		// The status line is hidden again once a good answer has been shown.
		status.setVisibility(View.GONE);
		showingAnswer = false;
	}
}
