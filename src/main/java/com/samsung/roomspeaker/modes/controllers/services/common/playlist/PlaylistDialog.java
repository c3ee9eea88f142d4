package com.samsung.roomspeaker.modes.controllers.services.common.playlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.remote.parser.dataholders.uic.UicResponse;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker3.tablet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The playlists the user has at the music service the connected speaker plays, as the speaker
 * lists them. Tapping one adds the tracks to it (no tracks given: the track the speaker plays)
 * and closes the dialog. A "New playlist" button, when offered, creates a playlist instead.
 */
public class PlaylistDialog extends Dialog {

	private static final String TAG = "PlaylistDialog";

	/** Answered by CpPlaylists: a list of playlist rows (playlistid, playlistname, trackcount). */
	static final String GET_PLAYLISTS = "CPM?cmd=<name>GetCpPlaylists</name>";
	/** trackids: ids separated by commas; empty for the track the speaker plays. */
	static final String ADD_TRACKS = "CPM?cmd=<name>SetAddCpPlaylistTrack</name>"
			+ "<p type=\"str\" name=\"playlistid\" val=\"%s\"/><p type=\"str\" name=\"trackids\" val=\"%s\"/>";
	static final String PLAYLISTS = "CpPlaylists";
	static final String TRACK_ADDED = "CpPlaylistTrackAdded";

	private final String title;
	private final Integer[] trackIds;
	private final boolean offerCreate;
	private final List<Map<String, String>> playlists = new ArrayList<Map<String, String>>();
	private SimpleAdapter playlistAdapter;
	private TextView emptyView;

	/**
	 * @param trackIds the tracks to add; null for the track the speaker plays
	 * @param offerCreate whether the dialog offers to create a new playlist
	 */
	protected PlaylistDialog(Context context, String title, Integer[] trackIds, boolean offerCreate) {
		super(context);
		this.title = title;
		this.trackIds = trackIds;
		this.offerCreate = offerCreate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playlist_dialog);
		((TextView) findViewById(R.id.playlist_dialog_title)).setText(title);
		emptyView = (TextView) findViewById(R.id.playlist_empty);
		ListView list = (ListView) findViewById(R.id.playlist_list);
		list.setEmptyView(emptyView);
		playlistAdapter = new SimpleAdapter(getContext(), playlists, R.layout.playlist_row,
				new String[] {"playlistname", "trackcount"},
				new int[] {R.id.playlist_row_name, R.id.playlist_row_count});
		list.setAdapter(playlistAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				send(getContext(), String.format(ADD_TRACKS, playlists.get(position).get("playlistid"),
						joinIds(trackIds)), TRACK_ADDED, R.string.playlist_added, R.string.playlist_cant_add);
			}
		});
		View newButton = findViewById(R.id.playlist_new);
		newButton.setVisibility(offerCreate ? View.VISIBLE : View.GONE);
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onCreatePlaylist();
			}
		});
		findViewById(R.id.playlist_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		emptyView.setText(R.string.playlist_loading);
		final SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker == null) {
			emptyView.setText(R.string.playlist_cant_load);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UicResponse response = RemoteCommandSender.request(speaker.getIp(), GET_PLAYLISTS);
				main.post(new Runnable() {
					@Override
					public void run() {
						showPlaylists(response);
					}
				});
			}
		}).start();
	}

	private void showPlaylists(UicResponse response) {
		playlists.clear();
		if (response == null || !response.isOk() || !PLAYLISTS.equals(response.getMethod())) {
			emptyView.setText(R.string.playlist_cant_load);
		} else {
			for (Map<String, String> row : response.getItems()) {
				Map<String, String> playlist = new HashMap<String, String>(row);
				playlist.put("trackcount", getContext().getString(R.string.playlist_track_count, row.get("trackcount")));
				playlists.add(playlist);
			}
			emptyView.setText(R.string.playlist_none);
		}
		playlistAdapter.notifyDataSetChanged();
	}

	/** The "New playlist" button, after this dialog closed: asks for a name and creates it with the tracks. */
	protected void onCreatePlaylist() {
		new CreatePlaylistDialog(getContext(), trackIds, true).show();
	}

	static String joinIds(Integer[] ids) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; ids != null && i < ids.length; i++) {
			joined.append(i > 0 ? "," : "").append(ids[i]);
		}
		return joined.toString();
	}

	/**
	 * Sends the command to the connected speaker and, when it answers with the method, shows
	 * whether it was done (okText takes the answer's playlistname).
	 */
	static void send(Context context, final String command, final String method, final int okText,
			final int failText) {
		final Context app = context.getApplicationContext();
		final SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker == null) {
			Toast.makeText(app, failText, Toast.LENGTH_SHORT).show();
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UicResponse response = RemoteCommandSender.request(speaker.getIp(), command);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (response != null && response.isOk() && method.equals(response.getMethod())) {
							Toast.makeText(app, app.getString(okText, response.getValue("playlistname")),
									Toast.LENGTH_SHORT).show();
						} else {
							DebugLog.warn(TAG, "no " + method + " for " + command + ": "
									+ (response == null ? "no answer" : response.getValue("errmsg")));
							Toast.makeText(app, failText, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
