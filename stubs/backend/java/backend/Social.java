/*
 * Stand-in for the social networks' servers (test/start harness only, not part of the app), which
 * can't be had: Facebook's login page, Graph "/me" and feed, as the Facebook stand-in in stubs/libs
 * calls them, and Twitter's OAuth 1 (request token, authorize page, access token) and status update,
 * as twitter4j calls them once src/main/resources/twitter4j.properties points it here. Users come
 * from stubs/backend/data/social.json; tokens and posts are kept while it runs. The authorize page is
 * also served over TLS (tls.p12, a self-signed certificate for 127.0.0.1 made once with keytool),
 * because the app loads it with https only.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Social {

	static final String FACEBOOK = "/facebook/";
	static final String TWITTER = "/twitter/";
	static final int TLS_PORT = 8443;
	static final String TLS_PASSWORD = "backend-stand-in";

	private static final String AUTHORIZE = TWITTER + "oauth/authorize";

	private final List<Map<String, Object>> mFacebookUsers = new ArrayList<>(), mTwitterUsers = new ArrayList<>();
	private final String mConsumerKey;
	private final Path mDataDir;
	/** access tokens (Facebook, Twitter) -> user */
	private final Map<String, Map<String, Object>> mTokens = new HashMap<>();
	/** Twitter request tokens -> {callback, secret, verifier, user} */
	private final Map<String, Map<String, Object>> mRequestTokens = new HashMap<>();
	/** posts by user: Facebook feed entries, Twitter statuses */
	private final Map<Map<String, Object>, List<Map<String, Object>>> mPosts = new HashMap<>();
	private long mLastPostId = 0;
	private HttpsServer mTls;

	@SuppressWarnings("unchecked")
	Social(Path a_dataDir) throws IOException {
		mDataDir = a_dataDir;
		Map<String, Object> data = Json.parseObject(Files.readString(a_dataDir.resolve("social.json")));
		Map<String, Object> facebook = (Map<String, Object>) data.get("facebook"), twitter = (Map<String, Object>) data.get("twitter");
		for (Object o : (List<Object>) facebook.get("users")) mFacebookUsers.add((Map<String, Object>) o);
		for (Object o : (List<Object>) twitter.get("users")) mTwitterUsers.add((Map<String, Object>) o);
		mConsumerKey = Catalog.str(twitter, "consumer_key");
	}

	/** Serves the Twitter authorize page over TLS too. */
	void startTls(InetSocketAddress a_address, Executor a_executor) throws IOException {
		try (InputStream in = Files.newInputStream(mDataDir.resolve("tls.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, TLS_PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, TLS_PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			mTls = HttpsServer.create(a_address, 0);
			mTls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (GeneralSecurityException ex) {
			throw new IOException(ex);
		}
		mTls.setExecutor(a_executor);
		mTls.createContext(AUTHORIZE, x -> {
			try {
				handle(x, x.getRequestMethod(), x.getRequestURI().getRawPath(), BackendServer.query(x.getRequestURI().getRawQuery()),
						new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} finally {
				x.close();
			}
		});
		mTls.start();
	}

	void stopTls() {
		if (mTls != null) mTls.stop(0);
		mTls = null;
	}

	/** Answers a request under FACEBOOK or TWITTER. */
	void handle(HttpExchange a_x, String a_method, String a_path, Map<String, String> a_query, String a_body) throws IOException {
		Map<String, String> params = new LinkedHashMap<>(a_query);
		if (a_method.equals("POST")) params.putAll(BackendServer.query(a_body));
		if (a_path.startsWith(FACEBOOK)) facebook(a_x, a_method, a_path.substring(FACEBOOK.length()), params);
		else twitter(a_x, a_method, a_path.substring(TWITTER.length()), params, oauth(a_x.getRequestHeaders().getFirst("Authorization"), params));
	}

	// ---- Facebook ----

	private void facebook(HttpExchange a_x, String a_method, String a_path, Map<String, String> a_params) throws IOException {
		if (a_path.equals("login") && a_method.equals("POST")) {
			Map<String, Object> user = find(mFacebookUsers, "email", a_params.get("email"));
			if (user == null || !Catalog.str(user, "password").equals(a_params.get("password"))) {
				json(a_x, 401, graphError("The email or password you entered is incorrect."));
			} else {
				json(a_x, 200, Catalog.rec("access_token", token(user)));
			}
			return;
		}
		String[] p = a_path.split("/");
		Map<String, Object> user;
		synchronized (this) {
			user = p[0].equals("me") ? mTokens.get(a_params.get("access_token")) : find(mFacebookUsers, "id", p[0]);
		}
		if (user == null || !mFacebookUsers.contains(user)) {
			json(a_x, 400, graphError("Invalid OAuth access token."));
		} else if (p.length == 1) {
			Map<String, Object> me = new LinkedHashMap<>(user);
			me.remove("password");
			json(a_x, 200, me);
		} else if (p[1].equals("feed") && a_method.equals("POST")) {
			json(a_x, 200, Catalog.rec("id", Catalog.str(user, "id") + "_" + post(user, Catalog.rec("name", a_params.get("name"),
					"caption", a_params.get("caption"), "link", a_params.get("link"))).get("id")));
		} else if (p[1].equals("feed")) {
			json(a_x, 200, Catalog.rec("data", posts(user)));
		} else {
			json(a_x, 404, graphError("Unknown path components: /" + a_path));
		}
	}

	private static Map<String, Object> graphError(String a_message) {
		return Catalog.rec("error", Catalog.rec("message", a_message, "type", "OAuthException"));
	}

	// ---- Twitter ----

	private void twitter(HttpExchange a_x, String a_method, String a_path, Map<String, String> a_params, Map<String, String> a_oauth) throws IOException {
		if (a_path.equals("oauth/authorize")) {
			authorize(a_x, a_method, a_params);
			return;
		}
		// The timeline is served to any request, with no OAuth parameters. Twitter's API v1.1
		// refuses unauthenticated requests on every endpoint.
		if (a_path.equals("1.1/statuses/user_timeline.json")) {
			Map<String, Object> user = find(mTwitterUsers, "screen_name", a_params.get("screen_name"));
			if (user == null) json(a_x, 404, twitterError(34, "Sorry, that page does not exist."));
			else json(a_x, 200, posts(user));
			return;
		}
		// This stub checks only the consumer key and never verifies oauth_signature,
		// oauth_timestamp or oauth_nonce. Twitter rejects a request whose HMAC-SHA1 signature does
		// not match. A wrong or missing signature, or a token secret never handed out, such as the
		// random one given at 360, still passes here.
		if (!a_method.equals("POST") || mConsumerKey == null || !mConsumerKey.equals(a_oauth.get("oauth_consumer_key"))) {
			json(a_x, 401, twitterError(32, "Could not authenticate you."));
			return;
		}
		String token = a_oauth.get("oauth_token");
		synchronized (this) {
			Map<String, Object> request = token == null ? null : mRequestTokens.get(token);
			Map<String, Object> user = token == null ? null : mTokens.get(token);
			switch (a_path) {
				case "oauth/request_token": {
					String requestToken = BackendServer.randomHex(12), secret = BackendServer.randomHex(12);
					mRequestTokens.put(requestToken, Catalog.rec("callback", a_oauth.getOrDefault("oauth_callback", "oob"), "secret", secret));
					form(a_x, "oauth_token=" + requestToken + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
					return;
				}
				case "oauth/access_token":
					if (request != null && request.get("verifier") != null && request.get("verifier").equals(a_oauth.get("oauth_verifier"))) {
						mRequestTokens.remove(token);
						Map<String, Object> owner = find(mTwitterUsers, "id", Catalog.str(request, "user"));
						String accessToken = Catalog.str(owner, "id") + "-" + token(owner);
						mTokens.put(accessToken, owner);
						form(a_x, "oauth_token=" + accessToken + "&oauth_token_secret=" + BackendServer.randomHex(12) + "&user_id=" + Catalog.str(owner, "id")
								+ "&screen_name=" + BackendServer.encode(Catalog.str(owner, "screen_name")));
						return;
					}
					break;
				case "1.1/statuses/update.json":
					if (user != null && mTwitterUsers.contains(user)) {
						// Any text is accepted, whatever its length, and the only duplicate test
						// is against the user's newest post. Twitter refuses an over-long status
						// with error 186.
						String text = a_params.getOrDefault("status", "");
						List<Map<String, Object>> posts = posts(user);
						if (!posts.isEmpty() && text.equals(posts.get(0).get("text"))) json(a_x, 403, twitterError(187, "Status is a duplicate."));
						else json(a_x, 200, post(user, Catalog.rec("text", text)));
						return;
					}
					break;
				default:
					json(a_x, 404, twitterError(34, "Sorry, that page does not exist."));
					return;
			}
		}
		json(a_x, 401, twitterError(89, "Invalid or expired token."));
	}

	/** The authorize page: the user signs in and allows the app, or cancels; either leads back to the app's callback. */
	private void authorize(HttpExchange a_x, String a_method, Map<String, String> a_params) throws IOException {
		String token = a_params.getOrDefault("oauth_token", "");
		String problem = null;
		synchronized (this) {
			Map<String, Object> request = mRequestTokens.get(token);
			if (request == null) {
				problem = "This page is no longer valid.";
			} else if (a_method.equals("POST")) {
				String callback = Catalog.str(request, "callback") + (Catalog.str(request, "callback").contains("?") ? "&" : "?");
				Map<String, Object> user = find(mTwitterUsers, "screen_name", a_params.get("username"));
				if (a_params.containsKey("cancel")) {
					mRequestTokens.remove(token);
					redirect(a_x, callback + "denied=" + token);
					return;
				}
				if (user != null && Catalog.str(user, "password").equals(a_params.get("password"))) {
					String verifier = BackendServer.randomHex(8);
					request.put("verifier", verifier);
					request.put("user", Catalog.str(user, "id"));
					redirect(a_x, callback + "oauth_token=" + token + "&oauth_verifier=" + verifier);
					return;
				}
				problem = "The username and password you entered did not match our records.";
			}
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Authorize app</title></head><body><h1>Authorize the app to use your account?</h1>");
		if (problem != null) sb.append("<p class=\"error\">").append(problem).append("</p>");
		sb.append("<form method=\"post\" action=\"").append(AUTHORIZE).append("\"><input type=\"hidden\" name=\"oauth_token\" value=\"").append(BackendServer.encode(token))
				.append("\"><p><label>Username <input type=\"text\" name=\"username\"></label></p><p><label>Password <input type=\"password\" name=\"password\"></label></p>")
				.append("<p><button type=\"submit\" name=\"allow\">Authorize app</button> <button type=\"submit\" name=\"cancel\">Cancel</button></p></form></body></html>");
		send(a_x, 200, "text/html; charset=utf-8", sb.toString());
	}

	private static Map<String, Object> twitterError(int a_code, String a_message) {
		return Catalog.rec("errors", List.of(Catalog.rec("code", a_code, "message", a_message)));
	}

	/** The OAuth 1 parameters of a request: the Authorization header's ("OAuth k="v", ...") and the oauth_ ones it sends as parameters. */
	private static Map<String, String> oauth(String a_header, Map<String, String> a_params) {
		Map<String, String> res = new HashMap<>();
		for (Map.Entry<String, String> p : a_params.entrySet()) if (p.getKey().startsWith("oauth_")) res.put(p.getKey(), p.getValue());
		if (a_header == null || !a_header.startsWith("OAuth ")) return res;
		for (String kv : a_header.substring(6).split(",")) {
			int eq = kv.indexOf('=');
			if (eq > 0) res.put(BackendServer.decode(kv.substring(0, eq).trim()), BackendServer.decode(kv.substring(eq + 1).trim().replace("\"", "")));
		}
		return res;
	}

	// ---- users, tokens, posts ----

	private static Map<String, Object> find(List<Map<String, Object>> a_users, String a_key, String a_value) {
		for (Map<String, Object> u : a_users) if (a_value != null && a_value.equalsIgnoreCase(Catalog.str(u, a_key))) return u;
		return null;
	}

	private synchronized String token(Map<String, Object> a_user) {
		String token = BackendServer.randomHex(16);
		mTokens.put(token, a_user);
		return token;
	}

	/** Adds a post, newest first, with its id and time. */
	private synchronized Map<String, Object> post(Map<String, Object> a_user, Map<String, Object> a_post) {
		SimpleDateFormat twitterTime = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		a_post.put("id", ++mLastPostId);
		a_post.put("created_at", twitterTime.format(new Date()));
		a_post.put("user", Catalog.rec("id", a_user.get("id"), "screen_name", a_user.get("screen_name"), "name", a_user.get("name")));
		mPosts.computeIfAbsent(a_user, k -> new ArrayList<>()).add(0, a_post);
		return a_post;
	}

	private synchronized List<Map<String, Object>> posts(Map<String, Object> a_user) {
		return new ArrayList<>(mPosts.getOrDefault(a_user, List.of()));
	}

	// ---- HTTP ----

	private static void json(HttpExchange a_x, int a_status, Object a_answer) throws IOException {
		send(a_x, a_status, "application/json; charset=utf-8", Json.write(a_answer));
	}

	private static void form(HttpExchange a_x, String a_body) throws IOException {
		send(a_x, 200, "application/x-www-form-urlencoded", a_body);
	}

	private static void redirect(HttpExchange a_x, String a_location) throws IOException {
		a_x.getResponseHeaders().set("Location", a_location);
		send(a_x, 302, "text/plain", a_location);
	}

	private static void send(HttpExchange a_x, int a_status, String a_type, String a_body) throws IOException {
		byte[] body = a_body.getBytes(StandardCharsets.UTF_8);
		a_x.getResponseHeaders().set("Content-Type", a_type);
		a_x.sendResponseHeaders(a_status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = a_x.getResponseBody()) {
			os.write(body);
		}
	}
}
