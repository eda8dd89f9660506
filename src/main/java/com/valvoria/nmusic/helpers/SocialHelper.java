/*
 * Builds the share action sheet and turns a music catalog object into share text and links for
 * SMS, email, Twitter and Facebook. Each builder uses the sub-item when one is given, else the
 * item. It formats a message for that object type from string resources and appends a catalog
 * share URI to a base URL read from that channel's config; an object type it does not handle
 * yields null. The SMS and email builders are wrapped into Android intents, while the Twitter and
 * Facebook data are returned as they are. One helper is kept in a static field and owns a Twitter
 * and a Facebook session, each shared with its matching share object.
 */
package com.valvoria.nmusic.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.text.BidiFormatter;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.CatalogAPI;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.ui.action_sheet.ActionSheet.Option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

public class SocialHelper extends ActionSheetHelper {
	
//	<<<<
//	-- Static Definitions --------------------------------------------------- >>>
	
	public static enum Network {
		FACEBOOK,
		TWITTER
	}
	
//	<<<<
//	-- Share Action Sheet Definitions ---------------------------------------- >>>
	
	public static final Map<Integer, Option> SHARE_ACTION_SHEET_OPTIONS;
	/**
	 * Sets the order the options appear in, since the options map is a HashMap and keeps no order;
	 * every id listed here must be a key in the map, or getShareOptions reads a null option and
	 * throws on its id.
	 */
	public static final int[] SHARE_ACTION_SHEET_OPTIONS_ORDER = {
		R.string.lbl_action_sheet_share_with_a_friend,
		R.string.lbl_action_sheet_share_facebook,
		R.string.lbl_action_sheet_share_twitter,
		R.string.lbl_action_sheet_share_by_email,
		R.string.lbl_action_sheet_share_by_sms,
	};
	
	static {
		// Keyed by the same string resource id each option is built with, so an id from the order
		// array finds its option directly.
		Map<Integer, Option> opts = new HashMap<Integer, Option>() {
			private static final long serialVersionUID = 1L;
			{
				put(R.string.lbl_action_sheet_share_with_a_friend, new Option(R.string.lbl_action_sheet_share_with_a_friend, R.string.lbl_action_sheet_share_with_a_friend, true, true, false));
				put(R.string.lbl_action_sheet_share_by_email, 	   new Option(R.string.lbl_action_sheet_share_by_email,    R.string.lbl_action_sheet_share_by_email,    true, true, false));
				put(R.string.lbl_action_sheet_share_by_sms, 	   new Option(R.string.lbl_action_sheet_share_by_sms, 	   R.string.lbl_action_sheet_share_by_sms, 	    true, true, false));
				put(R.string.lbl_action_sheet_share_facebook, 	   new Option(R.string.lbl_action_sheet_share_facebook, 	   R.string.lbl_action_sheet_share_facebook,    true, true, false));
				put(R.string.lbl_action_sheet_share_twitter, 	   new Option(R.string.lbl_action_sheet_share_twitter, 	   R.string.lbl_action_sheet_share_twitter, 	true, true, false));				
			}
		};
		// Wrapping the filled map as unmodifiable means the shared static option set cannot be
		// changed through this field.
		SHARE_ACTION_SHEET_OPTIONS = Collections.unmodifiableMap(opts);
	}
	
//	<<<<
//	-- Social Helper Attributes ---------------------------------------------- >>>
	
	private final TwitterSession  mTwitterSession;
	private final TwitterShare    mTwitterShare;
	
	private final FacebookSession mFacebookSession;
	private final FacebookShare   mFacebookShare;
	
//	<<<<
//	-- Constructor ----------------------------------------------------------- >>>
	
	public SocialHelper(Delegate d) {
		super(d);
		// Each session is created before its share object, which receives it, so a share object
		// and this helper's session accessor work on the same session instance.
		mTwitterSession  = new TwitterSession();
		mTwitterShare    = new TwitterShare(mTwitterSession);
		
		mFacebookSession = new FacebookSession();
		mFacebookShare   = new FacebookShare(mFacebookSession);
	}
	
//	<<<<
//	-- Static Factory -------------------------------------------------------- >>>
		
