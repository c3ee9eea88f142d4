/*
 * Shows the names of all speakers SpeakerManager knows, in a list backed by an ArrayAdapter.
 * refresh empties the adapter and adds each speaker's name anew, so the rows follow the manager's
 * current set. The constructor calls it once, and onSpeakerDataChanged calls it on every change,
 * whatever the speaker or data type.
 */
package com.samsung.roomspeaker.player.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker.common.speaker.enums.SpeakerDataType;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker3.tablet.R;

/**
 * Lists the known speakers by name and follows changes to them while it shows.
 */
public class SpeakerDialog extends BaseDialog {

	private final ArrayAdapter<String> adapter;

	public SpeakerDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_speaker_list);
		((TextView) findViewById(R.id.dialog_title)).setText(R.string.dialog_speakers);
		adapter = new ArrayAdapter<String>(context, R.layout.dialog_speaker_row);
		((ListView) findViewById(R.id.dialog_speaker_list)).setAdapter(adapter);
		findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		refresh();
	}

	public void refresh() {
		// Clearing first keeps names from doubling when refresh runs again.
		adapter.clear();
		for (SpeakerDevice speaker : SpeakerManager.getInstance().getAllSpeakers()) {
			adapter.add(speaker.getName());
		}
	}

	public void onSpeakerDataChanged(SpeakerDevice speaker, SpeakerDataType type) {
		refresh();
	}
}
