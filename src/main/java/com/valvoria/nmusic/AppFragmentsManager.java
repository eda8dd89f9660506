/*
 * Routes the app's navigation through one fragment container and answers the callbacks that music
 * list and detail fragments raise. Top-level sections go through replaceFragment_, which first
 * clears the whole back stack. Detail pages, see-all lists and dialogs are pushed with
 * addFragmentToBackStack, so Back returns to the previous page. Clicks, see-all requests and
 * details requests from action sheets arrive through the MusicFragment.Delegate methods and are
 * mapped, by object type and data source, onto those push helpers. The more-options sheet is built
 * from static option maps and order arrays, filtered by network state and object type, and handed
 * to the host Delegate; back stack count changes go to the Listener given at construction.
 */
package com.valvoria.nmusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Banner;
import com.valvoria.common.services.music.Banner.ContentType;
import com.valvoria.common.services.music.Channel;
import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MediaObject;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicObject.DataSource;
import com.valvoria.common.services.music.MusicObject.DataType;
import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Playlist.PlaylistType;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.DialogsBuilder.Button;
import com.valvoria.nmusic.dialogs.FullCoverDialog;
import com.valvoria.nmusic.dialogs.NowPlayingDialog;
import com.valvoria.nmusic.dialogs.NowPlayingDialog.NowPlayingDialogVisibilityListener;
import com.valvoria.nmusic.dialogs.SearchDialog;
import com.valvoria.nmusic.helpers.ActionSheetHelper;
import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.anchor.AboutFragment;
import com.valvoria.nmusic.ui.fragments.anchor.ChannelsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.FavouritesFragment;
import com.valvoria.nmusic.ui.fragments.anchor.ForYouFragment;
import com.valvoria.nmusic.ui.fragments.anchor.GenresFragment;
import com.valvoria.nmusic.ui.fragments.anchor.HotFragment;
import com.valvoria.nmusic.ui.fragments.anchor.HistoryFragment;
import com.valvoria.nmusic.ui.fragments.anchor.OfflineFragment;
import com.valvoria.nmusic.ui.fragments.anchor.PlaylistsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.PurchasesFragment;
import com.valvoria.nmusic.ui.fragments.anchor.SettingsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.UnderDevelopmentFragment;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.albums.SeeAllAlbumsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.artists.ArtistDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.artists.SeeAllArtistsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.artists.SeeAllDiscographyFragment;
import com.valvoria.nmusic.ui.fragments.anchor.channels.ChannelDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.channels.ChannelShelvesPage;
import com.valvoria.nmusic.ui.fragments.anchor.favourites.FavouriteAlbumsInnerFragment;
import com.valvoria.nmusic.ui.fragments.anchor.favourites.FavouriteArtistsInnerFragment;
import com.valvoria.nmusic.ui.fragments.anchor.favourites.FavouritePlaylistsInnerFragment;
import com.valvoria.nmusic.ui.fragments.anchor.favourites.FavouriteTracksInnerFragment;
import com.valvoria.nmusic.ui.fragments.anchor.genres.GenreDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineEditionFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSeeAllAlbumsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSeeAllPlaylistsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSeeAllTracksFragment;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineSyncPageFragment;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistDetailsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.SeeAllPlaylistsFragment;
import com.valvoria.nmusic.ui.fragments.anchor.tracks.SeeAllTracksFragment;
import com.valvoria.nmusic.ui.fragments.anchor.videos.SeeAllVideosFragment;
import com.valvoria.nmusic.ui.fragments.base.common.MusicFragment;
import com.valvoria.ui.action_sheet.ActionSheet;
import com.valvoria.ui.action_sheet.ActionSheet.Option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.Application.Theme;
import pt.sapo.mobile.android.musicbox.R;
import pt.sapo.mobile.android.musicbox.VideoPlayerActivity;

/**
 * The option tables are HashMaps keyed by Integer string resource ids, so the lint suggestion to
 * use SparseArray is suppressed for the class.
 */
@SuppressLint("UseSparseArrays")
public class AppFragmentsManager extends ActionSheetHelper implements MusicFragment.Delegate, ActionSheetHelper.ActionSheetInterceptor
{
	/**
	 * Result object returned by the section and dialog methods. loaded carries what the
	 * transaction step reported, and every caller in this class passes false for replaced.
	 */
	public static class FragmentStatus
	{
		private boolean mLoaded = false,
						mReplaced = false;
		
		public FragmentStatus() {
		}
		
		public FragmentStatus(boolean loaded) {
			mLoaded = loaded;
		}
		
		public final void setStatus(boolean loaded, boolean replaced) {
			mLoaded = loaded;
			mReplaced = replaced;
		}
		
		public final boolean loaded() {
			return mLoaded;
		}
		
		public final boolean replaced() {
			return mReplaced;
		}
	}
	
	/**
	 * Callbacks the host must provide: showing info and cover screens, presenting an option sheet
	 * with a title, and changing the title, action bar, action bar items and media player
	 * controls.
	 */
	public interface Delegate extends ActionSheetHelper.Delegate
	{
		public abstract boolean onShowInfo(MusicObject musicObject, int textResource);
		public abstract void onShowCover(MusicObject musicObject);
		public abstract boolean onShowMoreOptions(MusicObject parent, MusicObject child, String title, ActionSheet.Option[] options);
		public abstract void onPerformFakeLogout();
		public abstract void onSetTitle(String title);
		public abstract void onSetMediaPlayerControlsVisibility(boolean visible);
		public abstract void onSetActionBarVisibility(boolean visible);
		public abstract void onSetActionBarOptionItemVisibility(int[] resIds, boolean visible[]);
	}
	
	/**
	 * Receives the new back stack entry count each time the fragment manager's back stack changes,
	 * via the listener registered in the constructor.
	 */
	public interface Listener
	{
		public abstract void onBackStackCountChanged(int backStackCount);
	}
	
	/**
	 * Channel sheet options keyed by their label resource id. The map itself is unmodifiable, but
	 * the Option objects are shared and mutable: onShowMoreOptions writes selected and enabled
	 * state into them on every call, so that state carries over between sheets.
	 */
	protected static final Map<Integer, Option> CHANNEL_ACTION_SHEET_OPTIONS = Collections.unmodifiableMap(new HashMap<Integer, Option>() 
	{
		private static final long serialVersionUID = 1L;
		{
			put(Integer.valueOf(R.string.lbl_action_sheet_play_for_you), new Option(R.string.lbl_action_sheet_play_for_you, R.string.lbl_action_sheet_play_for_you, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_follow), new Option(R.string.lbl_action_sheet_follow, R.string.lbl_action_sheet_follow, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_info), new Option(R.string.lbl_action_sheet_info, R.string.lbl_action_sheet_info, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_share), new Option(R.string.lbl_action_sheet_share, R.string.lbl_action_sheet_share, false, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_pin_to_sidebar), new Option(R.string.lbl_action_sheet_pin_to_sidebar, R.string.lbl_action_sheet_pin_to_sidebar, true, true, false));
		}
	});
	
