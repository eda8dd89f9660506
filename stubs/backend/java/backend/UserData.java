/*
 * Stand-in for the music service's user-data server (test/start harness only, not part of the app):
 * each user's favourites, follows, likes and dislikes, own playlists, region and commercial
 * strategy, kept while it runs; the regions (catalogue variants, stubs/backend/data/regions.json)
 * with their region-prefixed catalogue paths; and the subscribe page of the secure server.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UserData {

	/** The commercial strategy of a subscriber: mode PAID, status VALID, no restricted feature. */
	static final int MODE_PAID = 33, STATUS_VALID = 17;
	static final String PERMISSIONS_MASK = "70";
	static final int PLAYLIST_TYPE_PUBLIC = 0;

	private static final Pattern REGIONAL = Pattern.compile("(\\d+)/(.+)");
	private static final Pattern OWN_PLAYLIST = Pattern.compile("playlists/(\\d+)/(info\\.v3|tracks)");
	private static final Pattern RECOMMENDED = Pattern.compile("users/(\\d+)/(summary|tracks)\\.rec");

	/** What each user likes and dislikes (track ids) and the commercial strategy, beside BackendServer.Account. */
	private static final class State {
		final Set<Long> mLiked = new LinkedHashSet<>(), mDisliked = new LinkedHashSet<>();
		Map<String, Object> mStrategy;
	}

	private final BackendServer mServer;
	private final Catalog mCatalog;
	private final Map<Long, Map<String, Object>> mRegions = new LinkedHashMap<>();
	private final Map<Long, State> mStates = new HashMap<>();
	private long mNextPlaylistId = 600;

	@SuppressWarnings("unchecked")
	UserData(BackendServer a_server, Catalog a_catalog, Path a_dataDir) throws IOException {
		mServer = a_server;
		mCatalog = a_catalog;
		for (Object o : (List<Object>) Json.parseObject(Files.readString(a_dataDir.resolve("regions.json"))).get("regions")) {
			mRegions.put(Catalog.id((Map<String, Object>) o), (Map<String, Object>) o);
		}
	}

	/** The account's own playlists and strategy from its entry in accounts.json. */
	@SuppressWarnings("unchecked")
	synchronized void load(BackendServer.Account a_account, Map<String, Object> a_data) {
		for (Object o : (List<Object>) a_data.getOrDefault("playlists", new ArrayList<>())) {
			Map<String, Object> playlist = new LinkedHashMap<>((Map<String, Object>) o);
			playlist.put("track_ids", new ArrayList<>(Catalog.ids(playlist, "track_ids")));
			own(a_account, playlist);
			mNextPlaylistId = Math.max(mNextPlaylistId, Catalog.id(playlist));
		}
		Map<String, Object> strategy = (Map<String, Object>) a_data.get("strategy");
		state(a_account).mStrategy = strategy != null ? new LinkedHashMap<>(strategy) : paid();
	}

	private static Map<String, Object> paid() {
		return Catalog.rec("mode", MODE_PAID, "status", STATUS_VALID, "features_restrictions", 0, "validity", 0);
	}

	/** The features the account's commercial strategy restricts (its features_restrictions bits). */
	synchronized long restrictions(BackendServer.Account a_account) {
		return Catalog.num(state(a_account).mStrategy, "features_restrictions");
	}

	private synchronized State state(BackendServer.Account a_account) {
		return mStates.computeIfAbsent(a_account.mId, k -> new State());
	}

	private static void own(BackendServer.Account a_account, Map<String, Object> a_playlist) {
		a_playlist.put("creator_id", a_account.mId);
		a_playlist.put("creator_name", a_account.mName != null ? a_account.mName : a_account.mLogin);
		a_playlist.putIfAbsent("type", PLAYLIST_TYPE_PUBLIC);
		a_account.mPlaylists.add(a_playlist);
	}

	// ---- catalogue paths: regions, the users' own playlists, recommendations without dislikes ----

	/** Whether read answers this catalogue path (locale suffix removed). */
	boolean answers(String a_path) {
		Matcher own = OWN_PLAYLIST.matcher(a_path);
		return a_path.equals("variants") || REGIONAL.matcher(a_path).matches() || RECOMMENDED.matcher(a_path).matches()
				|| (own.matches() && !mCatalog.mPlaylists.containsKey(Long.parseLong(own.group(1))));
	}

	/** A list of records, a single record, or null when nothing is there. */
	Object read(String a_path) {
		if (a_path.equals("variants")) return Catalog.map(mRegions.values(), this::tribeRec);
		Matcher m = OWN_PLAYLIST.matcher(a_path);
		if (m.matches()) {
			Map<String, Object> playlist = mServer.playlist(Long.parseLong(m.group(1)));
			if (playlist == null) return null;
			synchronized (mServer) {
				return m.group(2).equals("tracks") ? Catalog.map(mCatalog.playlistTracks(playlist), mCatalog::trackRec) : mCatalog.playlistRec(playlist, true);
			}
		}
		m = RECOMMENDED.matcher(a_path);
		if (m.matches()) {
			String uid = m.group(1);
			BackendServer.Account account = mServer.find(a -> String.valueOf(a.mId).equals(uid));
			if (account == null) return null;
			Set<Long> disliked;
			synchronized (this) {
				disliked = new LinkedHashSet<>(state(account).mDisliked);
			}
			List<Map<String, Object>> tracks = Catalog.filter(castList(mCatalog.read("users/" + uid + "/tracks.rec", account)), t -> !disliked.contains(Catalog.id(t)));
			if (m.group(2).equals("tracks")) return tracks;
			Map<String, Object> summary = new LinkedHashMap<>(castMap(mCatalog.read(a_path, account)));
			summary.put("tracks_count", tracks.size());
			return summary;
		}
		m = REGIONAL.matcher(a_path);
		m.matches();
		Map<String, Object> region = region(Long.parseLong(m.group(1)));
		String path = m.group(2);
		if (region == null) return null;
		if (path.equals("hot/info.v3")) {
			Map<String, Object> summary = new LinkedHashMap<>(castMap(mCatalog.read(path, null)));
			summary.put("albums_count", castList(read(m.group(1) + "/hot/albums")).size());
			summary.put("tracks_count", castList(read(m.group(1) + "/hot/tracks")).size());
			return summary;
		}
		Object results = mCatalog.read(path, null);
		List<Long> genres = Catalog.ids(region, "genre_ids");
		if (path.equals("genres/list")) return Catalog.filter(castList(results), g -> genres.contains(Catalog.id(g)));
		if (path.equals("channels/list")) return Catalog.filter(castList(results), c -> Catalog.ids(region, "channel_ids").contains(Catalog.id(c)));
		if (path.matches("hot/albums(\\.\\w+)?")) return Catalog.filter(castList(results), a -> castList(a.get("genres")).stream().anyMatch(g -> genres.contains(Catalog.id(g))));
		if (path.matches("hot/tracks(\\.\\w+)?")) return Catalog.filter(castList(results), t -> genres.contains(Catalog.id(castMap(t.get("genre")))));
		return results;
	}

	/** Region 0 is the default region, the one a device has before the user picks one. */
	private Map<String, Object> region(long a_id) {
		for (Map<String, Object> r : mRegions.values()) if (Catalog.id(r) == a_id || (a_id == 0 && Boolean.TRUE.equals(r.get("default")))) return r;
		return null;
	}

	private Map<String, Object> tribeRec(Map<String, Object> a_region) {
		List<Long> genres = Catalog.ids(a_region, "genre_ids");
		return Catalog.rec("id", Catalog.id(a_region), "single_id", genres.size() == 1 ? genres.get(0) : 0L, "name", Catalog.str(a_region, "name"),
				"genres_count", genres.size(), "is_default", Boolean.TRUE.equals(a_region.get("default")),
				"international", Boolean.TRUE.equals(a_region.get("international")), "multi_language", false);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> castList(Object a_list) {
		return (List<Map<String, Object>>) a_list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Object a_map) {
		return (Map<String, Object>) a_map;
	}

	// ---- user-data server: users/<uid>/<operation>?session_id=<session> ----

	/**
	 * GET state (favourites, follows, likes, dislikes) and strategy; POST with a JSON body:
	 * favourites|following|likes/add|remove and dislikes/add {"kind", "ids"}; playlists/create
	 * {"title", "description", "kind", "id"}; playlists/<id>/add {"kind", "id"}, /move {"from", "to"},
	 * /remove {"positions"}, /delete; variant {"variant_id"}. Positions count from 0.
	 */
	void user(HttpExchange a_x, String a_method, String a_path, Map<String, String> a_query, String a_body) throws IOException {
		String[] p = a_path.split("/");
		BackendServer.Account account = mServer.sessionAccount(a_query.get("session_id"));
		if (p.length < 3 || !p[0].equals("users") || account == null || !p[1].equals(String.valueOf(account.mId))) {
			BackendServer.json(a_x, 403, BackendServer.error("invalid_session", null, "The session is not valid."));
			return;
		}
		String operation = a_path.substring(p[0].length() + p[1].length() + 2);
		Map<String, Object> request = a_method.equals("POST") ? Json.parseObject(a_body) : new HashMap<>();
		Object answer;
		synchronized (mServer) {
			synchronized (this) {
				answer = a_method.equals("GET") ? read(account, operation) : write(account, operation, request);
			}
		}
		if (answer instanceof String) BackendServer.json(a_x, 400, BackendServer.error((String) answer, null, "The request was refused: " + answer));
		else BackendServer.json(a_x, answer == null ? 404 : 200, answer == null ? BackendServer.error("not_found", null, "Unknown resource " + a_path) : answer);
	}

	private Map<String, Object> read(BackendServer.Account a_account, String a_operation) {
		State state = state(a_account);
		switch (a_operation) {
			case "state":
				return Catalog.rec("success", true, "favourites", a_account.mFavourites, "following", a_account.mFollowing,
						"liked", Catalog.rec("tracks", state.mLiked), "disliked", Catalog.rec("tracks", state.mDisliked));
			case "strategy":
				return Catalog.rec("success", true, "commercial", state.mStrategy, "permissions", Catalog.rec("mask", PERMISSIONS_MASK));
			default:
				return null;
		}
	}

	/** The answer, or the error code (a String) of a refused change. */
	private Object write(BackendServer.Account a_account, String a_operation, Map<String, Object> a_request) {
		String[] op = a_operation.split("/");
		String kind = Catalog.str(a_request, "kind");
		List<Long> ids = Catalog.ids(a_request, "ids");
		switch (op[0]) {
			case "favourites":
			case "following":
			case "likes":
			case "dislikes": {
				boolean add = op.length == 2 && op[1].equals("add");
				if (op.length != 2 || !(add || op[1].equals("remove")) || ids.isEmpty()) return null;
				for (long id : ids) if (trackIds(kind, id) == null) return "not_found";
				Set<Long> set = op[0].equals("likes") ? state(a_account).mLiked : op[0].equals("dislikes") ? state(a_account).mDisliked
						: (op[0].equals("favourites") ? a_account.mFavourites : a_account.mFollowing).computeIfAbsent(kind, k -> new LinkedHashSet<>());
				for (long id : ids) if (set.contains(id) == add) return add ? "already_added" : "not_added";
				if (add) set.addAll(ids); else set.removeAll(ids);
				return Catalog.rec("success", true);
			}
			case "variant": {
				if (region(Catalog.num(a_request, "variant_id")) == null) return "not_found";
				a_account.mVariantId = (int) Catalog.num(a_request, "variant_id");
				return Catalog.rec("success", true);
			}
			case "playlists":
				return op.length == 2 && op[1].equals("create") ? create(a_account, a_request) : editPlaylist(a_account, op, a_request);
			default:
				return null;
		}
	}

	/** Track ids of a catalogue object (albums, playlists, tracks) or of a followable one (the object's own id); null when unknown. */
	private List<Long> trackIds(String a_kind, long a_id) {
		List<Long> res = new ArrayList<>();
		switch (String.valueOf(a_kind)) {
			case "albums": if (mCatalog.mAlbums.containsKey(a_id)) for (Map<String, Object> t : mCatalog.albumTracks(a_id)) res.add(Catalog.id(t)); else return null; break;
			case "playlists": if (mServer.playlist(a_id) != null) res.addAll(Catalog.ids(mServer.playlist(a_id), "track_ids")); else return null; break;
			case "tracks": if (mCatalog.media(a_id) != null) res.add(a_id); else return null; break;
			case "artists": if (mCatalog.mArtists.containsKey(a_id)) res.add(a_id); else return null; break;
			case "channels": if (mCatalog.mChannels.containsKey(a_id)) res.add(a_id); else return null; break;
			case "genres": if (mCatalog.mGenres.containsKey(a_id)) res.add(a_id); else return null; break;
			default: return null;
		}
		return res;
	}

	private Object create(BackendServer.Account a_account, Map<String, Object> a_request) {
		List<Long> tracks = trackIds(Catalog.str(a_request, "kind"), Catalog.num(a_request, "id"));
		String title = Catalog.str(a_request, "title");
		if (tracks == null || title == null || title.isBlank()) return "invalid_playlist";
		Map<String, Object> playlist = Catalog.rec("id", ++mNextPlaylistId, "title", title.trim(), "description", Catalog.str(a_request, "description"),
				"update_timestamp", System.currentTimeMillis(), "track_ids", new ArrayList<>(tracks));
		own(a_account, playlist);
		return Catalog.rec("success", true, "results", mCatalog.playlistRec(playlist, true));
	}

	@SuppressWarnings("unchecked")
	private Object editPlaylist(BackendServer.Account a_account, String[] a_op, Map<String, Object> a_request) {
		Map<String, Object> playlist = null;
		for (Map<String, Object> pl : a_account.mPlaylists) if (a_op.length == 3 && String.valueOf(Catalog.id(pl)).equals(a_op[1])) playlist = pl;
		if (playlist == null) return null;
		List<Object> tracks = (List<Object>) playlist.get("track_ids");
		switch (a_op[2]) {
			case "add": {
				List<Long> added = trackIds(Catalog.str(a_request, "kind"), Catalog.num(a_request, "id"));
				if (added == null) return "not_found";
				tracks.addAll(added);
				break;
			}
			case "move": {
				int from = (int) Catalog.num(a_request, "from"), to = (int) Catalog.num(a_request, "to");
				if (from < 0 || to < 0 || from >= tracks.size() || to >= tracks.size()) return "invalid_position";
				tracks.add(to, tracks.remove(from));
				break;
			}
			case "remove": {
				List<Long> positions = Catalog.ids(a_request, "positions");
				positions.sort(java.util.Comparator.reverseOrder());
				for (long i : positions) if (i < 0 || i >= tracks.size()) return "invalid_position";
				for (long i : positions) tracks.remove((int) i);
				break;
			}
			case "delete":
				a_account.mPlaylists.remove(playlist);
				return Catalog.rec("success", true);
			default:
				return null;
		}
		playlist.put("update_timestamp", System.currentTimeMillis());
		return Catalog.rec("success", true, "results", mCatalog.playlistRec(playlist, true));
	}

	// ---- the subscribe page (secure server): a session, or a login and password, subscribes the account ----

	void subscribe(HttpExchange a_x, String a_method, Map<String, String> a_query, String a_body) throws IOException {
		Map<String, String> form = a_method.equals("POST") ? BackendServer.query(a_body) : a_query;
		BackendServer.Account account = mServer.sessionAccount(form.get("session"));
		if (account == null && form.containsKey("login")) {
			account = mServer.find(a -> a.mLogin.equalsIgnoreCase(form.get("login")) && a.mPassword.equals(form.get("password")));
		}
		if (a_method.equals("POST") && account != null) {
			synchronized (this) {
				state(account).mStrategy = paid();
			}
			mServer.subscribe(account);
			a_x.getResponseHeaders().set("Location", mServer.webviewActionCallback() + "?go_to_login");
			BackendServer.html(a_x, 302, "<!DOCTYPE html><html><body>Subscribed.</body></html>");
			return;
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Subscribe</title></head><body><h1>Subscribe</h1>");
		if (a_method.equals("POST")) sb.append("<p class=\"error\">The login or password is wrong.</p>");
		sb.append("<form method=\"post\" action=\"").append(BackendServer.SECURE).append("/subscribe\">");
		if (account != null) {
			sb.append("<p>Full playback and offline music for ").append(account.mLogin).append(".</p><input type=\"hidden\" name=\"session\" value=\"")
					.append(form.get("session")).append("\">");
		} else {
			sb.append("<p><label>Login <input type=\"text\" name=\"login\"></label></p><p><label>Password <input type=\"password\" name=\"password\"></label></p>");
		}
		BackendServer.html(a_x, 200, sb.append("<p><button type=\"submit\">Subscribe</button></p></form></body></html>").toString());
	}
}
