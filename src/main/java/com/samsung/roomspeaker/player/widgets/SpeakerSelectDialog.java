/*
 * Lets the user pick one speaker of a group. Names fill an ArrayAdapter in the order of
 * group.getSpeakers(), and that same list is kept so a tapped position maps back to its
 * SpeakerDevice. A tap dismisses the dialog and then calls the listener from
 * setOnSpeakerSelectedListener, so the listener needs to be set before the user can tap.
 */
package com.samsung.roomspeaker.player.widgets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.roomspeaker.common.dialog.BaseDialog;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerGroup;
import com.samsung.roomspeaker3.tablet.R;

import java.util.List;

/**
 * Lists a group's speakers by name; tapping one closes the dialog and hands that speaker to the
 * listener.
 */
public class SpeakerSelectDialog extends BaseDialog {

	public interface OnSpeakerSelectedListener {
		void onSpeakerSelected(SpeakerDevice speaker);
	}

	private OnSpeakerSelectedListener listener;

	public SpeakerSelectDialog(Context context, SpeakerGroup group, int titleRes) {
		super(context);
		setContentView(R.layout.dialog_speaker_list);
		((TextView) findViewById(R.id.dialog_title)).setText(titleRes);
		// The list is held final so the click handler can index it: row n is speakers.get(n), so
		// tapping the third row hands over speakers.get(2).
		final List<SpeakerDevice> speakers = group.getSpeakers();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_speaker_row);
		for (SpeakerDevice speaker : speakers) {
			adapter.add(speaker.getName());
		}
		ListView list = (ListView) findViewById(R.id.dialog_speaker_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				listener.onSpeakerSelected(speakers.get(position));
			}
		});
		findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnSpeakerSelectedListener(OnSpeakerSelectedListener listener) {
		this.listener = listener;
	}
}
