/*
 * Exposes the user's music data (favourites, follows, likes, user playlists, listening history,
 * offline "on the go" content and its storage and progress state) through static methods that
 * forward to one shared UserDataAPI. The single mUserDataAPI instance is created when the class
 * loads and is used by every caller, so delegates and listeners registered here are shared across
 * the whole process. Some methods call instance methods on that object, while others call static
 * or native methods of UserDataAPI directly and never touch the instance. construct supplies the
 * endpoints, storage paths and delegates the instance is built with.
 */
package com.valvoria.common.services.music;

import com.valvoria.common.services.music.MusicObject.MusicObjectType;

import java.util.ArrayList;

public class MusicServiceUserData
{
	/**
	 * ConfigDelegate and Delegate add no members of their own; they let callers implement the
	 * UserDataAPI and MusicServiceDefinitions interfaces under this class's names.
	 */
	public interface ConfigDelegate extends UserDataAPI.ConfigDelegate {}
	public interface Delegate extends MusicServiceDefinitions.DelegateI {}

	/**
	 * Shared by all the static methods below and created once at class load, so there is one
	 * user-data state per class loader.
	 */
	private static UserDataAPI mUserDataAPI = new UserDataAPI();

	/**
	 * Registers aOperationResultDelegate on the shared instance before anything else, then passes
	 * the configuration, strategy listener, URLs and paths through unchanged and returns whatever
	 * construct reports.
	 */
	public static final boolean construct(UserDataAPI.ConfigDelegate a_config_delegate,
										  UserDataAPI.StrategyListener aStrategyListener,
										  String a_requested_operation_api_url,
										  String a_operation_api_url,
										  String a_authentication_api_url,
										  String a_path_user_data,
										  String a_otg_cache_path,
										  String a_url_capi,
										  UserDataAPI.OperationResultDelegate aOperationResultDelegate )
	{
		mUserDataAPI.registerOperationResultDelegate( aOperationResultDelegate);
		return mUserDataAPI.construct(a_config_delegate,
									  aStrategyListener,
									  a_requested_operation_api_url,
									  a_operation_api_url,
									  a_authentication_api_url,
									  a_path_user_data,
									  a_otg_cache_path,
									  a_url_capi);
	}

	/**
	 * This is an instance-level registration, unlike the JSON cache and session-data listeners
	 * below, which go through static UserDataAPI methods.
	 */
	public static final void registerOperationResultListener(UserDataAPI.OperationResultListener aListener)
	{
		mUserDataAPI.registerOperationResultListener(aListener);
	}

	public static final void unregisterOperationResultListener(UserDataAPI.OperationResultListener aListener)
	{
		mUserDataAPI.unregisterOperationResultListener(aListener);
	}

	/**
	 * The matching unregister call takes the same listener and resource pair.
	 */
	public static final void registerJSONCacheListener(UserDataAPI.JSONCacheListener aListener, int aResource)
	{
		UserDataAPI.registerJSONCacheListener(aListener, aResource);
	}

	public static final void unregisterJSONCacheListener(UserDataAPI.JSONCacheListener aListener, int aResource)
	{
		UserDataAPI.unregisterJSONCacheListener(aListener, aResource);
	}

	/**
	 * Both limits go straight to the native layer; no range checking is done here.
	 */
	public static final void setMaxDownloadSpeeds(int a_file_max_download_speed, int a_csq_max_download_speed)
	{
		UserDataAPI.nativeSetMaxDownloadSpeeds(a_file_max_download_speed, a_csq_max_download_speed);
	}

	/**
	 * Goes straight to a native static call and bypasses the shared instance.
	 */
	public static final void changeUserSessionAudioQuality(boolean a_high_quality)
	{
		UserDataAPI.nativeChangeUserSessionAudioQuality(a_high_quality);
	}
	/**
	 * This is the same registration construct performs before it builds the instance.
	 */
	public static final void registerOperationResultDelegate(UserDataAPI.OperationResultDelegate aDelegate)
	{
		mUserDataAPI.registerOperationResultDelegate(aDelegate);
	}

	public static final void registerOperationResourcesLoadDelegate(UserDataAPI.OperationResourcesLoadDelegate aDelegate)
	{
		mUserDataAPI.registerOperationResourcesLoadDelegate(aDelegate);
	}

	public static final void registerSessionDataAudioQualityListener(UserDataAPI.SessionDataAudioQualityListener aListener)
	{
		UserDataAPI.registerSessionDataAudioQualityListener(aListener);
	}

