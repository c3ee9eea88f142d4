package com.samsung.roomspeaker.player.view;

import com.samsung.roomspeaker.common.log.DebugLog;
import com.samsung.roomspeaker.common.player.PlayerManager;
import com.samsung.roomspeaker.common.player.model.PlayerType;
import com.samsung.roomspeaker.common.player.model.UicSongItem;
import com.samsung.roomspeaker.common.player.service.PlayerService;
import com.samsung.roomspeaker.common.remote.RemoteCommandSender;
import com.samsung.roomspeaker.common.speaker.model.SpeakerDevice;
import com.samsung.roomspeaker.common.speaker.model.SpeakerManager;

/**
 * Sends the player's commands to the connected speaker. The speaker's answers come back through
 * the player service (PlayerService) as messages to the controller. A command that changes the
 * track or the play state is followed by the requests for the new state, so the controller gets the
 * answer to its command and then the state it led to.
 */
public class MessageSender {

	private static final String TAG = "MessageSender";

	private static final String PLAYBACK_CONTROL =
			"UIC?cmd=<name>SetPlaybackControl</name><p type=\"str\" name=\"playbackcontrol\" val=\"%s\"/>";
	private static final String TRICK_MODE =
			"UIC?cmd=<name>SetTrickMode</name><p type=\"str\" name=\"trickmode\" val=\"%s\"/>";
	private static final String REPEAT_MODE =
			"UIC?cmd=<name>SetRepeatMode</name><p type=\"str\" name=\"repeatmode\" val=\"%s\"/>";
	private static final String SHUFFLE_MODE =
			"UIC?cmd=<name>SetShuffleMode</name><p type=\"str\" name=\"shufflemode\" val=\"%s\"/>";
	private static final String USB_REPEAT_MODE =
			"UIC?cmd=<name>SetUsbRepeatMode</name><p type=\"str\" name=\"repeatmode\" val=\"%s\"/>";
	private static final String GET_PLAY_STATUS = "UIC?cmd=<name>GetPlayStatus</name>";
	private static final String GET_TRACK_INFO = "UIC?cmd=<name>GetTrackInfo</name>";
	private static final String GET_CURRENT_PLAY_TIME = "UIC?cmd=<name>GetCurrentPlayTime</name>";
	private static final String GET_PLAYLIST =
			"UIC?cmd=<name>GetPlaylist</name><p type=\"dec\" name=\"start_index\" val=\"%s\"/><p type=\"dec\" name=\"list_count\" val=\"%s\"/>";
	private static final String PLAY_SOURCE =
			"UIC?cmd=<name>SetPlaySource</name><p type=\"str\" name=\"source\" val=\"%s\"/><p type=\"str\" name=\"content_id\" val=\"%s\"/>";
	private static final String SETUP_MODE =
			"CPM?cmd=<name>SetSetupMode</name><p type=\"str\" name=\"setupmode\" val=\"%s\"/>";
	private static final String LIKE =
			"CPM?cmd=<name>SetLike</name><p type=\"str\" name=\"like\" val=\"%s\"/>";
	private static final String MIX_LIKE =
			"CPM?cmd=<name>SetMixLike</name><p type=\"str\" name=\"like\" val=\"%s\"/>";
	private static final String FAVORITE =
			"CPM?cmd=<name>SetFavorite</name><p type=\"str\" name=\"favorite\" val=\"%s\"/><p type=\"dec\" name=\"type\" val=\"%s\"/>";
	private static final String STATION_FAVORITE =
			"CPM?cmd=<name>SetStationFavorite</name><p type=\"str\" name=\"favorite\" val=\"%s\"/>";
	private static final String ADD_BOOKMARK = "CPM?cmd=<name>AddBookmark</name>";
	private static final String GET_TRACK_EXPLANATION = "CPM?cmd=<name>GetTrackExplanation</name>";

	/** The kind of favourite SetFavorite marks: the track (1), its artist (3) or album (4). */
	private static final int FAVORITE_TRACK = 1;
	private static final String[] REPEAT_MODES = {"off", "one", "all"};
	private static final String[] USB_REPEAT_MODES = {"off", "one", "all", "random"};

	// Play state and track

	public void play() {
		send(String.format(PLAYBACK_CONTROL, "play"));
		send(GET_PLAY_STATUS);
	}

	public void pause() {
		send(String.format(PLAYBACK_CONTROL, "pause"));
		send(GET_PLAY_STATUS);
	}

	public void stop() {
		send(String.format(PLAYBACK_CONTROL, "stop"));
	}

	public void next() {
		send(String.format(TRICK_MODE, "next"));
		sendNewState();
	}

	public void previous() {
		send(String.format(TRICK_MODE, "previous"));
		sendNewState();
	}

	/** Next for 8tracks. */
	public void nextTrack() {
		next();
	}

	/** Next for Pandora. */
	public void skipTrack() {
		next();
	}

	/** Next for Deezer radio and iHeartRadio. */
	public void playNext() {
		next();
	}

	/** 0 off, 1 one track, 2 the whole queue. */
	public void sendRepeatMode(int mode) {
		send(String.format(REPEAT_MODE, REPEAT_MODES[mode]));
	}

	public void sendShuffle(boolean on) {
		send(String.format(SHUFFLE_MODE, on ? "on" : "off"));
	}

	/** USB: shuffle is a repeat mode of the USB player; 0 off, 1 one, 2 all, 3 random. */
	public void sendUsbRepeatMode(int mode) {
		send(String.format(USB_REPEAT_MODE, USB_REPEAT_MODES[mode]));
	}

	/** Asks for the play time of the current track. */
	public void requestPlayTime() {
		send(GET_CURRENT_PLAY_TIME);
	}

