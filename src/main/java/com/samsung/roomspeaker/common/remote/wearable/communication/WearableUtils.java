package com.samsung.roomspeaker.common.remote.wearable.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.speaker.model.NowPlaying;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the player's data on to a wearable. The wearable is a device of its own: each call sends
 * the broadcast ACTION_WEARABLE_DATA, extra "type" saying what it carries, which the link to the
 * wearable forwards.
 */
public class WearableUtils {

	private static final String TAG = "WearableUtils";

	public static final String ACTION_WEARABLE_DATA = "com.samsung.roomspeaker.wearable_data";
	public static final String EXTRA_TYPE = "type";
	public static final String TYPE_NOW_PLAYING = "now_playing";
	public static final String TYPE_NO_MUSIC = "no_music";
	public static final String TYPE_QUEUE = "queue";
	public static final String TYPE_SPEAKER_DATA = "speaker_data";
	public static final String TYPE_OTHER_SOURCE = "other_source";

	private static Context context;

	/** Takes the application context the broadcasts go out through; once at the app's start. */
	public static void init(Context context) {
		WearableUtils.context = context.getApplicationContext();
	}

	/** The connected speaker's current track and play state. */
	public static void sendNowPlayingDataOnRequest() {
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker == null) {
			sendNoMusicNowPlaying();
			return;
		}
		NowPlaying nowPlaying = speaker.getPlayerInfo();
		Intent intent = intent(TYPE_NOW_PLAYING, speaker);
		intent.putExtra("source", nowPlaying.getName());
		intent.putExtra("is_playing", nowPlaying.isPlaying());
		intent.putExtra("track", (Parcelable) nowPlaying.getTrackInfo());
		send(intent);
	}

	/** Nothing plays. */
	public static void sendNoMusicNowPlaying() {
		send(intent(TYPE_NO_MUSIC, SpeakerManager.getInstance().getConnectedSpeaker()));
	}

	/** The connected speaker's queue and the place of the current track in it. */
	public static void sendQueueDataOnRequest() {
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker == null) {
			return;
		}
		List<UicSongItem> playlist = speaker.getPlaylist();
		Intent intent = intent(TYPE_QUEUE, speaker);
		intent.putParcelableArrayListExtra("queue", playlist != null
				? new ArrayList<UicSongItem>(playlist) : new ArrayList<UicSongItem>());
		intent.putExtra("play_index", speaker.getPlayerInfo().getQueueInfo().getPlayIndex());
		send(intent);
	}

	/** One value of the connected speaker's player, such as playStatus or playTime. */
	public static void sendSpeakerData(String key, String value) {
		Intent intent = intent(TYPE_SPEAKER_DATA, SpeakerManager.getInstance().getConnectedSpeaker());
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		send(intent);
	}

	/** The speaker plays from a source that is no music service (an input, a USB stick). */
	public static void sendOtherSource(SpeakerDevice speaker) {
		Intent intent = intent(TYPE_OTHER_SOURCE, speaker);
		if (speaker != null) {
			intent.putExtra("mode", speaker.getModeType().name());
		}
		send(intent);
	}

	private static Intent intent(String type, SpeakerDevice speaker) {
		Intent intent = new Intent(ACTION_WEARABLE_DATA);
		intent.putExtra(EXTRA_TYPE, type);
		if (speaker != null) {
			intent.putExtra("speaker_name", SpeakerManager.getSpeakerName(speaker));
			intent.putExtra("mac_address", speaker.getMacAddress());
		}
		return intent;
	}

	private static void send(Intent intent) {
		if (context == null) {
			DebugLog.warn(TAG, "not started; dropped " + intent.getStringExtra(EXTRA_TYPE));
			return;
		}
		context.sendBroadcast(intent);
	}
}