	/**
	 * Clearing is done by registering null, so this takes no argument and does not check which
	 * listener was set.
	 */
	public static final void unregisterSessionDataAudioQualityListener()
	{
		UserDataAPI.registerSessionDataAudioQualityListener(null);
	}

	public static final void registerSessionDataVariantListener(UserDataAPI.SessionDataVariantListener aListener)
	{
		UserDataAPI.registerSessionDataVariantListener(aListener);
	}

	/**
	 * Cleared the same way as the audio-quality listener, by registering null.
	 */
	public static final void unregisterSessionDataVariantListener()
	{
		UserDataAPI.registerSessionDataVariantListener(null);
	}

	public static final void registerDelegate(MusicServiceDefinitions.DelegateI a_delegate)
	{
		mUserDataAPI.registerDelegate(a_delegate);
	}

	/**
	 * Favourite, follow and like queries all return a boolean straight from the shared instance.
	 */
	public static final boolean isFavourite(MusicObject mo)
	{
		return mUserDataAPI.isFavourite(mo);
	}

	public static final boolean addToFavourites(int a_reference, MusicObject parent, MusicObject mo,
												MusicServiceDefinitions.SingleEntryListener<MusicObject> a_listener)
	{
		return mUserDataAPI.addToFavourites(parent, mo);
	}

	public static final boolean removeFromFavourites(int a_reference, MusicObject parent, MusicObject mo,
													 MusicServiceDefinitions.SingleEntryListener<MusicObject> a_listener)
	{
		return mUserDataAPI.removeFromFavourites(parent,mo);
	}

	/**
	 * Bulk form that removes every object in arrayList under one type, instead of a single parent
	 * and child pair.
	 */
	public static final boolean removeFromFavourites(MusicObject.MusicObjectType type, ArrayList<MusicObject> arrayList)
	{
		return mUserDataAPI.removeFromFavourites(type, arrayList);
	}

	/**
	 * IllegalArgumentException is declared here and on the follow, like and dislike calls below.
	 * It is unchecked and passes through from mUserDataAPI without being caught.
	 */
	public static final boolean isFollowed(MusicObject mo) throws IllegalArgumentException
	{
		return mUserDataAPI.isFollowed(mo);
	}

	public static final boolean follow(MusicObject mo) throws IllegalArgumentException
	{
		return mUserDataAPI.follow(mo);
	}

	public static final boolean unfollow(MusicObject mo) throws IllegalArgumentException
	{
		return mUserDataAPI.unfollow(mo);
	}

	public static final boolean like(MusicObject mo) throws IllegalArgumentException
	{
		return mUserDataAPI.like(mo);
	}

	public static final boolean unlike(MusicObject mo) throws IllegalArgumentException
	{
		return mUserDataAPI.unlike(mo);
	}

	public static final boolean dislike(MusicObject mo, int a_credits) throws IllegalArgumentException
	{
		return mUserDataAPI.dislike(mo, a_credits);
	}

	public static final boolean isDisliked(MusicObject mo, int a_timestamp) throws IllegalArgumentException
	{
		return mUserDataAPI.isDisliked(mo, a_timestamp);
	}

	/**
	 * Creates the playlist and adds a_track in one call; the boolean is the API's result.
	 */
	public static final boolean addToNewUserPlaylist(String a_name, String a_description, MusicObject a_track)
	{
		return mUserDataAPI.addToNewUserPlaylist(a_name, a_description, a_track);
	}

	public static final boolean addToUserPlaylist(Playlist a_playlist, MusicObject a_track)
	{
		return mUserDataAPI.addToUserPlaylist(a_playlist, a_track);
	}

	/**
	 * Single-track removal takes an int id, while the bulk form below takes an array of long ids.
	 */
	public static final boolean removeTrackFromUserPlaylist(Playlist a_playlist, int a_track_id)
	{
		return mUserDataAPI.removeTrackFromUserPlaylist(a_playlist, a_track_id);
	}

	public static final boolean removeTracksFromUserPlaylist(Playlist                         a_playlist,
															 long[]                           a_track_ids)
	{
		return mUserDataAPI.removeTracksFromUserPlaylist(a_playlist, a_track_ids);
	}

	/**
	 * Both positions are passed on unchecked, so any bounds handling happens inside mUserDataAPI.
	 */
	public static final boolean moveTrackWithinUserPlaylist(Playlist a_playlist,
															int a_source_position,
															int a_destination_position)
	{
		return mUserDataAPI.moveTrackWithinUserPlaylist(a_playlist, a_source_position, a_destination_position);
	}