	private static SocialHelper mSelf = null;
	
	/**
	 * Always replaces the shared instance; an earlier helper keeps its own sessions but
	 * getInstance no longer returns it.
	 */
	public static final SocialHelper construct(Delegate d) {
		
		mSelf = new SocialHelper(d);
		return mSelf;
	}
	
	public static final void invalidateSessions(Context c) {
		
		// With no helper yet, one is built with a null delegate only to reach the sessions, and it
		// then becomes the shared instance.
		if (mSelf == null)
			mSelf = new SocialHelper(null);
		
		// Clears the stored login data of both networks.
		mSelf.getTwitterSession() .invalidateSessionData(c);
		mSelf.getFacebookSession().invalidateSessionData(c);
	}
	
	public static final SocialHelper getInstance() {
		// Null until construct, getInstance(Delegate) or invalidateSessions has run.
		return mSelf;
	}
	
	public static final SocialHelper getInstance(Delegate d) {
		// The delegate is compared by reference, so passing a different delegate object builds a
		// new helper with fresh sessions, while passing the current one returns the existing
		// helper.
		return (mSelf == null || d != mSelf.mDelegate) ? construct(d) : mSelf;
	}
	
//	<<<<
//	-- SMS Sharing ----------------------------------------------------------- >>>
	
	public final Intent newShareBySMSIntent(Resources r, MusicObject item, /* @Nullable */ MusicObject subItem) {
		
		// The data is null for an object type that cannot be shared, and then no intent is built.
		ShareData data = newShareBySMSData(r, item, subItem);
		Intent result  = null;
		
		// isValid also requires a URL, title and message, so the caller gets null rather than an
		// intent with missing parts.
		if (data != null && data.isValid()) {
			
			// ACTION_VIEW with the MMS/SMS directory type and an "sms_body" extra opens the
			// messaging app with the body filled in; the body is the message, a space, then the
			// link.
			result = new Intent(Intent.ACTION_VIEW);
			result.putExtra("sms_body", (data.mMessage + " " + data.mURL));
			result.setType("vnd.android-dir/mms-sms");
			
		}
		
		return result;
	}
	
	/**
	 * The sub-item wins over the item, so sharing a track from an album shares the track; its
	 * plain name becomes the title.
	 */
	private static final ShareData newShareBySMSData(Resources r, MusicObject item, /* @Nullable */ MusicObject subItem) {
		
		// Variables ------------------------------------------------------------- |>>|
		
		    MusicObject dataItem  = subItem != null ? subItem : item;
		    String      dataTitle = dataItem.getName();
		
		boolean   valid    = true;
		// Each channel reads its own base URL from its own config, so SMS links can differ from
		// email or Twitter links.
		String    baseUrl  = Mib.services.social.sms.config.getShareBaseUrl();
		String    message  = null;
		String    name     = r.getString(R.string.app_name);
	
		
		
		// Analyses -------------------------------------------------------------- |>>|
		
		switch (dataItem.getMusicObjectType()) {
		
			case TRACK: {
				Track ref = (Track)dataItem; 
				
				if (ref.isVideo()) {
					// Like the email path, tracks without a main artist fall back to the album's
					// main artist.
					message  = r.getString(R.string.lbl_sms_share_video_msg, dataItem.getName(), (ref.getMainArtist() != null ? ref.getMainArtist() : ref.getAlbum().getMainArtist()).getName(), name);
				} else {
					// Videos and audio tracks use different templates, each given the name, the
					// artist and the app name.
					message  = r.getString(R.string.lbl_sms_share_track_msg, dataItem.getName(), (ref.getMainArtist() != null ? ref.getMainArtist() : ref.getAlbum().getMainArtist()).getName(), name);
				}
				
			} break;
	
			case ALBUM:		
				// Albums always use their own main artist, with no fallback.
				message  = r.getString(R.string.lbl_sms_share_album_msg, dataItem.getName(), ((Album)dataItem).getMainArtist().getName(), name);
				break;
			
			case ARTIST:    
				message  = r.getString(R.string.lbl_sms_share_artist_msg,  dataItem.getName(), name);
				break;
				
			case PLAYLIST:  
				message  = r.getString(R.string.lbl_sms_share_playlist_msg, dataItem.getName(), name);
				break;
				
			case CHANNEL:		
				message  = r.getString(R.string.lbl_sms_share_channel_msg, dataItem.getName(), name);
				break;
			
			// Any other object type leaves the message null and the method returns null.
			default: {
				valid = false;
			}
			break;
		}
		
	
		
		// Dispatch -------------------------------------------------------------- |>>|
		
		ShareData result;
		
		if (!valid) {
			result = null;
			
		} else {
			
			String uri   = valid ? newShareURI(dataItem.getMusicObjectType(), dataItem.getIdAsLong(),dataItem.getName()) : null;
			// The base URL and catalog URI are joined with a fixed locale and then wrapped with
			// bidi marks, so the link keeps its direction inside right-to-left text.
			String url   = BidiFormatter.getInstance().unicodeWrap(String.format(Locale.ENGLISH, "%s%s", baseUrl, uri));
			
			ShareData sd = uri != null ? new ShareData(dataItem, url, dataTitle, message) : null;
			result = sd;
		}
		
		return result;
	}
	
//	<<<<
//	-- Email Sharing --------------------------------------------------------- >>>
	