	/** Asks whether the speaker plays, pauses or stopped. */
	public void requestPlayStatus() {
		send(GET_PLAY_STATUS);
	}

	/** requestPlayStatus for Amazon. */
	public void requestPlayerState() {
		requestPlayStatus();
	}

	/** requestPlayStatus for Juke. */
	public void requestPlaybackStatus() {
		requestPlayStatus();
	}

	/** requestPlayStatus for Qobuz. */
	public void refreshPlayerState() {
		requestPlayStatus();
	}

	/**
	 * requestPlayStatus for USB, with the speaker's details: the state of its USB storage
	 * (SpeakerManager tells the players when it changed).
	 */
	public void refreshState() {
		requestPlayStatus();
		send("UIC?cmd=<name>GetMainInfo</name>");
	}

	/** Asks for the current track. */
	public void requestTrackInfo() {
		send(GET_TRACK_INFO);
	}

	/** requestTrackInfo for Melon. */
	public void requestNowPlaying() {
		requestTrackInfo();
	}

	/** Asks for the page of the queue from the index, of at most that many tracks. */
	public void requestPlaylist(int startIndex, int count) {
		send(String.format(GET_PLAYLIST, startIndex, count));
	}

	/** The item the controller shows, as when it restores: the speaker's current track. */
	public void setSongItem(UicSongItem item) {
		SpeakerDevice speaker = SpeakerManager.getInstance().getConnectedSpeaker();
		if (speaker != null) {
			speaker.getPlayerInfo().setTrackInfo(item);
		}
	}

	// Start of a source's playback: a content id, or a command of the source ("CPM?cmd=...") that
	// starts it

	public void startSession(String source) {
		startSource(source);
	}

	public void startPlayer(String source) {
		startSource(source);
	}

	public void start(String source) {
		startSource(source);
	}

	public void play(String source) {
		startSource(source);
	}

	public void startPlayback(String source) {
		startSource(source);
	}

	public void sendPlay(String source) {
		startSource(source);
	}

	public void sendStart(String source) {
		startSource(source);
	}

	public void sendCommand(String source) {
		startSource(source);
	}

	/** Deezer: the session that starts next is a new one. */
	public void setSetupMode(boolean on) {
		send(String.format(SETUP_MODE, on ? "on" : "off"));
	}

	// Likes, ratings and favourites

	/** Anghami. */
	public void setLike(boolean like) {
		send(String.format(LIKE, like));
	}

	/** SiriusXM. */
	public void setLiked(boolean like) {
		send(String.format(LIKE, like));
	}

	/** 8tracks: the track's star. */
	public void favoriteTrack(boolean favorite) {
		send(String.format(LIKE, favorite));
	}

	/** Amazon Prime: 1 like, -1 dislike, 0 neither. */
	public void sendLikeState(int state) {
		send(String.format(LIKE, state));
	}

	/** iHeartRadio: thumb up 1, thumb down 0. */
	public void sendRating(boolean up) {
		send(String.format(LIKE, up ? 1 : 0));
	}

	/** Pandora: thumb up 1, thumb down -1; then the track, which carries its rating. */
	public void rateTrack(boolean up) {
		send(String.format(LIKE, up ? 1 : -1));
		send(GET_TRACK_INFO);
	}

	/** Melon: like 1, dislike -1. */
	public void sendLike(boolean like) {
		send(String.format(LIKE, like ? 1 : -1));
	}

	/** 8tracks: the mix's like. */
	public void likeMix(boolean like) {
		send(String.format(MIX_LIKE, like));
	}

	/** The track's favourite; for a station player (iHeartRadio) the station's, as setFollow. */
	public void setFavorite(boolean favorite) {
		PlayerService service = PlayerManager.getInstance().getPlayerService();
		if (service != null && service.getPlayerType() == PlayerType.I_HEART) {
			setFollow(favorite);
			return;
		}
		send(String.format(FAVORITE, favorite ? "on" : "off", FAVORITE_TRACK));
	}

	/** Juke: the track in My Juke. */
	public void setInMyJuke(boolean in) {
		send(String.format(FAVORITE, in ? "on" : "off", FAVORITE_TRACK));
	}

	/** Qobuz: 1 the track, 3 its artist, 4 its album. */
	public void addFavorite(int type) {
		send(String.format(FAVORITE, "on", type));
	}

	public void removeFavorite(int type) {
		send(String.format(FAVORITE, "off", type));
	}

	/** The station among the followed ones (TuneIn). */
	public void setFollow(boolean follow) {
		send(String.format(STATION_FAVORITE, follow ? "on" : "off"));
	}

	/** Pandora. */
	public void addBookmark() {
		send(ADD_BOOKMARK);
	}

	/** Pandora: why this track plays. */
	public void requestWhyThisTrack() {
		send(GET_TRACK_EXPLANATION);
	}

	/** Qobuz: more about the track. */
	public void requestWhyThisInfo() {
		send(GET_TRACK_EXPLANATION);
	}

	private void startSource(String source) {
		if (source != null && (source.startsWith("UIC?") || source.startsWith("CPM?"))) {
			send(source);
		} else {
			PlayerService service = PlayerManager.getInstance().getPlayerService();
			String code = service != null ? service.getPlayerType().getSource() : null;
			send(String.format(PLAY_SOURCE, code, source));
		}
		send(GET_PLAY_STATUS);
	}

	/** After a change of track: the new track and whether it plays. */
	private void sendNewState() {
		send(GET_TRACK_INFO);
		send(GET_PLAY_STATUS);
	}

	private void send(String command) {
		DebugLog.debug(TAG, command);
		RemoteCommandSender.send(command);
	}
}
