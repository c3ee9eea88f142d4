package com.samsung.roomspeaker.player.widgets;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.samsung.roomspeaker3.tablet.R;

/**
 * The audio quality choice of a music source (its MusicSource id comes as the extra under the key
 * ""): normal, high or HiFi. The choice is kept per source in the app's preferences.
 */
public class AudioQualityActivity extends Activity {

	private static final String PREFERENCES = "audio_quality";
	private static final int[] CHOICES = {
			R.id.widget_audio_quality_normal, R.id.widget_audio_quality_high, R.id.widget_audio_quality_hifi};

	private String sourceKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_audio_quality);
		Bundle extras = getIntent().getExtras();
		String source = String.valueOf(extras == null ? null : extras.get(""));
		sourceKey = "source_" + source;
		((TextView) findViewById(R.id.widget_audio_quality_source)).setText(
				getString(R.string.widget_audio_quality_source, source));

		final SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		RadioGroup choices = (RadioGroup) findViewById(R.id.widget_audio_quality_choices);
		int quality = preferences.getInt(sourceKey, -1);
		if (quality >= 0 && quality < CHOICES.length) {
			choices.check(CHOICES[quality]);
		}
		choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < CHOICES.length; i++) {
					if (CHOICES[i] == checkedId) {
						preferences.edit().putInt(sourceKey, i).apply();
					}
				}
			}
		});
	}
}