	public final Intent newShareByEmailIntent(Resources r, MusicObject item, /* @Nullable */ MusicObject subItem) {
		
		// Builds the same kind of data as SMS, but with a separate subject line.
		ShareData data = newShareByEmailData(r, item, subItem);
		Intent result  = null;
		
		
		if (data != null && data.isValid()) {
			// ACTION_SEND with the title as the subject and the message, a space and the link as
			// the body.
			result = new Intent(Intent.ACTION_SEND);
			
			result.putExtra(Intent.EXTRA_SUBJECT, data.mTitle);
			result.setType("plain/text");
			result.putExtra(Intent.EXTRA_TEXT,    data.mMessage + " " + data.mURL);
		}
		
		return result;
	}
	
	private static final ShareData newShareByEmailData(Resources r, MusicObject item, /* @Nullable */ MusicObject subItem) {
		
		// Variables ------------------------------------------------------------- |>>|
		
		    MusicObject dataItem  = subItem != null ? subItem : item;
		    // Unlike SMS, the title is a subject line formatted per object type, so it is only set
		    // for the handled types.
		    String      dataTitle = null;
		
		boolean valid    = true;
		String  baseUrl  = Mib.services.social.email.config.getShareBaseUrl();
		String  message  = null;
		String  name     = r.getString(R.string.app_name);
		
		
		
		// Analyses -------------------------------------------------------------- |>>|
		
		switch (dataItem.getMusicObjectType()) {
		
			case TRACK: {
				Track ref = (Track)dataItem;
				
				// Tracks without a main artist fall back to the album's main artist
				Artist artist;
				// The artist is resolved once here and then used for both the subject and the
				// body.
				if (ref.getMainArtist() != null)
					artist = ref.getMainArtist();
				else
					artist = ref.getAlbum().getMainArtist();
				
				
				if (ref.isVideo()) {
					// Videos and audio tracks use different subject and body templates, all taking
					// the name, the artist and the app name.
					dataTitle = r.getString(R.string.lbl_email_video_share_title, dataItem.getName(), artist.getName(), name);
					message   = r.getString(R.string.lbl_email_share_video_msg, dataItem.getName(), artist.getName(), name);
				} else {
					dataTitle = r.getString(R.string.lbl_email_track_share_title, dataItem.getName(), artist.getName(), name);
					message   = r.getString(R.string.lbl_email_share_track_msg, dataItem.getName(), artist.getName(), name);
				}
				
			} break;
	
			case ALBUM:		
				// Albums use their own main artist for both the subject and the body.
				dataTitle = r.getString(R.string.lbl_email_album_share_title, dataItem.getName(), ((Album)dataItem).getMainArtist().getName(), name);
				message  = r.getString(R.string.lbl_email_share_album_msg, dataItem.getName(), ((Album)dataItem).getMainArtist().getName(), name);
				break;
			
			case ARTIST:    
				dataTitle = r.getString(R.string.lbl_email_artist_share_title, dataItem.getName(), name);
				message  = r.getString(R.string.lbl_email_share_artist_msg,  dataItem.getName(), name);
				break;
				
			case PLAYLIST:  
				dataTitle = r.getString(R.string.lbl_email_playlist_share_title, dataItem.getName(), name);
				message  = r.getString(R.string.lbl_email_share_playlist_msg, dataItem.getName(), name);
				break;
				
			case CHANNEL:		
				dataTitle = r.getString(R.string.lbl_email_channel_share_title, dataItem.getName(), name);
				message  = r.getString(R.string.lbl_email_share_channel_msg, dataItem.getName(), name);
				break;
			
			default: {
				valid = false;
			}
			break;
		}
	
		
		
		// Dispatch -------------------------------------------------------------- |>>|
		
		ShareData result;
		
		if (!valid) {
			result = null;
		} else {
			
			// The share URI comes from the object's type, id and name, the same way as in the
			// other channels.
			String uri   = valid ? newShareURI(dataItem.getMusicObjectType(), dataItem.getIdAsLong(),dataItem.getName()) : null;
			String url   = BidiFormatter.getInstance().unicodeWrap(String.format(Locale.ENGLISH, "%s%s", baseUrl, uri));
			
			ShareData sd       = uri != null ?  new ShareData(dataItem, url, dataTitle, message) : null;
			
			result = sd;
		}
		
		return result;
	}
	
//	<<<<
//	-- Twitter Sharing ------------------------------------------------------- >>>
	