	public static final boolean deleteUserPlaylist(Playlist a_playlist)
	{
		return mUserDataAPI.deleteUserPlaylist(a_playlist);
	}

	/**
	 * Each typed getOffline* method funnels into getOfflineItems with a fixed MusicObjectType
	 * (ALBUM here), and the listener's generic element type corresponds to that constant.
	 */
	public static final boolean getOfflineAlbums(int a_reference,
												 MusicServiceDefinitions.MultipleEntriesListener<Album> a_listener)
	{
		return mUserDataAPI.getOfflineItems(a_reference, MusicObjectType.ALBUM, a_listener);
	}

	public static final boolean getOfflineArtists(int a_reference,
												  MusicServiceDefinitions.MultipleEntriesListener<Artist> a_listener)
	{
		return mUserDataAPI.getOfflineItems(a_reference, MusicObjectType.ARTIST, a_listener);
	}

	public static final boolean getOfflinePlaylists(int a_reference,
													MusicServiceDefinitions.MultipleEntriesListener<Playlist> a_listener)
	{
		return mUserDataAPI.getOfflineItems(a_reference, MusicObjectType.PLAYLIST, a_listener);
	}

	public static final boolean getOfflineGenres(int a_reference,
												 MusicServiceDefinitions.MultipleEntriesListener<Genre> a_listener)
	{
		return mUserDataAPI.getOfflineItems(a_reference, MusicObjectType.GENRE, a_listener);
	}

	public static final boolean getOfflineTracks(int a_reference,
												 MusicServiceDefinitions.MultipleEntriesListener<Track> a_listener)
	{
		return mUserDataAPI.getOfflineItems(a_reference, MusicObjectType.TRACK, a_listener);
	}

	/**
	 * Overloads that take an Artist, Genre, Playlist or Album pass the container object to
	 * getOfflineTracks rather than a type constant.
	 */
	public static final boolean getOfflineTracks(int a_reference, Artist a_artist,
												 MusicServiceDefinitions.MultipleEntriesListener<Track> a_listener)
	{
		return mUserDataAPI.getOfflineTracks(a_reference, a_artist, a_listener);
	}

	/**
	 * Autocached tracks are requested with AUTOCACHE_TRACK, not TRACK, even though the listener
	 * still receives Track objects.
	 */
	public static final boolean getOfflineAutocachedTracks(int a_reference, MusicServiceDefinitions.MultipleEntriesListener<Track> a_listener)
	{
		return mUserDataAPI.getOfflineItems(a_reference, MusicObjectType.AUTOCACHE_TRACK , a_listener);
	}

	public static final boolean getOfflineTracks(int a_reference, Genre a_genre,
												 MusicServiceDefinitions.MultipleEntriesListener<Track> a_listener)
	{
		return mUserDataAPI.getOfflineTracks(a_reference, a_genre, a_listener);
	}

	public static final boolean getHistoryEntries(int a_reference,
												  MusicServiceDefinitions.MultipleEntriesListener<HistoryEntry> aListener)
	{
		return mUserDataAPI.getHistoryEntries(a_reference, aListener);
	}

	public static final boolean getOfflineTracks(int a_reference, Playlist a_playlist,
												 MusicServiceDefinitions.MultipleEntriesListener<Track> a_listener)
	{
		return mUserDataAPI.getOfflineTracks(a_reference, a_playlist, a_listener);
	}

	public static final boolean getOfflineTracks(int a_reference, Album a_album,
												 MusicServiceDefinitions.MultipleEntriesListener<Track> a_listener)
	{
		return mUserDataAPI.getOfflineTracks(a_reference, a_album, a_listener);
	}

	/**
	 * MusicObjectType.ALL asks for every offline type at once, which is why the listener is typed
	 * to MusicObject.
	 */
	public static final boolean getOfflineItems(int a_reference,
												MusicServiceDefinitions.MultipleEntriesListener<MusicObject> a_listener)
	{
		return mUserDataAPI.getOfflineItems(a_reference, MusicObjectType.ALL, a_listener);
	}

	public static final boolean isOnTheGo(MusicObject mo)
	{
		return mUserDataAPI.isOnTheGo(mo);
	}

	public static final boolean isScheduledForOnTheGo(MusicObject mo)
	{
		return mUserDataAPI.isScheduledForOnTheGo(mo);
	}

