/*
 * Stand-in for the music service's offline ("On The Go") server (test/start harness only, not part
 * of the app): each user's offline list (albums, playlists and tracks, highest priority first, kept
 * while it runs) on the user-data server, users/<uid>/offline[/add|/remove|/edit]?session_id=<session>,
 * and the download of a track of that list from the streamer, GET /streamer/<session_id>/<track_id>/download.
 * Both refuse what the item's rights (the download bit) or the user's commercial strategy (no offline) forbid.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Offline {

	static final String DOWNLOAD = "/download";
	/** Strategy.FEATURES_RESTRICTIONS_MAP: no offline music */
	static final long NO_OFFLINE = 8;

	private static final Pattern USER_PATH = Pattern.compile("users/(\\d+)/offline(?:/(add|remove|edit))?");

	private final BackendServer mServer;
	private final Catalog mCatalog;
	private final UserData mUserData;
	/** per account: its items {kind, id, container_kind, container_id, added_at}, highest priority first */
	private final Map<Long, List<Map<String, Object>>> mLists = new HashMap<>();

	Offline(BackendServer a_server, Catalog a_catalog, UserData a_userData) {
		mServer = a_server;
		mCatalog = a_catalog;
		mUserData = a_userData;
	}

	/** Whether a user-data path (after USER) is the offline list's. */
	static boolean handles(String a_path) {
		return USER_PATH.matcher(a_path).matches();
	}

	/**
	 * GET offline: the list, each item with its record and its tracks (each marked downloadable or
	 * not). POST offline/add {"kind", "id", "track_id"} (a track of an album or playlist: the track,
	 * its container the given one), offline/remove {"kind", "id"}, offline/edit {"removed": [{"kind",
	 * "id"}], "order": [{"kind", "id"}]}.
	 */
	void user(HttpExchange a_x, String a_method, String a_path, Map<String, String> a_query, String a_body) throws IOException {
		Matcher m = USER_PATH.matcher(a_path);
		m.matches();
		BackendServer.Account account = mServer.sessionAccount(a_query.get("session_id"));
		if (account == null || !m.group(1).equals(String.valueOf(account.mId))) {
			BackendServer.json(a_x, 403, BackendServer.error("invalid_session", null, "The session is not valid."));
			return;
		}
		Object answer;
		synchronized (mServer) {
			synchronized (this) {
				List<Map<String, Object>> list = mLists.computeIfAbsent(account.mId, k -> new ArrayList<>());
				if (m.group(2) == null) answer = a_method.equals("GET") ? Catalog.rec("success", true, "results", Catalog.map(list, this::itemRec)) : null;
				else answer = a_method.equals("POST") ? write(account, list, m.group(2), Json.parseObject(a_body)) : null;
			}
		}
		if (answer instanceof String) BackendServer.json(a_x, 400, BackendServer.error((String) answer, null, "The request was refused: " + answer));
		else BackendServer.json(a_x, answer == null ? 404 : 200, answer == null ? BackendServer.error("not_found", null, "Unknown resource " + a_path) : answer);
	}

	/** The answer, or the error code (a String) of a refused change. */
	@SuppressWarnings("unchecked")
	private Object write(BackendServer.Account a_account, List<Map<String, Object>> a_list, String a_operation, Map<String, Object> a_request) {
		switch (a_operation) {
			case "add": {
				String kind = Catalog.str(a_request, "kind");
				long id = Catalog.num(a_request, "id"), trackId = Catalog.num(a_request, "track_id");
				Map<String, Object> item = Catalog.rec("kind", trackId != 0 ? "tracks" : kind, "id", trackId != 0 ? trackId : id,
						"container_kind", kind, "container_id", id, "added_at", System.currentTimeMillis() / 1000);
				// a track by itself: its album is its container
				if (trackId == 0 && "tracks".equals(kind) && mCatalog.mTracks.containsKey(id)) {
					item.put("container_kind", "albums");
					item.put("container_id", Catalog.num(mCatalog.mTracks.get(id), "album_id"));
				}
				if (tracks(item) == null) return "not_found";
				if ((mUserData.restrictions(a_account) & NO_OFFLINE) != 0 || tracks(item).stream().noneMatch(this::downloadable)) return "not_allowed";
				if (find(a_list, item) != null) return "already_added";
				a_list.add(item);
				return Catalog.rec("success", true, "results", itemRec(item));
			}
			case "remove": {
				Map<String, Object> item = find(a_list, a_request);
				if (item == null) return "not_added";
				a_list.remove(item);
				return Catalog.rec("success", true);
			}
			case "edit": {
				for (Object o : (List<Object>) a_request.getOrDefault("removed", new ArrayList<>())) a_list.remove(find(a_list, (Map<String, Object>) o));
				List<Map<String, Object>> ordered = new ArrayList<>();
				for (Object o : (List<Object>) a_request.getOrDefault("order", new ArrayList<>())) {
					Map<String, Object> item = find(a_list, (Map<String, Object>) o);
					if (item != null && !ordered.contains(item)) ordered.add(item);
				}
				for (Map<String, Object> item : a_list) if (!ordered.contains(item)) ordered.add(item);
				a_list.clear();
				a_list.addAll(ordered);
				return Catalog.rec("success", true);
			}
			default:
				return null;
		}
	}

	private static Map<String, Object> find(List<Map<String, Object>> a_list, Map<String, Object> a_key) {
		for (Map<String, Object> item : a_list) {
			if (item.get("kind").equals(Catalog.str(a_key, "kind")) && Catalog.id(item) == Catalog.id(a_key)) return item;
		}
		return null;
	}

	/** The catalogue tracks (no videos) of an item; null when its object is unknown. */
	private List<Map<String, Object>> tracks(Map<String, Object> a_item) {
		long id = Catalog.id(a_item);
		switch (String.valueOf(a_item.get("kind"))) {
			case "albums": return mCatalog.mAlbums.containsKey(id) ? mCatalog.albumTracks(id) : null;
			case "playlists": return mServer.playlist(id) == null ? null : Catalog.filter(mCatalog.playlistTracks(mServer.playlist(id)), t -> mCatalog.mTracks.containsKey(Catalog.id(t)));
			case "tracks": return mCatalog.mTracks.containsKey(id) ? List.of(mCatalog.mTracks.get(id)) : null;
			default: return null;
		}
	}

	/** The download bit of the track's rights: the fifth digit of the six-digit mask, as the app reads it. */
	private boolean downloadable(Map<String, Object> a_track) {
		return (String.format("%06d", mCatalog.permissionMask(a_track)).charAt(4) & 1) != 0;
	}

	private Map<String, Object> itemRec(Map<String, Object> a_item) {
		long id = Catalog.id(a_item);
		String kind = Catalog.str(a_item, "kind");
		Object record = kind.equals("albums") ? mCatalog.albumRec(mCatalog.mAlbums.get(id), true)
				: kind.equals("playlists") ? mCatalog.playlistRec(mServer.playlist(id), true) : mCatalog.trackRec(mCatalog.mTracks.get(id));
		List<Object> tracks = new ArrayList<>();
		for (Map<String, Object> t : tracks(a_item)) {
			Map<String, Object> r = mCatalog.trackRec(t);
			r.put("downloadable", downloadable(t));
			tracks.add(r);
		}
		Map<String, Object> res = new java.util.LinkedHashMap<>(a_item);
		res.put("record", record);
		res.put("tracks", tracks);
		return res;
	}

	/** a_path: what follows the streamer's path, <session_id>/<track_id>/download. */
	void download(HttpExchange a_x, String a_path) throws IOException {
		String[] p = a_path.split("/");
		BackendServer.Account account = mServer.sessionAccount(p[0]);
		Map<String, Object> track = p.length == 3 && p[1].matches("\\d+") ? mCatalog.mTracks.get(Long.parseLong(p[1])) : null;
		boolean listed = false;
		if (account != null && track != null) {
			synchronized (mServer) {
				synchronized (this) {
					for (Map<String, Object> item : mLists.getOrDefault(account.mId, new ArrayList<>())) listed |= tracks(item).contains(track);
				}
			}
		}
		if (account == null) {
			Streamer.send(a_x, 403, "application/json", Json.write(BackendServer.error("invalid_session", null, "The session is not valid.")).getBytes(StandardCharsets.UTF_8));
		} else if (!listed) {
			Streamer.send(a_x, 404, "application/json", Json.write(BackendServer.error("not_found", null, "Not in the offline list: " + a_path)).getBytes(StandardCharsets.UTF_8));
		} else if ((mUserData.restrictions(account) & NO_OFFLINE) != 0 || !downloadable(track)) {
			Streamer.send(a_x, 451, "application/json", Json.write(BackendServer.error("not_allowed", null, "This track may not be downloaded.")).getBytes(StandardCharsets.UTF_8));
		} else {
			Streamer.send(a_x, 200, "audio/ogg", Files.readAllBytes(mCatalog.audioFile(Catalog.str(track, "audio"))));
		}
	}
}
