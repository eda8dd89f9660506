/*
 * Static facade that the app's screens call to reach the music backend. It builds catalog and
 * user-data paths, starts sign-in HTTP tasks, forwards library, offline and playback calls, and
 * flushes cached JSON after edits. Most catalog reads expand a template through
 * formatUrlWithBranding, which adds country code, region and locale, and then ask
 * MusicServiceJsonCache for the path with a MusicServiceDefinitions listener that adapts the
 * caller's typed delegate; offline and own-list reads go to MusicServiceUserData instead. Sign-in
 * calls build an HttpJSONTask and run it through mTaskDelegate, which maps each task to its
 * caller's Delegate so lifecycle callbacks and cancelAllRequestFor can find it. User id and
 * session id live on the singleton mSelf and should be set through setSessionId before user-scoped
 * paths are built, otherwise the id slot is empty. Request methods generally catch Exception and
 * OutOfMemoryError, log them, and report failure as false or null.
 */
package com.valvoria.common.services.music;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask.Status;
import android.os.Build;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.base.network.JsonCacheObject;
import com.valvoria.common.base.tasks.AsyncTask;
import com.valvoria.common.services.music.HttpJSONTask.GetParams;
import com.valvoria.common.services.music.HttpJSONTask.HttpJSONResponse;
import com.valvoria.common.services.music.HttpJSONTask.HttpJSONTaskDelegate;
import com.valvoria.common.services.music.HttpJSONTask.Params;
import com.valvoria.common.services.music.HttpJSONTask.Params.SecondaryTask;
import com.valvoria.common.services.music.HttpJSONTask.PostParams;
import com.valvoria.common.services.music.MusicObject.DataSource;
import com.valvoria.common.services.music.MusicObject.DataType;
import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.common.services.music.MusicServiceDefinitions.MultipleEntriesListener;
import com.valvoria.common.services.music.mib.Config;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.OrcasApi;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.utils.Formatter;
import com.valvoria.nmusic.utils.SecurityUtils;
import com.facebook.model.GraphUser;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.musicbox.Application;

/**
 * Implements the two delegate interfaces so the single instance mSelf, registered in the static
 * block near the end, can decode cached binary entries in onParseData and receive server errors in
 * onError; the other public methods are static and reach instance state through mSelf.
 */