	/**
	 * Display order for the channel sheet. onShowMoreOptions walks this array rather than the map,
	 * so only ids listed here can appear, and every listed id must have a map entry or the lookup
	 * yields null.
	 */
	private static final int[] CHANNEL_ACTION_SHEET_OPTIONS_ORDER = new int[] {
		R.string.lbl_action_sheet_play_for_you,
		R.string.lbl_action_sheet_follow,
		R.string.lbl_action_sheet_info,
		R.string.lbl_action_sheet_share,
		R.string.lbl_action_sheet_pin_to_sidebar
	};
	
	/**
	 * Album sheet options; the same map and order are reused unchanged for playlists.
	 */
	protected static final Map<Integer, Option> ALBUM_ACTION_SHEET_OPTIONS = Collections.unmodifiableMap(new HashMap<Integer, Option>() 
	{
		private static final long serialVersionUID = 1L;
		{
			put(Integer.valueOf(R.string.lbl_action_sheet_play_for_you), new Option(R.string.lbl_action_sheet_play_for_you, R.string.lbl_action_sheet_play_for_you, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_show_artist), new Option(R.string.lbl_action_sheet_show_artist, R.string.lbl_action_sheet_show_artist, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_add_favourite), new Option(R.string.lbl_action_sheet_add_favourite, R.string.lbl_action_sheet_add_favourite, R.string.lbl_action_sheet_remove_favourite, R.string.lbl_action_sheet_remove_favourite, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_add_to_on_the_go), new Option(R.string.lbl_action_sheet_add_to_on_the_go, R.string.lbl_action_sheet_add_to_on_the_go, R.string.lbl_action_sheet_remove_from_on_the_go, R.string.lbl_action_sheet_remove_from_on_the_go, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_add_to_playlist), new Option(R.string.lbl_action_sheet_add_to_playlist, R.string.lbl_action_sheet_add_to_playlist, false, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_share), new Option(R.string.lbl_action_sheet_share, R.string.lbl_action_sheet_share, false, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_rate), new Option(R.string.lbl_action_sheet_rate, R.string.lbl_action_sheet_rate, false, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_play), new Option(R.string.lbl_action_sheet_play, R.string.lbl_action_sheet_play, true, false, true));
		}
	});
	
	private static final int[] ALBUM_ACTION_SHEET_OPTIONS_ORDER = new int[] {
		R.string.lbl_action_sheet_play_for_you,
		R.string.lbl_action_sheet_show_artist,
		R.string.lbl_action_sheet_add_favourite,
		R.string.lbl_action_sheet_add_to_on_the_go,
		R.string.lbl_action_sheet_add_to_playlist,
		R.string.lbl_action_sheet_share,
		R.string.lbl_action_sheet_rate,
		R.string.lbl_action_sheet_play };
	
	/**
	 * Playlists share the album tables; onShowMoreOptions removes the show-artist entry when the
	 * type is PLAYLIST.
	 */
	protected static final Map<Integer, Option> PLAYLIST_ACTION_SHEET_OPTIONS = ALBUM_ACTION_SHEET_OPTIONS;
	
	private static final int[] PLAYLIST_ACTION_SHEET_OPTIONS_ORDER = ALBUM_ACTION_SHEET_OPTIONS_ORDER;
	
	/**
	 * Track sheet options. Only the ids in TRACK_ACTION_SHEET_OPTIONS_ORDER are shown, so a map
	 * entry left out of that array never reaches the sheet.
	 */
	protected static final Map<Integer, Option> TRACK_ACTION_SHEET_OPTIONS = Collections.unmodifiableMap(new HashMap<Integer, Option>()
	{
		private static final long serialVersionUID = 1L;
		{
			put(Integer.valueOf(R.string.lbl_action_sheet_play_for_you), new Option(R.string.lbl_action_sheet_play_for_you, R.string.lbl_action_sheet_play_for_you, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_show_artist), new Option(R.string.lbl_action_sheet_show_artist, R.string.lbl_action_sheet_show_artist, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_go_to_album), new Option(R.string.lbl_action_sheet_go_to_album, R.string.lbl_action_sheet_go_to_album, true, false, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_add_favourite), new Option(R.string.lbl_action_sheet_add_favourite, R.string.lbl_action_sheet_add_favourite, R.string.lbl_action_sheet_remove_favourite, R.string.lbl_action_sheet_remove_favourite, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_add_to_on_the_go), new Option(R.string.lbl_action_sheet_add_to_on_the_go, R.string.lbl_action_sheet_add_to_on_the_go, R.string.lbl_action_sheet_remove_from_on_the_go, R.string.lbl_action_sheet_remove_from_on_the_go, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_add_to_playlist), new Option(R.string.lbl_action_sheet_add_to_playlist, R.string.lbl_action_sheet_add_to_playlist, false, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_share), new Option(R.string.lbl_action_sheet_share, R.string.lbl_action_sheet_share, false, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_rate), new Option(R.string.lbl_action_sheet_rate, R.string.lbl_action_sheet_rate, false, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_offline_send_to_top), new Option(R.string.lbl_action_sheet_offline_send_to_top, R.string.lbl_action_sheet_offline_send_to_top, true, true, false));
		}
	});
	
	/**
	 * Track sheet order; show-artist and go-to-album come last here, unlike the album order, where
	 * show-artist is second.
	 */
	private static final int[] TRACK_ACTION_SHEET_OPTIONS_ORDER = new int[] {
		R.string.lbl_action_sheet_play_for_you,
		R.string.lbl_action_sheet_add_favourite,
		R.string.lbl_action_sheet_add_to_on_the_go,
		R.string.lbl_action_sheet_add_to_playlist,
		R.string.lbl_action_sheet_share,
		R.string.lbl_action_sheet_rate,
		R.string.lbl_action_sheet_show_artist,
		R.string.lbl_action_sheet_go_to_album };
	
	/**
	 * Used in place of the track tables when the child is a track whose isVideo is true.
	 */
	protected static final Map<Integer, Option> VIDEO_ACTION_SHEET_OPTIONS = Collections.unmodifiableMap(new HashMap<Integer, Option>() 
	{
		private static final long serialVersionUID = 1L;
		{
			put(Integer.valueOf(R.string.lbl_action_sheet_show_artist), new Option(R.string.lbl_action_sheet_show_artist, R.string.lbl_action_sheet_show_artist, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_share), new Option(R.string.lbl_action_sheet_share, R.string.lbl_action_sheet_share, false, true, false));
		}
	});
	
