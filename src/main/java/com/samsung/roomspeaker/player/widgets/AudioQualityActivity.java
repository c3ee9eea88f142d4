package com.samsung.roomspeaker.player.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker3.tablet.R;

/**
 * The audio quality choice of a music source (its MusicSource id comes as the extra under the key
 * ""): normal (0), high (1) or HiFi (2). The quality is the connected speaker's, which streams the
 * source: the screen shows the quality the speaker answers (AudioQuality, current_quality) and a
 * choice is sent to it; its answer also reaches the player (the HiFi badge).
 */
public class AudioQualityActivity extends Activity {

	static final String GET_QUALITY = "CPM?cmd=<name>GetAudioQuality</name>";
	static final String SET_QUALITY = "CPM?cmd=<name>SetAudioQuality</name><p type=\"dec\" name=\"quality\" val=\"%s\"/>";
	private static final int[] CHOICES = {
			R.id.widget_audio_quality_normal, R.id.widget_audio_quality_high, R.id.widget_audio_quality_hifi};

	private RadioGroup choices;
	private boolean showingAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_audio_quality);
		Bundle extras = getIntent().getExtras();
		String source = String.valueOf(extras == null ? null : extras.get(""));
		((TextView) findViewById(R.id.widget_audio_quality_source)).setText(
				getString(R.string.widget_audio_quality_source, source));

		choices = (RadioGroup) findViewById(R.id.widget_audio_quality_choices);
		choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < CHOICES.length; i++) {
					if (CHOICES[i] == checkedId && !showingAnswer) {
						RemoteCommandSender.send(String.format(SET_QUALITY, i));
					}
				}
			}
		});
		final SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UicResponse response = RemoteCommandSender.request(speaker.getIp(), GET_QUALITY);
				main.post(new Runnable() {
					@Override
					public void run() {
						showQuality(response);
					}
				});
			}
		}).start();
	}

	private void showQuality(UicResponse response) {
		if (response == null || !response.isOk() || isFinishing()) {
			return;
		}
		String quality = response.getValue("current_quality");
		for (int i = 0; i < CHOICES.length; i++) {
			if (String.valueOf(i).equals(quality)) {
				showingAnswer = true;
				choices.check(CHOICES[i]);
				showingAnswer = false;
			}
		}
	}
}
