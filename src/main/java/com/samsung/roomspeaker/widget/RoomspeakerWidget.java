package com.samsung.roomspeaker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;
import com.samsung.roomspeaker3.tablet.R;

/**
 * The home-screen widget: shows the connected speaker's name, its source and its play state, or
 * "please wait" while the player's controls are off. A tap opens the app.
 */
public class RoomspeakerWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidget(context, SpeakerManager.getInstance().getConnectedSpeaker(), true);
	}

	/**
	 * Shows the speaker on every widget of the app, with the play state while the player's
	 * controls are on and "please wait" while they are off.
	 */
	public static void updateWidget(Context context, SpeakerDevice speaker, boolean controlsEnabled) {
		if (context == null) {
			return;
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, RoomspeakerWidget.class));
		if (ids == null || ids.length == 0) {
			return;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_roomspeaker);
		if (speaker == null) {
			views.setTextViewText(R.id.widget_speaker_name, context.getString(R.string.widget_no_speaker));
			views.setTextViewText(R.id.widget_source, "");
			views.setTextViewText(R.id.widget_play_state, "");
		} else {
			views.setTextViewText(R.id.widget_speaker_name, SpeakerManager.getSpeakerName(speaker));
			views.setTextViewText(R.id.widget_source, speaker.getNowPlaying().getName());
			int state;
			if (!controlsEnabled) {
				state = R.string.widget_state_wait;
			} else if (speaker.getNowPlaying().isPlaying()) {
				state = R.string.mini_state_playing;
			} else {
				state = R.string.mini_state_paused;
			}
			views.setTextViewText(R.id.widget_play_state, context.getString(state));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			views.setOnClickPendingIntent(R.id.widget_root,
					PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		manager.updateAppWidget(ids, views);
	}
}
