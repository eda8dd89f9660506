/*
 * Stand-in for the music service's media side (test/start harness only, not part of the app):
 * the streamer's play_video of a catalogue video for an open session, GET
 * /streamer/<session_id>/<video_id>/play_video, which redirects to the video's Smooth Streaming
 * manifest, GET /media/videos/<video_id>.ism/Manifest, computed from the video's length (no
 * fragments are served: the player stand-in loads none); and the session's media calls on the API
 * server, GET /api/<session_id>/...: audio_quality?high=<bool>, videos/<id>/report?last_second=<n>
 * and player, which answers "playing_elsewhere" once the account plays with another session.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Media {

	private static final Pattern PLAY_VIDEO = Pattern.compile("/streamer/([^/]+)/(\\d+)/play_video");
	private static final Pattern MANIFEST = Pattern.compile("/media/videos/(\\d+)\\.ism/Manifest");
	private static final Pattern SESSION_CALL = Pattern.compile("/api/([^/]+)/(audio_quality|player|videos/(\\d+)/report)");
	/** Smooth Streaming times are in 100 ns units; the manifest lists chunks of two seconds. */
	private static final long TIME_SCALE = 10000000L, CHUNK = 2 * TIME_SCALE;

	private final BackendServer mServer;
	private final Catalog mCatalog;
	/** account id -> the session that played on it last */
	private final Map<Long, String> mPlayers = new HashMap<>();
	/** session id -> its account, for each session that played */
	private final Map<String, Long> mPlayed = new HashMap<>();
	/** account id -> video id -> the last second reported watched */
	private final Map<Long, Map<Long, Integer>> mReports = new HashMap<>();

	Media(BackendServer a_server, Catalog a_catalog) {
		mServer = a_server;
		mCatalog = a_catalog;
	}

	static boolean handles(String a_path) {
		return PLAY_VIDEO.matcher(a_path).matches() || MANIFEST.matcher(a_path).matches() || SESSION_CALL.matcher(a_path).matches();
	}

	/** The last second of the video the user's app reported watched; null if none was reported. */
	public synchronized Integer reportedSecond(long a_userId, long a_videoId) {
		return mReports.getOrDefault(a_userId, Map.of()).get(a_videoId);
	}

	void handle(HttpExchange a_x, String a_path, Map<String, String> a_query) throws IOException {
		Matcher m;
		if ((m = MANIFEST.matcher(a_path)).matches()) {
			Map<String, Object> video = mCatalog.mVideos.get(Long.parseLong(m.group(1)));
			if (video == null) json(a_x, 404, BackendServer.error("not_found", null, "No video at " + a_path));
			else send(a_x, 200, "text/xml; charset=utf-8", manifest(Catalog.num(video, "length") * TIME_SCALE).getBytes(StandardCharsets.UTF_8));
			return;
		}
		boolean video = (m = PLAY_VIDEO.matcher(a_path)).matches();
		if (!video) {
			m = SESSION_CALL.matcher(a_path);
			m.matches();
		}
		String session = m.group(1);
		BackendServer.Account account = mServer.sessionAccount(session);
		if (video) {
			long id = Long.parseLong(m.group(2));
			if (!mCatalog.mVideos.containsKey(id)) {
				json(a_x, 404, BackendServer.error("not_found", null, "No video " + id));
			} else if (account == null) {
				json(a_x, 403, BackendServer.error("invalid_session", null, "The session is not valid."));
			} else {
				played(account, session);
				a_x.getResponseHeaders().set("Location", "http://" + a_x.getRequestHeaders().getFirst("Host") + "/media/videos/" + id + ".ism/Manifest");
				send(a_x, 302, "text/plain", new byte[0]);
			}
			return;
		}
		json(a_x, 200, sessionCall(account, session, m.group(2), m.group(3), a_query));
	}

	private synchronized Map<String, Object> sessionCall(BackendServer.Account a_account, String a_session, String a_call, String a_videoId, Map<String, String> a_query) {
		Long accountId = a_account != null ? Long.valueOf(a_account.mId) : mPlayed.get(a_session);
		String player = accountId == null ? null : mPlayers.get(accountId);
		if (a_call.equals("player") && player != null && !player.equals(a_session)) {
			return BackendServer.error("playing_elsewhere", null, "The account is playing on another device.");
		}
		if (a_account == null) {
			return BackendServer.error("invalid_session", null, "The session is not valid.");
		}
		switch (a_call) {
			case "player":
				played(a_account, a_session);
				return Catalog.rec("success", true);
			case "audio_quality": {
				String high = a_query.get("high");
				if (!"true".equals(high) && !"false".equals(high)) return BackendServer.error("invalid_request", null, "high must be true or false.");
				return Catalog.rec("success", true, "high_quality", Boolean.parseBoolean(high));
			}
			default: {
				long id = Long.parseLong(a_videoId);
				String second = a_query.getOrDefault("last_second", "");
				if (!mCatalog.mVideos.containsKey(id)) return BackendServer.error("not_found", null, "No video " + id);
				if (!second.matches("\\d+")) return BackendServer.error("invalid_request", null, "last_second must be a number of seconds.");
				mReports.computeIfAbsent(a_account.mId, k -> new HashMap<>()).put(id, Integer.valueOf(second));
				return Catalog.rec("success", true);
			}
		}
	}

	private synchronized void played(BackendServer.Account a_account, String a_session) {
		mPlayers.put(a_account.mId, a_session);
		mPlayed.put(a_session, a_account.mId);
	}

	/** A presentation of a_duration (100 ns units): one video and one audio stream in two-second chunks. */
	private static String manifest(long a_duration) {
		StringBuilder chunks = new StringBuilder();
		for (long t = 0; t < a_duration; t += CHUNK) chunks.append("<c d=\"").append(Math.min(CHUNK, a_duration - t)).append("\"/>");
		long count = (a_duration + CHUNK - 1) / CHUNK;
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" TimeScale=\"" + TIME_SCALE
				+ "\" Duration=\"" + a_duration + "\">"
				+ "<StreamIndex Type=\"video\" Chunks=\"" + count + "\" QualityLevels=\"1\" MaxWidth=\"640\" MaxHeight=\"360\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
				+ "<QualityLevel Index=\"0\" Bitrate=\"800000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\"/>" + chunks + "</StreamIndex>"
				+ "<StreamIndex Type=\"audio\" Chunks=\"" + count + "\" QualityLevels=\"1\" Url=\"QualityLevels({bitrate})/Fragments(audio={start time})\">"
				+ "<QualityLevel Index=\"0\" Bitrate=\"128000\" FourCC=\"AACL\" SamplingRate=\"44100\" Channels=\"2\" BitsPerSample=\"16\" PacketSize=\"4\" AudioTag=\"255\"/>"
				+ chunks + "</StreamIndex></SmoothStreamingMedia>\n";
	}

	private static void json(HttpExchange a_x, int a_status, Object a_answer) throws IOException {
		send(a_x, a_status, "application/json; charset=utf-8", Json.write(a_answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange a_x, int a_status, String a_type, byte[] a_body) throws IOException {
		a_x.getResponseHeaders().set("Content-Type", a_type);
		a_x.sendResponseHeaders(a_status, a_body.length == 0 ? -1 : a_body.length);
		try (OutputStream os = a_x.getResponseBody()) {
			os.write(a_body);
		}
	}
}