	public static final boolean addToOnTheGo(int a_reference, MusicObject a_parent, MusicObject a_target, MusicServiceDefinitions.SingleEntryListener<MusicObject> a_listener)
	{
		return mUserDataAPI.addToOnTheGo(a_parent, a_target);
	}

	public static final boolean removeFromOnTheGo(int a_reference, MusicObject a_parent, MusicObject a_target, MusicServiceDefinitions.SingleEntryListener<MusicObject> a_listener)
	{
		return mUserDataAPI.removeFromOnTheGo(a_parent, a_target);
	}

	/**
	 * Takes both the removed and the kept items. offlineCalculateEditedList below takes only the
	 * kept list and returns a long array.
	 */
	public static final boolean offlineEdit(ArrayList<MusicObject> a_deleted_items, ArrayList<MusicObject> a_remaining_items)
	{
		return mUserDataAPI.offlineEdit(a_deleted_items,a_remaining_items);
	}

	public static final long[] offlineCalculateEditedList(ArrayList<MusicObject> a_remaining_items)
	{
		return mUserDataAPI.offlineCalculateEditedList(a_remaining_items);
	}

	public static final boolean getOnTheGoContent(int a_reference, MusicServiceDefinitions.MultipleEntriesListener<MusicObject> a_listener)
	{
		return mUserDataAPI.getOnTheGoContent(a_reference, a_listener);
	}

	public static final boolean setOnTheGoEditionEnabled(boolean a_target_state)
	{
		return mUserDataAPI.setOnTheGoEditionEnabled(a_target_state);
	}

	public static final boolean setUsingMobileNetworks(boolean a_using_mobile_networks)
	{
		return mUserDataAPI.setUsingMobileNetworks(a_using_mobile_networks);
	}

	public static final boolean setMobileOfflineDownloadsEnabled(boolean a_enabled)
	{
		return mUserDataAPI.setMobileOfflineDownloadsEnabled(a_enabled);
	}

	/**
	 * The getOnTheGoCurrent* getters each read a single value of the offline download state from
	 * the shared instance, one call per value.
	 */
	public static final MusicObjectType getOnTheGoCurrentTargetType()
	{
		return mUserDataAPI.getOnTheGoCurrentTargetType();
	}

	public static final MusicObjectType getOnTheGoCurrentContainerType()
	{
		return mUserDataAPI.getOnTheGoCurrentContainerType();
	}

	public static final long getOnTheGoCurrentContainerId()
	{
		return mUserDataAPI.getOnTheGoCurrentContainerId();
	}

	public static final byte getOnTheGoCurrentContainerProgress()
	{
		return mUserDataAPI.getOnTheGoCurrentContainerProgress();
	}

	public static final long getOnTheGoCurrentTrackId()
	{
		return mUserDataAPI.getOnTheGoCurrentTrackId();
	}

	public static final byte getOnTheGoCurrentTrackProgress()
	{
		return mUserDataAPI.getOnTheGoCurrentTrackProgress();
	}

	public static final int getOnTheGoCurrentTrackFileSize()
	{
		return mUserDataAPI.getOnTheGoCurrentTrackFileSize();
	}

	public static final short getOnTheGoGlobalProgress()
	{
		return mUserDataAPI.getOnTheGoGlobalProgress();
	}

	public static final boolean getOnTheGoIsWorking()
	{
		return mUserDataAPI.getOnTheGoIsWorking();
	}

	/**
	 * Container and track names are read straight from native static calls, not through the shared
	 * instance.
	 */
	public static final String getOnTheGoCurrentContainerName()
	{
		return UserDataAPI.nativeGetOfflineCurrentContainerName();
	}

	public static final String getOnTheGoCurrentTrackName()
	{
		return UserDataAPI.nativeGetOfflineCurrentTrackName();
	}

	public static final boolean getOnTheGoIsEditionEnabled()
	{
		return mUserDataAPI.getOnTheGoIsEditionEnabled();
	}

	public static final long getUsedSpaceForOfflineContent()
	{
		return mUserDataAPI.getUsedSpaceForOfflineContent();
	}

	public static final long getSystemAvailableSpaceForOfflineContent()
	{
		return mUserDataAPI.getSystemAvailableSpaceForOfflineContent();
	}

	public static final long getUserDefinedSpaceForOfflineContent()
	{
		return mUserDataAPI.getUserDefinedSpaceForOfflineContent();
	}

