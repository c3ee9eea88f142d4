package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a networked speaker (the real device can't be had here): an HTTP server on its own
 * port that takes the app's commands, GET /UIC?cmd=... and GET /CPM?cmd=..., keeps the speaker's
 * state and answers each command from that state.
 *
 * Run alone: java -cp target/test-classes standin.SpeakerStandIn PORT[,key=value...] ...
 * for example 8001,spkname=Kitchen,volume=10,maxvolume=40 8002,spkname=Bedroom
 * (keys: the values GetMainInfo answers with).
 */
public class SpeakerStandIn {

	/** A group of commands the stand-in answers beside its own; null when it is not one of them. */
	public interface Commands {
		Answer handle(SpeakerStandIn speaker, String root, String name, Map<String, String> params);
	}

	/** Every group of commands the stand-in answers beside the speaker commands below. */
	static final List<Commands> COMMANDS = new ArrayList<Commands>(java.util.Arrays.asList(
			new StationPlayerCommands(), new QueuePlayerCommands(), new ServicePlayerCommands(),
			new LocalPlayerCommands(), new PlayerCommands(), new DmsCommands(), new ServiceCommands(), new EqCommands(), new MultiChannelCommands()));

	private static final Pattern NAME = Pattern.compile("<name>(.*?)</name>");
	private static final Pattern PARAM = Pattern.compile(
			"<p\\s+type=\"([^\"]*)\"\\s+name=\"([^\"]*)\"\\s+val=\"([^\"]*)\"\\s*(?:/>|>(?:<!\\[CDATA\\[(.*?)\\]\\]>)?</p>)");

	/** The speaker's values, named as GetMainInfo answers them. */
	public final Map<String, String> values = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Every command received, as "Name key=value ...", in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The player's queue (PlayerCommands): one map per track, its values named as the app reads a
	 * track (title, artist, album, thumbnailUrl, duration in seconds, trackId ...).
	 */
	public final List<Map<String, String>> queue = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Index of the current track in the queue. */
	public int playIndex;
	/** Seconds of the current track played before play last started. */
	public int playedSeconds;
	/** When play last started (System.currentTimeMillis()); the play status is values' playstatus. */
	public long playStartedAt;
	/** Repeat: off, one or all. */
	public String repeat = "off";
	public boolean shuffle;

	private final HttpServer server;

	/** Starts a speaker on the port (0 picks a free one) with these values over the defaults. */
	public SpeakerStandIn(int port, Map<String, String> initial) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		int bound = server.getAddress().getPort();
		values.put("spkname", "Speaker " + bound);
		values.put("macaddr", String.format("02:00:00:00:%02X:%02X", (bound >> 8) & 0xff, bound & 0xff));
		values.put("function", "wifi");
		values.put("source", "");
		values.put("speakertype", "M5");
		values.put("volume", "10");
		values.put("maxvolume", "30");
		values.put("mute", "off");
		values.put("version", "2.3");
		values.put("groupmainmac", "");
		values.put("groupname", "");
		values.put("syncmode", "aasync");
		values.put("channelposition", "none");
		values.put("channelvolume", "0");
		values.put("playstatus", "stop");
		values.putAll(initial);
		server.createContext("/", this::serve);
		server.start();
	}

	public String getAddress() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public int intValue(String name) {
		return Integer.parseInt(values.get(name));
	}

	/** The last received command of that name, or null. */
	public String lastReceived(String name) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (received.get(i).equals(name) || received.get(i).startsWith(name + " ")) {
					return received.get(i);
				}
			}
		}
		return null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String root = exchange.getRequestURI().getPath().substring(1);
		String query = exchange.getRequestURI().getRawQuery();
		String cmd = query != null && query.startsWith("cmd=")
				? URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8) : "";
		Matcher nameMatcher = NAME.matcher(cmd);
		String name = nameMatcher.find() ? nameMatcher.group(1) : "";
		Map<String, String> params = new LinkedHashMap<String, String>();
		Matcher param = PARAM.matcher(cmd);
		while (param.find()) {
			params.put(param.group(2), param.group(4) != null ? param.group(4) : param.group(3));
		}
		StringBuilder line = new StringBuilder(name);
		for (Map.Entry<String, String> p : params.entrySet()) {
			line.append(' ').append(p.getKey()).append('=').append(p.getValue());
		}
		received.add(line.toString());

		Answer answer;
		synchronized (this) {
			answer = handle(root, name, params);
		}
		byte[] body = answer.toXml(exchange.getRequestHeaders().getFirst("X-User-Id"))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Answer handle(String root, String name, Map<String, String> params) {
		switch (name) {
			case "GetMainInfo": {
				Answer answer = Answer.ok(root, "MainInfo");
				for (Map.Entry<String, String> value : values.entrySet()) {
					answer.put(value.getKey(), value.getValue());
				}
				return answer;
			}
			case "SetVolume": {
				int volume = Math.max(0, Math.min(intValue("maxvolume"), Integer.parseInt(params.get("volume"))));
				values.put("volume", String.valueOf(volume));
				return Answer.ok(root, "VolumeLevel").put("volume", volume);
			}
			case "GetVolume":
				return Answer.ok(root, "VolumeLevel").put("volume", values.get("volume"));
			case "SetMute":
				values.put("mute", "on".equals(params.get("mute")) ? "on" : "off");
				return Answer.ok(root, "MuteStatus").put("mute", values.get("mute"));
			case "GetMute":
				return Answer.ok(root, "MuteStatus").put("mute", values.get("mute"));
			default:
				for (Commands commands : COMMANDS) {
					Answer answer = commands.handle(this, root, name, params);
					if (answer != null) {
						return answer;
					}
				}
				return Answer.ng(root, name, "unknown_command", "unknown command " + name);
		}
	}

	/** Starts a speaker from an argument "PORT[,key=value...]" (see the class's comment). */
	public static SpeakerStandIn start(String argument) throws IOException {
		String[] parts = argument.split(",");
		Map<String, String> initial = new LinkedHashMap<String, String>();
		for (int i = 1; i < parts.length; i++) {
			String[] kv = parts[i].split("=", 2);
			initial.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		return new SpeakerStandIn(Integer.parseInt(parts[0]), initial);
	}

	public static void main(String[] args) throws IOException {
		for (String arg : args) {
			SpeakerStandIn speaker = start(arg);
			System.out.println(speaker.values.get("spkname") + " at " + speaker.getAddress());
		}
	}
}