	public static final ShareData newShareByTwitterData(Resources r, MusicObject item, /* @Nullable */ MusicObject subItem) {
		
		// Variables ------------------------------------------------------------- |>>|
		
		MusicObject dataItem  = subItem != null ? subItem : item;
		
		String baseUrl  = Mib.services.social.twitter.config.getShareBaseUrl();
		// The hashtag from the Twitter config is bidi-wrapped before it goes into the tweet.
		String hash     = BidiFormatter.getInstance().unicodeWrap(Mib.services.social.twitter.config.getPostHash());
		
		// Builds the full phrase for the object type around the whole name; null means the type is
		// not handled, and the method then returns null.
		String dataName = getIncipit(r, dataItem, 0);
		
		
		
		// Configure Content ----------------------------------------------------- |>>|
		
		String message;
		String uri;
		
		ShareData result;
		
		if (dataName  == null) {
			result = null;
		} else {
			
			// The raw share URI is replaced by the full, bidi-wrapped link.
			uri     = newShareURI(dataItem.getMusicObjectType(), dataItem.getIdAsLong(),dataItem.getName());
			uri     = BidiFormatter.getInstance().unicodeWrap(String.format(Locale.ENGLISH, "%s%s", baseUrl, uri));
			// One template joins the phrase, the link and the hashtag into the tweet.
			message = r.getString(R.string.lbl_twitter_share_msg_format, BidiFormatter.getInstance().unicodeWrap(dataName), uri, hash);
			
			// Shorten the item name when the message exceeds the tweet length
			if (message.length() > 138) {
				// Above 138 characters, only the item name is cut and the phrase rebuilt; for
				// example, a 150-character message gives a diff of 12, so a 30-character name
				// keeps its first 18 characters, trimmed, plus "...".
				int diff = message.length() - (140 - 2);
				dataName = getIncipit(r, dataItem, diff);
				message  = r.getString(R.string.lbl_twitter_share_msg_format, BidiFormatter.getInstance().unicodeWrap(dataName), uri, hash);
			}
			
			// Twitter data carries the full link as its URL and has no title.
			result = new ShareData(dataItem, uri, null, message);
		}
			
		return result;
	}
	