	/**
	 * The setter is static on UserDataAPI, while the matching getter above goes through the
	 * instance.
	 */
	public static final void setUserDefinedSpaceForOfflineContent(long a_space)
	{
		UserDataAPI.setUserDefinedSpaceForOfflineContent(a_space);
	}

	public static final long getUserUsedSpaceForOfflineContent()
	{
		return mUserDataAPI.getUserUsedSpaceForOfflineContent();
	}

	public static final long getTotalRequiredSpaceForCurrentAudioQuality()
	{
		return mUserDataAPI.getTotalRequiredSpaceForCurrentAudioQuality();
	}

	public static final long getLastDownloadableItemPriority()
	{
		return mUserDataAPI.getLastDownloadableItemPriority();
	}

	/**
	 * Converts the Java type to its native int through NATIVE_MUSIC_OBJECT and unboxes the result
	 * at once, so a_target_type must have an entry there. The id is passed unchanged.
	 */
	public static final boolean getOnTheGoIsVerifying(MusicObjectType a_target_type, long a_target_id)
	{
		int native_type = UserDataAPI.NATIVE_MUSIC_OBJECT.get(a_target_type).intValue();
		return UserDataAPI.nativeOfflineIsVerifying(native_type, a_target_id);
	}

	public static final long getMaxUsableSpaceForOfflineContent()
	{
		return mUserDataAPI.getMaxUsableSpaceForOfflineContent();
	}

	/**
	 * This overload takes no target and asks the instance whether verification is running at all.
	 */
	public static final boolean getOnTheGoIsVerifying()
	{
		return mUserDataAPI.getOnTheGoIsVerifying();
	}

	/**
	 * Uses the same NATIVE_MUSIC_OBJECT lookup and unboxing as the targeted verifying check above.
	 */
	public static final boolean getOnTheGoIsVerified(MusicObjectType a_target_type, long a_target_id)
	{
		int native_type = UserDataAPI.NATIVE_MUSIC_OBJECT.get(a_target_type).intValue();
		return UserDataAPI.nativeOfflineIsVerified(native_type, a_target_id);
	}

	/**
	 * Uses the same type conversion, then asks the native layer whether this target's offline copy
	 * is complete.
	 */
	public static final boolean getOnTheGoIsCompleted(MusicObjectType a_target_type, long a_target_id)
	{
		int native_type = UserDataAPI.NATIVE_MUSIC_OBJECT.get(a_target_type).intValue();
		return UserDataAPI.nativeOfflineIsCompleted(native_type, a_target_id);
	}

	/**
	 * a_container_type is converted like the verification checks, and both ids go to
	 * nativeOfflineMoveToTop as given.
	 */
	public static final boolean onTheGoMoveToTop(MusicObjectType a_container_type, long a_container_id, long a_track_id)
	{
		int native_type = UserDataAPI.NATIVE_MUSIC_OBJECT.get(a_container_type).intValue();
		return UserDataAPI.nativeOfflineMoveToTop(native_type, a_container_id, a_track_id);
	}

	public static final void setOnfflineCoverSizes(short[] sizes)
	{
		mUserDataAPI.setOnfflineCoverSizes(sizes);
	}

	public static final boolean isReadyForOfflinePlay(MediaObject a_target)
	{
		return mUserDataAPI.isReadyForOfflinePlay(a_target);
	}

	/**
	 * This is a static call, unlike historyEdit below, which goes through the instance with the
	 * entries to apply.
	 */
	public static final boolean setHistoryEditionEnabled(boolean a_enabled)
	{
		return UserDataAPI.setHistoryEditionEnabled(a_enabled);
	}

	public static final boolean historyEdit(ArrayList<HistoryEntry> aEntries)
	{
		return mUserDataAPI.historyEdit(aEntries);
	}

	/**
	 * Cancels pending requests tied to a_delegate; the boolean comes from mUserDataAPI.
	 */
	public static final boolean cancelAllRequestFor(MusicService.Delegate a_delegate)
	{
		return mUserDataAPI.cancelAllRequestFor(a_delegate);
	}

	/**
	 * Static UserDataAPI call that forwards the video id and duration as given.
	 */
	public final static boolean reportVideoPlay(long aVideoId, int aVideoDuration)
	{
		return UserDataAPI.reportVideoPlay(aVideoId, aVideoDuration);
	}

	/**
	 * Returns nothing, so the caller gets no direct result from this request.
	 */
	public static final void requestAppStrategyUpdate()
	{
		mUserDataAPI.requestAppStrategyUpdate();
	}
}
