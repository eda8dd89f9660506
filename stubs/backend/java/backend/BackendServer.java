/*
 * Stand-in for the music service's servers (account API, catalogue and covers, with the user
 * catalogue, and the user-data server in UserData), which can't be had: a small working replacement
 * on the JDK's com.sun.net.httpserver, serving the sample data in stubs/backend/data and keeping
 * sessions and accounts while it runs.
 * Test/start harness only, not part of the app. Runs in process (new BackendServer(port, dataDir),
 * start(), stop()) or on its own: java -cp <classes> backend.BackendServer [port] [dataDir].
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

	public static final int DEFAULT_PORT = 8080;
	public static final String DEFAULT_DATA_DIR = "stubs/backend/data";

	// Base paths and account paths as the seed settings name them.
	static final String SECURE = "/secure";
	static final String API = "/api/";
	static final String CATALOG = "/catalog/";
	static final String USER = "/user/";
	static final String PAGE_SIGN_UP = "sign_up";
	static final String PAGE_CHANGE_PASSWORD = "change_password";

	private static final Pattern COVER = Pattern.compile("(?:.*/)?(albums|playlists|videos|tracks|artists|channels|genres|banners)/(\\d+)(?:/.*)?/\\d+(?:x\\d+)?(?:\\.[a-z]{2})?");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** One user account and its per-user state. */
	static final class Account {
		final long mId;
		final String mLogin;
		volatile String mPassword;
		final String mName, mEmail, mFacebookId, mIsoCountryCode, mDeviceIdentifier;
		volatile int mVariantId;
		/** favourites and follows by kind ("albums", "tracks", "playlists", "artists", "channels") */
		final Map<String, Set<Long>> mFavourites = new HashMap<>(), mFollowing = new HashMap<>();
		/** the user's own playlists, same shape as the catalogue's playlists */
		final List<Map<String, Object>> mPlaylists = new ArrayList<>();

		Account(long a_id, String a_login, String a_password, String a_name, String a_email, String a_facebookId,
				String a_isoCountryCode, int a_variantId, String a_deviceIdentifier) {
			mId = a_id;
			mLogin = a_login;
			mPassword = a_password;
			mName = a_name;
			mEmail = a_email;
			mFacebookId = a_facebookId;
			mIsoCountryCode = a_isoCountryCode;
			mVariantId = a_variantId;
			mDeviceIdentifier = a_deviceIdentifier;
		}

		synchronized Set<Long> favourites(String a_kind) {
			return mFavourites.computeIfAbsent(a_kind, k -> new LinkedHashSet<>());
		}
	}

	/** A login session; a new one for the same user replaces it. */
	static final class Session {
		final String mId, mKey, mToken;
		final Account mAccount;
		final long mTimestamp;

		Session(Account a_account) {
			mAccount = a_account;
			mId = randomHex(16);
			mKey = randomHex(16);
			mToken = randomHex(8);
			mTimestamp = System.currentTimeMillis() / 1000;
		}
	}

	private final int mRequestedPort;
	private final Path mDataDir;
	private final Catalog mCatalog;
	private final UserData mUserData;
	private final Media mMedia;
	private final Offline mOffline;
	private final Social mSocial;
	private final String mFacebookHashSalt, mWebviewActionCallback;
	private final List<Account> mAccounts = new ArrayList<>();
	private final Map<String, Session> mSessions = new HashMap<>();
	private final Map<Long, Session> mUserSessions = new HashMap<>();
	/** one-time tokens that end the sign-up / change-password web pages: token -> account */
	private final Map<String, Account> mWebTokens = new HashMap<>();
	/** accounts without a subscription ("subscribed": false): their logins answer subscription_required */
	private final Set<Long> mUnsubscribed = new HashSet<>();
	private HttpServer mServer;
	private ExecutorService mExecutor;

	public BackendServer() throws IOException {
		this(DEFAULT_PORT, Path.of(DEFAULT_DATA_DIR));
	}

	public BackendServer(int a_port) throws IOException {
		this(a_port, Path.of(DEFAULT_DATA_DIR));
	}

	/** a_port 0 takes a free port (see getPort after start). */
	@SuppressWarnings("unchecked")
	public BackendServer(int a_port, Path a_dataDir) throws IOException {
		mRequestedPort = a_port;
		mDataDir = a_dataDir;
		mCatalog = new Catalog(a_dataDir);
		mUserData = new UserData(this, mCatalog, a_dataDir);
		mMedia = new Media(this, mCatalog);
		mOffline = new Offline(this, mCatalog, mUserData);
		mSocial = new Social(a_dataDir);
		Map<String, Object> data = Json.parseObject(Files.readString(a_dataDir.resolve("accounts.json")));
		mFacebookHashSalt = Catalog.str(data, "facebook_hash_salt");
		mWebviewActionCallback = Catalog.str(data, "webview_action_callback");
		for (Object o : (List<Object>) data.get("accounts")) {
			Map<String, Object> a = (Map<String, Object>) o;
			Account account = new Account(Catalog.num(a, "user_id"), Catalog.str(a, "login"), Catalog.str(a, "password"),
					Catalog.str(a, "name"), Catalog.str(a, "email"), Catalog.str(a, "facebook_id"), Catalog.str(a, "iso_country_code"),
					(int) Catalog.num(a, "variant_id"), null);
			for (String state : new String[] { "favourites", "following" }) {
				Map<String, Object> sets = (Map<String, Object>) a.get(state);
				if (sets == null) continue;
				for (String kind : sets.keySet()) {
					(state.equals("favourites") ? account.mFavourites : account.mFollowing).put(kind, new LinkedHashSet<>(Catalog.ids(sets, kind)));
				}
			}
			mUserData.load(account, a);
			mAccounts.add(account);
			if (Boolean.FALSE.equals(a.get("subscribed"))) mUnsubscribed.add(account.mId);
		}
	}

	public synchronized void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mRequestedPort), 0);
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
		mServer.start();
		mSocial.startTls(new InetSocketAddress("127.0.0.1", mRequestedPort == 0 ? 0 : Social.TLS_PORT), mExecutor);
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mSocial.stopTls();
			mExecutor.shutdownNow();
			mServer = null;
		}
	}

	/** The music videos and the session's media calls. */
	public Media media() {
		return mMedia;
	}

	public synchronized int getPort() {
		return mServer != null ? mServer.getAddress().getPort() : mRequestedPort;
	}

	public static void main(String[] a_args) throws IOException {
		int port = a_args.length > 0 ? Integer.parseInt(a_args[0]) : DEFAULT_PORT;
		BackendServer server = new BackendServer(port, Path.of(a_args.length > 1 ? a_args[1] : DEFAULT_DATA_DIR));
		server.start();
		System.out.println("backend stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
	}

	// ---- HTTP ----

	private void handle(HttpExchange a_x) throws IOException {
		try {
			String method = a_x.getRequestMethod();
			String path = a_x.getRequestURI().getRawPath();
			Map<String, String> query = query(a_x.getRequestURI().getRawQuery());
			String body = new String(a_x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals(SECURE + "/subscribe")) {
				mUserData.subscribe(a_x, method, query, body);
			} else if (path.startsWith(SECURE + "/")) {
				secure(a_x, method, path.substring(SECURE.length()), query, body);
			} else if (path.startsWith(API) && path.endsWith("/logout") && method.equals("POST")) {
				json(a_x, 200, logout(path.substring(API.length(), path.length() - "/logout".length())));
			} else if (method.equals("GET") && Media.handles(path)) {
				mMedia.handle(a_x, path, query);
			} else if (path.startsWith(Social.FACEBOOK) || path.startsWith(Social.TWITTER)) {
				mSocial.handle(a_x, method, path, query, body);
			} else if (path.startsWith(CATALOG) && method.equals("GET")) {
				catalog(a_x, decode(path.substring(CATALOG.length())), query);
			} else if (path.startsWith(USER) && Offline.handles(decode(path.substring(USER.length())))) {
				mOffline.user(a_x, method, decode(path.substring(USER.length())), query, body);
			} else if (path.startsWith(USER)) {
				mUserData.user(a_x, method, decode(path.substring(USER.length())), query, body);
			} else if (path.startsWith(Streamer.PATH) && path.endsWith(Offline.DOWNLOAD) && method.equals("GET")) {
				mOffline.download(a_x, path.substring(Streamer.PATH.length()));
			} else if (path.startsWith(Streamer.PATH) && method.equals("GET")) {
				Streamer.stream(a_x, mCatalog, path.substring(Streamer.PATH.length()), id -> { synchronized (this) { return mSessions.containsKey(id); } });
			} else {
				json(a_x, 404, error("not_found", null, "Unknown resource " + path));
			}
		} catch (RuntimeException ex) {
			json(a_x, 400, error("invalid_request", "ok_pop_up", String.valueOf(ex.getMessage())));
		} finally {
			a_x.close();
		}
	}

	private void secure(HttpExchange a_x, String a_method, String a_path, Map<String, String> a_query, String a_body) throws IOException {
		if (a_method.equals("POST") && !a_path.endsWith("/submit")) {
			Map<String, Object> request = Json.parseObject(a_body);
			switch (a_path) {
				case "/authenticate": json(a_x, 200, login(request)); return;
				case "/facebook/authenticate": json(a_x, 200, facebookLogin(request, false)); return;
				case "/facebook/create": json(a_x, 200, facebookLogin(request, true)); return;
				case "/account/create": json(a_x, 200, webFlow(request)); return;
				case "/authenticate/auto": json(a_x, 200, autoLogin(request)); return;
				default: break;
			}
		} else if (a_path.startsWith("/account/")) {
			String[] p = a_path.substring("/account/".length()).split("/");
			boolean signUp = p[0].equals(PAGE_SIGN_UP);
			if (signUp || p[0].equals(PAGE_CHANGE_PASSWORD)) {
				if (p.length == 1) { html(a_x, 200, page(signUp, a_query, null)); return; }
				if (p[1].equals("submit")) { submit(a_x, signUp, a_method.equals("POST") ? query(a_body) : a_query); return; }
				if (p[1].equals("login")) { json(a_x, 200, webLogin(a_query.get("token"))); return; }
			}
		}
		json(a_x, 404, error("not_found", null, "Unknown resource " + SECURE + a_path));
	}

	static Map<String, String> query(String a_raw) {
		Map<String, String> res = new LinkedHashMap<>();
		if (a_raw == null || a_raw.isEmpty()) return res;
		for (String kv : a_raw.split("&")) {
			int eq = kv.indexOf('=');
			res.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
		}
		return res;
	}

	static String decode(String a_s) {
		return URLDecoder.decode(a_s, StandardCharsets.UTF_8);
	}

	static String encode(String a_s) {
		return URLEncoder.encode(a_s, StandardCharsets.UTF_8);
	}

	static void json(HttpExchange a_x, int a_status, Object a_answer) throws IOException {
		send(a_x, a_status, "application/json; charset=utf-8", Json.write(a_answer).getBytes(StandardCharsets.UTF_8));
	}

	static void html(HttpExchange a_x, int a_status, String a_html) throws IOException {
		send(a_x, a_status, "text/html; charset=utf-8", a_html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange a_x, int a_status, String a_type, byte[] a_body) throws IOException {
		a_x.getResponseHeaders().set("Content-Type", a_type);
		a_x.sendResponseHeaders(a_status, a_body.length == 0 ? -1 : a_body.length);
		try (OutputStream os = a_x.getResponseBody()) {
			os.write(a_body);
		}
	}

	static Map<String, Object> error(String a_code, String a_presentation, String a_message) {
		return Catalog.rec("success", false, "error_code", a_code, "presentation", a_presentation, "error_message", a_message);
	}

	static String randomHex(int a_bytes) {
		byte[] b = new byte[a_bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String md5(String a_text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(a_text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	// ---- accounts and sessions ----

	synchronized Account find(java.util.function.Predicate<Account> a_p) {
		for (Account a : mAccounts) if (a_p.test(a)) return a;
		return null;
	}

	private synchronized Account create(String a_login, String a_password, String a_name, String a_email, String a_facebookId, String a_device) {
		long id = 1;
		for (Account a : mAccounts) id = Math.max(id, a.mId + 1);
		Account account = new Account(id, a_login, a_password, a_name, a_email, a_facebookId, "pt", 1, a_device);
		mAccounts.add(account);
		return account;
	}

	/** Opens a session for the account, ending its previous one, and answers as LoginData reads it. */
	private synchronized Map<String, Object> openSession(Account a_account) {
		Session old = mUserSessions.remove(a_account.mId);
		if (old != null) mSessions.remove(old.mId);
		Session s = new Session(a_account);
		mSessions.put(s.mId, s);
		mUserSessions.put(a_account.mId, s);
		return Catalog.rec("success", true, "user_id", String.valueOf(a_account.mId), "session_id", s.mId, "encryption_pass_key", s.mKey,
				"token", s.mToken, "token_timestamp", s.mTimestamp, "iso_country_code", a_account.mIsoCountryCode,
				"variant_id", a_account.mVariantId);
	}

	private Map<String, Object> login(Map<String, Object> a_request) {
		String login = Catalog.str(a_request, "login"), password = Catalog.str(a_request, "password");
		if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
			return error("missing_credentials", "ok_pop_up", "Please enter your login and password.");
		}
		Account account = find(a -> a.mLogin.equalsIgnoreCase(login) || login.equalsIgnoreCase(a.mEmail));
		if (account == null || !password.equals(account.mPassword)) {
			return error("invalid_credentials", "ok_pop_up", "The login or password is wrong.");
		}
		if (mUnsubscribed.contains(account.mId)) {
			Map<String, Object> answer = error("subscription_required", null, "A subscription is needed to listen.");
			answer.put("token", randomHex(8));
			return answer;
		}
		return openSession(account);
	}

	/** Facebook login (a_create false) and Facebook sign-up (a_create true); both check hash = md5(facebook id + salt). */
	private Map<String, Object> facebookLogin(Map<String, Object> a_request, boolean a_create) {
		String facebookId = Catalog.str(a_request, "facebook_id"), hash = Catalog.str(a_request, "hash");
		if (facebookId == null || facebookId.isEmpty()) return error("missing_facebook_id", "ok_pop_up", "The Facebook user is missing.");
		if (hash == null || !hash.equalsIgnoreCase(md5(facebookId + mFacebookHashSalt))) {
			return error("invalid_hash", "ok_pop_up", "The Facebook sign-in could not be verified.");
		}
		Account account = find(a -> facebookId.equals(a.mFacebookId));
		if (account == null && !a_create) {
			return error("user_not_on_database", "ok_cancel_pop_up", "There is no account for this Facebook user yet. Create one now?");
		}
		if (account == null) {
			if (!Boolean.TRUE.equals(a_request.get("accepted_terms_and_conditions"))) {
				return error("require_tc", "ok_cancel_pop_up", "Please accept the terms and conditions to create your account.");
			}
			String email = Catalog.str(a_request, "email");
			String login = email != null && find(a -> email.equalsIgnoreCase(a.mLogin)) == null ? email : "fb" + facebookId;
			account = create(login, randomHex(6), Catalog.str(a_request, "display_name"), email, facebookId, null);
		}
		return openSession(account);
	}

	/** Sign-in without credentials: the account that belongs to the device, made on its first sign-in. */
	private Map<String, Object> autoLogin(Map<String, Object> a_request) {
		String device = Catalog.str(a_request, "device_identifier");
		if (device == null || device.isEmpty()) return error("missing_device", "ok_pop_up", "The device could not be identified.");
		synchronized (this) {
			Account account = find(a -> device.equals(a.mDeviceIdentifier));
			if (account == null) account = create("device-" + md5(device).substring(0, 8), randomHex(6), null, null, null, device);
			return openSession(account);
		}
	}

	/** try sign-up / try recover password: answers with the web page that does it (path on the secure server). */
	private Map<String, Object> webFlow(Map<String, Object> a_request) {
		String intent = Catalog.str(a_request, "webview_intent");
		if (!PAGE_SIGN_UP.equals(intent) && !PAGE_CHANGE_PASSWORD.equals(intent)) {
			return error("invalid_request", "ok_pop_up", "Unknown request.");
		}
		String page = SECURE + "/account/" + intent + "?language=" + encode(String.valueOf(a_request.getOrDefault("language", "")));
		Map<String, Object> answer = error("webview", "closeabe_page", null);
		answer.put("url", encode(page));
		return answer;
	}

	private String page(boolean a_signUp, Map<String, String> a_query, String a_message) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(a_signUp ? "Create account" : "Change password")
				// the app's web view names its page after the page's title
				.append("</title><script>if (window.JSInterface) JSInterface.changeTitleTo(document.title);</script></head><body><h1>")
				.append(a_signUp ? "Create account" : "Change password").append("</h1>");
		if (a_message != null) sb.append("<p class=\"error\">").append(escape(a_message)).append("</p>");
		if (a_signUp) sb.append("<p><a href=\"").append(mWebviewActionCallback).append("?close_webview&reason=facebook_sign_up\">Sign up with Facebook</a></p>");
		sb.append("<form method=\"post\" action=\"").append(SECURE).append("/account/").append(a_signUp ? PAGE_SIGN_UP : PAGE_CHANGE_PASSWORD).append("/submit\">");
		String[][] fields = a_signUp
				? new String[][] { { "login", "Login", "text" }, { "email", "Email", "email" }, { "name", "Name", "text" }, { "password", "Password", "password" } }
				: new String[][] { { "login", "Login", "text" }, { "email", "Email", "email" }, { "password", "New password", "password" } };
		for (String[] f : fields) {
			String value = f[2].equals("password") ? "" : a_query.getOrDefault(f[0], "");
			sb.append("<p><label>").append(f[1]).append(" <input type=\"").append(f[2]).append("\" name=\"").append(f[0])
					.append("\" value=\"").append(escape(value)).append("\"></label></p>");
		}
		return sb.append("<p><button type=\"submit\">").append(a_signUp ? "Create account" : "Change password")
				.append("</button></p></form></body></html>").toString();
	}

	private static String escape(String a_s) {
		return a_s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Form submit: makes the account or sets the password, then leads to the URL the app intercepts. */
	private void submit(HttpExchange a_x, boolean a_signUp, Map<String, String> a_form) throws IOException {
		String login = a_form.getOrDefault("login", "").trim(), email = a_form.getOrDefault("email", "").trim();
		String password = a_form.getOrDefault("password", "");
		String problem = null;
		Account account = null;
		synchronized (this) {
			if (login.isEmpty() || email.isEmpty() || password.length() < 4) {
				problem = "Fill in every field; the password needs at least 4 characters.";
			} else if (a_signUp) {
				if (find(a -> a.mLogin.equalsIgnoreCase(login)) != null) problem = "This login is already taken.";
				else account = create(login, password, a_form.getOrDefault("name", login), email, null, null);
			} else {
				account = find(a -> a.mLogin.equalsIgnoreCase(login) && email.equalsIgnoreCase(a.mEmail));
				if (account == null) problem = "No account has this login and email.";
				else account.mPassword = password;
			}
			if (problem == null) {
				String token = randomHex(12);
				mWebTokens.put(token, account);
				String target = mWebviewActionCallback + "?close_webview&reason=do_login&url="
						+ encode(SECURE.substring(1) + "/account/" + (a_signUp ? PAGE_SIGN_UP : PAGE_CHANGE_PASSWORD) + "/login?token=" + token);
				a_x.getResponseHeaders().set("Location", target);
				html(a_x, 302, "<!DOCTYPE html><html><body><a href=\"" + escape(target) + "\">Continue</a></body></html>");
				return;
			}
		}
		html(a_x, 200, page(a_signUp, a_form, problem));
	}

	/** The GET the web flow ends with: a session for the account (LoginData) with its login and password (AccountRecoveryData). */
	private synchronized Map<String, Object> webLogin(String a_token) {
		Account account = a_token == null ? null : mWebTokens.remove(a_token);
		if (account == null) return error("invalid_token", "ok_pop_up", "This link is no longer valid.");
		Map<String, Object> answer = openSession(account);
		answer.put("login", account.mLogin);
		answer.put("password", account.mPassword);
		return answer;
	}

	private synchronized Map<String, Object> logout(String a_sessionId) {
		Session s = mSessions.remove(a_sessionId);
		if (s == null) return error("invalid_session", null, "The session is not valid.");
		mUserSessions.remove(s.mAccount.mId);
		return Catalog.rec("success", true);
	}

	/** The account of a live session, null when none. */
	synchronized Account sessionAccount(String a_sessionId) {
		Session s = a_sessionId == null ? null : mSessions.get(a_sessionId);
		return s == null ? null : s.mAccount;
	}

	/** The account subscribes: its logins are accepted from now on. */
	synchronized void subscribe(Account a_account) {
		mUnsubscribed.remove(a_account.mId);
	}

	String webviewActionCallback() {
		return mWebviewActionCallback;
	}

	// ---- catalogue and covers ----

	/** A user playlist or else a catalogue playlist. */
	synchronized Map<String, Object> playlist(long a_id) {
		for (Account a : mAccounts) for (Map<String, Object> pl : a.mPlaylists) if (Catalog.id(pl) == a_id) return pl;
		return mCatalog.mPlaylists.get(a_id);
	}

	private void catalog(HttpExchange a_x, String a_path, Map<String, String> a_query) throws IOException {
		Matcher cover = COVER.matcher(a_path);
		if (cover.matches()) {
			String type = cover.group(1);
			long id = Long.parseLong(cover.group(2));
			if (type.equals("tracks")) {
				Map<String, Object> t = mCatalog.media(id);
				if (t != null && mCatalog.mVideos.containsKey(id)) type = "videos";
				else if (t != null) { type = "albums"; id = Catalog.num(t, "album_id"); }
			}
			// A user's own playlist shows the cover of its first track's album.
			Map<String, Object> own = type.equals("playlists") && !mCatalog.mPlaylists.containsKey(id) ? playlist(id) : null;
			if (own != null && !Catalog.ids(own, "track_ids").isEmpty()) { type = "albums"; id = Catalog.num(mCatalog.media(Catalog.ids(own, "track_ids").get(0)), "album_id"); }
			Path file = mCatalog.coverFile(type, id);
			if (Files.isRegularFile(file)) send(a_x, 200, "image/jpeg", Files.readAllBytes(file));
			else json(a_x, 404, error("not_found", null, "No image " + a_path));
			return;
		}
		if (a_path.equals("find")) {
			List<String> what = Arrays.asList(a_query.getOrDefault("what", String.join(",", Catalog.SEARCHABLES)).split(","));
			json(a_x, 200, mCatalog.search(a_query.getOrDefault("text", ""), what, Integer.parseInt(a_query.getOrDefault("per_page", "5")),
					Integer.parseInt(a_query.getOrDefault("page", "1"))));
			return;
		}
		String path = a_path.replaceFirst("\\.[a-z]{2}$", "");
		if (mUserData.answers(path)) { answer(a_x, mUserData.read(path), a_path); return; }
		String[] p = path.split("/");
		// users/<uid>/... (recommendations, favourites, own playlists) answer for the user the path names:
		// liborcas sends no session with catalogue requests.
		Account account = p[0].equals("users") && p.length == 3 ? find(a -> String.valueOf(a.mId).equals(p[1])) : null;
		if (p[0].equals("users") && account == null) json(a_x, 403, error("invalid_session", null, "The session is not valid."));
		else answer(a_x, path.matches("users/\\d+/(\\w+\\.fav|playlists)") ? userList(account, p[2]) : mCatalog.read(path, account), a_path);
	}

	/** Lists go as the results array, single records (details, summaries) as the one result object. */
	private static void answer(HttpExchange a_x, Object a_results, String a_path) throws IOException {
		if (a_results == null) json(a_x, 404, error("not_found", null, "Nothing at " + a_path));
		else json(a_x, 200, Catalog.rec("success", true, "results", a_results));
	}

	/** users/<uid>/{albums,tracks,artists,playlists}.fav and users/<uid>/playlists. */
	private Object userList(Account a_account, String a_what) {
		List<Object> res = new ArrayList<>();
		switch (a_what) {
			case "albums.fav": for (long id : a_account.favourites("albums")) res.add(mCatalog.albumRec(mCatalog.mAlbums.get(id), false)); break;
			case "tracks.fav": for (long id : a_account.favourites("tracks")) res.add(mCatalog.trackRec(mCatalog.media(id))); break;
			case "artists.fav": for (long id : a_account.favourites("artists")) res.add(mCatalog.artistRec(mCatalog.mArtists.get(id), false)); break;
			case "playlists.fav": for (long id : a_account.favourites("playlists")) res.add(mCatalog.playlistRec(playlist(id), false)); break;
			case "playlists": for (Map<String, Object> pl : a_account.mPlaylists) res.add(mCatalog.playlistRec(pl, false)); break;
			default: return null;
		}
		return res;
	}
}