	/**
	 * Returns the phrase for the object type around the item name. With cut 0 the whole name is
	 * used; otherwise the last cut characters of the name are dropped first.
	 */
	private static String getIncipit(Resources r, MusicObject dataItem, int cut) {
		
		// The app name here comes from the Twitter config, not from the app_name resource the
		// other channels use.
		String name = BidiFormatter.getInstance().unicodeWrap(Mib.services.social.twitter.config.getAppName());
		String dataName = null;
				
		if (cut == 0) {
			dataName = dataItem.getName();
		} else {
			// A name no longer than cut is kept whole, since removing cut characters would leave
			// an empty or invalid range.
			if (dataItem.getName().length() > cut) {
				dataName = dataItem.getName().substring(0, dataItem.getName().length() - cut).trim() + "...";
			} else {
				dataName = dataItem.getName();
			}
		}
		
		switch (dataItem.getMusicObjectType()) {
		
			case TRACK: 
				if (((Track)dataItem).isVideo()) {
					// Tracks without a main artist fall back to the album's main artist, the same
					// as in the SMS and email builders.
					dataName  = r.getString(R.string.lbl_twitter_share_video_msg, dataName, (((Track)dataItem).getMainArtist() != null ? ((Track)dataItem).getMainArtist() : ((Track)dataItem).getAlbum().getMainArtist()).getName(), name);
				} else {
					dataName  = r.getString(R.string.lbl_twitter_share_track_msg, dataName, (((Track)dataItem).getMainArtist() != null ? ((Track)dataItem).getMainArtist() : ((Track)dataItem).getAlbum().getMainArtist()).getName(), name);
				}
				break;
	
			case ALBUM:		
				dataName  = r.getString(R.string.lbl_twitter_share_album_msg, dataName, ((Album)dataItem).getMainArtist().getName(), name);
				break;
			
			case ARTIST:    
				dataName  = r.getString(R.string.lbl_twitter_share_artist_msg,  dataName, name);
				break;
				
			case PLAYLIST:  
				dataName  = r.getString(R.string.lbl_twitter_share_playlist_msg, dataName, name);
				break;
				
			case CHANNEL:		
				dataName  = r.getString(R.string.lbl_twitter_share_channel_msg, dataName, name);
				break;
			
			default:
				// Types not listed return null, which the caller takes as nothing to share.
				return null;
		}
		
		return dataName;
	}
	
//	<<<<
//	-- Facebook Sharing ------------------------------------------------------ >>>
	
	public static ShareData newShareByFacebookData(Resources r, MusicObject item, /* @Nullable */ MusicObject subItem) {
		
		// Variables ------------------------------------------------------------- |>>|
		
		    MusicObject dataItem  = subItem != null ? subItem : item;
		
		boolean   valid    = true;
		String    baseUrl  = Mib.services.social.facebook.config.getShareBaseUrl();
		String    message  = null;
		// The caption is the plain item name and becomes the title of the share data.
		String    caption  = dataItem.getName();
		
		
		
		// Analyses -------------------------------------------------------------- |>>|
		
		switch (dataItem.getMusicObjectType()) {
		
			case TRACK: {
				Track ref = (Track)dataItem;
					
				if (ref.isVideo()) {
					// The Facebook templates take only the name and, for tracks and albums, the
					// artist; they get no app name or hashtag.
					message  = r.getString(R.string.lbl_facebook_share_video_msg_no_hashtag, dataItem.getName(), (ref.getMainArtist() != null ? ref.getMainArtist() : ref.getAlbum().getMainArtist()).getName());
				} else {
					message  = r.getString(R.string.lbl_facebook_share_track_msg_no_hashtag, dataItem.getName(), (ref.getMainArtist() != null ? ref.getMainArtist() : ref.getAlbum().getMainArtist()).getName());
				}
				
			} break;
	
			case ALBUM:		
				message  = r.getString(R.string.lbl_facebook_share_album_msg_no_hashtag, dataItem.getName(), ((Album)dataItem).getMainArtist().getName());
				break;
			
			case ARTIST:    
				message  = r.getString(R.string.lbl_facebook_share_artist_msg_no_hashtag,  dataItem.getName());
				break;
				
			case PLAYLIST:  
				message  = r.getString(R.string.lbl_facebook_share_playlist_msg_no_hashtag, dataItem.getName());
				break;
				
			case CHANNEL:		
				message  = r.getString(R.string.lbl_facebook_share_channel_msg_no_hashtag, dataItem.getName());
				break;
			
			default: {
				valid = false;
			}
			break;
		}
	
		
		
		// Dispatch -------------------------------------------------------------- |>>|
		
		String uri     = valid ? newShareURI(dataItem.getMusicObjectType(), dataItem.getIdAsLong(),dataItem.getName()) : null;
		
		ShareData result;
		
		if (!valid) {
			result = null;
			
		} else {
			// Unlike the other channels, the Facebook link is joined without bidi wrapping.
			ShareData sd = 
				uri != null
					? new ShareData(dataItem, String.format(Locale.ENGLISH, "%s%s", baseUrl, uri), caption, message)
					: null;
		
			result = sd;
		}
		
		return result;
	}
	
//	<<<<
//	-- Accessors ------------------------------------------------------------- >>>
	
