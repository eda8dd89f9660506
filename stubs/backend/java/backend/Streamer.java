/*
 * Stand-in for the music service's streamer (test/start harness only, not part of the app): the
 * Ogg Vorbis audio of a catalogue track for an open session, GET /streamer/<session_id>/<track_id>/play,
 * the form of the streamer addresses the app builds (MusicService.getVideoURL); a track whose rights
 * forbid streaming is refused.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Predicate;

final class Streamer {

	static final String PATH = "/streamer/";

	private Streamer() {
	}

	/** a_path: what follows PATH; a_openSession: whether a session id belongs to a live session. */
	static void stream(HttpExchange a_x, Catalog a_catalog, String a_path, Predicate<String> a_openSession) throws IOException {
		String[] p = a_path.split("/");
		Map<String, Object> track = p.length == 3 && p[2].equals("play") && p[1].matches("\\d+") ? a_catalog.mTracks.get(Long.parseLong(p[1])) : null;
		if (track == null) {
			send(a_x, 404, "application/json", Json.write(BackendServer.error("not_found", null, "No track at " + a_path)).getBytes(StandardCharsets.UTF_8));
		} else if (!a_openSession.test(p[0])) {
			send(a_x, 403, "application/json", Json.write(BackendServer.error("invalid_session", null, "The session is not valid.")).getBytes(StandardCharsets.UTF_8));
		} else if ((String.format("%06d", a_catalog.permissionMask(track)).charAt(4) & 4) == 0) {
			// the stream bit of the track's rights, read as the app reads it (MediaObject.isStreamAllowed)
			send(a_x, 451, "application/json", Json.write(BackendServer.error("not_allowed", null, "This track may not be streamed.")).getBytes(StandardCharsets.UTF_8));
		} else {
			send(a_x, 200, "audio/ogg", Files.readAllBytes(a_catalog.audioFile(Catalog.str(track, "audio"))));
		}
	}

	static void send(HttpExchange a_x, int a_status, String a_type, byte[] a_body) throws IOException {
		a_x.getResponseHeaders().set("Content-Type", a_type);
		a_x.sendResponseHeaders(a_status, a_body.length);
		try (OutputStream os = a_x.getResponseBody()) {
			os.write(a_body);
		}
	}
}
