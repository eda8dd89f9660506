/*
 * Stand-in for the music service's servers (test/start harness only, not part of the app):
 * the sample catalogue read from stubs/backend/data/catalog.json, and every catalogue answer
 * computed from it. Records carry the JSON keys of the record field tables the native library
 * turns into its binary records (lower-cased TAG_ID_* names).
 */
package backend;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Catalog {

	/** Rights of banner content that carries none (artists, genres, playlists, channels): stream, cache and download bits of the fifth digit. */
	static final int PERMISSION_ALL = 70;
	static final int PLAYLIST_TYPE_EDITORIAL = 2;

	static final String[] SEARCHABLES = { "artists", "albums", "playlists", "tracks", "channels", "genres", "videos" };

	private final Path mDataDir;
	final Map<Long, Map<String, Object>> mGenres, mChannels, mArtists, mAlbums, mTracks, mVideos, mPlaylists, mBanners;
	/** seconds and bytes of each audio file, read from the files themselves */
	private final Map<String, double[]> mAudio = new HashMap<>();

	Catalog(Path a_dataDir) throws IOException {
		mDataDir = a_dataDir;
		Map<String, Object> data = Json.parseObject(Files.readString(a_dataDir.resolve("catalog.json")));
		mGenres = index(data, "genres");
		mChannels = index(data, "channels");
		mArtists = index(data, "artists");
		mAlbums = index(data, "albums");
		mTracks = index(data, "tracks");
		mVideos = index(data, "videos");
		mPlaylists = index(data, "playlists");
		mBanners = index(data, "banners");
		for (Map<String, Object> t : mTracks.values()) {
			String file = str(t, "audio");
			if (!mAudio.containsKey(file)) {
				byte[] ogg = Files.readAllBytes(audioFile(file));
				mAudio.put(file, new double[] { oggSeconds(ogg), ogg.length });
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<Long, Map<String, Object>> index(Map<String, Object> a_data, String a_key) {
		Map<Long, Map<String, Object>> map = new LinkedHashMap<>();
		for (Object o : (List<Object>) a_data.get(a_key)) map.put(id((Map<String, Object>) o), (Map<String, Object>) o);
		return map;
	}

	Path audioFile(String a_name) {
		return mDataDir.resolve("audio").resolve(a_name);
	}

	Path coverFile(String a_type, long a_id) {
		return mDataDir.resolve("covers").resolve(a_type + "-" + a_id + ".jpg");
	}

	/** Length of an Ogg Vorbis stream: granule position of the last page over the sample rate. */
	static double oggSeconds(byte[] a_ogg) {
		int rate = 0;
		for (int i = 0; i + 16 < a_ogg.length; i++) {
			if (a_ogg[i] == 1 && new String(a_ogg, i + 1, 6, java.nio.charset.StandardCharsets.ISO_8859_1).equals("vorbis")) {
				rate = le(a_ogg, i + 12, 4).intValue();
				break;
			}
		}
		for (int i = a_ogg.length - 27; i >= 0 && rate > 0; i--) {
			if (a_ogg[i] == 'O' && a_ogg[i + 1] == 'g' && a_ogg[i + 2] == 'g' && a_ogg[i + 3] == 'S') {
				return le(a_ogg, i + 6, 8).doubleValue() / rate;
			}
		}
		return 0;
	}

	private static Long le(byte[] a_b, int a_off, int a_n) {
		long v = 0;
		for (int i = a_n - 1; i >= 0; i--) v = (v << 8) | (a_b[a_off + i] & 0xFF);
		return v;
	}

	// ---- field access ----

	static long id(Map<String, Object> a_o) {
		return num(a_o, "id");
	}

	static long num(Map<String, Object> a_o, String a_key) {
		Object v = a_o.get(a_key);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	static String str(Map<String, Object> a_o, String a_key) {
		Object v = a_o.get(a_key);
		return v == null ? null : v.toString();
	}

	@SuppressWarnings("unchecked")
	static List<Long> ids(Map<String, Object> a_o, String a_key) {
		List<Long> res = new ArrayList<>();
		Object v = a_o.get(a_key);
		if (v instanceof List) for (Object o : (List<Object>) v) res.add(((Number) o).longValue());
		return res;
	}

	static long epochSeconds(String a_date) {
		return a_date == null ? 0 : LocalDate.parse(a_date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
	}

	/** A track or a video by id. */
	Map<String, Object> media(long a_id) {
		return mTracks.containsKey(a_id) ? mTracks.get(a_id) : mVideos.get(a_id);
	}

	double length(Map<String, Object> a_track) {
		return a_track.containsKey("audio") ? mAudio.get(str(a_track, "audio"))[0] : num(a_track, "length");
	}

	/** An album's rights are in the data; a track or video has its own there, else its album's. */
	long permissionMask(Map<String, Object> a_item) {
		return a_item.containsKey("permission_mask") ? num(a_item, "permission_mask") : permissionMask(mAlbums.get(num(a_item, "album_id")));
	}

	double popularity(Map<String, Object> a_track) {
		return ((Number) a_track.get("popularity")).doubleValue();
	}

	// ---- relations ----

	static <T> List<T> filter(Collection<T> a_c, Predicate<T> a_p) {
		return a_c.stream().filter(a_p).collect(Collectors.toList());
	}

	List<Map<String, Object>> albumTracks(long a_albumId) {
		List<Map<String, Object>> res = filter(mTracks.values(), t -> num(t, "album_id") == a_albumId);
		res.sort(Comparator.comparingLong((Map<String, Object> t) -> Math.max(1, num(t, "disk_number"))).thenComparingLong(t -> num(t, "track_number")));
		return res;
	}

	List<Map<String, Object>> playlistTracks(Map<String, Object> a_playlist) {
		List<Map<String, Object>> res = new ArrayList<>();
		for (long id : ids(a_playlist, "track_ids")) if (media(id) != null) res.add(media(id));
		return res;
	}

	List<Map<String, Object>> discography(long a_artistId) {
		List<Map<String, Object>> res = filter(mAlbums.values(), a -> num(a, "artist_id") == a_artistId);
		res.sort(Comparator.comparing((Map<String, Object> a) -> str(a, "release_date")).reversed());
		return res;
	}

	/** Albums where the artist plays a track without being the album's main artist. */
	List<Map<String, Object>> artistOtherReleases(long a_artistId) {
		return filter(mAlbums.values(), a -> num(a, "artist_id") != a_artistId
				&& albumTracks(id(a)).stream().anyMatch(t -> num(t, "artist_id") == a_artistId));
	}

	/** The other albums of the album's main artist. */
	List<Map<String, Object>> albumOtherReleases(Map<String, Object> a_album) {
		return filter(discography(num(a_album, "artist_id")), a -> id(a) != id(a_album));
	}

	List<Map<String, Object>> similarArtists(Map<String, Object> a_artist) {
		List<Long> genres = ids(a_artist, "genre_ids");
		return filter(mArtists.values(), a -> id(a) != id(a_artist) && ids(a, "genre_ids").stream().anyMatch(genres::contains));
	}

	List<Map<String, Object>> byPopularity(List<Map<String, Object>> a_tracks) {
		List<Map<String, Object>> res = new ArrayList<>(a_tracks);
		res.sort(Comparator.comparingDouble(this::popularity).reversed());
		return res;
	}

	double albumPopularity(Map<String, Object> a_album) {
		return albumTracks(id(a_album)).stream().mapToDouble(this::popularity).average().orElse(0);
	}

	List<Map<String, Object>> genreAlbums(long a_genreId) {
		return filter(mAlbums.values(), a -> ids(a, "genre_ids").contains(a_genreId));
	}

	List<Map<String, Object>> genreArtists(long a_genreId) {
		return filter(mArtists.values(), a -> ids(a, "genre_ids").contains(a_genreId));
	}

	List<Map<String, Object>> genreTracks(long a_genreId) {
		return byPopularity(filter(mTracks.values(), t -> num(t, "genre_id") == a_genreId));
	}

	/** Banners whose content belongs to the genre. */
	List<Map<String, Object>> genreBanners(long a_genreId) {
		return filter(mBanners.values(), b -> contentGenres(b).contains(a_genreId));
	}

	private Set<Long> contentGenres(Map<String, Object> a_banner) {
		Set<Long> res = new LinkedHashSet<>();
		long id = num(a_banner, "content_id");
		switch (str(a_banner, "content_type")) {
			case "genre": res.add(id); break;
			case "album": res.addAll(ids(mAlbums.get(id), "genre_ids")); break;
			case "artist": res.addAll(ids(mArtists.get(id), "genre_ids")); break;
			case "track": res.add(num(media(id), "genre_id")); break;
			case "playlist": for (Map<String, Object> t : playlistTracks(mPlaylists.get(id))) res.add(num(t, "genre_id")); break;
			case "channel": for (long a : ids(mChannels.get(id), "album_ids")) res.addAll(ids(mAlbums.get(a), "genre_ids")); break;
			default: break;
		}
		return res;
	}

	List<Map<String, Object>> channelAlbums(Map<String, Object> a_channel) {
		List<Map<String, Object>> res = new ArrayList<>();
		for (long id : ids(a_channel, "album_ids")) res.add(mAlbums.get(id));
		return res;
	}

	List<Map<String, Object>> channelTracks(Map<String, Object> a_channel) {
		List<Map<String, Object>> res = new ArrayList<>();
		for (Map<String, Object> a : channelAlbums(a_channel)) res.addAll(albumTracks(id(a)));
		return byPopularity(res);
	}

	List<Map<String, Object>> channelPlaylists(Map<String, Object> a_channel) {
		List<Map<String, Object>> res = new ArrayList<>();
		for (long id : ids(a_channel, "playlist_ids")) res.add(mPlaylists.get(id));
		return res;
	}

	List<Map<String, Object>> channelVideos(Map<String, Object> a_channel) {
		List<Map<String, Object>> res = new ArrayList<>();
		for (long id : ids(a_channel, "video_ids")) res.add(mVideos.get(id));
		return res;
	}

	// ---- records (JSON keys = record field names) ----

	static Map<String, Object> rec(Object... a_kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < a_kv.length; i += 2) if (a_kv[i + 1] != null) m.put((String) a_kv[i], a_kv[i + 1]);
		return m;
	}

	Map<String, Object> genreBrief(long a_id) {
		Map<String, Object> g = mGenres.get(a_id);
		return rec("id", a_id, "name", str(g, "name"));
	}

	Map<String, Object> artistBrief(long a_id) {
		return rec("id", a_id, "name", str(mArtists.get(a_id), "name"));
	}

	Map<String, Object> albumBrief(long a_id) {
		Map<String, Object> a = mAlbums.get(a_id);
		return rec("id", a_id, "title", str(a, "title"), "permission_mask", permissionMask(a), "release_date", str(a, "release_date"),
				"main_artist", artistBrief(num(a, "artist_id")));
	}

	Map<String, Object> genreRec(Map<String, Object> a_g) {
		long id = id(a_g);
		return rec("id", id, "name", str(a_g, "name"), "banners_count", genreBanners(id).size(), "artists_count", genreArtists(id).size(),
				"albums_count", genreAlbums(id).size(), "tracks_count", genreTracks(id).size(), "followers", num(a_g, "followers"));
	}

	Map<String, Object> artistRec(Map<String, Object> a_a, boolean a_complete) {
		long id = id(a_a);
		String bio = str(a_a, "biography");
		List<Object> genres = new ArrayList<>();
		for (long g : ids(a_a, "genre_ids")) genres.add(genreBrief(g));
		return rec("id", id, "name", str(a_a, "name"), "biography", a_complete ? bio : null,
				"videoclips_count", filter(mVideos.values(), v -> num(v, "artist_id") == id).size(),
				"discography_count", discography(id).size(), "other_releases_count", artistOtherReleases(id).size(),
				"similar_artists_count", similarArtists(a_a).size(), "obj_complete", a_complete, "has_image", true,
				"has_wide_image", true, "has_biography", bio != null && !bio.isEmpty(), "genres", genres);
	}

	Map<String, Object> albumRec(Map<String, Object> a_a, boolean a_complete) {
		long id = id(a_a);
		List<Map<String, Object>> tracks = albumTracks(id);
		List<Object> genres = new ArrayList<>();
		for (long g : ids(a_a, "genre_ids")) genres.add(genreBrief(g));
		return rec("id", id, "first_track_id", tracks.isEmpty() ? null : id(tracks.get(0)), "title", str(a_a, "title"),
				"total_disks", tracks.stream().mapToLong(t -> Math.max(1, num(t, "disk_number"))).max().orElse(1),
				"total_tracks", tracks.size(), "permission_mask", permissionMask(a_a), "other_releases_count", albumOtherReleases(a_a).size(),
				"total_length", tracks.stream().mapToDouble(this::length).sum(), "allow_stream_after_date", str(a_a, "release_date"),
				"release_date", str(a_a, "release_date"), "copyright", str(a_a, "copyright"), "obj_complete", a_complete,
				"main_artist", artistBrief(num(a_a, "artist_id")), "genres", genres);
	}

	Map<String, Object> trackRec(Map<String, Object> a_t) {
		boolean video = mVideos.containsKey(id(a_t));
		return rec("id", id(a_t), "title", str(a_t, "title"), "length", length(a_t), "popularity", popularity(a_t),
				"track_number", video ? null : num(a_t, "track_number"), "disk_number", video ? null : Math.max(1, num(a_t, "disk_number")),
				"permission_mask", permissionMask(a_t), "file_size", video ? null : (long) mAudio.get(str(a_t, "audio"))[1], "is_video", video,
				"album", albumBrief(num(a_t, "album_id")), "main_artist", artistBrief(num(a_t, "artist_id")),
				"genre", genreBrief(num(a_t, "genre_id")));
	}

	/** Editorial playlists from the data and user playlists (BackendServer.Account) share this shape. */
	Map<String, Object> playlistRec(Map<String, Object> a_p, boolean a_complete) {
		List<Map<String, Object>> tracks = playlistTracks(a_p);
		Object type = a_p.containsKey("type") ? a_p.get("type") : PLAYLIST_TYPE_EDITORIAL;
		long updated = a_p.containsKey("update_timestamp") ? num(a_p, "update_timestamp") : epochSeconds(str(a_p, "updated")) * 1000; // ms, as the app reads it
		return rec("id", id(a_p), "title", str(a_p, "title"), "update_timestamp", updated,
				"first_track_id", tracks.isEmpty() ? null : id(tracks.get(0)), "type", type, "total_tracks", tracks.size(),
				"total_collaborators", 0, "total_length", tracks.stream().mapToDouble(this::length).sum(), "obj_complete", a_complete,
				"creator", rec("id", num(a_p, "creator_id"), "name", str(a_p, "creator_name")));
	}

	Map<String, Object> channelRec(Map<String, Object> a_c, boolean a_complete) {
		return rec("id", id(a_c), "name", str(a_c, "name"), "description", str(a_c, "description"), "followers", num(a_c, "followers"),
				"albums_count", channelAlbums(a_c).size(), "playlists_count", channelPlaylists(a_c).size(),
				"tracks_count", channelTracks(a_c).size(), "videoclips_count", channelVideos(a_c).size(), "podcasts_count", 0,
				"related_channels_count", 0, "friends_count", 0, "is_following", false, "has_live_radio", false,
				"has_wide_image", true, "obj_complete", a_complete);
	}

	Map<String, Object> bannerRec(Map<String, Object> a_b) {
		String type = str(a_b, "content_type");
		long cid = num(a_b, "content_id");
		String name;
		long mask = PERMISSION_ALL;
		switch (type) {
			case "album": name = str(mAlbums.get(cid), "title"); mask = permissionMask(mAlbums.get(cid)); break;
			case "playlist": name = str(mPlaylists.get(cid), "title"); break;
			case "track": name = str(media(cid), "title"); mask = permissionMask(media(cid)); break;
			case "artist": name = str(mArtists.get(cid), "name"); break;
			case "channel": name = str(mChannels.get(cid), "name"); break;
			default: name = str(mGenres.get(cid), "name"); break;
		}
		return rec("id", id(a_b), "content_id", cid, "update_timestamp", epochSeconds(str(a_b, "updated")), "content_type", type,
				"content_name", name, "description", str(a_b, "description"), "content_permission_mask", mask,
				"has_wide_image", true, "is_video", Boolean.TRUE.equals(a_b.get("is_video")));
	}

	// ---- catalogue reads (paths relative to the catalog base) ----

	/**
	 * Answers one catalogue path: a List of records for list parsers, a single record (Map) for
	 * details and summaries, null when the path or id is unknown. a_account, the user of
	 * users/<uid>/ paths (else null), gives the users/<uid>/*.rec answers.
	 */
	Object read(String a_path, BackendServer.Account a_account) {
		String[] p = a_path.split("/");
		String what = p.length > 2 ? p[2] : null;
		long id = p.length > 1 && p[1].matches("\\d+") ? Long.parseLong(p[1]) : -1;
		switch (p[0]) {
			case "hot": return hot(p.length > 1 ? p[1] : "");
			case "genres": {
				if (p.length == 2 && p[1].equals("list")) return map(mGenres.values(), this::genreRec);
				if (!mGenres.containsKey(id) || what == null) return null;
				switch (what) {
					case "banners.v3": return map(genreBanners(id), this::bannerRec);
					case "albums": return map(genreAlbums(id), a -> albumRec(a, false));
					case "tracks": return map(genreTracks(id), this::trackRec);
					case "artists": return map(genreArtists(id), a -> artistRec(a, false));
					default: return null;
				}
			}
			case "channels": {
				if (p.length == 2 && p[1].equals("list")) return map(mChannels.values(), c -> channelRec(c, false));
				Map<String, Object> c = mChannels.get(id);
				if (c == null || what == null) return null;
				switch (what) {
					case "info.v3": return channelRec(c, true);
					case "albums": return map(channelAlbums(c), a -> albumRec(a, false));
					case "tracks": return map(channelTracks(c), this::trackRec);
					case "playlists": return map(channelPlaylists(c), pl -> playlistRec(pl, false));
					case "videoclips": return map(channelVideos(c), this::trackRec);
					default: return null;
				}
			}
			case "artists": {
				Map<String, Object> a = mArtists.get(id);
				if (a == null || what == null) return null;
				switch (what) {
					case "info.v3": return artistRec(a, false);
					case "complete_info": return artistRec(a, true);
					case "discography": return map(discography(id), al -> albumRec(al, false));
					case "discography.albums": return map(filter(discography(id), al -> albumTracks(id(al)).size() > 3), al -> albumRec(al, false));
					case "discography.eps_singles": return map(filter(discography(id), al -> albumTracks(id(al)).size() <= 3), al -> albumRec(al, false));
					case "other_releases": return map(artistOtherReleases(id), al -> albumRec(al, false));
					case "tracks": return map(byPopularity(filter(mTracks.values(), t -> num(t, "artist_id") == id)), this::trackRec);
					case "similars": return map(similarArtists(a), ar -> artistRec(ar, false));
					case "videoclips": return map(filter(mVideos.values(), v -> num(v, "artist_id") == id), this::trackRec);
					default: return null;
				}
			}
			case "albums": {
				Map<String, Object> a = mAlbums.get(id);
				if (a == null || what == null) return null;
				switch (what) {
					case "info.v3": return albumRec(a, true);
					case "tracks": return map(albumTracks(id), this::trackRec);
					case "other_releases": return map(albumOtherReleases(a), al -> albumRec(al, false));
					default: return null;
				}
			}
			case "playlists": {
				Map<String, Object> pl = mPlaylists.get(id);
				if (pl == null || what == null) return null;
				switch (what) {
					case "info.v3": return playlistRec(pl, true);
					case "tracks": return map(playlistTracks(pl), this::trackRec);
					default: return null;
				}
			}
			case "users": return recommended(a_account, what);
			default: return null;
		}
	}

	static <T> List<Object> map(Collection<T> a_c, java.util.function.Function<T, Object> a_f) {
		return a_c.stream().map(a_f).collect(Collectors.toList());
	}

	private Object hot(String a_what) {
		List<Map<String, Object>> albums = new ArrayList<>(mAlbums.values());
		List<Map<String, Object>> tracks = new ArrayList<>(mTracks.values());
		List<Map<String, Object>> playlists = new ArrayList<>(mPlaylists.values());
		switch (a_what) {
			case "info.v3": return rec("albums_count", albums.size(), "banners_count", mBanners.size(), "playlists_count", playlists.size(), "tracks_count", tracks.size());
			case "banners": return map(filter(mBanners.values(), b -> !Boolean.TRUE.equals(b.get("is_video"))), this::bannerRec);
			case "banners.v3": return map(mBanners.values(), this::bannerRec);
			case "albums.top": albums.sort(Comparator.comparingDouble(this::albumPopularity).reversed()); // fall through
			case "albums": return map(albums, a -> albumRec(a, false));
			case "albums.new": albums.sort(Comparator.comparing((Map<String, Object> a) -> str(a, "release_date")).reversed()); return map(albums, a -> albumRec(a, false));
			case "tracks.top": return map(byPopularity(tracks), this::trackRec);
			case "tracks": return map(tracks, this::trackRec);
			case "tracks.new": tracks.sort(Comparator.comparing((Map<String, Object> t) -> str(mAlbums.get(num(t, "album_id")), "release_date")).reversed()); return map(tracks, this::trackRec);
			case "playlists.top": playlists.sort(Comparator.comparingLong((Map<String, Object> p) -> num(p, "followers")).reversed()); // fall through
			case "playlists": return map(playlists, p -> playlistRec(p, false));
			case "playlists.new": playlists.sort(Comparator.comparing((Map<String, Object> p) -> str(p, "updated")).reversed()); return map(playlists, p -> playlistRec(p, false));
			default: return null;
		}
	}

	/** users/<uid>/{summary,albums,tracks,artists}.rec: what shares a genre with the user's favourites and is not one yet. */
	private Object recommended(BackendServer.Account a_account, String a_what) {
		Set<Long> genres = new LinkedHashSet<>();
		for (long id : a_account.favourites("albums")) genres.addAll(ids(mAlbums.get(id), "genre_ids"));
		for (long id : a_account.favourites("artists")) genres.addAll(ids(mArtists.get(id), "genre_ids"));
		for (long id : a_account.favourites("tracks")) if (media(id) != null) genres.add(num(media(id), "genre_id"));
		List<Map<String, Object>> albums = filter(mAlbums.values(), a -> !a_account.favourites("albums").contains(id(a)) && ids(a, "genre_ids").stream().anyMatch(genres::contains));
		List<Map<String, Object>> tracks = byPopularity(filter(mTracks.values(), t -> !a_account.favourites("tracks").contains(id(t)) && genres.contains(num(t, "genre_id"))));
		List<Map<String, Object>> artists = filter(mArtists.values(), a -> !a_account.favourites("artists").contains(id(a)) && ids(a, "genre_ids").stream().anyMatch(genres::contains));
		switch (a_what) {
			case "summary.rec": return rec("albums_count", albums.size(), "tracks_count", tracks.size(), "artists_count", artists.size(), "playlists_count", 0, "banners_count", 0);
			case "albums.rec": return map(albums, a -> albumRec(a, false));
			case "tracks.rec": return map(tracks, this::trackRec);
			case "artists.rec": return map(artists, a -> artistRec(a, false));
			default: return null;
		}
	}

	/**
	 * find?text=..&what=..&per_page=..&page=.. : per category the matching records of the page
	 * (pages count from 1), and has_more.<category> when a later page has more.
	 */
	Map<String, Object> search(String a_text, List<String> a_what, int a_perPage, int a_page) {
		String text = a_text.toLowerCase(Locale.ROOT).trim();
		Map<String, Object> results = new LinkedHashMap<>();
		Map<String, Object> more = new LinkedHashMap<>();
		for (String what : SEARCHABLES) {
			if (!a_what.contains(what)) continue;
			List<Object> found;
			switch (what) {
				case "artists": found = map(filter(mArtists.values(), a -> matches(a, "name", text)), a -> artistRec(a, false)); break;
				case "albums": found = map(filter(mAlbums.values(), a -> matches(a, "title", text)), a -> albumRec(a, false)); break;
				case "playlists": found = map(filter(mPlaylists.values(), a -> matches(a, "title", text)), a -> playlistRec(a, false)); break;
				case "tracks": found = map(filter(mTracks.values(), a -> matches(a, "title", text)), this::trackRec); break;
				case "channels": found = map(filter(mChannels.values(), a -> matches(a, "name", text)), a -> channelRec(a, false)); break;
				case "genres": found = map(filter(mGenres.values(), a -> matches(a, "name", text)), this::genreRec); break;
				default: found = map(filter(mVideos.values(), a -> matches(a, "title", text)), this::trackRec); break;
			}
			int from = Math.min(found.size(), (Math.max(a_page, 1) - 1) * a_perPage);
			int to = Math.min(found.size(), from + a_perPage);
			results.put(what, found.subList(from, to));
			more.put(what, to < found.size());
		}
		return rec("success", true, "results", results, "has_more", more);
	}

	private static boolean matches(Map<String, Object> a_o, String a_key, String a_text) {
		return !a_text.isEmpty() && str(a_o, a_key).toLowerCase(Locale.ROOT).contains(a_text);
	}
}