	public final String getShareTitle(MusicObject item, /* @Nullable */ MusicObject subItem) {
		// Makes the same choice the builders make: the sub-item's name first.
		return subItem != null ? subItem.getName() : item.getName();
	}
	
/* @NotNull */ 
	public final Option[] getShareOptions() {
		
		// Walks the fixed order, always leaving out share-with-a-friend and leaving out SMS when
		// the application reports it cannot send SMS, so the result holds three or four options.
		Map<Integer, Option> options = SHARE_ACTION_SHEET_OPTIONS;
		int[]                order   = SHARE_ACTION_SHEET_OPTIONS_ORDER;
		
		ArrayList<Option> op = new ArrayList<Option>();		
		for (int o : order) {
			
			Option ref = options.get(o);
			
			// The test is made on the option's own id rather than the loop key; both are the same
			// resource id in the map built above.
			if (ref.mId == R.string.lbl_action_sheet_share_with_a_friend)
				continue;
			else if (!Application.getInstance().canSendSMS() && ref.mId == R.string.lbl_action_sheet_share_by_sms) {
				continue;
			}
			
			op.add(ref);
		}
		
		final int SIZE = op.size();
		// The list is copied into a plain array of exactly the kept size.
		Option[]  s    = new Option[SIZE];
		for (int i = 0; i < SIZE; i++)
			s[i] = op.get(i);
		
		return s;
	}
	
	public final TwitterSession getTwitterSession() {
		return mTwitterSession;
	}
	
	public final FacebookSession getFacebookSession() {
		return mFacebookSession;
	}
	
	public final TwitterShare getTwitterShare() {
		return mTwitterShare;
	}
	
	public final FacebookShare getFacebookShare() {
		return mFacebookShare;
	}
	
//	<<<<
//	-- Share Data Contracts -------------------------------------------------- >>>
	
	public static class ShareData {
		
		public final MusicObject mItem;
		public final String      mURL;
		public final String      mTitle;
		/**
		 * The message is the one field that is not final, so holders can replace it after
		 * construction.
		 */
		public       String      mMessage;
		
		public ShareData(MusicObject item, String url, String title, String message) {
			mItem    = item;
			mURL     = url;
			mTitle   = title;
			mMessage = message;
		}
		
		public final boolean isValid() {
			// True only when the URL, title and message are all non-null.
			return mURL != null && mTitle != null && mMessage != null;
		}
	}
	
//	<<<<
//	-- Static Helpers -------------------------------------------------------- >>>
	
	public static final String newShareURI(MusicObject.MusicObjectType itemType, long itemId, String name) {
		// Maps the catalog object type to its native integer code, then asks the native catalog
		// layer for the share path that each channel appends to its base URL.
		int         nativeItemType = UserDataAPI.NATIVE_MUSIC_OBJECT.get(itemType);
		return      CatalogAPI.nativeGetShareURI(nativeItemType, itemId, name);
	}
	
}