	/**
	 * Video sheet order: share first, then show artist.
	 */
	private static final int[] VIDEO_ACTION_SHEET_OPTIONS_ORDER = new int[] { R.string.lbl_action_sheet_share, R.string.lbl_action_sheet_show_artist };
	
	/**
	 * Artist sheet options; the info entry survives filtering only when the artist has a
	 * biography.
	 */
	protected static final Map<Integer, Option> ARTIST_ACTION_SHEET_OPTIONS = Collections.unmodifiableMap(new HashMap<Integer, Option>() 
	{
		private static final long serialVersionUID = 1L;
		{
			put(Integer.valueOf(R.string.lbl_action_sheet_play_for_you), new Option(R.string.lbl_action_sheet_play_for_you, R.string.lbl_action_sheet_play_for_you, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_add_favourite), new Option(R.string.lbl_action_sheet_add_favourite, R.string.lbl_action_sheet_add_favourite, R.string.lbl_action_sheet_remove_favourite, R.string.lbl_action_sheet_remove_favourite, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_info), new Option(R.string.lbl_action_sheet_info, R.string.lbl_action_sheet_info, true, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_share), new Option(R.string.lbl_action_sheet_share, R.string.lbl_action_sheet_share, false, true, false));
			put(Integer.valueOf(R.string.lbl_action_sheet_rate), new Option(R.string.lbl_action_sheet_rate, R.string.lbl_action_sheet_rate, false, true, false));
		}
	});
	
	private static final int[] ARTIST_ACTION_SHEET_OPTIONS_ORDER = new int[] { 
		R.string.lbl_action_sheet_play_for_you,
		R.string.lbl_action_sheet_add_favourite, 
		R.string.lbl_action_sheet_info, 
		R.string.lbl_action_sheet_share, 
		R.string.lbl_action_sheet_rate
	};
	
	private final ActivityManager mActivityManager = null;
	
	/**
	 * The activity's fragment manager; every transaction and back stack query in this class goes
	 * through it.
	 */
	private final FragmentManager mFragmentManager;
	/**
	 * Id of the single container view into which every section, detail page and dialog fragment is
	 * placed.
	 */
	private final int mFragmentContainerID;
	/**
	 * Host callbacks used for titles, bar and control visibility, info screens and option sheets.
	 */
	private final Delegate mDelegate;
	
