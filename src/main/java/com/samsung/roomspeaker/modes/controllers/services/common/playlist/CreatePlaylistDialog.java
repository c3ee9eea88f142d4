package com.samsung.roomspeaker.modes.controllers.services.common.playlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.samsung.roomspeaker3.tablet.R;

/**
 * Asks for a name and creates a playlist with it at the music service the connected speaker
 * plays, holding the given tracks (none given: the track the speaker plays).
 */
public class CreatePlaylistDialog extends Dialog {

	static final String CREATE = "CPM?cmd=<name>SetCreateCpPlaylist</name>"
			+ "<p type=\"cdata\" name=\"playlistname\" val=\"empty\"><![CDATA[%s]]></p>"
			+ "<p type=\"str\" name=\"trackids\" val=\"%s\"/>";
	/** The answer: playlistid, playlistname, trackcount. */
	static final String CREATED = "CpPlaylistCreated";

	private final Integer[] trackIds;
	private View.OnClickListener okClickListener;
	private View.OnClickListener cancelClickListener;
	private EditText nameView;

	/**
	 * @param closesItself true: Cancel closes the dialog and OK submits and closes it; false: the
	 *            caller sets both buttons' listeners
	 */
	public CreatePlaylistDialog(Context context, Integer[] trackIds, boolean closesItself) {
		super(context);
		this.trackIds = trackIds;
		if (closesItself) {
			cancelClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
			okClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!submit()) {
						dismiss();
					}
				}
			};
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playlist_create_dialog);
		nameView = (EditText) findViewById(R.id.playlist_name);
		findViewById(R.id.playlist_create_ok).setOnClickListener(okClickListener);
		findViewById(R.id.playlist_create_cancel).setOnClickListener(cancelClickListener);
	}

	public void setOkClickListener(View.OnClickListener listener) {
		okClickListener = listener;
		if (nameView != null) {
			findViewById(R.id.playlist_create_ok).setOnClickListener(listener);
		}
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		cancelClickListener = listener;
		if (nameView != null) {
			findViewById(R.id.playlist_create_cancel).setOnClickListener(listener);
		}
	}

	/**
	 * Asks the speaker to create the playlist with the name entered. Returns true while the dialog
	 * still needs a name (none entered; it says so), false once the request is on its way.
	 */
	public boolean submit() {
		String name = nameView.getText().toString().trim();
		if (name.isEmpty()) {
			nameView.setError(getContext().getString(R.string.playlist_name_needed));
			return true;
		}
		PlaylistDialog.send(getContext(), String.format(CREATE, name, PlaylistDialog.joinIds(trackIds)),
				CREATED, R.string.playlist_created, R.string.playlist_cant_create);
		return false;
	}
}