public class MusicService implements
		MusicServiceJsonCache.Delegate,
		MusicServiceUserData.Delegate {

	public static final long INVALID_USER_ID = 0L;

	public static int MAX_COVERS_PER_SHELF = 24;
	public static int MAX_TRACKS_PER_LIST = 80;

	/*************************************************************************
	 *
	 * Constants
	 *
	 *************************************************************************/
	private static final String CATALOG_HOT_BANNERS_WITH_VIDEOCLIPS_URI = "hot/banners.v3%s";
	/**
	 * Catalog path templates: where two %s appear, the first takes the entity or user id and the
	 * last takes the extra-params argument of formatUrlWithBranding, which callers here pass as
	 * null so it expands to nothing; e.g. "albums/%s/tracks%s" with id 42 becomes albums/42/tracks
	 * before prefix and suffix are added.
	 */
	private static final String CATALOG_HOT_BANNERS_NO_VIDEOCLIPS_URI = "hot/banners%s";
	private static final String CATALOG_GENRE_BANNERS_URI = "genres/%s/banners.v3%s";
	/**
	 * Public so other code can build the same hot-summary path; like every template containing
	 * "hot/", it gets the region id inserted by formatUrlWithBranding when tribes are enabled.
	 */
	public static final String CATALOG_HOT_SUMMARY_URI = "hot/info.v3%s";
	private static final String CATALOG_HOT_ALL_ALBUMS_URI = "hot/albums%s";
	private static final String CATALOG_HOT_TOP_ALBUMS_URI = "hot/albums.top%s";
	private static final String CATALOG_HOT_NEW_ALBUMS_URI = "hot/albums.new%s";
	/**
	 * Album-scoped templates take the album id in the first %s; none contains "hot/",
	 * "channels/list" or "genres/", so they never get the region prefix.
	 */
	private static final String CATALOG_ALBUM_TRACKS_URI = "albums/%s/tracks%s";
	private static final String CATALOG_ALBUM_OTHER_RELEASES_URI = "albums/%s/other_releases%s";
	private static final String CATALOG_ALBUM_DETAILS_URI = "albums/%s/info.v3%s";
	private static final String CATALOG_HOT_ALL_TRACKS_URI = "hot/tracks%s";
	private static final String CATALOG_HOT_TOP_TRACKS_URI = "hot/tracks.top%s";
	private static final String CATALOG_HOT_NEW_TRACKS_URI = "hot/tracks.new%s";
	/**
	 * Artist, genre and channel track templates also serve playback: the play overloads rebuild
	 * the same paths and hand them to OrcasApi.playFromUri, so a change here moves both the
	 * listing and what gets played.
	 */
	private static final String CATALOG_ARTIST_TRACKS_URI = "artists/%s/tracks%s";
	private static final String CATALOG_GENRE_TRACKS_URI = "genres/%s/tracks%s";
	private static final String CATALOG_CHANNEL_TRACKS_URI = "channels/%s/tracks%s";
	/**
	 * Video clip listings; getArtistVideos and getChannelVideos parse them as tracks with the
	 * tracks parseable.
	 */
	private static final String CATALOG_ARTIST_VIDEOCLIPS_URI = "artists/%s/videoclips%s";
	private static final String CATALOG_CHANNEL_VIDEOCLIPS_URI = "channels/%s/videoclips%s";
	/**
	 * Hot playlist templates contain "hot/" and therefore take the region prefix when tribes are
	 * enabled.
	 */
	private static final String CATALOG_HOT_ALL_PLAYLISTS_URI = "hot/playlists%s";
	private static final String CATALOG_HOT_TOP_PLAYLISTS_URI = "hot/playlists.top%s";
	private static final String CATALOG_HOT_NEW_PLAYLISTS_URI = "hot/playlists.new%s";
	private static final String CATALOG_CHANNEL_PLAYLIST_URI = "channels/%s/playlists%s";
	/**
	 * Shared by catalog and user-owned playlists; invalidateUserPlaylistDetails and
	 * invalidateUserPlaylistTracks flush exactly these expanded paths, so both sides must keep
	 * building them the same way.
	 */
	private static final String CATALOG_PLAYLIST_TRACKS_URI = "playlists/%s/tracks%s";
	private static final String CATALOG_PLAYLIST_DETAILS_URI = "playlists/%s/info.v3%s";
	/**
	 * The artist's releases come in four listings, full discography, albums only, EPs and singles,
	 * and other releases, picked by DataType in the artist overload of getAlbums.
	 */
	private static final String CATALOG_ARTIST_DISCOGRAPHY_URI = "artists/%s/discography%s";
	private static final String CATALOG_ARTIST_ALBUMS_URI = "artists/%s/discography.albums%s";
	private static final String CATALOG_ARTIST_EPS_AND_SINGLES_URI = "artists/%s/discography.eps_singles%s";
	private static final String CATALOG_ARTIST_OTHER_RELEASES_URI = "artists/%s/other_releases%s";
	private static final String CATALOG_ARTIST_DETAILS_URI = "artists/%s/info.v3%s";
	private static final String CATALOG_ARTIST_SIMILARS_URI = "artists/%s/similars%s";
	private static final String CATALOG_ARTIST_BIOGRAPHY_URI = "artists/%s/complete_info%s";
	/**
	 * All genre templates contain "genres/", the marker that brings in the region prefix, so
	 * per-genre listings are region specific when tribes are enabled.
	 */
	private static final String CATALOG_GENRES_URI = "genres/list%s";
	private static final String CATALOG_GENRE_ARTISTS_URI = "genres/%s/artists%s";
	private static final String CATALOG_GENRE_ALBUMS_URI = "genres/%s/albums%s";
	/**
	 * Public genres-index template; like the other genre paths it takes the region prefix when
	 * tribes are enabled.
	 */
	public static final String CATALOG_GENRES_INDEX_URI = "genres/index%s";

	/**
	 * "channels/list" is one of the three region markers, while channels/<id>/… templates are not,
	 * so only the channel list varies by region.
	 */
	private static final String CATALOG_CHANNELS_URI = "channels/list%s";
	private static final String CATALOG_CHANNEL_ALBUMS_URI = "channels/%s/albums%s";
	private static final String CATALOG_CHANNEL_DETAILS_URI = "channels/%s/info.v3%s";
	/**
	 * User-scoped templates: callers pass mSelf.mUserId as the id, so with no stored user id the
	 * segment expands empty, as in users//tracks.rec.
	 */
	private static final String CATALOG_RECOMMENDATIONS_SUMMARY_URI = "users/%s/summary.rec%s";
	private static final String CATALOG_RECOMMENDATIONS_TRACKS_URI = "users/%s/tracks.rec%s";
	private static final String CATALOG_RECOMMENDATIONS_ALBUMS_URI = "users/%s/albums.rec%s";
	private static final String CATALOG_RECOMMENDATIONS_ARTISTS_URI = "users/%s/artists.rec%s";
	/**
	 * Favourite and own-playlist paths are read through the user-data cache calls and flushed by
	 * invalidateUserFavorites and invalidateUserPlaylists after edits; the flushed path must match
	 * the read path character for character to hit the same entry.
	 */
	private static final String CATALOG_USER_FAVOURITE_TRACKS_URI = "users/%s/tracks.fav%s";
	private static final String CATALOG_USER_FAVOURITE_PLAYLISTS_URI = "users/%s/playlists.fav%s";
	private static final String CATALOG_USER_FAVOURITE_ALBUMS_URI = "users/%s/albums.fav%s";
	private static final String CATALOG_USER_FAVOURITE_ARTISTS_URI = "users/%s/artists.fav%s";
	private static final String CATALOG_USER_PLAYLISTS_URI = "users/%s/playlists%s";


	/**
	 * Keys of the JSON bodies posted by the sign-in and sign-up methods; a key whose value is null
	 * is left out of the body, because org.json's put removes the key when given a null value.
	 */
	private static final String REQUEST_PARAMETER_LOGIN = "login";
	private static final String REQUEST_PARAMETER_PASSWORD = "password";
	private static final String REQUEST_PARAMETER_PLAYER_TYPE = "player_type";
	private static final String REQUEST_PARAMETER_DEVICE_IDENTIFIER = "device_identifier";
	private static final String REQUEST_PARAMETER_DEVICE_MANUFACTURER = "device_manufacturer";
	private static final String REQUEST_PARAMETER_DEVICE_MODEL_IDENTIFIER = "device_model_identifier";
	private static final String REQUEST_PARAMETER_DEVICE_MODEL_NAME = "device_model_name";
	private static final String REQUEST_PARAMETER_DEVICE_MODEL_OTHER = "device_model_other";
	private static final String REQUEST_PARAMETER_DEVICE_NAME = "device_name";
	private static final String REQUEST_PARAMETER_DEVICE_OS_NAME = "device_os_name";
	private static final String REQUEST_PARAMETER_DEVICE_OS_VERSION = "device_os_version";
	private static final String REQUEST_PARAMETER_LANGUAGE = "language";
	private static final String REQUEST_PARAMETER_APP = "app";
	private static final String REQUEST_PARAMETER_FACEBOOK_ID = "facebook_id";
	private static final String REQUEST_PARAMETER_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	private static final String REQUEST_PARAMETER_FACEBOOK_DISPLAY_NAME = "display_name";
	private static final String REQUEST_PARAMETER_ACCEPTED_TC = "accepted_terms_and_conditions";
	private static final String REQUEST_PARAMETER_EMAIL = "email";
	private static final String REQUEST_PARAMETER_BIRTHDAY = "birthday";
	private static final String REQUEST_PARAMETER_GENDER = "gender";
	private static final String REQUEST_PARAMETER_DEVICE_OS_SDK = "device_os_sdk";
	private static final String REQUEST_PARAMETER_USING_MOBILE_NETWORK = "using_mobile_network";
	private static final String REQUEST_PARAMETER_WEBVIEW_INTENT = "webview_intent";
	private static final String REQUEST_PARAMETER_IMEI = "imei";

	/**
	 * media_format carries "ogg_high" or "ogg_low" as UserDataAPI.useHighQualityAudio() decides;
	 * hash carries the salted Facebook id digest built in the Facebook methods.
	 */
	private static final String REQUEST_PARAMETER_MEDIA_FORMAT = "media_format";
	private static final String REQUEST_PARAMETER_VERSION = "version";
	private static final String REQUEST_PARAMETER_FACEBOOK_HASH = "hash";


	/**
	 * Tribe list template: getTribesFor expands it without a country code, and
	 * formatUrlWithBranding appends the locale suffix to any path containing "variants" without
	 * checking for one, e.g. variants.en.
	 */
	private static final String TRIBES_LIST = "variants%s";

	/**
	 * Current user id from the last setSessionId call, or null before one; read through the
	 * singleton because the field belongs to the instance.
	 */
	public static final String getUserId() {
		return mSelf.mUserId;
	}

	/*************************************************************************
	 *
	 * Interfaces
	 *
	 *************************************************************************/
	public interface Delegate {

		/**
		 * Lifecycle callbacks raised by mTaskDelegate for HTTP tasks started through its execute;
		 * the HTTP methods here build each task with their param_offset, which callers use to tell
		 * requests apart.
		 */
		public void onMusicServiceTaskStarted(int id);

		/**
		 * Reaches the caller only while the task is still mapped in mTaskDelegate;
		 * cancel(delegate) unmaps the delegate's tasks at its end, so a cancellation reported
		 * after that finds no delegate and is not forwarded.
		 */
		public void onMusicServiceTaskCancelled(int id);

		/**
		 * The task is unmapped as this is reported, so a task reports at most one of completed or
		 * cancelled.
		 */
		public void onMusicServiceTaskCompleted(int id);

		/**
		 * Used by the search task when a page arrives null or empty, in place of a data callback.
		 */
		public void onMusicServiceNoMoreData(int id);

	}

	public interface AuthenticationDelegate {
		/**
		 * Receives null when DefaultHttpJSONArrayDelegate sees an HTTP 401, and the parsed
		 * ServerError when onError gets an error flagged "invalid".
		 */
		public void onAuthenticationError(ServerError b);
	}

	public interface SearchDelegate<D extends MusicObject> extends Delegate {
		/**
		 * total is the category's "total" value, or the list size when absent; last_page is the
		 * inverse of its "has_more_results" flag; request_id echoes the id given to
		 * getNewSearchTask.
		 */
		public void onMusicServiceDataReceived(ArrayList<D> data, long total, boolean last_page, int request_id);
	}

	/**
	 * Use this interface to receive a single catalog object.
	 * 
	 */
	public interface ContentSingleEntryDelegate<D extends JsonCacheObject> extends Delegate {
		public void onMusicServiceDataReceived(D data, int id);
	}

	/**
	 * Use this interface to receive catalog objects.
	 * 
	 */
	public interface ContentDelegate<D extends JsonCacheObject> extends Delegate {
		public void onMusicServiceDataReceived(ArrayList<D> data, int id);
	}

	/**
	 * These empty interfaces pin the generic type so callers implement one non-generic callback
	 * and the MusicServiceDefinitions listener factories can be chosen by overload.
	 */
	public interface PlaylistContentDelegate extends ContentSingleEntryDelegate<Playlist> {
		// Empty by design
	}

	public interface PlaylistsContentDelegate extends ContentDelegate<Playlist> {
		// Empty by design
	}

	public interface AlbumContentDelegate extends ContentSingleEntryDelegate<Album> {
		// Empty by design
	}

	public interface AlbumsContentDelegate extends ContentDelegate<Album> {
		// Empty by design
	}

	public interface TracksContentDelegate extends ContentDelegate<Track> {
		// Empty by design
	}

	public interface GenresContentDelegate extends ContentDelegate<Genre> {
		// Empty by design
	}

	public interface ChannelsContentDelegate extends ContentDelegate<Channel> {
		// Empty by design
	}

	public interface ChannelContentDelegate extends ContentSingleEntryDelegate<Channel> {
		// Empty by design
	}

	public interface ArtistContentDelegate extends ContentSingleEntryDelegate<Artist> {
		// Empty by design
	}

	public interface ArtistsContentDelegate extends ContentDelegate<Artist> {
		// Empty by design
	}

	public interface BannersContentDelegate extends ContentDelegate<Banner> {
		// Empty by design
	}

	/**
	 * Receives whichever SummaryObject subclass getSummaryFor was asked for, HotSummary or
	 * ForYouSummary.
	 */
	public interface SummaryDelegate<D extends SummaryObject> extends ContentSingleEntryDelegate<D> {
		// Empty by design
	}

	public interface TribesDelegate extends ContentDelegate<Tribe> {
		// Empty by design
	}

	public interface CoverContentDelegate<D extends MediaObject> extends Delegate {
		public void onMusicServiceCoverContentReceived(BitmapDrawable data, int id);
	}

	/**
	 * Receives mixed music objects; search, offline items and on-the-go content are delivered
	 * through it.
	 */
	public interface AnyMusicObjectContentDelegate extends ContentDelegate<MusicObject> {
		// Empty by design
	}

	public interface HistoryEntriesContentDelegate extends ContentDelegate<HistoryEntry> {
		// Empty by design
	}

	public interface LoginDelegate extends Delegate {
		/**
		 * Only a non-null decoded LoginData is delivered, and id is the param_offset the sign-in
		 * method was called with.
		 */
		public void onMusicServiceDataReceived(LoginData a_data, int id);
	}

	public interface LogoutDelegate extends Delegate {
		public void onMusicServiceDataReceived(LogoutData a_data, int id);
	}

	public interface AccountRecoverDelegate extends Delegate {
		public void onMusicServiceDataReceived(AccountRecoveryData a_data, int id);
	}

	/*************************************************************************
	 *
	 * Private data
	 *
	 *************************************************************************/
	private AuthenticationDelegate mAuthenticationDelegate = null;
	/**
	 * Set together with mSessionId by setSessionId; a non-empty value is one of the three
	 * conditions of hasValidSessionId and fills the id slot of every users/%s path.
	 */
	private String mUserId = null;
	/**
	 * Session token from the last sign-in; inserted into the logout path, the subscribe URL and
	 * video URLs.
	 */
	private String mSessionId = null;

	/*************************************************************************
	 *
	 * Public interface
	 *
	 *************************************************************************/
	public static final void registerAuthenticationHandler(AuthenticationDelegate i_delegate) {
		// Single slot: a later registration replaces the earlier one, and registering null stops
		// onError from forwarding.
		mSelf.mAuthenticationDelegate = i_delegate;
	}

	public static final void setSessionId(String user_id, String session_id) {
		// Both values are stored as given; an empty string later makes hasValidSessionId false
		// just as null does.
		mSelf.mUserId = user_id;
		mSelf.mSessionId = session_id;
	}

	public static final boolean hasValidSessionId() {
		// Valid only when three strings are all non-empty: the in-memory session id and user id
		// and the session key kept in the music config; e.g. a config key restored from storage
		// with no setSessionId call yet still gives false.
		String session_id = Mib.services.music.config.getSessionKey();
		return mSelf.mSessionId != null && mSelf.mSessionId.length() > 0
				&& mSelf.mUserId != null && mSelf.mUserId.length() > 0
				&& session_id != null && session_id.length() > 0;
	}

	public static boolean hasUsernameAndPasswordSetted() {
		// True only when the config holds both a non-empty user name and a non-empty password.
		String username = Mib.services.music.config.getSessionUserName();
		String password = Mib.services.music.config.getSessionPassword();

		return username != null && password != null && username.length() > 0
				&& password.length() > 0;
	}

	/**
	 * GETs a complete endpoint URL supplied by the caller, not one built from the config, and
	 * decodes an AccountRecoveryData from the JSON body. The return value says whether the task
	 * was started, not whether recovery succeeded; a null decode produces no data callback, only
	 * the lifecycle callbacks routed by mTaskDelegate.
	 */
	public static final boolean recoverPassword(String i_endpoint,
												final AccountRecoverDelegate delegate,
												final int param_offset) {
		boolean result = false;

		try {
			// param_offset goes both to the task and into the delegate callback, so the caller can
			// match the response to this request.
			result = mTaskDelegate.execute(delegate, new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {
				@Override
				public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
					return AccountRecoveryData.fromJSON(i_response.mJSONObject);
				}

				@Override
				public void onProgress(Object i_data) {
					if (i_data != null) {
						delegate.onMusicServiceDataReceived(((AccountRecoveryData) i_data), param_offset);
					}
				}
			}, param_offset), new GetParams(new URL(i_endpoint), null));
		} catch (OutOfMemoryError oome) {
			// Failures, including a malformed endpoint that makes the URL constructor throw, are
			// logged and leave result false.
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Same GET-and-decode flow as recoverPassword, decoding LoginData from a caller-supplied
	 * endpoint URL.
	 */
	public static final boolean signUp(String i_endpoint,
									   final LoginDelegate delegate,
									   final int param_offset) {
		boolean result = false;

		try {
			result = mTaskDelegate.execute(delegate, new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {
				@Override
				public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
					// This decoder returns null for a missing JSON object instead of passing it
					// on, and onProgress then drops the null.
					return i_response.mJSONObject != null ? LoginData.fromJSON(i_response.mJSONObject) : null;
				}

				@Override
				public void onProgress(Object i_data) {
					if (i_data != null) {
						delegate.onMusicServiceDataReceived(((LoginData) i_data), param_offset);
					}
				}
			}, param_offset), new GetParams(new URL(i_endpoint), null));
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Posts the login and password with a description of the device to the secure API's
	 * authenticate path and delivers the decoded LoginData. Returns true once the task is started,
	 * and false when building the URL or body throws or the executor refuses the task;
	 * secondaryTask is attached to the POST parameters unchanged.
	 */
	public static final boolean login(String i_login, String i_password, int player_type, String deviceIdentifier, String version,  final SecondaryTask secondaryTask, final LoginDelegate delegate, final int param_offset) {
		try {
			Config config = Mib.services.music.config;
			String secure_base_url = String.format(Locale.ENGLISH, "%s://%s:%d%s", config.getSecureApiProtocol(), config.getSecureApiDomain(), config.getSecureApiPort(), config.getSecureApiBasePath());

			// mTaskDelegate maps the task to delegate before starting it, which lets
			// cancelAllRequestFor(delegate) cancel a sign-in that is still running.
			return mTaskDelegate.execute(delegate,

					new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {

						@Override
						public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
							return LoginData.fromJSON(i_response.mJSONObject);
						}

						@Override
						public void onProgress(Object i_data) {
							if (i_data != null) { delegate.onMusicServiceDataReceived (((LoginData) i_data), param_offset); }
						}

					}, param_offset),

					new PostParams(
						new URL(String.format("%s%s", secure_base_url, config.getSecureApiAuthenticatePath())),
						new JSONObject()
							.put(REQUEST_PARAMETER_LOGIN, i_login)
							.put(REQUEST_PARAMETER_PASSWORD, i_password)
							.put(REQUEST_PARAMETER_PLAYER_TYPE, player_type)
							.put(REQUEST_PARAMETER_DEVICE_IDENTIFIER, deviceIdentifier)
							.put(REQUEST_PARAMETER_DEVICE_MANUFACTURER, Application.getInstance().getDeviceManufacturerName())
							.put(REQUEST_PARAMETER_DEVICE_MODEL_IDENTIFIER, Application.getInstance().getDeviceModelIdentifier())
							.put(REQUEST_PARAMETER_DEVICE_MODEL_NAME, Application.getInstance().getDeviceModelName())
							.put(REQUEST_PARAMETER_DEVICE_MODEL_OTHER, Application.getInstance().getDeviceModelOther())
							.put(REQUEST_PARAMETER_DEVICE_NAME, Application.getInstance().getDeviceName())
							.put(REQUEST_PARAMETER_DEVICE_OS_NAME, Application.getInstance().getOSName())
							.put(REQUEST_PARAMETER_DEVICE_OS_VERSION, Application.getInstance().getOSVersion())
							.put(REQUEST_PARAMETER_DEVICE_OS_SDK, Application.getInstance().getOSSDK())
							.put(REQUEST_PARAMETER_IMEI, Application.getInstance().getDeviceIdentifier())
							.put(REQUEST_PARAMETER_APP, Application.getInstance().getPackageName())
							.put(REQUEST_PARAMETER_LANGUAGE, Locale.getDefault().getLanguage())
							.put(REQUEST_PARAMETER_MEDIA_FORMAT, UserDataAPI.useHighQualityAudio() ? "ogg_high" : "ogg_low")
							.put(REQUEST_PARAMETER_VERSION, version)
						, null).setSecondaryTask(secondaryTask)
			);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}


		// Reached only after a logged failure; a successful start returns from inside the try.
		return false;
	}

	/**
	 * Signs in with a Facebook access token: posts the Facebook id, token, display name, e-mail
	 * and birthday with the device description to the Facebook authenticate path on the secure
	 * host. A null user ends in a logged exception and false.
	 */
	public static final boolean loginWithFacebook(String aFacebookAccessToken, final GraphUser aFacebookUser, int player_type, String deviceIdentifier, String version, final SecondaryTask secondaryTask,  final LoginDelegate delegate, final int param_offset) {
		try {
			Config config = Mib.services.music.config;
			String secure_base_url = String.format(Locale.ENGLISH, "%s://%s:%d%s", config.getSecureApiProtocol(), config.getSecureApiDomain(), config.getSecureApiPort(), config.getSecureApiBasePath());

			// The path comes from the Facebook login settings rather than the music config, but is
			// appended to the same secure base URL.
			String api_endpoint = Mib.settings.login.facebook.getAccountAuthenticateUrl();
			// The hash input is the Facebook id immediately followed by the configured salt, with
			// no separator; e.g. id 123 and salt S give the string 123S, which SecurityUtils.md5
			// then digests.
			String hash_base = aFacebookUser.getId() + Mib.settings.login.facebook.getHashSalt();
			String hash = SecurityUtils.md5 (hash_base);

			return mTaskDelegate.execute(delegate,

					new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {

						@Override
						public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
							return LoginData.fromJSON(i_response.mJSONObject);
						}

						@Override
						public void onProgress(Object i_data) {
							if (i_data != null) { delegate.onMusicServiceDataReceived (((LoginData) i_data), param_offset); }
						}

					}, param_offset),

					new PostParams(
							new URL(String.format("%s%s", secure_base_url, api_endpoint)),
							new JSONObject()
									.put(REQUEST_PARAMETER_FACEBOOK_ID, aFacebookUser.getId())
									.put(REQUEST_PARAMETER_FACEBOOK_ACCESS_TOKEN, aFacebookAccessToken)
									.put(REQUEST_PARAMETER_FACEBOOK_DISPLAY_NAME, aFacebookUser.getName())
									.put(REQUEST_PARAMETER_PLAYER_TYPE, player_type)
									.put(REQUEST_PARAMETER_DEVICE_IDENTIFIER, deviceIdentifier)
									.put (REQUEST_PARAMETER_FACEBOOK_HASH, hash)
									.put(REQUEST_PARAMETER_DEVICE_MANUFACTURER, Application.getInstance().getDeviceManufacturerName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_IDENTIFIER, Application.getInstance().getDeviceModelIdentifier())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_NAME, Application.getInstance().getDeviceModelName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_OTHER, Application.getInstance().getDeviceModelOther())
									.put(REQUEST_PARAMETER_DEVICE_NAME, Application.getInstance().getDeviceName())
									.put(REQUEST_PARAMETER_DEVICE_OS_NAME, Application.getInstance().getOSName())
									.put(REQUEST_PARAMETER_DEVICE_OS_VERSION, Application.getInstance().getOSVersion())
									.put(REQUEST_PARAMETER_DEVICE_OS_SDK, Application.getInstance().getOSSDK())
									.put(REQUEST_PARAMETER_EMAIL, aFacebookUser.asMap().get("email"))
									.put(REQUEST_PARAMETER_BIRTHDAY, aFacebookUser.getBirthday())
									.put(REQUEST_PARAMETER_IMEI, Application.getInstance().getDeviceIdentifier())
									.put(REQUEST_PARAMETER_APP, Application.getInstance().getPackageName())
									.put(REQUEST_PARAMETER_MEDIA_FORMAT, UserDataAPI.useHighQualityAudio() ? "ogg_high" : "ogg_low")
									.put(REQUEST_PARAMETER_VERSION, version)
							, null).setSecondaryTask(secondaryTask)
			);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return false;
	}

	/**
	 * Creates an account from a Facebook profile: the same device fields and hash as
	 * loginWithFacebook, posted to the Facebook account-create path, plus the terms acceptance
	 * flag and gender. E-mail and gender come from the profile's raw map and are left out of the
	 * body when absent.
	 */
	public static final boolean signUpWithFacebook(String aFacebookAccessToken,  final GraphUser aFacebookUser, boolean acceptedTC, int player_type, String deviceIdentifier, String version, final SecondaryTask secondaryTask, final LoginDelegate delegate, final int param_offset) {
		try {
			Config config = Mib.services.music.config;
			String secure_base_url = String.format(Locale.ENGLISH, "%s://%s:%d%s", config.getSecureApiProtocol(), config.getSecureApiDomain(), config.getSecureApiPort(), config.getSecureApiBasePath());

			String api_endpoint = Mib.settings.login.facebook.getAccountCreateUrl();
			String hash_base = aFacebookUser.getId() + Mib.settings.login.facebook.getHashSalt();
			String hash = SecurityUtils.md5 (hash_base);

			return mTaskDelegate.execute(delegate,
					new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {
						@Override
						public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
							return LoginData.fromJSON(i_response.mJSONObject);
						}

						@Override
						public void onProgress(Object i_data) {
							if (i_data != null) {
								delegate.onMusicServiceDataReceived(((LoginData) i_data), param_offset);
							}
						}
					}, param_offset)
					,
					new PostParams(
							new URL(String.format("%s%s", secure_base_url, api_endpoint)),
							new JSONObject()
									.put(REQUEST_PARAMETER_FACEBOOK_ID, aFacebookUser.getId())
									.put(REQUEST_PARAMETER_FACEBOOK_ACCESS_TOKEN, aFacebookAccessToken)
									.put(REQUEST_PARAMETER_PLAYER_TYPE, player_type)
									.put(REQUEST_PARAMETER_DEVICE_IDENTIFIER, deviceIdentifier)
									.put(REQUEST_PARAMETER_DEVICE_MANUFACTURER, Application.getInstance().getDeviceManufacturerName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_IDENTIFIER, Application.getInstance().getDeviceModelIdentifier())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_NAME, Application.getInstance().getDeviceModelName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_OTHER, Application.getInstance().getDeviceModelOther())
									.put(REQUEST_PARAMETER_DEVICE_NAME, Application.getInstance().getDeviceName())
									.put(REQUEST_PARAMETER_DEVICE_OS_NAME, Application.getInstance().getOSName())
									.put(REQUEST_PARAMETER_DEVICE_OS_VERSION, Application.getInstance().getOSVersion())
									.put(REQUEST_PARAMETER_DEVICE_OS_SDK, Application.getInstance().getOSSDK())
									.put(REQUEST_PARAMETER_FACEBOOK_DISPLAY_NAME, aFacebookUser.getName())
									.put(REQUEST_PARAMETER_ACCEPTED_TC, acceptedTC)
									.put(REQUEST_PARAMETER_EMAIL, aFacebookUser.asMap().get("email"))
									.put(REQUEST_PARAMETER_BIRTHDAY, aFacebookUser.getBirthday())
									.put(REQUEST_PARAMETER_GENDER, aFacebookUser.asMap().get("gender"))
									.put(REQUEST_PARAMETER_APP, Application.getInstance().getPackageName())
									.put (REQUEST_PARAMETER_MEDIA_FORMAT, UserDataAPI.useHighQualityAudio() ? "ogg_high" : "ogg_low")
									.put(REQUEST_PARAMETER_VERSION, version)
									.put (REQUEST_PARAMETER_FACEBOOK_HASH, hash)
							, null).setSecondaryTask(secondaryTask)
			);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return false;
	}

	/**
	 * Starts sign-up without credentials: posts language, device description, media format and
	 * whether the current connection is mobile, with webview_intent "sign_up", to the config's
	 * account-create path; no secondary task is attached.
	 */
	public static final boolean trySignUp (int player_type, String deviceIdentifier,
										   String version, final LoginDelegate delegate,
									 final int param_offset) {

		try {
			Config config = Mib.services.music.config;
			String secure_base_url = String.format(Locale.ENGLISH, "%s://%s:%d%s", config.getSecureApiProtocol(), config.getSecureApiDomain(), config.getSecureApiPort(), config.getSecureApiBasePath());

			// Account-create path from the music config, appended to the secure base URL in the
			// same way as in login.
			String api_endpoint = config.getAccountCreateUrl ();

			return mTaskDelegate.execute(delegate,
					new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {
						@Override
						public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
							return LoginData.fromJSON(i_response.mJSONObject);
						}

						@Override
						public void onProgress(Object i_data) {
							if (i_data != null) {
								delegate.onMusicServiceDataReceived(((LoginData) i_data), param_offset);
							}
						}
					}, param_offset)
					,
					new PostParams(
							new URL(String.format("%s%s", secure_base_url, api_endpoint)),
							new JSONObject()
									.put(REQUEST_PARAMETER_LANGUAGE, Locale.getDefault().getLanguage())
									.put(REQUEST_PARAMETER_PLAYER_TYPE, player_type)
									.put(REQUEST_PARAMETER_DEVICE_IDENTIFIER, deviceIdentifier)
									.put(REQUEST_PARAMETER_DEVICE_MANUFACTURER, Application.getInstance().getDeviceManufacturerName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_IDENTIFIER, Application.getInstance().getDeviceModelIdentifier())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_NAME, Application.getInstance().getDeviceModelName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_OTHER, Application.getInstance().getDeviceModelOther())
									.put(REQUEST_PARAMETER_DEVICE_NAME, Application.getInstance().getDeviceName())
									.put(REQUEST_PARAMETER_DEVICE_OS_NAME, Application.getInstance().getOSName())
									.put(REQUEST_PARAMETER_DEVICE_OS_VERSION, Application.getInstance().getOSVersion())
									.put(REQUEST_PARAMETER_DEVICE_OS_SDK, Application.getInstance().getOSSDK())
									.put(REQUEST_PARAMETER_APP, Application.getInstance().getPackageName())
									.put(REQUEST_PARAMETER_USING_MOBILE_NETWORK, (Application.getInstance().getNetworkConnectionType () == Application.NetworkConnectionType.MOBILE))
									.put(REQUEST_PARAMETER_MEDIA_FORMAT, UserDataAPI.useHighQualityAudio() ? "ogg_high" : "ogg_low")
									.put(REQUEST_PARAMETER_WEBVIEW_INTENT, "sign_up")
									.put(REQUEST_PARAMETER_VERSION, version)
							, null)
			);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return false;
	}

	/**
	 * Posts to the same account-create path as trySignUp with the same device fields, except that
	 * using_mobile_network is not sent and webview_intent is "change_password".
	 */
	public static final boolean tryRecoverPassword (int player_type, String deviceIdentifier,
										   String version, final LoginDelegate delegate,
										   final int param_offset) {
		try {
			Config config = Mib.services.music.config;
			String secure_base_url = String.format(Locale.ENGLISH, "%s://%s:%d%s", config.getSecureApiProtocol(), config.getSecureApiDomain(), config.getSecureApiPort(), config.getSecureApiBasePath());

			String api_endpoint = config.getAccountCreateUrl ();

			return mTaskDelegate.execute(delegate,
					new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {
						@Override
						public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
							return LoginData.fromJSON(i_response.mJSONObject);
						}

						@Override
						public void onProgress(Object i_data) {
							if (i_data != null) {
								delegate.onMusicServiceDataReceived(((LoginData) i_data), param_offset);
							}
						}
					}, param_offset)
					,
					new PostParams(
							new URL(String.format("%s%s", secure_base_url, api_endpoint)),
							new JSONObject()
									.put(REQUEST_PARAMETER_LANGUAGE, Locale.getDefault().getLanguage())
									.put(REQUEST_PARAMETER_PLAYER_TYPE, player_type)
									.put(REQUEST_PARAMETER_DEVICE_IDENTIFIER, deviceIdentifier)
									.put(REQUEST_PARAMETER_DEVICE_MANUFACTURER, Application.getInstance().getDeviceManufacturerName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_IDENTIFIER, Application.getInstance().getDeviceModelIdentifier())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_NAME, Application.getInstance().getDeviceModelName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_OTHER, Application.getInstance().getDeviceModelOther())
									.put(REQUEST_PARAMETER_DEVICE_NAME, Application.getInstance().getDeviceName())
									.put(REQUEST_PARAMETER_DEVICE_OS_NAME, Application.getInstance().getOSName())
									.put(REQUEST_PARAMETER_DEVICE_OS_VERSION, Application.getInstance().getOSVersion())
									.put(REQUEST_PARAMETER_DEVICE_OS_SDK, Application.getInstance().getOSSDK())
									.put(REQUEST_PARAMETER_APP, Application.getInstance().getPackageName())
									.put(REQUEST_PARAMETER_MEDIA_FORMAT, UserDataAPI.useHighQualityAudio() ? "ogg_high" : "ogg_low")
									.put(REQUEST_PARAMETER_WEBVIEW_INTENT, "change_password")
									.put(REQUEST_PARAMETER_VERSION, version)
							, null)
			);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return false;
	}

	/**
	 * Posts the trySignUp field set, without webview_intent, to the config's auto-authenticate
	 * path, delivering the resulting LoginData like the other sign-in methods.
	 */
	public static final boolean signInWithoutCredentials (int player_type, String deviceIdentifier,
														  String version, final LoginDelegate delegate,
														  final int param_offset) {

		try {
			Config config = Mib.services.music.config;
			String secure_base_url = String.format(Locale.ENGLISH, "%s://%s:%d%s", config.getSecureApiProtocol(), config.getSecureApiDomain(), config.getSecureApiPort(), config.getSecureApiBasePath());

			String api_endpoint = config.getAccountAutoAuthenticateUrl ();

			return mTaskDelegate.execute(delegate,
					new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {
						@Override
						public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
							return LoginData.fromJSON(i_response.mJSONObject);
						}

						@Override
						public void onProgress(Object i_data) {
							if (i_data != null) {
								delegate.onMusicServiceDataReceived(((LoginData) i_data), param_offset);
							}
						}
					}, param_offset)
					,
					new PostParams(
							new URL(String.format("%s%s", secure_base_url, api_endpoint)),
							new JSONObject()
									.put(REQUEST_PARAMETER_LANGUAGE, Locale.getDefault().getLanguage())
									.put(REQUEST_PARAMETER_PLAYER_TYPE, player_type)
									.put(REQUEST_PARAMETER_DEVICE_IDENTIFIER, deviceIdentifier)
									.put(REQUEST_PARAMETER_DEVICE_MANUFACTURER, Application.getInstance().getDeviceManufacturerName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_IDENTIFIER, Application.getInstance().getDeviceModelIdentifier())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_NAME, Application.getInstance().getDeviceModelName())
									.put(REQUEST_PARAMETER_DEVICE_MODEL_OTHER, Application.getInstance().getDeviceModelOther())
									.put(REQUEST_PARAMETER_DEVICE_NAME, Application.getInstance().getDeviceName())
									.put(REQUEST_PARAMETER_DEVICE_OS_NAME, Application.getInstance().getOSName())
									.put(REQUEST_PARAMETER_DEVICE_OS_VERSION, Application.getInstance().getOSVersion())
									.put(REQUEST_PARAMETER_DEVICE_OS_SDK, Application.getInstance().getOSSDK())
									.put(REQUEST_PARAMETER_APP, Application.getInstance().getPackageName())
									.put(REQUEST_PARAMETER_USING_MOBILE_NETWORK, (Application.getInstance().getNetworkConnectionType () == Application.NetworkConnectionType.MOBILE))
									.put(REQUEST_PARAMETER_MEDIA_FORMAT, UserDataAPI.useHighQualityAudio() ? "ogg_high" : "ogg_low")
									.put(REQUEST_PARAMETER_VERSION, version)
							, null)
			);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return false;
	}

	/*
	 * 		Logouts the current session id
	*/
	public static final boolean logout (final LogoutDelegate delegate, final int param_offset) {
		// Unlike the sign-in methods this uses the plain API host; the path is the base URL, the
		// session id, then /logout, e.g. session abc gives <base>abc/logout, posted with no body.
		// The stored session ids are left as they are.
		try {
			Config config = Mib.services.music.config;
			String base_url = String.format(Locale.ENGLISH, "%s://%s:%d%s", config.getApiProtocol(), config.getApiDomain(), config.getApiPort(), config.getApiBasePath());

			return mTaskDelegate.execute(delegate,

					new HttpJSONTask(mTaskDelegate, new HttpJSONTaskDelegate() {

						@Override
						public Object onDecodeJSONResponse(HttpJSONResponse i_response) {
							return LogoutData.fromJSON(i_response.mJSONObject);
						}

						@Override
						public void onProgress(Object i_data) {
							if (i_data != null) { delegate.onMusicServiceDataReceived (((LogoutData) i_data), param_offset); }
						}

					}, param_offset),

					new PostParams(
							new URL(String.format("%s%s/%s", base_url, mSelf.mSessionId, "logout")),
							null, null));
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return false;
	}

	public static final String getAccountSubscribeUrl () {
		try {

			Config theSettings = Mib.services.music.config;

			// The configured subscribe URL is a full URL, as the sign-in screen reads it too.
			// ${session_id} and ${iswebview} are replaced; with no session id the replace throws,
			// and null is returned.
			return theSettings.getAccountSubscribeUrl ().replace ("${session_id}", mSelf.mSessionId).replace("${iswebview}", "1");
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return null;
	}
	public static final String getAccountSubscribeCallbackSchema () {
		return Mib.services.music.config.getWebviewActionCallback ();
	}

	/*
	 * 		Gets the list of available tribes (catalog variants).
	 */
	public static final boolean getTribesFor(final TribesDelegate delegate, final int param_offset) {
		// The tribe list is requested without the country-code prefix and goes through the same
		// JSON cache as catalog content, parsed as JSON_PARSEABLE_TRIBE.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding(TRIBES_LIST, null, null,false),
					MusicServiceDefinitions.getTribesListener(delegate), ParseableConsts.JSON_PARSEABLE_TRIBE);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get summary data from catalog.
	 *
	 * 		If you're keeping track of data receival (SummaryDelegate<EntityClass>) be sure to use
	 * 		the EntityClass instance url property to pick different data sources.
	 */
	public static final boolean getSummaryFor(Class<? extends SummaryObject> data_source, final ContentSingleEntryDelegate<SummaryObject> delegate, final int param_offset) {
		// Chooses by exact class identity, so a subclass of HotSummary or ForYouSummary is not
		// matched; any other class throws inside the try, is logged and yields false. The for-you
		// summary path uses the stored user id.
		boolean result = false;

		try {
			if (data_source == HotSummary.class) {

				result = MusicServiceJsonCache.getForSingleResult(param_offset,
						formatUrlWithBranding (CATALOG_HOT_SUMMARY_URI, null, null, true), MusicServiceDefinitions.getSummaryListener(delegate),
						ParseableConsts.JSON_PARSEABLE_HOT_SUMMARY);

			} else if (data_source == ForYouSummary.class){

				result = MusicServiceJsonCache.getForSingleResult(param_offset,
						formatUrlWithBranding (CATALOG_RECOMMENDATIONS_SUMMARY_URI, mSelf.mUserId, null, true), MusicServiceDefinitions.getSummaryListener(delegate),
						ParseableConsts.JSON_PARSEABLE_FOR_YOU_SUMMARY);

			} else { throw new IllegalArgumentException(String.format("Not ready for '%s'!", data_source.getSimpleName())); }
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}



	/*
	 * 		Generic method to get banners data from catalog.
	 *
	 * 		If you're keeping track of data receival (BannersContentDelegate) be sure to use
	 * 		the Banner instance url property to pick different data sources.
	 */
	public static final boolean getBanners(final BannersContentDelegate delegate, final DataSource data_source, MusicObject data, final int param_offset) {
		// HOT takes the banners.v3 template when the device is suitable for video play and the
		// older banners template otherwise; GENRE needs data to be a Genre, and any other source,
		// or a data object that fails the cast, ends in a logged exception and false.
		boolean result = false;

		try {
			if (data_source == DataSource.HOT) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset,
						formatUrlWithBranding (Application.getInstance().isSuitableForVideoPlay() ? CATALOG_HOT_BANNERS_WITH_VIDEOCLIPS_URI : CATALOG_HOT_BANNERS_NO_VIDEOCLIPS_URI, null, null, true),
						MusicServiceDefinitions.getNewBannersListener(delegate), ParseableConsts.JSON_PARSEABLE_BANNERS);
			} else if (data_source == DataSource.GENRE) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset,
						formatUrlWithBranding (CATALOG_GENRE_BANNERS_URI, ((Genre) data).getId(), null, true),
						MusicServiceDefinitions.getNewBannersListener(delegate), ParseableConsts.JSON_PARSEABLE_BANNERS);
			} else { throw new IllegalAccessException(String.format("Not ready for '%s'!", data_source.name())); }
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * HOT needs ALL, TOP or NEW; FOR_YOU reads the user's album recommendations; OFFLINE is
	 * answered by MusicServiceUserData from local data instead of the catalog cache. Any other
	 * combination throws inside the try and returns false.
	 */
	public static final boolean getAlbums(final DataSource data_source, final DataType data_type, final AlbumsContentDelegate delegate, int[] album_ids, int additional_id, final int param_offset) {
		boolean result = false;

		try {
			if (data_source == DataSource.HOT) {
				if (data_type == DataType.ALL) {
					result = MusicServiceJsonCache.getForMultipleResults(param_offset,
							formatUrlWithBranding (CATALOG_HOT_ALL_ALBUMS_URI, null, null, true),
							MusicServiceDefinitions.getNewAlbumsListener (delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
				} else if (data_type == DataType.TOP) {
					result = MusicServiceJsonCache.getForMultipleResults(param_offset,
							formatUrlWithBranding (CATALOG_HOT_TOP_ALBUMS_URI, null, null, true),
							MusicServiceDefinitions.getNewAlbumsListener (delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
				} else if (data_type == DataType.NEW) {
					result = MusicServiceJsonCache.getForMultipleResults(param_offset,
							formatUrlWithBranding (CATALOG_HOT_NEW_ALBUMS_URI, null, null, true),
							MusicServiceDefinitions.getNewAlbumsListener (delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
				} else { throw new IllegalArgumentException(String.format("Not ready for data type '%s'!", data_type.name())); }
			} else if (data_source == DataSource.FOR_YOU) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset,
						formatUrlWithBranding (CATALOG_RECOMMENDATIONS_ALBUMS_URI, mSelf.mUserId, null, true),
						MusicServiceDefinitions.getNewAlbumsListener (delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
			} else if (data_source == DataSource.OFFLINE) {
				// Offline albums skip URL building and the JSON cache entirely.
				result = MusicServiceUserData.getOfflineAlbums(param_offset, MusicServiceDefinitions.getNewAlbumsListener (delegate));
			} else { throw new IllegalArgumentException(String.format("Not ready for source '%s'!", data_source.name())); }
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get albums from catalog.
	 *
	 * 		If you're keeping track of data receival (AlbumsContentDelegate) be sure to use
	 * 		the param_offset parameter to pick different data sources.
	 */
	public static final boolean getAlbums(final AlbumsContentDelegate delegate, final Album album,  final DataType data_type, int[] album_ids, int additional_id, final int param_offset) {
		// Only OTHER_RELEASES is handled for an album; other types end in a logged exception and
		// false.
		boolean result = false;

		try {
			if (data_type == DataType.OTHER_RELEASES) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset,
						formatUrlWithBranding (CATALOG_ALBUM_OTHER_RELEASES_URI, album.getId(), null, true),
						MusicServiceDefinitions.getNewAlbumsListener(delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);


			} else { throw new IllegalArgumentException(String.format("Not ready for type '%s'!", data_type.name())); }
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get albums from catalog.
	 *
	 * 		If you're keeping track of data receival (AlbumsContentDelegate) be sure to use
	 * 		the param_offset parameter to pick different data sources.
	 */
	public static final boolean getAlbums(final AlbumsContentDelegate delegate, Genre genre, int[] album_ids, int additional_id, final int param_offset) {
		// Fetches the genre's album listing; the "genres/" path takes the region prefix when
		// tribes are enabled.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_GENRE_ALBUMS_URI, genre.getId(), null, true),
					MusicServiceDefinitions.getNewAlbumsListener(delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get albums from catalog.
	 *
	 * 		If you're keeping track of data receival (AlbumsContentDelegate) be sure to use
	 * 		the param_offset parameter to pick different data sources.
	 */
	public static final boolean getAlbums(final AlbumsContentDelegate delegate, Channel channel, int[] album_ids, int additional_id, final int param_offset) {
		// Channel album paths take no region prefix, since among channel paths
		// formatUrlWithBranding only matches "channels/list".
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_CHANNEL_ALBUMS_URI, channel.getId(), null, true), MusicServiceDefinitions.getNewAlbumsListener(delegate),
					ParseableConsts.JSON_PARSEABLE_ALBUMS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get albums from catalog.
	 *
	 * 		If you're keeping track of data receival (AlbumsContentDelegate) be sure to use
	 * 		the param_offset parameter to pick different data sources.
	 */
	public static final boolean getAlbums(final AlbumsContentDelegate delegate, Artist artist, final DataType data_type, int[] album_type_ids, int additional_id, final int param_offset) {
		// DISCOGRAPHY and ALL share the full discography path, while ALBUMS, EPS_AND_SINGLES and
		// OTHER_RELEASES each have their own; any other type throws inside the try and returns
		// false.
		boolean result = false;

		try {

			if (data_type == DataType.DISCOGRAPHY || data_type == DataType.ALL) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_ARTIST_DISCOGRAPHY_URI, artist.getId(), null, true),
						MusicServiceDefinitions.getNewAlbumsListener(delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
			} else if (data_type == DataType.ALBUMS) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_ARTIST_ALBUMS_URI, artist.getId(), null, true),
						MusicServiceDefinitions.getNewAlbumsListener(delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
			} else if (data_type == DataType.EPS_AND_SINGLES) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_ARTIST_EPS_AND_SINGLES_URI, artist.getId(), null, true),
						MusicServiceDefinitions.getNewAlbumsListener(delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
			} else if (data_type == DataType.OTHER_RELEASES) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_ARTIST_OTHER_RELEASES_URI, artist.getId(), null, true),
						MusicServiceDefinitions.getNewAlbumsListener(delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
			} else { throw new IllegalArgumentException(String.format("Not ready for data type '%s'!", data_type)); }
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get album details from catalog.
	 *
	 * 		If you're keeping track of data receival (AlbumContentDelegate) be sure to use
	 * 		the param_offset parameter to pick different album details requests.
	 */
	public static final boolean getAlbumDetails(Album album, final AlbumContentDelegate delegate, final int param_offset) {
		// Single-result fetch of the album's info.v3 path; e.g. album 42 with country code es and
		// language en gives es/albums/42/info.v3.en.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForSingleResult(param_offset,
					formatUrlWithBranding (CATALOG_ALBUM_DETAILS_URI, album.getId(), null, true),
					MusicServiceDefinitions.getNewAlbumListener(delegate), ParseableConsts.JSON_PARSEABLE_ALBUM_DETAILS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}


	/*
	 * 		Generic method to get album tracks from catalog.
	 */
	public static final boolean getAlbumTracks(Album album, final TracksContentDelegate delegate, int b_limit, int b_offset, final int param_offset) {
		// Fetches the album's complete tracks listing through the catalog cache, e.g.
		// es/albums/42/tracks.en for album 42.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_ALBUM_TRACKS_URI, album.getId(), null, true), MusicServiceDefinitions.getNewTracksListener(delegate),
					ParseableConsts.JSON_PARSEABLE_TRACKS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get tracks from catalog.
	 */
	public static final boolean getTracks(MusicObject data, final DataSource data_source, final DataType data_type, final TracksContentDelegate delegate, int a_id, int b_limit, final int param_offset) {
		// GENRE, CHANNEL and ARTIST need data to be non-null and of the matching MusicObjectType;
		// otherwise the call falls through to the last branch, which throws and returns false. A
		// null data_source gets its own message rather than calling name() on null.
		boolean result = false;

		try {
			if (data_source == DataSource.HOT) {
				// The HOT path is chosen first and fetched once after the type check, so an
				// unsupported HOT type throws before any request is made.
				String uri = null;
				if (data_type == DataType.ALL) {
					uri = formatUrlWithBranding (CATALOG_HOT_ALL_TRACKS_URI, null, null, true);
				} else if (data_type == DataType.TOP) {
					uri = formatUrlWithBranding (CATALOG_HOT_TOP_TRACKS_URI, null, null, true);
				} else if (data_type == DataType.NEW) {
					uri = formatUrlWithBranding (CATALOG_HOT_NEW_TRACKS_URI, null, null, true);
				} else { throw new IllegalArgumentException(String.format("Not ready for data type '%s'!", data_type.name())); }

				result = MusicServiceJsonCache.getForMultipleResults(param_offset, uri, MusicServiceDefinitions.getNewTracksListener(delegate),
						ParseableConsts.JSON_PARSEABLE_TRACKS);
			} else if (data_source == DataSource.FOR_YOU) {

				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_RECOMMENDATIONS_TRACKS_URI, mSelf.mUserId, null, true), MusicServiceDefinitions.getNewTracksListener(delegate),
						ParseableConsts.JSON_PARSEABLE_TRACKS);
			} else if (data_source == DataSource.GENRE && data != null && data.getMusicObjectType() == MusicObjectType.GENRE) {

				// The cast relies on the type check in the branch condition above.
				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_GENRE_TRACKS_URI, ((Genre) data).getId(), null, true),
						MusicServiceDefinitions.getNewTracksListener(delegate), ParseableConsts.JSON_PARSEABLE_TRACKS);
			} else if (data_source == DataSource.CHANNEL && data != null && data.getMusicObjectType() == MusicObjectType.CHANNEL) {

				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_CHANNEL_TRACKS_URI, ((Channel) data).getId(), null, true),
						MusicServiceDefinitions.getNewTracksListener(delegate), ParseableConsts.JSON_PARSEABLE_TRACKS);
			} else if (data_source == DataSource.ARTIST && data != null && data.getMusicObjectType() == MusicObjectType.ARTIST) {

				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_ARTIST_TRACKS_URI, ((Artist) data).getId(), null, true),
						MusicServiceDefinitions.getNewTracksListener(delegate), ParseableConsts.JSON_PARSEABLE_TRACKS);
			} else if (data_source == DataSource.OFFLINE) {

				// Offline tracks come from MusicServiceUserData, wrapped in the same tracks
				// listener as catalog reads.
				result = MusicServiceUserData.getOfflineTracks(param_offset, MusicServiceDefinitions.getNewTracksListener(delegate));
			} else {  if (data_source != null) { throw new IllegalArgumentException(String.format("Not ready for source '%s'!", data_source.name())); }
				else { throw new IllegalArgumentException(String.format("Must provide a data source!")); }
			}
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get playlists from catalog.
	 */
	public static final boolean getPlaylists(MusicObject data, final DataSource data_source, final DataType data_type, final PlaylistsContentDelegate delegate, int[] params, int additional_id, final int param_offset) {
		// HOT accepts ALL, TOP and NEW; CHANNEL needs a Channel in data; OFFLINE reads local
		// playlists; anything else throws inside the try and returns false.
		boolean result = false;

		try {
			if (data_source == DataSource.HOT) {
				String uri = null;
				if (data_type == DataType.ALL) {
					uri = formatUrlWithBranding (CATALOG_HOT_ALL_PLAYLISTS_URI, null, null, true);
				} else if (data_type == DataType.TOP) {
					uri = formatUrlWithBranding (CATALOG_HOT_TOP_PLAYLISTS_URI, null, null, true);
				} else if (data_type == DataType.NEW) {
					uri = formatUrlWithBranding (CATALOG_HOT_NEW_PLAYLISTS_URI, null, null, true);
				} else { throw new IllegalArgumentException(String.format("Not ready for data type '%s'!", data_type.name())); }

				result = MusicServiceJsonCache.getForMultipleResults(param_offset, uri, MusicServiceDefinitions.getNewPlaylistsListener(delegate),
						ParseableConsts.JSON_PARSEABLE_PLAYLISTS);

			} else if (data_source == DataSource.CHANNEL && data != null && data.getMusicObjectType() == MusicObjectType.CHANNEL) {

				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_CHANNEL_PLAYLIST_URI, ((Channel) data).getId(), null, true),
						MusicServiceDefinitions.getNewPlaylistsListener(delegate),
						ParseableConsts.JSON_PARSEABLE_PLAYLISTS);
			} else if (data_source == DataSource.OFFLINE) {

				result = MusicServiceUserData.getOfflinePlaylists(param_offset, MusicServiceDefinitions.getNewPlaylistsListener(delegate));

			} else { throw new IllegalArgumentException(String.format("Not ready for source '%s'!", data_source.name())); }
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get playlists based on a channel.
	 */
	public static final boolean getPlaylists(final PlaylistsContentDelegate delegate, Channel channel, int[] params, int additional_id, final int param_offset) {
		// Same request as the CHANNEL branch of getPlaylists, taking the channel directly.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_CHANNEL_PLAYLIST_URI, channel.getId(), null, true),
					MusicServiceDefinitions.getNewPlaylistsListener(delegate),
					ParseableConsts.JSON_PARSEABLE_PLAYLISTS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Editable playlists, such as those onParseData marks as created by the current user, go
	 * through the user-data variant of the cache on the same info.v3 path; others use the plain
	 * catalog single-result fetch.
	 */
	public static final boolean getPlaylistDetails(Playlist playlist, final PlaylistContentDelegate delegate, final int param_offset) {
		boolean result = false;

		try {

			if (playlist.isEditable()) {
				result = getUserPlaylistDetails (playlist, delegate, param_offset);
			} else {
				result = MusicServiceJsonCache.getForSingleResult(param_offset,
						formatUrlWithBranding (CATALOG_PLAYLIST_DETAILS_URI, playlist.getId(), null, true),
						MusicServiceDefinitions.getNewPlaylistListener(delegate), ParseableConsts.JSON_PARSEABLE_PLAYLIST_DETAILS);
			}
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Same split as getPlaylistDetails: editable playlists go through getUserPlaylistTracks,
	 * others through the catalog cache on the playlist's tracks path.
	 */
	public static final boolean getPlaylistTracks(Playlist playlist, final TracksContentDelegate delegate, int a_id, int b_limit, final int param_offset) {
		boolean result = false;

		try {

			if (playlist.isEditable()) {
				result = getUserPlaylistTracks (playlist, delegate, 0, playlist.getTotalTracks(), param_offset);
			} else {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_PLAYLIST_TRACKS_URI, playlist.getId(), null, true),
						MusicServiceDefinitions.getNewTracksListener(delegate),
						ParseableConsts.JSON_PARSEABLE_TRACKS);
			}
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}
		return result;
	}

	/*
	 * 		Generic method to get genres from catalog.
	 */
	public static final boolean getGenres(final DataType data_type, final GenresContentDelegate delegate, int a_id, int b_limit, final int param_offset) {
		// Only DataType.ALL is handled, mapped to genres/list; e.g. tribes enabled, region 3, code
		// es and language en give es/3/genres/list.en.
		boolean result = false;

		try {
			String uri = null;

			if (data_type == DataType.ALL) {
				uri = formatUrlWithBranding (CATALOG_GENRES_URI, null, null, true);
			} else { throw new IllegalArgumentException(String.format("Not ready for source '%s'!", data_type.name())); }

			result = MusicServiceJsonCache.getForMultipleResults(param_offset, uri, MusicServiceDefinitions.getNewGenresListener(delegate),
					ParseableConsts.JSON_PARSEABLE_GENRES);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get channels from catalog.
	 */
	public static final boolean getChannels(final DataType data_type, final ChannelsContentDelegate delegate, int a_id, int b_limit, final int param_offset) {
		// Only DataType.ALL is handled; e.g. tribes enabled, region 3 and code es give
		// es/3/channels/list plus the locale suffix.
		boolean result = false;

		try {
			String uri = null;

			if (data_type == DataType.ALL) {
				uri = formatUrlWithBranding (CATALOG_CHANNELS_URI, null, null, true);
			} else { throw new IllegalArgumentException(String.format("Not ready for source '%s'!", data_type.name())); }

			result = MusicServiceJsonCache.getForMultipleResults(param_offset, uri, MusicServiceDefinitions.getNewChannelsListener(delegate),
					ParseableConsts.JSON_PARSEABLE_CHANNELS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Single-result fetch of the channel's info.v3 path, which takes no region prefix.
	 */
	public static final boolean getChannelDetails(Channel channel, final ChannelContentDelegate delegate, final int param_offset) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForSingleResult(param_offset,
					formatUrlWithBranding (CATALOG_CHANNEL_DETAILS_URI, channel.getId(), null, true),
					MusicServiceDefinitions.getNewChannelListener(delegate), ParseableConsts.JSON_PARSEABLE_CHANNEL_DETAILS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Only FOR_YOU is handled, reading the artist recommendations under the stored user id.
	 */
	public static final boolean getArtists(final DataSource data_source, final ArtistsContentDelegate delegate, int[] param_a, int param_b, final int param_offset) {
		boolean result = false;

		try {
			if (data_source == DataSource.FOR_YOU) {
				result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_RECOMMENDATIONS_ARTISTS_URI, mSelf.mUserId, null, true), MusicServiceDefinitions.getNewArtistsListener(delegate),
						ParseableConsts.JSON_PARSEABLE_ARTISTS);
			} else { throw new IllegalArgumentException(String.format("Not ready for data source '%s'!", data_source.name())); }
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get artist details from catalog.
	 */
	public static final boolean getArtistDetails(Artist artist, final ArtistContentDelegate delegate, final int param_offset) {
		// Single-result fetch of the artist's info.v3 path, e.g. artist 9 with code es and
		// language en gives es/artists/9/info.v3.en.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForSingleResult(param_offset,
					formatUrlWithBranding (CATALOG_ARTIST_DETAILS_URI, artist.getId(), null, true),
					MusicServiceDefinitions.getNewArtistListener(delegate), ParseableConsts.JSON_PARSEABLE_ARTIST_DETAILS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get artists from catalog.
	 */
	public static final boolean getArtistsForGenre(Genre genre, final ArtistsContentDelegate delegate, int[] params, int additional_id, final int param_offset) {
		// Reads genres/<id>/artists, which takes the region prefix when tribes are enabled.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_GENRE_ARTISTS_URI, genre.getId(), null, true),
					MusicServiceDefinitions.getNewArtistsListener(delegate), ParseableConsts.JSON_PARSEABLE_ARTISTS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get similar artists from catalog.
	 */
	public static final boolean getSimilarArtists(Artist artist, final ArtistsContentDelegate delegate, int[] params, int additional_id, final int param_offset) {
		// Similar artists come from the artist's similars path as a plain artist list.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_ARTIST_SIMILARS_URI, artist.getId(), null, true),
					MusicServiceDefinitions.getNewArtistsListener(delegate), ParseableConsts.JSON_PARSEABLE_ARTISTS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get artist videos from catalog.
	 *
	 * 		If you're keeping track of data receival (TracksContentDelegate) be sure to use
	 * 		the artist id to pick different artist video requests.
	 */
	public static final boolean getArtistVideos(Artist artist, final TracksContentDelegate delegate, final int param_offset) {
		// Video clips come back parsed as tracks, so the tracks listener and parseable serve them
		// unchanged.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_ARTIST_VIDEOCLIPS_URI, artist.getId(), null, true),
					MusicServiceDefinitions.getNewTracksListener(delegate), ParseableConsts.JSON_PARSEABLE_TRACKS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get channel videos from catalog.
	 *
	 * 		If you're keeping track of data receival (TracksContentDelegate) be sure to use
	 * 		the channel id to pick different channel video requests.
	 */
	public static final boolean getChannelVideos(Channel channel, final TracksContentDelegate delegate, final int param_offset) {
		// Same as getArtistVideos for a channel's videoclips path; no region prefix applies.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForMultipleResults(param_offset, formatUrlWithBranding (CATALOG_CHANNEL_VIDEOCLIPS_URI, channel.getId(), null, true),
					MusicServiceDefinitions.getNewTracksListener(delegate), ParseableConsts.JSON_PARSEABLE_TRACKS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Generic method to get artist biography from catalog.
	 *
	 * 		If you're keeping track of data receival (ArtistContentDelegate) be sure to use
	 * 		the artist id to pick different artists requests.
	 */
	public static final boolean getArtistBiography(Artist artist, final ArtistContentDelegate delegate, final int param_offset) {
		// Reads the complete_info path but parses it with the same artist-details parseable and
		// listener as getArtistDetails, so both arrive at an ArtistContentDelegate in the same
		// form.
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getForSingleResult(param_offset,
					formatUrlWithBranding (CATALOG_ARTIST_BIOGRAPHY_URI, artist.getId(), null, true),
					MusicServiceDefinitions.getNewArtistListener(delegate),  ParseableConsts.JSON_PARSEABLE_ARTIST_DETAILS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/*
	 * 		Use this method to handle search tasks.
	 *
	 *		A page greater than 0 requests that specific page of results; request_id
	 *		identifies the request towards the delegate.
	 */
	@SuppressWarnings("unchecked")
	public static final boolean search(AnyMusicObjectContentDelegate delegate, String text, final String[] searchables, final int per_category, final int page, final int request_id) {
		// Search bypasses formatUrlWithBranding, so the path gets neither country code nor region,
		// and the locale travels as a query parameter instead of a suffix.
		boolean results = false;

		try {

			boolean disable_locale = Mib.settings.general.getDisableLocale ();

			String url_format = "find?text=%s&what=%s&per_page=%d";
			// Both additions are appended to the format string itself before String.format runs;
			// e.g. language en and page 2 give find?text=%s&what=%s&per_page=%d&locale=en&page=2,
			// and page 0 or below leaves the page parameter out.
			if (!disable_locale) { url_format += String.format (Locale.ENGLISH, "&locale=%s", Locale.getDefault ().getLanguage ()); }
			if (page > 0) { url_format += String.format (Locale.ENGLISH, "&page=%d", page); }

			// The text is URL-encoded as UTF-8, so a space becomes +, and request_id rather than a
			// param_offset identifies the cache request.
			results = MusicServiceJsonCache.search(request_id, String.format(Locale.ENGLISH, url_format,
					URLEncoder.encode(text, "UTF-8"), Formatter.toString(searchables, ','), per_category),
					MusicServiceDefinitions.getNewMusicObjectsListener(delegate), ParseableConsts.JSON_PARSEABLE_SEARCH);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return results;
	}

	/**
	 * Builds, without starting it, an HTTP task for one search page; onParseJSON writes mTotal and
	 * mHasMoreResults during decoding and onPublishData reads them during progress, so each task
	 * gets its own delegate instance from this method.
	 */
	@SuppressWarnings("unchecked")
	protected static final HttpJSONTask getNewSearchTask (final SearchDelegate<MusicObject> delegate, int request_id) {
		return new HttpJSONTask(mTaskDelegate, new DefaultHttpJSONArrayDelegate<MusicObject>() {
			// Written by onParseJSON and read by onPublishData of the same task.
			private long mTotal = 0; private boolean mHasMoreResults = false;

			@Override
			public void onPublishData(ArrayList<MusicObject> data) {
				// A non-empty page is delivered with last_page true when the server did not flag
				// more results; a null or empty page becomes onMusicServiceNoMoreData with the
				// same request id.
				if (data != null && data.size() != 0) { delegate.onMusicServiceDataReceived (data, mTotal, !mHasMoreResults, request_id); }
				else { delegate.onMusicServiceNoMoreData(request_id); }
			}

			@Override
			public Object onParseJSON(JSONObject i_json) throws JSONException {

				ArrayList<MusicObject> data_list = new ArrayList<MusicObject> ();
				JSONObject root_entry = null;

				// Picks the first category, in the fixed order artists, albums, playlists, tracks,
				// channels, whose object has a "results" key; later categories in the same
				// response are not read.
				if (i_json.has("artists") && i_json.getJSONObject("artists").has("results")) {
					root_entry = i_json.getJSONObject("artists");
				} else if (i_json.has("albums") && i_json.getJSONObject("albums").has("results")) {
					root_entry = i_json.getJSONObject("albums");
				} else if (i_json.has("playlists") && i_json.getJSONObject("playlists").has("results")) {
					root_entry = i_json.getJSONObject("playlists");
				} else if (i_json.has("tracks") && i_json.getJSONObject("tracks").has("results")) {
					root_entry = i_json.getJSONObject("tracks");
				} else if (i_json.has("channels") && i_json.getJSONObject("channels").has("results")) {
					root_entry = i_json.getJSONObject("channels");
				}

				// total falls back to the list size when the key is absent or no category matched;
				// e.g. {"albums":{"results":[…],"total":57,"has_more_results":true}} sets total 57
				// and more results true, so onPublishData reports last_page false.
				mTotal = root_entry != null ? root_entry.optLong("total", data_list.size()) : data_list.size();
				mHasMoreResults = (root_entry != null ? root_entry.optBoolean("has_more_results", false) : false);

				return data_list;
			}
		}, request_id);
	}

	/*
	 * 		Generic method to get cover's base URL for any sort of music object.
	 * 		A non-negative cover index selects one of the available covers of the
	 * 		item; -1 returns the base URL of the item itself.
	 */
	public static final String getCoverBaseURL(MusicObject data, int cover, boolean b_include_videoclip_string) {
		// Builds a relative cover path: optional country code, region id for genres, a type
		// folder, the entity id, then a cover index or nothing; banners resolve to the content
		// they point at. Object or content types it cannot map, and the id "0", end in a logged
		// exception and null.
		try {

			MusicObjectType music_object_type = MusicObjectType.INVALID_OBJECT_TYPE;
			String url_entity_id = null;

			// A banner's cover belongs to its content, so the content id and a mapped type replace
			// the banner's own; an unmapped content type leaves INVALID_OBJECT_TYPE and no folder.
			if (data.getMusicObjectType() == MusicObjectType.BANNER) {
				url_entity_id = ((Banner) data).getContentId();
				switch (((Banner) data).getContentType()) {
					case ALBUM: music_object_type = MusicObjectType.ALBUM; break;
					case CHANNEL: music_object_type = MusicObjectType.CHANNEL; break;
					case ARTIST: music_object_type = MusicObjectType.ARTIST; break;
					case PLAYLIST: music_object_type = MusicObjectType.PLAYLIST; break;
					case TRACK: music_object_type = MusicObjectType.TRACK; break;
					case GENRE: music_object_type = MusicObjectType.GENRE; break;
					default: break;
				}
			} else {
				url_entity_id = data.getId();
				music_object_type = data.getMusicObjectType();
			}

			String type = null;

			if (music_object_type == MusicObjectType.ALBUM) { type = "albums"; }
			else if (music_object_type == MusicObjectType.PLAYLIST) { type = "playlists"; }
			else if (music_object_type == MusicObjectType.TRACK) {
				// Tracks use three folders: a banner that points at a track uses tracks, a video
				// track uses videos with its own id, and an audio track takes its album's id under
				// albums, giving it the album's cover.
				if (data.getMusicObjectType() == MusicObjectType.BANNER) {
					type = "tracks";
				} else {
					if (((Track) data).isVideo ()) { type = "videos"; }
					else {
						type = "albums";
						url_entity_id = ((Track) data).getAlbum ().getId ();
					}
				}
			}
			else if (music_object_type == MusicObjectType.ARTIST) { type = "artists"; }
			else if (music_object_type == MusicObjectType.CHANNEL) { type = "channels"; }
			else if (music_object_type == MusicObjectType.GENRE) { type = "genres"; }

			// The id "0" is treated as no id; e.g. an audio track whose album id is "0" fails here
			// and the method returns null.
			if (type != null && url_entity_id != null && !url_entity_id.equalsIgnoreCase(String.valueOf(0))) {
				String extraBranding = "";
				// Only genre covers carry the region, and only when tribes are enabled; e.g.
				// region 3 puts 3/ between the country code and genres.
				if (type.equalsIgnoreCase("genres")) {
					int regionId = Mib.settings.tribes.getRegionId();
					boolean hasTribes = Mib.settings.tribes.getEnabled();

					if (true == hasTribes) {
						extraBranding = String.valueOf(regionId) + "/";
					}
				}
				// With code es and album 42: cover 2 gives es/albums/42/2, or
				// es/albums/42/videoclips/2 with the videoclips flag; cover -1 gives es/albums/42,
				// or es/albums/42/videoclips with the flag. Every negative cover takes the second
				// form.
				return cover > -1 ?
						String.format(Locale.ENGLISH, "%s%s%s/%s/%s%d", getCatalogCountryCode(), extraBranding, type, url_entity_id, b_include_videoclip_string ? "videoclips/" : "", cover) :
						String.format(Locale.ENGLISH, "%s%s%s/%s%s", getCatalogCountryCode(), extraBranding, type, url_entity_id, b_include_videoclip_string ? "/videoclips" : "");
			}
			else { throw new IllegalArgumentException(String.format("Not ready for '%s'!", data.getMusicObjectType().name())); }

		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return null;
	}

	/*
	 * 		Cover base URL for the given cover index, without the videoclips segment.
	 */
	public static final String getCoverBaseURL(MusicObject data, int cover) {
		return getCoverBaseURL(data, cover, false);
	}

	/*
	 * 		Cover base URL of the item itself.
	 */
	public static final String getCoverBaseURL(MusicObject data) {
		return getCoverBaseURL(data, -1);
	}

	/**
	 * Only channels and artists have a wide image; e.g. artist 9 with code es gives
	 * es/artists/9/wide_image, with no region or locale. Other types end in a logged exception and
	 * null.
	 */
	public static final String getWideImageBaseURL(MusicObject data) {
		try {

			String music_object_type_string = null;

			if (data.getMusicObjectType() == MusicObjectType.CHANNEL) {
				music_object_type_string = "channels";
			} else if (data.getMusicObjectType() == MusicObjectType.ARTIST) {
				music_object_type_string = "artists";
			}

			if (music_object_type_string != null) {
				return String.format("%s%s/%s/wide_image", getCatalogCountryCode(), music_object_type_string, data.getId());
			} else { throw new IllegalArgumentException(String.format("Not ready for '%s'!", data.getMusicObjectType().name())); }

		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return null;
	}

	/**
	 * Needs a banner with a non-empty id; e.g. banner 5 with code es gives
	 * es/banners/5/wide_image, otherwise null.
	 */
	public static final String getWideBannerBaseURL(Banner data) {
		try {

			if (data != null && data.getId() != null && data.getId().length() != 0) {
				return String.format("%sbanners/%s/wide_image", getCatalogCountryCode(), data.getId());
			} else { throw new IllegalArgumentException("Invalid id!"); }

		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return null;
	}

	/*
	 * 		Will cancel any catalog oriented request for the specified delegate. This does not
	 * 		guarantee that the last data chunk wont be received by the specified delegate neither
	 * 		that this call is needed after the semantically valid call onMusicServiceNoMoreData
	 * 		was called.
	 */
	public static final boolean cancelAllRequestFor(Delegate delegate) {
		// Asks the JSON cache, the user-data layer and the HTTP task map to drop work for the
		// delegate, and returns true if at least one of them reports true. The task map's cancel
		// also returns true when it found nothing, so that source counts as a hit unless it
		// throws.
		boolean results = true;
		int hits = 0;

		if (MusicServiceJsonCache.cancelAllRequestFor(delegate)) { ++hits; }
		if (MusicServiceUserData.cancelAllRequestFor(delegate)) { ++hits; }

		try {
			// Only the task-map call is guarded here; exceptions from the two calls above reach
			// the caller.
			if (mTaskDelegate.cancel(delegate)) { ++hits; }
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return hits > 0 ? results : false;
	}

	public static final void setVariant (long a_id, boolean a_supports_multi_languages) {
		CatalogAPI.setVariant (a_id, a_supports_multi_languages);
	}

	/**
	 * These forward unchanged to MusicServiceUserData; the IllegalArgumentException they declare
	 * is not caught here.
	 */
	public static final boolean isFollowed(MusicObject data) throws IllegalArgumentException { return MusicServiceUserData.isFollowed(data); }
	public static final boolean follow(MusicObject data) throws IllegalArgumentException { return MusicServiceUserData.follow(data); }
	public static final boolean unfollow(MusicObject data) throws IllegalArgumentException { return MusicServiceUserData.unfollow(data); }

	/**
	 * On success the cached for-you tracks listing is flushed; the path is built exactly as in the
	 * FOR_YOU branch of getTracks so the flush hits the same cache entry.
	 */
	public static final boolean like(MusicObject data) throws IllegalArgumentException {
		boolean results = MusicServiceUserData.like(data);
		if (results) { MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_RECOMMENDATIONS_TRACKS_URI, mSelf.mUserId, null, true)); }
		return results;
	}

	public static final boolean unlike(MusicObject data) throws IllegalArgumentException {
		boolean results = MusicServiceUserData.unlike(data);
		if (results) { MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_RECOMMENDATIONS_TRACKS_URI, mSelf.mUserId, null, true)); }
		return results;
	}

	/**
	 * b_limit is passed to MusicServiceUserData.dislike unchanged; the same recommendations flush
	 * follows success.
	 */
	public static final boolean dislike(MusicObject data, int b_limit) throws IllegalArgumentException {
		boolean results = MusicServiceUserData.dislike(data, b_limit);
		if (results) { MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_RECOMMENDATIONS_TRACKS_URI, mSelf.mUserId, null, true)); }
		return results;
	}

	public static final boolean isDisliked(MusicObject data, int track_index) { return MusicServiceUserData.isDisliked(data, track_index); }
	/**
	 * Same flush as after like, unlike and dislike, with every exception ignored.
	 */
	public static final void flushRecommendations() {
		try {
			MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_RECOMMENDATIONS_TRACKS_URI, mSelf.mUserId, null, true));
		} catch (Exception ex) {
			// NOP
		}
	}

	/*
	 *		Use this method to check if a MusicObject is already in the favourites list.
	 */
	public static final boolean isFavourite(MusicObject item) { return MusicServiceUserData.isFavourite(item); }

	/*
	 *		Use this method to add a user item to the favourites.
	 */
	public static final boolean addToFavourites(MusicObject parent, MusicObject item) {
		// The first argument 0 and last null go to MusicServiceUserData as given; on success the
		// favourites listing for the parent's type is flushed, or the favourite tracks when item
		// is non-null.
		boolean result =  MusicServiceUserData.addToFavourites(0, parent, item, null);
		if (result) {invalidateUserFavorites (parent, item);}
		return result;
    }

	public static final boolean removeFromFavourites(MusicObject parent, MusicObject item) {
		boolean result = MusicServiceUserData.removeFromFavourites(0, parent, item, null);
		if (result) {invalidateUserFavorites (parent, item);}
		return result;
    }

	/**
	 * For tracks each item is passed so the favourite-tracks path is flushed; for other types null
	 * is passed so the type picks albums, playlists or artists. The flush repeats once per item on
	 * the same path.
	 */
	public static final boolean removeFromFavourites(MusicObjectType type, ArrayList<MusicObject> items) {
		boolean result = MusicServiceUserData.removeFromFavourites(type, items);
		if (result) {
			for (MusicObject item: items) {
				invalidateUserFavorites (type, type == MusicObjectType.TRACK ? item : null);	//Invalidate user pref content
			}
		}
		return result;
	}

	/**
	 * Favourites are read through the user-data variant of the cache; invalidateUserFavorites
	 * flushes these same paths after edits.
	 */
	public static final boolean getFavouriteAlbums(final AlbumsContentDelegate delegate, final int param_offset) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getCatalogUserDataForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_USER_FAVOURITE_ALBUMS_URI, mSelf.mUserId, null, true),
					MusicServiceDefinitions.getNewAlbumsListener(delegate), ParseableConsts.JSON_PARSEABLE_ALBUMS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	public static final boolean getFavouritePlaylists(final PlaylistsContentDelegate delegate, final int param_offset) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getCatalogUserDataForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_USER_FAVOURITE_PLAYLISTS_URI, mSelf.mUserId, null, true),
					MusicServiceDefinitions.getNewPlaylistsListener(delegate), ParseableConsts.JSON_PARSEABLE_PLAYLISTS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	public static final boolean getFavouriteArtists(final ArtistsContentDelegate delegate, final int param_offset) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getCatalogUserDataForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_USER_FAVOURITE_ARTISTS_URI, mSelf.mUserId, null, true),
					MusicServiceDefinitions.getNewArtistsListener(delegate), ParseableConsts.JSON_PARSEABLE_ARTISTS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	public static final boolean getFavouriteTracks(final TracksContentDelegate delegate, final int param_offset) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getCatalogUserDataForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_USER_FAVOURITE_TRACKS_URI, mSelf.mUserId, null, true),
					MusicServiceDefinitions.getNewTracksListener(delegate), ParseableConsts.JSON_PARSEABLE_TRACKS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Any failure, including a null parent, is swallowed and yields false.
	 */
	public static final boolean invalidateUserFavorites(MusicObject parent, MusicObject item) {
		boolean result = false;

		try {
			result = invalidateUserFavorites(parent.getMusicObjectType(), item);
		} catch (OutOfMemoryError | Exception oome) {
			// NOP
		} return result;
    }

	/**
	 * A non-null item flushes the favourite tracks whatever type says; with a null item the type
	 * picks albums, playlists or artists, and other types throw inside the try and return false.
	 * E.g. (ALBUM, null) flushes users/<id>/albums.fav, while (ALBUM, a track) flushes
	 * users/<id>/tracks.fav.
	 */
	public static final boolean invalidateUserFavorites(MusicObject.MusicObjectType type, MusicObject item) {
		boolean result = false;

		try {

			if (item != null) {
				result = MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_USER_FAVOURITE_TRACKS_URI, mSelf.mUserId, null, true));
			} else if (type == MusicObject.MusicObjectType.ALBUM) {
				result = MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_USER_FAVOURITE_ALBUMS_URI, mSelf.mUserId, null, true));
			} else if (type == MusicObject.MusicObjectType.PLAYLIST) {
				result = MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_USER_FAVOURITE_PLAYLISTS_URI, mSelf.mUserId, null, true));
			} else if (type == MusicObject.MusicObjectType.ARTIST) {
				result = MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_USER_FAVOURITE_ARTISTS_URI, mSelf.mUserId, null, true));
			} else {
				throw new IllegalArgumentException(String.format("invalidateUserFavorites not ready for '%s'", type.name()));
			}
		} catch (OutOfMemoryError | Exception oome) {
			// NOP
		}

		return result;
	}

	/**
	 * The user's own playlist list, flushed by invalidateUserPlaylists after playlist edits.
	 */
	public static final boolean getUserPlaylists(final PlaylistsContentDelegate delegate, final int param_offset) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getCatalogUserDataForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_USER_PLAYLISTS_URI, mSelf.mUserId, null, true),
					MusicServiceDefinitions.getNewPlaylistsListener(delegate), ParseableConsts.JSON_PARSEABLE_PLAYLISTS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Reads the same info.v3 path as catalog playlists but through the user-data variant of the
	 * cache; getPlaylistDetails routes editable playlists here.
	 */
	public static final boolean getUserPlaylistDetails(Playlist playlist, final PlaylistContentDelegate delegate, final int param_offset) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getCatalogUserDataForSingleResult(param_offset,
					formatUrlWithBranding (CATALOG_PLAYLIST_DETAILS_URI, playlist.getId(), null, true),
					MusicServiceDefinitions.getNewPlaylistListener(delegate), ParseableConsts.JSON_PARSEABLE_PLAYLIST_DETAILS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Flushes the playlist's info.v3 entry, the same path getPlaylistDetails and
	 * getUserPlaylistDetails read.
	 */
	public static final boolean invalidateUserPlaylistDetails(Playlist i_playlist) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_PLAYLIST_DETAILS_URI, i_playlist.getId(), null, true));
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Flushes the playlist's tracks entry, the same path getPlaylistTracks and
	 * getUserPlaylistTracks read.
	 */
	public static final boolean invalidateUserPlaylistTracks(Playlist i_playlist) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_PLAYLIST_TRACKS_URI, i_playlist.getId(), null, true));
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Flushes the current user's playlist list path.
	 */
	public static final boolean invalidateUserPlaylists(Playlist i_playlist) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.flushCache(formatUrlWithBranding (CATALOG_USER_PLAYLISTS_URI, mSelf.mUserId, null, true));
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	public static final boolean getUserPlaylistTracks(Playlist playlist, final TracksContentDelegate delegate, int b_limit, int b_offset, final int param_offset) {
		boolean result = false;

		try {
			result = MusicServiceJsonCache.getCatalogUserDataForMultipleResults(param_offset,
					formatUrlWithBranding (CATALOG_PLAYLIST_TRACKS_URI, playlist.getId(), null, true),
					MusicServiceDefinitions.getNewTracksListener(delegate), ParseableConsts.JSON_PARSEABLE_TRACKS);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	public static final boolean addToNewUserPlaylist(String title, String description,  MusicObject data) { return MusicServiceUserData.addToNewUserPlaylist(title, description, data); }
	/**
	 * After a successful edit the playlist's details, its tracks and the user's playlist list are
	 * all flushed, so none of the three listings built from this playlist is served from the old
	 * cache entry.
	 */
	public static final boolean addToUserPlaylist(Playlist playlist, MusicObject data) {
		boolean result = MusicServiceUserData.addToUserPlaylist(playlist, data);
		if (result) { invalidateUserPlaylistDetails (playlist); invalidateUserPlaylistTracks (playlist); invalidateUserPlaylists (playlist); }
		return result;
	}

	/**
	 * i_index is the position handed to MusicServiceUserData; the same three flushes follow
	 * success.
	 */
	public static final boolean removeTrackFromUserPlaylist(Playlist  playlist, int i_index) {
		boolean result = MusicServiceUserData.removeTrackFromUserPlaylist(playlist, i_index);
		if (result) { invalidateUserPlaylistDetails (playlist); invalidateUserPlaylistTracks (playlist); invalidateUserPlaylists (playlist); }
		return result;
	}
	public static final boolean removeTracksFromUserPlaylist(Playlist  playlist, long[] data) {
		boolean result = MusicServiceUserData.removeTracksFromUserPlaylist(playlist, data);
		if (result) { invalidateUserPlaylistDetails (playlist); invalidateUserPlaylistTracks (playlist); invalidateUserPlaylists (playlist); }
		return result;
	}
	/**
	 * from and to are positions within the playlist, passed unchanged; the same three flushes
	 * follow success.
	 */
	public static final boolean moveTrackWithinUserPlaylist(Playlist  playlist, int from, int to) {
		boolean result = MusicServiceUserData.moveTrackWithinUserPlaylist(playlist, from, to);
		if (result) { invalidateUserPlaylistDetails (playlist); invalidateUserPlaylistTracks (playlist); invalidateUserPlaylists (playlist);  }
		return result;
	}

	/**
	 * Deletion flushes the same three entries, including the deleted playlist's own details and
	 * tracks.
	 */
	public static final boolean deleteUserPlaylist(Playlist playlist) {
		boolean result = MusicServiceUserData.deleteUserPlaylist(playlist);
		if (result) { invalidateUserPlaylistDetails (playlist); invalidateUserPlaylistTracks (playlist); invalidateUserPlaylists (playlist);  }
		return result;
	}

	/**
	 * Offline listings come from MusicServiceUserData, wrapped in the same MusicServiceDefinitions
	 * listeners as catalog reads, so a delegate receives both kinds through one callback.
	 */
	public static final boolean getOfflineAlbums(final AlbumsContentDelegate delegate, final int param_offset) { return MusicServiceUserData.getOfflineAlbums(param_offset, MusicServiceDefinitions.getNewAlbumsListener (delegate)); }
	public static final boolean getOfflinePlaylists(final PlaylistsContentDelegate delegate, final int param_offset) { return MusicServiceUserData.getOfflinePlaylists(param_offset, MusicServiceDefinitions.getNewPlaylistsListener (delegate)); }
	public static final boolean getOfflineTracks(final TracksContentDelegate delegate, final int param_offset) { return MusicServiceUserData.getOfflineTracks(param_offset, MusicServiceDefinitions.getNewTracksListener (delegate)); }
	public static final boolean getOfflineTracks(final Playlist i_playlist, final TracksContentDelegate delegate, final int param_offset) { return MusicServiceUserData.getOfflineTracks(param_offset, i_playlist, MusicServiceDefinitions.getNewTracksListener (delegate)); }
	public static final boolean getOfflineTracks(final Album i_playlist, final TracksContentDelegate delegate, final int param_offset) { return MusicServiceUserData.getOfflineTracks(param_offset, i_playlist, MusicServiceDefinitions.getNewTracksListener (delegate)); }
	public static final boolean getOfflineAutocachedTracks(final TracksContentDelegate delegate, final int param_offset) { return MusicServiceUserData.getOfflineAutocachedTracks(param_offset, MusicServiceDefinitions.getNewTracksListener (delegate)); }
	public static final boolean getOfflineItems(final AnyMusicObjectContentDelegate delegate, final int param_offset) { return MusicServiceUserData.getOfflineItems(param_offset, MusicServiceDefinitions.getNewMusicObjectsListener (delegate)); }
	/**
	 * History entries come from MusicServiceUserData, delivered through a
	 * HistoryEntriesContentDelegate.
	 */
	public static final boolean getHistoryEntries(final HistoryEntriesContentDelegate delegate, final int param_offset) { return MusicServiceUserData.getHistoryEntries(param_offset, MusicServiceDefinitions.getNewHistoryEntriesListener (delegate)); }

	/**
	 * On-the-go operations forward unchanged to MusicServiceUserData; add and remove pass 0 and
	 * null as the first and last arguments.
	 */
	public static final boolean isOnTheGo(MusicObject data) { return MusicServiceUserData.isOnTheGo(data); }
	public static final boolean isScheduledForOnTheGo(MusicObject data) { return MusicServiceUserData.isScheduledForOnTheGo(data); }
	public static final boolean addToOnTheGo(MusicObject parent, MusicObject item) { return MusicServiceUserData.addToOnTheGo(0, parent, item, null); }
	public static final boolean removeFromOnTheGo(MusicObject parent, MusicObject item) { return MusicServiceUserData.removeFromOnTheGo(0, parent, item, null); }
	public static final boolean offlineEdit (ArrayList<MusicObject> deleteList, ArrayList<MusicObject> remainingList) { return MusicServiceUserData.offlineEdit(deleteList, remainingList); }
	public static final long[] offlineCalculateEditedList (ArrayList<MusicObject> remainingList) { return MusicServiceUserData.offlineCalculateEditedList(remainingList); }
	public static final boolean getOnTheGoContent(AnyMusicObjectContentDelegate delegate, int request_id) { return MusicServiceUserData.getOnTheGoContent(request_id, MusicServiceDefinitions.getNewMusicObjectsListener(delegate)); }
	public static final boolean setOnTheGoEditionEnabled(boolean b_enabled) { return MusicServiceUserData.setOnTheGoEditionEnabled(b_enabled); }
	public static final boolean setUsingMobileNetworks(boolean b_enabled) { return MusicServiceUserData.setUsingMobileNetworks(b_enabled); }
	public static final boolean setMobileOfflineDownloadsEnabled(boolean b_enabled) { return MusicServiceUserData.setMobileOfflineDownloadsEnabled(b_enabled); }

	/**
	 * Read-only views of the current on-the-go state as MusicServiceUserData reports it.
	 */
	public static final MusicObjectType getOnTheGoCurrentTargetType() { return MusicServiceUserData.getOnTheGoCurrentTargetType(); }
	public static final MusicObjectType getOnTheGoCurrentContainerType() { return MusicServiceUserData.getOnTheGoCurrentContainerType(); }
	public static final long getOnTheGoCurrentContainerId() { return MusicServiceUserData.getOnTheGoCurrentContainerId(); }
	public static final byte getOnTheGoCurrentContainerProgress() { return MusicServiceUserData.getOnTheGoCurrentContainerProgress(); }
	public static final long getOnTheGoCurrentTrackId() { return MusicServiceUserData.getOnTheGoCurrentTrackId(); }
	public static final byte getOnTheGoCurrentTrackProgress() { return MusicServiceUserData.getOnTheGoCurrentTrackProgress(); }
	public static final int getOnTheGoCurrentTrackFileSize() { return MusicServiceUserData.getOnTheGoCurrentTrackFileSize(); }
	public static final short getOnTheGoGlobalProgress() { return MusicServiceUserData.getOnTheGoGlobalProgress(); }
	public static final boolean getOnTheGoIsWorking() { return MusicServiceUserData.getOnTheGoIsWorking(); }
	public static final String getOnTheGoCurrentContainerName() { return MusicServiceUserData.getOnTheGoCurrentContainerName(); };
	public static final String getOnTheGoCurrentTrackName() { return MusicServiceUserData.getOnTheGoCurrentTrackName(); };
	public static final boolean getOnTheGoIsEditionEnabled() { return MusicServiceUserData.getOnTheGoIsEditionEnabled(); }
	public static final long getUsedSpaceForOfflineContent() { return MusicServiceUserData.getUsedSpaceForOfflineContent(); }
	public static final long getSystemAvailableSpaceForOfflineContent() { return MusicServiceUserData.getSystemAvailableSpaceForOfflineContent(); }
	public static final long getUserDefinedSpaceForOfflineContent() { return MusicServiceUserData.getUserDefinedSpaceForOfflineContent(); }
	public static final void setUserDefinedSpaceForOfflineContent(long size_in_bytes) { MusicServiceUserData.setUserDefinedSpaceForOfflineContent(size_in_bytes); }
	public static final long getUserUsedSpaceForOfflineContent() { return MusicServiceUserData.getUserUsedSpaceForOfflineContent(); }
	public static final long getTotalRequiredSpaceForCurrentAudioQuality() { return MusicServiceUserData.getTotalRequiredSpaceForCurrentAudioQuality(); }
	public static final long getLastDownloadableItemPriority() { return MusicServiceUserData.getLastDownloadableItemPriority(); }

	public static final boolean getOnTheGoIsVerifying(MusicObject.MusicObjectType a_type, long a_id) {return  MusicServiceUserData.getOnTheGoIsVerifying(a_type, a_id); }
	public static final long getMaxUsableSpaceForOfflineContent() { return MusicServiceUserData.getMaxUsableSpaceForOfflineContent(); }
	public static final boolean getOnTheGoIsVerifying() {return  MusicServiceUserData.getOnTheGoIsVerifying(); }
	public static final boolean getOnTheGoIsVerified(MusicObject.MusicObjectType a_type, long d) {return  MusicServiceUserData.getOnTheGoIsVerified(a_type,d); }
	public static final boolean getOnTheGoIsCompleted(MusicObject.MusicObjectType a_type, long d) {return  MusicServiceUserData.getOnTheGoIsCompleted(a_type,d); }
	public static final boolean onTheGoSendToTop (MusicObject.MusicObjectType a_container_type, long a_container_id, long a_track_id ) { return MusicServiceUserData.onTheGoMoveToTop(a_container_type, a_container_id, a_track_id); }
	public static final boolean getOnTheGoIsReadyForOfflinePlay (MediaObject a_media) { return MusicServiceUserData.isReadyForOfflinePlay(a_media); }
	public static final void setOnfflineCoverSizes(short [] i_sizes) { MusicServiceUserData.setOnfflineCoverSizes(i_sizes); }

	public static final boolean setHistoryEditionEnabled(boolean b_enabled) { return MusicServiceUserData.setHistoryEditionEnabled(b_enabled); }
	public static final boolean historyEdit (ArrayList<HistoryEntry> deleteList) { return MusicServiceUserData.historyEdit(deleteList); }

	public static final void registerUserDataOperationResultListener(UserDataAPI.OperationResultListener i_listener) { MusicServiceUserData.registerOperationResultListener(i_listener); }
	public static final void unregisterUserDataOperationResultListener(UserDataAPI.OperationResultListener i_listener) { MusicServiceUserData.unregisterOperationResultListener(i_listener); }

	public static final void registerJSONCacheListener(UserDataAPI.JSONCacheListener i_listener, int a_id) { MusicServiceUserData.registerJSONCacheListener(i_listener,a_id); }
	public static final void unregisterJSONCacheListener(UserDataAPI.JSONCacheListener i_listener, int a_id) { MusicServiceUserData.unregisterJSONCacheListener(i_listener,a_id); }

	/**
	 * Playback queries and commands forward to OrcasApi, except the queue-next and current-track
	 * checks that read PlayQueueAPI.
	 */
	public static final boolean isPlaying() { return OrcasApi.isPlaying(); }
	public static final boolean isPlayingRecommendations() { return OrcasApi.isPlayingFromRecommendations(); }
	public static final boolean isQueuedToPlayNext(long track_id) { return PlayQueueAPI.isQueuedToPlayNext(track_id); }
	/**
	 * Compares against PlayQueueAPI's current id, while getCurrentTrackId below asks OrcasApi, so
	 * the two reads come from different sources.
	 */
	public static final boolean isPlayingTrack(long track_id) { return track_id == PlayQueueAPI.getCurrentTrackId(); }
	public static final long getCurrentTrackId() { return OrcasApi.getCurrentTrackId(); }
	public static final boolean hasPlayQueue() { return OrcasApi.getQueueSize() > 0; }
	public static final boolean play() { return OrcasApi.play(); }
	/**
	 * When playing recommendations and the current index is the last in the queue, advancing is
	 * handed to PlayQueueAPI.onFinishedPlay and reported as true instead of calling
	 * OrcasApi.playNext; e.g. queue size 5 with index 4. An empty queue skips this check.
	 */
	public static final boolean playNext() {
		if (isPlayingRecommendations()) {
			int queue_size = getPlayQueueSize();
			if (queue_size > 0 && getPlayQueueCurrentTrackIndex() == queue_size - 1) {
				PlayQueueAPI.onFinishedPlay();
				return true;
			}
		}
		return OrcasApi.playNext();
	}

	public static final boolean playPrevious(boolean b_forcePreviousTrack) { return OrcasApi.playPrevious(b_forcePreviousTrack); }
	public static final boolean togglePlay() { return OrcasApi.togglePlay(); }
	public static final boolean toggleShuffle() { return OrcasApi.toggleShuffle(); }
	public static final int toggleRepeat() { return OrcasApi.toggleRepeat(); }
	public static final boolean stop() { return OrcasApi.stop(); }

	/**
	 * Pausing is a toggle, so it is issued only while playing; when already paused it returns true
	 * without a call.
	 */
	public static final boolean pause () { return OrcasApi.isPlaying () ? OrcasApi.togglePlay () : true; }

	/**
	 * Returns true when the requested track is the queue's current track and either playback is
	 * running or the queue is non-empty; callers then toggle play instead of starting again. E.g.
	 * playing track 7 with request 7 gives true; stopped with an empty queue and request 7 gives
	 * false.
	 */
	protected static final boolean shouldTogglePlay(long container_id, long track_id) {
		boolean result = true;
		long playing_track_id = PlayQueueAPI.getCurrentTrackId();

		if (OrcasApi.isPlaying()) {
			result = track_id != playing_track_id;
		} else {
			int queue_size = OrcasApi.getQueueSize();
			if (queue_size != 0 && track_id == playing_track_id) { result = false; }
		}

		return !result;
	}
	/**
	 * Starts an album from the catalog or from offline storage, or toggles play when toggle_play
	 * is set and the track is already current. A non-numeric album id makes Long.valueOf throw,
	 * which is logged and gives false.
	 */
	public static final boolean play(Album album, Track track, String appSection, boolean is_offline, boolean toggle_play) {
		boolean result = false;

		try {

			long track_id = 0;

			long container_id = Long.valueOf(album.getId());

			// With no track an online start uses the album's first track id while an offline start
			// keeps 0; e.g. offline album 42 with no track calls playOfflineTracks with 0 and 42.
			if (track == null) {
				if (!is_offline) { track_id = album.getFirstTrackId() ; }
			} else { track_id = Long.valueOf(track.getId()); }

			if (toggle_play && shouldTogglePlay(container_id, track_id)) {
				result = OrcasApi.togglePlay();
			} else {
				if (is_offline) {
					// The container type is passed as UserDataAPI's native code for ALBUM, looked
					// up in NATIVE_MUSIC_OBJECT.
					result = OrcasApi.playOfflineTracks(track_id, container_id, UserDataAPI.NATIVE_MUSIC_OBJECT.get(MusicObject.MusicObjectType.ALBUM).intValue(), appSection);
				} else {
					result = OrcasApi.playCatalogContainer(track_id, container_id, UserDataAPI.NATIVE_MUSIC_OBJECT.get(MusicObject.MusicObjectType.ALBUM).intValue(), appSection);
				}
			}

		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Like the album overload; offline playback looks up the native code for the playlist's own
	 * object type, online playback the one for PLAYLIST.
	 */
	public static final boolean play(Playlist playlist, Track track, String appSection, boolean is_offline, boolean toggle_play) {
		boolean result = false;

		try {

			long track_id = 0;

			long container_id = Long.valueOf(playlist.getId());

			if (track == null) {
				if (!is_offline) { track_id = playlist.getFirstTrackId () ; }
			} else { track_id = Long.valueOf(track.getId()); }



			if (toggle_play && shouldTogglePlay(container_id, track_id)) {
				result = OrcasApi.togglePlay();
			} else {
				if (is_offline) {
					result = OrcasApi.playOfflineTracks(track_id, container_id, UserDataAPI.NATIVE_MUSIC_OBJECT.get(playlist.getMusicObjectType()).intValue(), appSection);
				} else {
					result = OrcasApi.playCatalogContainer(track_id, container_id, UserDataAPI.NATIVE_MUSIC_OBJECT.get(MusicObject.MusicObjectType.PLAYLIST).intValue(), appSection);
				}
			}

		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Plays from the channel's tracks listing URI; track is required, and a null one ends in a
	 * logged exception and false. There is no toggle or offline branch.
	 */
	public static final boolean play(Channel channel, Track track, String appSection) {
		boolean result = false;

		try {
			result = OrcasApi.playFromUri(Long.valueOf(track.getId()), formatUrlWithBranding (CATALOG_CHANNEL_TRACKS_URI, channel.getId(), null, true), appSection, true,false);
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Online playback plays the genre's tracks listing by URI, with track id 0 when no track is
	 * given; offline playback uses playOfflineTracks with the genre's native type code.
	 */
	public static final boolean play(Genre genre, Track track, String appSection, boolean is_offline, boolean toggle_play) {

		boolean result = false;

		try {

			long track_id = 0;

			long container_id = Long.valueOf(genre.getId());

			if (track != null) { track_id = Long.valueOf(track.getId());}

			if (toggle_play && shouldTogglePlay(container_id, track_id)) {
				result = OrcasApi.togglePlay();
			} else {
				if (is_offline) {
					result = OrcasApi.playOfflineTracks(track_id, container_id, UserDataAPI.NATIVE_MUSIC_OBJECT.get(genre.getMusicObjectType()).intValue(), appSection);
				} else {
					// This is the same listing getTracks reads for DataSource.GENRE.
					result = OrcasApi.playFromUri(track_id, formatUrlWithBranding (CATALOG_GENRE_TRACKS_URI, genre.getId(), null, true), appSection, true, false);
				}
			}

		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Same scheme as the genre overload, using the artist's tracks listing URI.
	 */
	public static final boolean play(Artist artist, Track track, String appSection, boolean is_offline, boolean toggle_play) {
		boolean result = false;

		try {
			long track_id = 0;

			long container_id = Long.valueOf(artist.getId());

			if (track != null) { track_id = Long.valueOf(track.getId()); }

			if (toggle_play && shouldTogglePlay(container_id, track_id)) {
				result = OrcasApi.togglePlay();
			} else {
				if (is_offline) {
					result = OrcasApi.playOfflineTracks(track_id, container_id, UserDataAPI.NATIVE_MUSIC_OBJECT.get(artist.getMusicObjectType()).intValue(), appSection);
				} else {
					result = OrcasApi.playFromUri(track_id, formatUrlWithBranding (CATALOG_ARTIST_TRACKS_URI, artist.getId(), null, true), appSection, true, false);
				}
			}

		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Plays a track within a listing chosen by data_source, rebuilding that listing's URI for
	 * OrcasApi.playFromUri; the two trailing flags differ per source as written (HOT, CHANNEL,
	 * GENRE, ARTIST: true, false; FOR_YOU: false, true; FAVOURITES: false, false). A non-null
	 * track that shouldTogglePlay reports as current toggles play instead.
	 */
	public static final boolean play(MusicObject custom_parent, DataSource data_source, DataType data_type, String appSection, Track track) {
		boolean result = false;

		try {
			long track_id = track != null ? Long.valueOf(track.getId()) : 0;

			if (track != null && shouldTogglePlay(0, track_id)) { result = OrcasApi.togglePlay(); }
			else {

				if (data_source == DataSource.HOT) {
					result = OrcasApi.playFromUri(track_id, formatUrlWithBranding (CATALOG_HOT_ALL_TRACKS_URI, null, null, true), appSection, true, false);
				} else if (data_source == DataSource.FOR_YOU) {
					// Uses the recommendations path built from the stored user id, the same entry
					// that like, unlike and dislike flush.
					result = OrcasApi.playFromUri(track_id, formatUrlWithBranding (CATALOG_RECOMMENDATIONS_TRACKS_URI, mSelf.mUserId, null, true), appSection, false, true);
				} else if (data_source == DataSource.CHANNEL) {
					result = OrcasApi.playFromUri(track_id, formatUrlWithBranding (CATALOG_CHANNEL_TRACKS_URI, ((Channel) custom_parent).getId(), null, true), appSection, true, false);
				} else if (data_source == DataSource.GENRE) {
					result = OrcasApi.playFromUri(track_id, formatUrlWithBranding (CATALOG_GENRE_TRACKS_URI, ((Genre) custom_parent).getId(), null, true), appSection, true, false);
				} else if (data_source == DataSource.ARTIST) {
					result = OrcasApi.playFromUri(track_id, formatUrlWithBranding (CATALOG_ARTIST_TRACKS_URI, ((Artist) custom_parent).getId(), null, true), appSection, true, false);
				} else if (data_source == DataSource.FAVOURITES) {
					result = OrcasApi.playFromUri(track_id, formatUrlWithBranding (CATALOG_USER_FAVOURITE_TRACKS_URI, mSelf.mUserId, null, true), appSection, false, false);
				} else if (data_source == DataSource.OFFLINE) {

					// OFFLINE picks by track: one with an offline entry plays offline entries, an
					// autocached one plays autocached tracks, and otherwise an album or playlist
					// parent goes to its overload with the offline state read here passed as
					// toggle_play. Other parents leave the result false, and a null track ends in
					// a logged exception.
					boolean is_offline = OfflineController.isOffline();
					if(track.getOfflineEntry () != null) {
						result = OrcasApi.playOfflineTrackEntries(Long.valueOf(track.getId()), appSection);
					} else if(track.isAutocached()) {
						result = OrcasApi.playAutoCachedTracks(Long.valueOf(track.getId()), appSection);
					} else {
						if (custom_parent != null && custom_parent.getMusicObjectType() == MusicObject.MusicObjectType.ALBUM) {
							result = play((Album) custom_parent, track, appSection, OfflineController.isOffline(), is_offline);
						} else if (custom_parent != null && custom_parent.getMusicObjectType() == MusicObject.MusicObjectType.PLAYLIST) {
							result = play((Playlist) custom_parent, track, appSection, OfflineController.isOffline(), is_offline);
						}
					}
				} else if (data_source == DataSource.HISTORY) {

					// History playback starts at the given track, or at id 0 when none is given.
					result = OrcasApi.playHistoryTracks(track != null ? Long.valueOf(track.getId()) : 0, appSection);
				} else { throw new IllegalArgumentException(String.format("Not ready for '%s'!", data_source.name())); }
			}
		} catch (OutOfMemoryError oome) {
			DebugTrace.log(MusicService.class, oome);
		} catch (Exception ex) {
			DebugTrace.log(MusicService.class, ex);
		}

		return result;
	}

	/**
	 * Queue and cache helpers forward unchanged.
	 */
	public static final boolean getPlayQueue(int id, MultipleEntriesListener<MusicObject> delegate) { return PlayQueueAPI.get(id, delegate); }
	public static final boolean playTrackOnPlayQueue(long track_id) { return OrcasApi.playTrackOnPlayQueue(track_id); }
	public static final int getPlayQueueSize() { return OrcasApi.getQueueSize(); }
	public static final int getPlayQueueCurrentTrackIndex() { return OrcasApi.getCurrentIndex(); }
	public static final boolean setCacheSize(long i_size_in_bytes) { return UserDataAPI.nativeSetUserDefinedSpaceForOfflineContent(i_size_in_bytes); }
	public static final boolean clearCache() { return OrcasApi.clearCache(); }
	/**
	 * Null unless hasValidSessionId holds; otherwise the streamer base URL followed by session id,
	 * video id and play_video, e.g. session abc and video 77 add abc/77/play_video after the base.
	 */
	public static final String getVideoURL(String video_id) { return !hasValidSessionId() ? null : String.format("%s%s/%s/play_video", Application.getInstance().getStreamerServerBaseURL(), mSelf.mSessionId, video_id); }

	/*************************************************************************
	 *
	 * Custom tasks delegate, we use this class to be able to cancel
	 * all activity for a specific delegate at any time.
	 *
	 *************************************************************************/
	private interface TasksDelegate extends AsyncTask.TaskDelegate {

		/**
		 * Maps task to delegate and starts it with params; false means the task was not started
		 * and its mapping was removed again.
		 */
		public boolean execute(Delegate delegate, HttpJSONTask task, Params... params);

		/**
		 * Cancels the delegate's pending and running tasks and unmaps all of its tasks, finished
		 * ones included.
		 */
		public boolean cancel(Delegate delegate);
	}

	static {
		// Registers the class's debug token; this block runs first in class initialization, before
		// any static method can log.
		DebugTrace.registerToken(MusicService.class);
	}

	/**
	 * Static initializers run in textual order, so this declaration must stay above the later
	 * static block that registers mSelf, or that block would register null.
	 */
	private static MusicService mSelf = new MusicService();

	/**
	 * One shared instance for all HTTP tasks; its own monitor guards the map, and delegate
	 * callbacks run after the lock is released, so a callback does not run while the map is
	 * locked.
	 */
	private static TasksDelegate mTaskDelegate = new TasksDelegate() {

		// Maps each started task to its caller; an entry lives from execute until completion,
		// cancellation or cancel(delegate).
		private final HashMap<AsyncTask<?, ?, ?>, Delegate> mTaskDelegateMap = new HashMap<AsyncTask<?, ?, ?>, Delegate>();
		// Scratch list reused under the lock so matching tasks can be removed after iterating the
		// key set, since removing during the iteration would throw
		// ConcurrentModificationException.
		private final ArrayList<AsyncTask<?, ?, ?>> mPendingRemoval =  new ArrayList<AsyncTask<?, ?, ?>>();

		// Looks up without removing, because completion or cancellation follows and removes the
		// entry.
		@Override
		public final void onTaskStarted(AsyncTask<?, ?, ?> task, int id) {
			Delegate delegate = null;

			synchronized (this) { delegate = mTaskDelegateMap.get(task); }
			if (delegate != null) { delegate.onMusicServiceTaskStarted (id); }
		}

		// Removes the mapping before calling out, so each task reports at most one terminal
		// callback to its delegate.
		@Override
		public final void onTaskCancelled(AsyncTask<?, ?, ?> task, int id) {
			Delegate delegate = null;

			synchronized (this) { delegate = mTaskDelegateMap.remove(task); }
			if (delegate != null) { delegate.onMusicServiceTaskCancelled (id); }
		}

		@Override
		public final void onTaskCompleted(AsyncTask<?, ?, ?> task, int id) {
			Delegate delegate = null;

			synchronized (this) { delegate = mTaskDelegateMap.remove(task); }
			if (delegate != null) { delegate.onMusicServiceTaskCompleted (id); }
		}

		// Maps the task before starting it so a start callback raised during execution already
		// finds the delegate; from Honeycomb on, the task runs on the shared THREAD_POOL_EXECUTOR
		// so several tasks run at once.
		@Override
		public final boolean execute(Delegate delegate, HttpJSONTask task, Params... params) {
			boolean result = true;

			synchronized (this) { mTaskDelegateMap.put(task, delegate); }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// A return value other than the task itself counts as a failed start, and the
				// mapping added above is removed again.
				if (task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params) != task) { result = false; }
			} else {
				if (task.execute(params) != task) { result = false; }
			}

			if (!result) { synchronized (this) { mTaskDelegateMap.remove(task); } }
			return result;
		}

		// Returns false only when at least one cancel succeeded and at least one failed; finding
		// nothing, or only failures, still returns true. E.g. hits 2, fails 0 gives true; hits 1,
		// fails 1 gives false; hits 0, fails 3 gives true.
		@Override
		public final boolean cancel(Delegate delegate) {
			int hits = 0, fails = 0, remaining = 0;

			synchronized (this) {

				mPendingRemoval.clear();

				Iterator<AsyncTask<?, ?, ?>> iter = mTaskDelegateMap.keySet().iterator();
				if (iter != null) {
					while (iter.hasNext()) {
						AsyncTask<?, ?, ?> task = iter.next();
						Status status = task.getStatus();

						// Identity comparison: only the same delegate object matches, not an equal
						// one.
						if (mTaskDelegateMap.get (task) == delegate) {
							DebugTrace.log(MUSIC_SERVICE_TASK_DELEGATE_TOKEN, String.format("Task ( '%s' ) is '%s' ( delegate ='%s' )!", task.toString (), status.name (), delegate.toString ()));

							// RUNNING tasks already cancelled are skipped and counted neither way;
							// PENDING ones are always attempted; FINISHED ones are only unmapped.
							if (status == Status.RUNNING) {
								if (!task.isCancelled ()) {
									if (task.cancel (true)) { ++hits; }
									else { ++fails; }
								}
							} else if (status == Status.PENDING) {
								if (task.cancel (true)) { ++hits; }
								else { ++fails; }
							} else if (status == Status.FINISHED) {
								//NOP
							}

							mPendingRemoval.add(task);

						} else {
							// Unfinished tasks of other delegates are only counted for the log
							// line.
							if (status != Status.FINISHED) {
								++remaining;
							} else {
								//NOP
							}
						}
					}
				}

				// Removal happens after the iteration, as described at mPendingRemoval, and the
				// list is cleared so no task reference outlives the call.
				for (AsyncTask<?, ?, ?> task : mPendingRemoval) { mTaskDelegateMap.remove(task); }
				mPendingRemoval.clear ();
			}

			if (hits == 0 && fails == 0) {
				DebugTrace.log(MUSIC_SERVICE_TASK_DELEGATE_TOKEN, String.format("No tasks to cancel ( delegate ='%s' )!", delegate.toString()));
			} else {
				DebugTrace.log(MUSIC_SERVICE_TASK_DELEGATE_TOKEN, String.format("Cancelled %d of %d task(s) ( delegate ='%s' )", hits, hits + fails, delegate.toString()));
			}

			DebugTrace.log(MUSIC_SERVICE_TASK_DELEGATE_TOKEN, String.format("#%d task(s) remaining", remaining));

			return hits == 0 || hits > 0 && fails == 0;
		}

	};

	/*************************************************************************
	 *
	 * Internal
	 *
	 *************************************************************************/
	private static final String MUSIC_SERVICE_TASK_DELEGATE_TOKEN = "MS.TaskDelegate";

	static {

		// Runs after mSelf and mTaskDelegate are initialized and registers the singleton as
		// delegate with the catalog JSON cache, the user-data layer and the play queue.
		DebugTrace.registerToken(MUSIC_SERVICE_TASK_DELEGATE_TOKEN);
		CatalogAPIJsonCache.registerDelegate(mSelf);
		MusicServiceUserData.registerDelegate(mSelf);
		PlayQueueAPI.registerDelegate(mSelf);
	}

	/**
	 * Turns one cached binary entry back into a music object: reads the leading tag int and, for
	 * object tags, dispatches on the id to the matching fromByteBuffer; unknown or non-object tags
	 * and parse failures give null. The buffer is rewound in every case, and the cast to Buffer
	 * calls the base-class rewind, present in all Java versions, rather than the ByteBuffer
	 * override added in Java 9.
	 */
	@Override
	public MusicObject onParseData(ByteBuffer a_byte_buffer, int a_size) {

		// The leading int tags the entry: low bits hold the structure type, the high half the entity id
		int structure_type_id = a_byte_buffer.getInt();
		// The mask keeps the type bits and the arithmetic shift brings the value field down; both
		// are narrowed to short to match the ParseableConsts tags in the switch.
		short structure_type = (short) (structure_type_id & ParseableConsts.TAG_TYP_MASK);
		short structure_id = (short) (structure_type_id >> ParseableConsts.TAG_VAL_SHIFT);

		MusicObject json_cache_object = null;

		if (structure_type == ParseableConsts.TAG_TYPE_OBJ) {

			switch (structure_id) {
				case ParseableConsts.TAG_OBJ_ID_CHANNEL:
					// Each case catches its own exception, so one malformed entry yields null
					// instead of propagating to the caller.
					try { json_cache_object = Channel.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_GENRE:
					try { json_cache_object = Genre.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_ARTIST:
					try { json_cache_object = Artist.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_ALBUM:
					try { json_cache_object = Album.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_PLAYLIST:
					try {
						json_cache_object = Playlist.fromByteBuffer (a_byte_buffer, a_size);
						if (json_cache_object != null) {
							Playlist playlist = (Playlist) json_cache_object;
							Creator c = playlist.getCreator();
							if (c != null) {
								// A playlist whose creator id equals the signed-in user id is
								// marked editable, which later routes its details and tracks
								// through the user-data reads; with no user id stored nothing is
								// marked.
								if (c.getId() != null && mUserId != null && mUserId.length() > 0 && c.getId().compareTo(mUserId) == 0) {
									((Playlist) json_cache_object).setEditable(true);
								}
							}
						}
					} catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_TRACK:
					try {
						json_cache_object = Track.fromByteBuffer (a_byte_buffer, a_size);
						// Each decoded track is stamped with its offline readiness as
						// MusicServiceUserData reports it at parse time.
						if (json_cache_object != null) { ((Track) json_cache_object).setReadyForOfflinePlay (MusicServiceUserData.isReadyForOfflinePlay ((MediaObject) json_cache_object)); }
					} catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_BANNER:
					try { json_cache_object = Banner.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_FOR_YOU_SUMMARY:
					try { json_cache_object = ForYouSummary.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_HOT_SUMMARY:
					try { json_cache_object = HotSummary.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_SEARCH:
					try { json_cache_object = SearchTag.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_ERROR:
					try { json_cache_object = ServerError.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception e) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_HISTORY_ENTRY:
					try { json_cache_object = HistoryEntry.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception ex) { json_cache_object = null; }
					break;

				case ParseableConsts.TAG_OBJ_ID_TRIBE:
					try { json_cache_object = Tribe.fromByteBuffer (a_byte_buffer, a_size); } catch (Exception ex) { json_cache_object = null; }
					break;
			}

		}

		((Buffer) a_byte_buffer).rewind();
		return json_cache_object;
	}

	/**
	 * Forwards a server error to the registered authentication handler only when it carries the
	 * "invalid" flag; with no handler registered the error goes no further.
	 */
	@Override
	public void onError(ServerError a_data) {
		if (a_data instanceof ServerError) {
			ServerError server_error = (ServerError) a_data;
			if (server_error.isSet ("invalid") && mAuthenticationDelegate != null) { mAuthenticationDelegate.onAuthenticationError (server_error); }
		}
	}

	/*************************************************************************
	 *
	 * Internal
	 *
	 *************************************************************************/
	private static String getCatalogCountryCode() {
		// Empty when the session country code is disabled in the config, otherwise the code plus a
		// slash, e.g. es becomes es/; it is the first segment of catalog and cover paths.
		String catalog_country_code = "";
		if(Mib.services.music.config.getSessionIsoCountryCodeEnabled ()) { catalog_country_code = Mib.services.music.config.getSessionIsoCountryCode () + "/"; }

		return catalog_country_code;
	}

	/**
	 * Expands a template into a relative path: optional country code, the region id for hot,
	 * channel-list and genre templates when tribes are enabled, the template with a_urlString and
	 * a_urlParams (null read as empty), then a .language suffix unless locale is disabled.
	 * String.format ignores surplus arguments, so templates with one %s work too.
	 */
	public static String formatUrlWithBranding (String format_string, String a_urlString, String a_urlParams, boolean b_append_country_code) {
		String result = null;

		int regionId = Mib.settings.tribes.getRegionId ();
		boolean tribesEnabled = Mib.settings.tribes.getEnabled ();
		if (regionId != 0) { Mib.settings.tribes.getRegionInternational (); }
		boolean isMultiLanguage = Mib.settings.tribes.getRegionSupportsMultiLanguages ();
		boolean disableLocale = Mib.settings.general.getDisableLocale ();
		String urlString = null;

		String countryCode = b_append_country_code ? getCatalogCountryCode() : "";

		// Plain substring tests choose the region branch; e.g. "genres/%s/tracks%s" matches but
		// "channels/%s/tracks%s" does not.
		if (tribesEnabled && (format_string.contains ("hot/") || format_string.contains ("channels/list") || format_string.contains ("genres/"))) {
			// The template is concatenated into the format, so its placeholders follow the
			// country-code and region ones; e.g. "hot/albums%s" with code es/ and region 3 gives
			// es/3/hot/albums.
			if (b_append_country_code) { urlString = String.format (Locale.ENGLISH, "%s%d/" + format_string, countryCode, regionId, a_urlString == null ? "" : a_urlString, a_urlParams == null ? "" : a_urlParams); }
			else { urlString = String.format(Locale.ENGLISH, "%d/" + format_string, regionId, a_urlString == null ? "" : a_urlString, a_urlParams == null ? "" : a_urlParams); }
		} else {
			// Without the region branch: e.g. "albums/%s/tracks%s" with id 42 and code es/ gives
			// es/albums/42/tracks.
			if (b_append_country_code) { urlString = String.format (Locale.ENGLISH, "%s" + format_string, countryCode, a_urlString == null ? "" : a_urlString, a_urlParams == null ? "" : a_urlParams); }
			else { urlString = String.format (Locale.ENGLISH, format_string, a_urlString == null ? "" : a_urlString, a_urlParams == null ? "" : a_urlParams); }
		}

		if (!disableLocale) {
			String localeString = "." + Locale.getDefault ().getLanguage ();
			// With multi-language tribes or a variants path the suffix is appended without
			// checking; otherwise it is skipped when the path already ends with it, e.g. language
			// en turns es/3/hot/albums into es/3/hot/albums.en.
			if ((tribesEnabled && isMultiLanguage) || format_string.contains("variants")) {
				result = urlString + localeString;
			} else {
				if (!urlString.endsWith(localeString)) {
					result = urlString + localeString;
				} else {
					result = urlString;
				}
			}
		} else {
			result = urlString;
		}
		return result;
	}

	public static final void loadResources() { CatalogAPI.nativeLoadResources(false); }

	public static final boolean reportVideoPlay (long a_id, int a_duration) { return MusicServiceUserData.reportVideoPlay (a_id,a_duration); }

	public static final void requestAppStrategyUpdate() {
		MusicServiceUserData.requestAppStrategyUpdate();
	}

	/**
	 * Base decoder for JSON responses: HTTP 401 is an authentication error, any other status needs
	 * a true "success" field, and only then is the object handed to onParseJSON. The flags it sets
	 * are read later by subclass onProgress, so each instance serves one task.
	 */
	private static abstract class DefaultHttpJSONDelegate <D extends MusicObject> implements HttpJSONTaskDelegate {

		/**
		 * Written by onDecodeJSONResponse and read by subclass onProgress for the same response.
		 */
		protected boolean mSuccess = false;
		protected boolean mAuthenticationError = false;

		@SuppressWarnings("unchecked")
		@Override
		public Object onDecodeJSONResponse(HttpJSONResponse i_response) {

			try {
				DebugTrace.log(MusicService.class, String.format("Decoding data from '%s'...", i_response.mURL.toString()));

				// Both flags are set before any parse, so a 401 response never reaches onParseJSON
				// even when its body says success.
				mAuthenticationError = i_response.mStatusCode == 401;

				// A missing "success" field counts as failure.
				mSuccess = !mAuthenticationError && i_response.mJSONObject.optBoolean("success", false);

				// A JSONException from onParseJSON is logged and yields null while mSuccess stays
				// true, so subclasses see a successful but empty result.
				if (mSuccess) { return onParseJSON(i_response.mJSONObject); }
				else { DebugTrace.log(MusicService.class, String.format("Failed to decode data from '%s' ( %d )...", i_response.mURL.toString(), i_response.mStatusCode)); }
			} catch (JSONException ex) { DebugTrace.log(MusicService.class, ex); }
			catch (OutOfMemoryError oome) { DebugTrace.log(MusicService.class, oome); }

			return null;
		}

		/**
		 * Called only for successful responses; its return value is what onProgress receives.
		 */
		public abstract Object onParseJSON(JSONObject i_json) throws JSONException ;
	}

	/**
	 * Adds the progress step for list results: successful decodes publish the list, 401 decodes
	 * notify the authentication handler with null, and other failures publish nothing.
	 */
	private static abstract class DefaultHttpJSONArrayDelegate<D extends MusicObject> extends DefaultHttpJSONDelegate<D> {

		@SuppressWarnings("unchecked")
		@Override
		public void onProgress(Object i_data) {
			// Relies on the flags onDecodeJSONResponse set for this response, so decoding must run
			// before progress; on a 401 it calls the authentication handler directly, so one
			// should be registered first.
			if (mSuccess) { onPublishData((ArrayList<D>) i_data); }
			else if (mAuthenticationError) { mSelf.mAuthenticationDelegate.onAuthenticationError (null); }
		}

		/**
		 * Receives the parsed list, or null when parsing failed after a successful status.
		 */
		public abstract void onPublishData(ArrayList<D> data);
	}
}