	/**
	 * Registers the back stack listener, stores the container and delegate, installs an
	 * action-sheet interceptor and sets up SocialHelper.
	 */
	@SuppressWarnings("unused")
	public AppFragmentsManager(Activity context, FragmentManager fragmentManager, int fragmentContainerID, final Listener listener, Delegate delegate, ActionSheetInterceptor interceptor)
	{
		// ActionSheetHelper receives the same delegate, so both layers report to one host.
		super(delegate);
		
		DebugTrace.registerToken(getClass());
		
		mFragmentManager = fragmentManager;
		// Fires after every back stack change, including the pops done by replaceFragment_ and
		// popBackStack, and reports the count as it stands after the change.
		mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				listener.onBackStackCountChanged(getBackStackEntryCount());
			}
		});
		mFragmentContainerID = fragmentContainerID;
		mDelegate = delegate;
		
		// When no interceptor is given, the fallback routes details requests to this class's
		// onShowDetailsFor, which opens album and artist pages.
		setInterceptor(interceptor != null ?
						interceptor : 
						new ActionSheetInterceptor() { 
							@Override public boolean onShowDetailsFor(MusicObject musicObject) { 
								return AppFragmentsManager.this.onShowDetailsFor(musicObject); 
							}
						});
		
		// onShowShareOptions reads SocialHelper through getInstance, so this set-up has to happen
		// before any share sheet is requested.
		SocialHelper.construct(delegate);
	}
	
	/**
	 * Clears the interceptor installed by the constructor; the fragment manager and delegate stay
	 * referenced.
	 */
	public final void destroy()
	{
		mInterceptor = null;
	}
	
	/**
	 * Shows HotFragment as the root section. As in the other section methods, the status is null
	 * only if creating it fails; any later error is logged and leaves loaded false.
	 */
	public final FragmentStatus addHighlightsFragment()
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			// replaceFragment_ reports true when its commit returns a negative number, which is
			// what a commit without addToBackStack returns.
			status.setStatus(replaceFragment_(new HotFragment()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addRecommendationsFragment()
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			status.setStatus(replaceFragment_(ForYouFragment.newInstance()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	/**
	 * Picks the channel root page by region: ChannelsFragment when the regional setting is
	 * international, ChannelShelvesPage otherwise.
	 */
	public final FragmentStatus addChannelsFragment()
	{
		FragmentStatus status = null;
		
		try {
			status = new FragmentStatus();
			status.setStatus(Mib.settings.tribes.getRegionInternational() ? 
								replaceFragment_(ChannelsFragment.newInstance()) : replaceFragment_(new ChannelShelvesPage()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addGenresFragment()
	{
		FragmentStatus status = null;
		
		try
		{	
			status = new FragmentStatus();
			
			// With tribes enabled and exactly one regional genre, the genre list is skipped and
			// that genre's album list opens directly. The Genre is built from the configured id
			// with an empty name.
			if (Mib.settings.tribes.getRegionGenresCount() == 1 && Mib.settings.tribes.getEnabled()) {
				// The configured single id is turned into the String id that Genre takes.
				status.setStatus(replaceFragment_(SeeAllAlbumsFragment.newInstance(DataType.ALBUMS, new Genre(String.valueOf(Mib.settings.tribes.getRegionGenresSingleId()), ""))), false);
			}
			else
				status.setStatus(replaceFragment_(GenresFragment.newInstance()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addPurchasesFragment()
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			status.setStatus(replaceFragment_(new PurchasesFragment()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addFavouritesFragment()
	{
		FragmentStatus status = null;
		
		try
		{	
			status = new FragmentStatus();
			status.setStatus(replaceFragment_(new FavouritesFragment()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addPlaylistsFragment()
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			status.setStatus(replaceFragment_(new PlaylistsFragment()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addOfflineFragment()
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			status.setStatus(replaceFragment_(OfflineFragment.newInstance()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	/**
	 * Opens history as a root section and tells it whether the user was sent there from offline
	 * mode.
	 */
	public final FragmentStatus addHistoryFragment(boolean redirectedFromOfflineMode)
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			Bundle arguments = new Bundle(1);
			// HistoryFragment reads this flag from its arguments under this exact key.
			arguments.putBoolean("redirected_from_offline_key", redirectedFromOfflineMode);
			
			HistoryFragment historyFragment = HistoryFragment.newInstance();
			historyFragment.setArguments(arguments);
			
			status.setStatus(replaceFragment_(historyFragment), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addSettingsFragment()
	{
		FragmentStatus status = null;
		
		try
		{	
			status = new FragmentStatus();
			status.setStatus(replaceFragment_(SettingsFragment.newInstance()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addAboutFragment(Theme theme)
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			status.setStatus(replaceFragment_(AboutFragment.newInstance(theme)), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus addUnderDevelopmentFragment()
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			status.setStatus(replaceFragment_(new UnderDevelopmentFragment()), false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	/**
	 * Pushes the offline sync page onto the back stack instead of replacing the root; nothing is
	 * returned, and errors are only logged.
	 */
	public final void addOfflineSyncPageFragment() {
		try
		{
			OfflineSyncPageFragment fragment = OfflineSyncPageFragment.newInstance();
			addSchemaFragment(fragment);
		}
		catch(OutOfMemoryError oome) { DebugTrace.log(getClass(), oome); }
		catch(Exception ex) { DebugTrace.log(getClass(), ex); }
	}
	
	/**
	 * Dialog-style pages are pushed without clearing the stack, so Back closes them and reveals
	 * the page underneath.
	 */
	public final FragmentStatus showSearchDialog(String query)
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			SearchDialog searchDialog = new SearchDialog();
			Bundle arguments = new Bundle();
			// The query reaches the dialog through its arguments under the key search_query.
			arguments.putString("search_query", query);
			searchDialog.setArguments(arguments);
			
			addFragmentToBackStack(searchDialog, false, null);
			status.setStatus(true, false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus showFullCoverDialog(MusicObject musicObject)
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			FullCoverDialog fullCoverDialog = new FullCoverDialog();
			Bundle arguments = new Bundle();
			// The object is stored with putSerializable under music_object, so it must be
			// serializable when the fragment saves state.
			arguments.putSerializable("music_object", musicObject);
			fullCoverDialog.setArguments(arguments);
			
			addFragmentToBackStack(fullCoverDialog, false, null);
			status.setStatus(true, false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}
	
	public final FragmentStatus showNowPlayingDialog(NowPlayingDialogVisibilityListener listener)
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			
			// The NowPlayingDialog tag is what addArtistDetailsFragment and
			// addAlbumDetailsFragmentToBackStack look for to pop this dialog before pushing a
			// page; changing it here breaks that check.
			addFragmentToBackStack(new NowPlayingDialog(listener), false, "NowPlayingDialog");
			status.setStatus(true, false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { }
		
		return status;
	}
	
	/**
	 * Starts VideoPlayerActivity with the media id in the VideoPlayer.ContentId extra, using the
	 * activity of the active music fragment.
	 */
	public final FragmentStatus showVideoPlayerDialog(String mediaID)
	{
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			Intent intent = Application.getInstance().getNewActivityIntent(VideoPlayerActivity.class).putExtra("VideoPlayer.ContentId", mediaID);
			
			// Needs an active MusicFragment that is attached to an activity; otherwise the start
			// is deferred.
			if(getActiveFragment() != null && getActiveFragment().getActivity() != null)
				getActiveFragment().getActivity().startActivity(intent);
			else
			{
				// No activity available yet: retry once after a delay
				class ScopedRunnable implements Runnable
				{
					final Intent mIntent;
					
					ScopedRunnable(Intent intent) {
						mIntent = intent;
					}
					
					@Override
					public void run()
					{
						try
						{
							getActiveFragment().getActivity().startActivity(mIntent);
						}
						catch(Exception e) { }
					}
				}
				
				// The retry runs 2000 ms later; if there is still no active fragment then, the
				// exception is swallowed and nothing further is tried.
				Application.getInstance().postRunnableDelayed(new ScopedRunnable(intent), 2000);
			}
			
			// Loaded is reported true even when the start was only deferred, so it does not prove
			// the player opened.
			status.setStatus(true, false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { DebugTrace.log(getClass(), e); }
		
		return status;
	}

	public final FragmentStatus addOfflineEditionFragment() {		
		FragmentStatus status = null;
		
		try
		{
			status = new FragmentStatus();
			final OfflineEditionFragment fragment = OfflineEditionFragment.newInstance();
			// Tagged so that the entry can be found by name in the back stack.
			addFragmentToBackStack(fragment, false, "OfflineEditionFragment");
			status.setStatus(true, false);
		}
		catch(OutOfMemoryError error) { DebugTrace.log(getClass(), error); }
		catch(Exception e) { }
		
		return status;
	}
	
	/**
	 * Title of the page in the container; null when the container is empty or holds a fragment
	 * that is not a MusicFragment.
	 */
	public final String getActiveFragmentTitle(Resources resources)
	{
		Fragment fragment = mFragmentManager.findFragmentById(mFragmentContainerID);
		return(fragment != null && fragment instanceof MusicFragment) ? ((MusicFragment<?>) fragment).getPageTitle(resources) : null;
	}
	
	public final String getActiveFragmentSubtitle(Resources resources)
	{
		Fragment fragment = mFragmentManager.findFragmentById(mFragmentContainerID);
		return(fragment != null && fragment instanceof MusicFragment) ? ((MusicFragment<?>) fragment).getPageSubtitle(resources) : null;
	}
	
	/**
	 * Menu options the active music page asks for, with the same null rule as the title and
	 * subtitle lookups.
	 */
	public final MusicFragment.FragmentMenuOption[] getActiveFragmentRequiredMenuOptions()
	{
		Fragment fragment = mFragmentManager.findFragmentById(mFragmentContainerID);
		return(fragment != null && fragment instanceof MusicFragment) ? ((MusicFragment<?>) fragment).getRequiredMenuOptions()
				: null;
	}
	
	/**
	 * Returns the container's fragment cast to MusicFragment, or null when it is absent or of
	 * another type. The unchecked cast trusts the fragment's own type parameter.
	 */
	@SuppressWarnings("unchecked")
	public final MusicFragment<? extends MusicObject> getActiveFragment()
	{
		Fragment fragment = mFragmentManager.findFragmentById(mFragmentContainerID);
		
		return(fragment != null && fragment instanceof MusicFragment) ? (MusicFragment<? extends MusicObject>) mFragmentManager.findFragmentById(mFragmentContainerID) : null;
	}
	
	public final int getBackStackEntryCount()
	{
		return mFragmentManager.getBackStackEntryCount();
	}

	/**
	 * With inclusive true, a null name together with POP_BACK_STACK_INCLUSIVE pops every entry at
	 * once; otherwise only the top entry is popped. Returns whether anything was popped.
	 */
	public final boolean popBackStack(boolean inclusive)
	{
		return inclusive ? mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE) : mFragmentManager.popBackStackImmediate();
	}
	
	/**
	 * count is the number of entries to keep. With four entries and count 1 the loop pops three
	 * times; a count at or above the current size pops nothing.
	 */
	public final void popBackStack(int count)
	{
		while(mFragmentManager.getBackStackEntryCount() > count)
			mFragmentManager.popBackStackImmediate();
	}
	
	/**
	 * Pushes a page onto the back stack and returns the commit result, which for a back stack
	 * transaction is the new entry's identifier.
	 */
	public final int addSchemaFragment(Fragment fragment)
	{
		return addFragmentToBackStack(fragment, true, null);
	}
	
	// Private methods
	
	private final void addGenreDetailsFragmentToBackStack(Genre genre)
	{
		addFragmentToBackStack(GenreDetailsFragment.newInstance(genre), true, null);
	}
	
	/**
	 * refresh is passed on to the channel page; onClick sets it when the channel object is
	 * incomplete.
	 */
	private final void addChannelDetailsFragmentToBackStack(Channel channel, boolean refresh)
	{
		addFragmentToBackStack(ChannelDetailsFragment.newInstance(channel, refresh), refresh, null);
	}
	
	/**
	 * Opens an artist page. If the now-playing dialog is on top it is popped first, so the artist
	 * page replaces it rather than stacking above it.
	 */
	private final void addArtistDetailsFragment(Artist artist, boolean refresh)
	{
		Fragment fragment = mFragmentManager.findFragmentById(mFragmentContainerID);
		// The tag comparison ignores case and must match the tag used in showNowPlayingDialog.
		if(fragment != null && fragment.getTag() != null && fragment.getTag().equalsIgnoreCase("NowPlayingDialog"))
		{
			mFragmentManager.popBackStackImmediate();
			// After the dialog is popped the action bar and player controls are shown again before
			// the new page goes in.
			mDelegate.onSetActionBarVisibility(true);
			mDelegate.onSetMediaPlayerControlsVisibility(true);
		}
		
		addFragmentToBackStack(ArtistDetailsFragment.newInstance(artist, refresh), true, "ArtistDetailsFragment");
	}
	
	/**
	 * Opens an album page after popping a now-playing dialog on top, unless that album is already
	 * showing, and shows a notice instead when offline availability is requested for an album that
	 * is not ready.
	 */
	private final void addAlbumDetailsFragmentToBackStack(DataSource dataSource, Album album, boolean refresh, boolean showTrackAvailability)
	{
		Fragment fragment = mFragmentManager.findFragmentById(mFragmentContainerID);
		if(fragment != null && fragment.getTag() != null && fragment.getTag().equalsIgnoreCase("NowPlayingDialog"))
		{
			mFragmentManager.popBackStackImmediate();
			mDelegate.onSetActionBarVisibility(true);
			mDelegate.onSetMediaPlayerControlsVisibility(true);
		}
		
		// Looked up again because the pop above may have changed which fragment sits in the
		// container.
		fragment = mFragmentManager.findFragmentById(mFragmentContainerID);
		// Skips the push when the top page is already an album page for an equal album, so tapping
		// the same album twice adds one entry. The cast relies on this tag being given only to
		// AlbumDetailsFragment in this class.
		if(fragment == null || fragment.getTag() == null || !fragment.getTag().equalsIgnoreCase("AlbumDetailFragment") || !((AlbumDetailsFragment) fragment).getAlbum().equals(album))
		{
			// When availability display is requested but the album is not ready for offline use, a
			// no-space notice is shown and no page is pushed.
			if(!album.isReadyForOffline() && showTrackAvailability)
			{
				// The notice needs an attached activity for its context; without one, nothing at
				// all happens.
				if(getActiveFragment() != null && getActiveFragment().getActivity() != null)
				{
					Context context = getActiveFragment().getActivity();
					DialogsBuilder.getNewClickableAlertDialog(context, context.getString(R.string.lbl_offline_offline_no_space_notice_title), context.getString(R.string.lbl_offline_offline_no_space_notice_msg), new Button(context.getString(R.string.btn_ok), null), null).show();
				}
			}
			else
				addFragmentToBackStack(AlbumDetailsFragment.newInstance(album, refresh, showTrackAvailability, dataSource == DataSource.OFFLINE), true, "AlbumDetailFragment");
		}
	}
	
	/**
	 * Same readiness rule and notice as for albums, but with no now-playing pop and no duplicate
	 * check, so repeated taps push repeated pages.
	 */
	private final void addPlaylistDetailsFragmentToBackStack(DataSource dataSource, Playlist playlist, boolean refresh, boolean showTrackAvailability)
	{
		if(!playlist.isReadyForOffline() && showTrackAvailability)
		{
			if(getActiveFragment() != null && getActiveFragment().getActivity() != null)
			{
				Context context = getActiveFragment().getActivity();
				DialogsBuilder.getNewClickableAlertDialog(context, context.getString(R.string.lbl_offline_offline_no_space_notice_title), context.getString(R.string.lbl_offline_offline_no_space_notice_msg), new Button(context.getString(R.string.btn_ok), null), null).show();
			}
		}
		else 
			addFragmentToBackStack(PlaylistDetailsFragment.newInstance(playlist, refresh, showTrackAvailability), true, null);
	}
	
	/**
	 * With a parent the list is scoped to that parent; without one it is chosen by data source
	 * alone. The same split applies to the other see-all helpers below.
	 */
	private final void addSeeAllPlaylistsFragment(DataSource dataSource, DataType dataType, MusicObject parent)
	{
		if(parent != null)
			addFragmentToBackStack(SeeAllPlaylistsFragment.newInstance(dataSource, parent), true, null);
		else
			addFragmentToBackStack(SeeAllPlaylistsFragment.newInstance(dataSource), true, null);
	}
	
	private final void addSeeAllAlbumsFragment(DataSource dataSource, DataType dataType, MusicObject parent)
	{
		if(parent != null)
			addFragmentToBackStack(SeeAllAlbumsFragment.newInstance(dataType, parent), true, null);
		else
			addFragmentToBackStack(SeeAllAlbumsFragment.newInstance(dataSource), true, null);
	}
	
	private final void addSeeAllDiscographyFragment(DataType dataType, Artist artist)
	{
		addFragmentToBackStack(SeeAllDiscographyFragment.newInstance(artist), true, null);
	}
	
	private final void addSeeAllArtistsFragment(final DataSource dataSource, DataType dataType, MusicObject parent)
	{
		if(parent != null)
			addFragmentToBackStack(SeeAllArtistsFragment.newInstance(dataType, parent), true, null);
		else
			addFragmentToBackStack(SeeAllArtistsFragment.newInstance(dataSource), true, null);
	}
	
	private final void addSeeAllTracksFragment(DataSource dataSource, MusicObject parent)
	{
		if(parent != null)
			addFragmentToBackStack(SeeAllTracksFragment.newInstance(dataSource, parent), true, null);
		else
			addFragmentToBackStack(SeeAllTracksFragment.newInstance(dataSource), true, null);
	}
	
	private final void addSeeAllVideosFragment(DataSource dataSource, MusicObject parent)
	{
		if(parent != null)
			addFragmentToBackStack(SeeAllVideosFragment.newInstance(dataSource, parent), true, null);
		else
			addFragmentToBackStack(SeeAllVideosFragment.newInstance(dataSource), true, null);
	}
	
	/**
	 * Replaces the container's fragment and records the transaction on the back stack under tag,
	 * so popping it restores the previous page. Returns the commit result, the new entry's
	 * identifier.
	 */
	private final int addFragmentToBackStack(Fragment fragment, boolean pushLeftToRight, int fragmentContainerID, String tag)
	{
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		
		transaction.replace(mFragmentContainerID, fragment, tag);
		// The tag doubles as the back stack entry name; null is accepted and gives an unnamed
		// entry.
		transaction.addToBackStack(tag);
		
		// commitAllowingStateLoss does not throw when the activity has already saved its state, at
		// the cost that the change can be lost if the activity is later restored.
		int rv = transaction.commitAllowingStateLoss();
		DebugTrace.log(getClass(), mActivityManager);
		
		return rv;
	}
	
	private final int addFragmentToBackStack(Fragment fragment, boolean pushLeftToRight, String tag)
	{
		return addFragmentToBackStack(fragment, pushLeftToRight, mFragmentContainerID, tag);
	}
	
	/**
	 * Makes fragment the new root: it empties the back stack, then replaces the container without
	 * recording a back stack entry, so Back does not return to the previous section.
	 */
	private final boolean replaceFragment_(Fragment fragment)
	{
		// The immediate pop runs synchronously, so the stack is already empty when the replace is
		// committed.
		mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(mFragmentContainerID, fragment);
		
		// Without addToBackStack the commit returns a negative number, so this yields true once
		// the commit runs; exceptions go to the caller's catch.
		return transaction.commitAllowingStateLoss() < 0;
	}
	
	// Implementation of interface Delegate
	
	@Override 
	public void onSeeAll(MusicObjectType musicObjectType, DataSource dataSource, DataType dataType, MusicObject parent)
	{		
		// Opens a see-all list for a type and source: offline and favourites sources have their
		// own list fragments, and every other source goes through the see-all helpers. Unlisted
		// types do nothing, and any exception is logged.
		try
		{
			if(dataSource == DataSource.OFFLINE)
			{
				switch(musicObjectType)
				{
					case ALBUM: 			addFragmentToBackStack(new OfflineSeeAllAlbumsFragment(), false, mFragmentContainerID, null); break;
					case PLAYLIST: 			addFragmentToBackStack(new OfflineSeeAllPlaylistsFragment(), false, mFragmentContainerID, null); break;
					// One offline track list class serves both plain and autocache tracks, told
					// apart by the type passed in.
					case TRACK: 			addFragmentToBackStack(new OfflineSeeAllTracksFragment(MusicObjectType.TRACK), false, mFragmentContainerID, null); break;
					case AUTOCACHE_TRACK: 	addFragmentToBackStack(new OfflineSeeAllTracksFragment(MusicObjectType.AUTOCACHE_TRACK), false, mFragmentContainerID, null); break;
				}
			}
			else if(dataSource == DataSource.FAVOURITES)
			{
				switch(musicObjectType)
				{
					case ALBUM: 											addFragmentToBackStack(new FavouriteAlbumsInnerFragment(), false, mFragmentContainerID, null); break;
					case PLAYLIST: 											addFragmentToBackStack(new FavouritePlaylistsInnerFragment(), false, mFragmentContainerID, null); break;
					// Favourites show plain and autocache tracks in the same list.
					case AUTOCACHE_TRACK: case TRACK: 						addFragmentToBackStack(new FavouriteTracksInnerFragment(), false, mFragmentContainerID, null); break;
					case ARTIST:											addFragmentToBackStack(new FavouriteArtistsInnerFragment(), false, mFragmentContainerID, null); break;
				}
			}
			else
			{
				switch(musicObjectType)
				{
					case ALBUM: 			
						// For the artist source only the DISCOGRAPHY data type is handled, and the
						// parent must be an Artist. Any other data type throws, which the catch
						// below logs; a null dataType also ends up there.
						if(dataSource != null && dataSource == DataSource.ARTIST) {
							switch(dataType) {
								case DISCOGRAPHY:	addSeeAllDiscographyFragment(dataType, (Artist) parent); break;
								default:			throw new IllegalArgumentException(String.format("Not ready for dataType='%s'", dataType.name()));
							}
						} else
							addSeeAllAlbumsFragment(dataSource, dataType, parent); 
					break;
					case PLAYLIST: 			addSeeAllPlaylistsFragment(dataSource, dataType, parent); break;
					case TRACK: 			
						// The VIDEOS data type sends track requests to the video list instead of
						// the track list.
						if(dataType == DataType.VIDEOS)
							addSeeAllVideosFragment(dataSource, parent);
						else
							addSeeAllTracksFragment(dataSource, parent); 
					break;
					case ARTIST: 			addSeeAllArtistsFragment(dataSource, dataType, parent); break;
				}
			}
		}
		catch(OutOfMemoryError oome) { DebugTrace.log(getClass(), oome); }
		catch(Exception ex) { DebugTrace.log(getClass(), ex); }
	}

	/**
	 * Dispatches a tap on a music object to its detail page, or to the video player for videos;
	 * banners are turned into a placeholder object and dispatched again. Exceptions are logged and
	 * swallowed.
	 */
	@Override
	public void onClick(DataSource dataSource, MusicObject musicObject, boolean fromOffline)
	{
		try
		{
			switch(musicObject.getMusicObjectType()) 
			{
			case TRACK: 
			{
				final Track t = ((Track) musicObject);
				
				// Only taps coming from search navigate for tracks: a plain track opens its album
				// with refresh on, and a video opens its main artist. Tracks tapped from any other
				// source open no page.
				if(!t.isVideo() && (dataSource == DataSource.SEARCH))
					addAlbumDetailsFragmentToBackStack(dataSource, ((Track) musicObject).getAlbum(), true, fromOffline);
				else if(t.isVideo() && (dataSource == DataSource.SEARCH))
					addArtistDetailsFragment(t.getMainArtist(), true);
				
				// Runs regardless of the branch above, so a streamable video tapped in search
				// opens both the artist page and the player.
				if(t.isVideo() && t.isStreamingAllowed())
					showVideoPlayerDialog(t.getId()); 
				
				break;
			}
			case ALBUM: 
				addAlbumDetailsFragmentToBackStack(dataSource, (Album) musicObject, false, fromOffline);
				break;
			case ARTIST: 
				// Artist, channel and playlist pages are asked to refresh when the tapped object
				// is incomplete; albums tapped directly are opened with refresh off.
				addArtistDetailsFragment((Artist) musicObject, !((Artist)musicObject).isComplete());
				break;
			case GENRE: 
				addGenreDetailsFragmentToBackStack((Genre) musicObject);
				break;
			case CHANNEL: 
				addChannelDetailsFragmentToBackStack((Channel) musicObject, !((Channel) musicObject).isComplete());
				break;
			case PLAYLIST:
				addPlaylistDetailsFragmentToBackStack(dataSource, ((Playlist)musicObject), !((Playlist) musicObject).isComplete(), fromOffline);
				break;
			case BANNER:
				// A banner holds only a content type and id, so a placeholder with that id and an
				// empty name is built and sent back through onClick, reusing the type cases above.
				final Banner banner = (Banner) musicObject;
				final ContentType contentType = banner.getContentType();
				// The wide-image flag is carried into the artist and channel placeholders.
				final boolean isWide = banner.hasWideImage(); 
				
				if(contentType == ContentType.ALBUM)
					onClick(dataSource, new Album(banner.getContentId(), "", "", 0), fromOffline);
				else if(contentType == ContentType.ARTIST)
					onClick(dataSource, new Artist(banner.getContentId(), "", isWide), fromOffline);
				else if(contentType == ContentType.CHANNEL)
					onClick(dataSource, new Channel(banner.getContentId(), "", isWide), fromOffline);
				else if(contentType == ContentType.GENRE)
					onClick(dataSource, new Genre(banner.getContentId(), ""), fromOffline);
				else if(contentType == ContentType.PLAYLIST)
					onClick(dataSource, new Playlist(PlaylistType.EDITORIAL, banner.getContentId(), "", "", 70), fromOffline);
				else if(contentType == ContentType.TRACK) {
					// Track banners act only when they are videos, and then open the player
					// without checking whether streaming is allowed.
					if(banner.isVideo())
						showVideoPlayerDialog(banner.getContentId());
				}
				
				break;
			}
		}
		catch(OutOfMemoryError oome) { DebugTrace.log(getClass(), oome); }
		catch(Exception ex) { DebugTrace.log(getClass(), ex); }
	}
	
	/**
	 * Cover requests are dropped while offline and passed to the host otherwise.
	 */
	@Override
	public void onShowCover(MusicObject musicObject)
	{
		if(!OfflineController.isOffline())
			mDelegate.onShowCover(musicObject);
	}
	
	/**
	 * Builds the more-options sheet for child, or for parent when child is null, and asks the host
	 * to show it. Returns false when no sheet applies, no option survives filtering, or anything
	 * throws.
	 */
	@Override
	public boolean onShowMoreOptions(MusicObject parent, MusicObject child)
	{
		try
		{
			final MusicObject musicObject = (child != null) ? child : parent;
			MusicObjectType musicObjectType = (child != null) ? child.getMusicObjectType() : parent.getMusicObjectType();

			final int[] optionsOrder;
			final Map<Integer, Option> sheetOptionsMap; 
			{
				// For an ALBUM the nested choice yields ALBUM in both branches, so album targets
				// always get the album tables.
				switch(musicObjectType == MusicObjectType.ALBUM ?
						(parent != null && parent.getMusicObjectType() == MusicObjectType.ALBUM ? MusicObjectType.ALBUM : musicObjectType) :
							musicObjectType)
				{
					case CHANNEL:
						sheetOptionsMap = CHANNEL_ACTION_SHEET_OPTIONS;
						optionsOrder = CHANNEL_ACTION_SHEET_OPTIONS_ORDER;
					break;
					case ALBUM:
						sheetOptionsMap = ALBUM_ACTION_SHEET_OPTIONS;
						optionsOrder = ALBUM_ACTION_SHEET_OPTIONS_ORDER;
					break;
					case PLAYLIST:
						sheetOptionsMap = PLAYLIST_ACTION_SHEET_OPTIONS;
						optionsOrder = PLAYLIST_ACTION_SHEET_OPTIONS_ORDER;
					break;
					case ARTIST:
						sheetOptionsMap = ARTIST_ACTION_SHEET_OPTIONS;
						optionsOrder = ARTIST_ACTION_SHEET_OPTIONS_ORDER;
					break;
					case TRACK:
						// Only the child is checked for video, so a track given only as parent
						// gets the plain track sheet.
						if(child != null && child.getMusicObjectType() == MusicObjectType.TRACK && ((Track)child).isVideo()) {
							sheetOptionsMap = VIDEO_ACTION_SHEET_OPTIONS;
							optionsOrder = VIDEO_ACTION_SHEET_OPTIONS_ORDER;
						} else {
							sheetOptionsMap = TRACK_ACTION_SHEET_OPTIONS;
							optionsOrder = TRACK_ACTION_SHEET_OPTIONS_ORDER;
						}
					break;
					default:
						optionsOrder = null;
						sheetOptionsMap = null;
					break;
				}
			}
			
			// Types with no tables, such as genres, produce no sheet.
			if(optionsOrder == null)
				return false;
			
			final boolean isOffline = OfflineController.isOffline();
			ArrayList<Option> optionsList = new ArrayList<Option>();
			Option tmpOption;
			// For a playlist, the eight ids in the shared album order lose play-for-you,
			// show-artist and rate below, leaving at most five before the network and offline-only
			// flags apply.
			for(int tmpOptionKey : optionsOrder)
			{
				// An id in the order array with no map entry gives null here, and the field access
				// below then throws, which ends in a false return.
				tmpOption = sheetOptionsMap.get(tmpOptionKey);
				// Options are filtered in this order: network-requiring ones are dropped when
				// offline, offline-only ones are dropped when online, "show artist" is dropped for
				// playlists, and "play for you" and "rate" are always dropped even though their
				// maps list them. The info entry passes for channels, and for artists only when
				// they have a biography.
				if((!tmpOption.mRequiresNetwork || !isOffline) && (!tmpOption.mOfflineOnly || isOffline) &&
					(tmpOption.mId != R.string.lbl_action_sheet_info || musicObjectType == MusicObjectType.CHANNEL || (musicObjectType == MusicObjectType.ARTIST && ((Artist)musicObject).hasBiography())) &&
					(tmpOption.mId != R.string.lbl_action_sheet_show_artist || musicObjectType != MusicObjectType.PLAYLIST) &&
					(tmpOption.mId != R.string.lbl_action_sheet_play_for_you) &&
					(tmpOption.mId != R.string.lbl_action_sheet_rate))
				{
					// Favourite, on-the-go and follow reflect the service's current state; every
					// other kept option is reset to unselected, because the shared Option objects
					// keep whatever an earlier sheet left in them.
					if(tmpOptionKey == R.string.lbl_action_sheet_add_favourite) {
						final MusicObject target = child != null ? child : parent;
						tmpOption.setSelected(MusicService.isFavourite(target));
					}
					else if(tmpOptionKey == R.string.lbl_action_sheet_add_to_on_the_go) {
						final MusicObject target = child != null ? child : parent;
						
						if(target != null && ((target.getMusicObjectType() == MusicObjectType.TRACK) || (target.getMusicObjectType() == MusicObjectType.ALBUM) || (target.getMusicObjectType() == MusicObjectType.PLAYLIST))) {
							// On-the-go is enabled only when the track, album or playlist allows
							// streaming.
							if(!((MediaObject)target).isStreamingAllowed())
								tmpOption.setEnabled(false);
							else
								tmpOption.setEnabled(true);
						}
						
						tmpOption.setSelected(MusicService.isOnTheGo(target));
					} else if(tmpOptionKey == R.string.lbl_action_sheet_follow) {
						final MusicObject target = child != null ? child : parent;
						tmpOption.setSelected(MusicService.isFollowed(target));
					} else
						tmpOption.setSelected(false);
	
					optionsList.add(tmpOption);
				}
			}
			
			// Nothing survived the filters, so no sheet is shown.
			if(optionsList.size() <= 0)
				return false;
			
			Option[] options = new Option[optionsList.size()];
			for(int i = 0; i < options.length; i++)
				options[i] = optionsList.get(i);
			
			// The sheet title is the child's name when a child exists, otherwise the parent's.
			final String title = child != null ? child.getName() : parent.getName();
			// Without a parent, a track child is shown with its album as parent, and any other
			// type returns false. An exception thrown by the host is swallowed, and false is
			// returned below.
			try { return (parent != null) ? mDelegate.onShowMoreOptions(parent, child, title, options) : 
				   ((musicObjectType == MusicObjectType.TRACK) ? mDelegate.onShowMoreOptions(((Track)child).getAlbum(), child, title, options) : false); } catch(Exception e) { }
		}
		catch(OutOfMemoryError oome) { 
			DebugTrace.log(getClass(), oome); 
		}
		catch(Exception ex) { DebugTrace.log(getClass(), ex); }
		
		return false;
	}
	
	/**
	 * The share sheet reuses the host's more-options sheet, with the title and options supplied by
	 * SocialHelper; the host's return value is ignored.
	 */
	@Override
	public void onShowShareOptions(MusicObject parent, MusicObject child)
	{
		try
		{
			mDelegate.onShowMoreOptions(parent, child, SocialHelper.getInstance().getShareTitle(parent, child), SocialHelper.getInstance().getShareOptions());
		}
		catch(OutOfMemoryError oome) { DebugTrace.log(getClass(), oome); }
		catch(Exception ex) { DebugTrace.log(getClass(), ex); }
	}
	
	/**
	 * Adds or removes a favourite through MusicService and, on success, flips the local flag on
	 * the object that was checked.
	 */
	@Override
	public boolean onToggleFavouriteState(MusicObject parent, Track track)
	{
		boolean success = true;
		// The track's state decides the action when a track is given; otherwise the parent's. Both
		// objects are always passed to the service call.
		final boolean isFavourite = track != null ? MusicService.isFavourite(track) : MusicService.isFavourite(parent);
		
		if(isFavourite)
			success = MusicService.removeFromFavourites(parent, track);
		else
			success = MusicService.addToFavourites(parent, track);
		
		// The local flag is inverted rather than set from the service, so it ends up correct only
		// if it matched the service state before the toggle.
		if(success) {
			if(track != null)
				track.setFavourite(!track.isFavourite());
			else
				parent.setFavourite(!parent.isFavourite());
		}
		
		return success;
	}
	
	/**
	 * Editing is not handled here; false is returned for every object.
	 */
	@Override
	public boolean onEdit(MusicObject playlist) {
		return false;
	}
	
	@Override
	public void onShowMoreInfo(MusicObject musicObject)
	{
		// Artists get the biography title on the info screen; every other type gets the about
		// title.
		if(musicObject.getMusicObjectType() == MusicObjectType.ARTIST)
			mDelegate.onShowInfo(musicObject, R.string.lbl_action_sheet_title_biography);
		else
			mDelegate.onShowInfo(musicObject, R.string.lbl_action_sheet_title_about);
	}
	
	@Override
	public boolean onToggleFollowState(MusicObject musicObject)
	{
		boolean success = false;
		
		try
		{
			// Follows or unfollows based on the current service state; an exception leaves the
			// result false.
			success = MusicService.isFollowed(musicObject) ? MusicService.unfollow(musicObject) : MusicService.follow(musicObject);
		}
		catch(Exception ex) { DebugTrace.log(getClass(), ex); }
		
		return success;
	}
	
	@Override
	public void onEditModeEnabledStateChanged(boolean enabled) {
		// Player controls are hidden while edit mode is on and shown again when it ends.
		mDelegate.onSetMediaPlayerControlsVisibility(!enabled);
	}
	
	@Override
	public void onUpdatePageTitle(String headerTitle) {
		mDelegate.onSetTitle(headerTitle);
	}
	
	@Override
	public void onPerformFakeLogout() {
		mDelegate.onPerformFakeLogout();
	}
	
	@Override
	public void onSetActionBarOptionItemVisibility(int[] resIds, boolean visible[]) {
		mDelegate.onSetActionBarOptionItemVisibility(resIds, visible);
	}

	/**
	 * Opens details for albums and artists, with refresh on, and reports whether a page was
	 * opened; other types return false. Album availability is shown only while offline, and the
	 * null data source opens the page in its non-offline form.
	 */
	@Override
	public boolean onShowDetailsFor(MusicObject musicObject) {
		boolean visited = false;
		
		switch(musicObject.getMusicObjectType()) {
			case ALBUM: 	addAlbumDetailsFragmentToBackStack(null, (Album) musicObject, true, OfflineController.isOffline()); visited = true; break;
			case ARTIST:	addArtistDetailsFragment((Artist) musicObject, true); visited = true; break; 
		}
		
		return visited;
	}
}
