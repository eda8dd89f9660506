/*
 * Shows the favourites page: artist, album and playlist shelves from the FAVOURITES source,
 * followed by the user's favourite tracks fetched from MusicService. getNewAdapterFor builds the
 * adapter with the shelves already added. onStarted rebuilds it the same way when onStop has set a
 * flag in the instance bundle. Track data comes back through the inherited content-delegate
 * callbacks, which rebuild the track rows. Between onStarted and onStop, user-data operation
 * results remove unfavourited tracks in place and refresh the list on favourites syncs, and every
 * click or see-all is forwarded to mDelegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor.favourites;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Playlist;
import com.valvoria.common.services.music.Track;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelf;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.anchor.artists.ArtistsShelf;
import com.valvoria.nmusic.ui.fragments.anchor.playlists.PlaylistsShelf;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;
import com.valvoria.ui.views.placeholders.FavouritesPlaceholderView;

import java.util.ArrayList;

/**
 * The Favourites shelves wrapper fragment page.
 */
public class FavouritesFragmentPage extends TrackSetDetailsPageA3<MusicObject, FavouritesFragmentPage.DummyHeader, FavouritesFragmentPage.DummyHeader>
    implements UserDataAPI.OperationResultListener
{
	/**
	 * Interface delegate for the fragment shelves view.
	 */
	public interface Delegate extends TrackSetDetailsPageA3.Delegate<MusicObject>
	{
	}

	/**
	 * Header holder whose recycle does nothing, so no field of the MusicObject is bound into this
	 * page's header.
	 */
	public static class DummyHeader extends TrackSetDetailsHeaderViewHolder<MusicObject>
	{
		public DummyHeader(View rootView, int coverPlaceholderResId)
		{
			super(rootView, coverPlaceholderResId);
		}

		@Override
		public void recycle(Context context, MusicObject object)
		{

		}
	}

	public FavouritesFragmentPage(Context context, String instanceName, MusicObject data, TrackSetDetailsPageA3.Delegate<MusicObject> delegate, View headerView, boolean hasLocalContent)
	{
		// The trailing 0 is passed unchanged to the base page constructor.
		super(context, instanceName, data, delegate, headerView, hasLocalContent, 0);
	}

	@Override
	public void onStarted(Bundle savedInstance)
	{
		// The base start runs first. Only onStop sets the flag checked below, so a first start
		// keeps the adapter from getNewAdapterFor. A start after a stop refills the cleared
		// adapter with shelves, starts it and requests the favourite tracks again.
		super.onStarted(savedInstance);

		//
		// Register for operation result listener.
		//
		MusicService.registerUserDataOperationResultListener(this);

		//
		// Check if it should load tracks.
		//
		if(savedInstance.getBoolean(mInstanceName + ".shouldGetTracks"))
		{
			//
			// Re-build adapter
			//
			mAdapter.clear();

			//
			// Add the favourites shelves.
			//
			addShelves(mAdapter, getContext());

			//
			// UI Start
			//
			mAdapter.start(null);

			//
			// Load the favourite tracks.
			//
			getTracksFor(mData, this);
		}
	}

	/**
	 * The adapter is cleared and the flag written so the next onStarted knows to rebuild;
	 * unregistering here pairs with the registration in onStarted and stops removal and sync
	 * results reaching a stopped page.
	 */
	@Override
	public void onStop(Bundle savedInstance)
	{
		//
		// Clear data from the UI.
		//
		mAdapter.clear();

		//
		// Save our state so that we
		// know to load our tracks again.
		//
		savedInstance.putBoolean(mInstanceName + ".shouldGetTracks", true);

		//
		// Unregister listeners.
		//
		MusicService.unregisterUserDataOperationResultListener(this);

		//
		// Local Stop.
		//
		super.onStop(savedInstance);
	}

	@Override
	public AbstractPlaceholderView getPlaceholder(MusicObject.MusicObjectType enforcePlaceholderType)
	{
		// A new placeholder view is built on every call, using the type the caller enforces.
		return new FavouritesPlaceholderView(getContext(), enforcePlaceholderType);
	}

	@Override
	protected TrackSetDetailsPageAAdapter.OnClickListener getTracksOnClickListener()
	{
		// onSeeAll passes a null object to mDelegate, while onSeeAllTracks fixes the source to
		// FAVOURITES, the type to ALL and passes this page's data.
		return new TrackSetDetailsPageAAdapter.OnClickListener()
		{
			@Override
			public void onSeeAll(MusicObject.MusicObjectType objectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType)
			{
				mDelegate.onSeeAll(objectType, dataSource, dataType, null);
			}

			@Override
			public void onSeeAllTracks(MusicObject.MusicObjectType objectType)
			{
				mDelegate.onSeeAll(objectType, MusicObject.DataSource.FAVOURITES, MusicObject.DataType.ALL, mData);
			}

			@Override
			public void onClick(MusicObject.DataSource sourceType, Track track)
			{
				mDelegate.onClick(sourceType, track);
			}
		};
	}

	@Override
	protected TrackSetDetailsPageAAdapter getNewAdapterFor(Context context, MusicObject data)
	{
		// Row taps are reported with the FAVOURITES source because this adapter only lists
		// favourite tracks.
		TrackSetDetailsPageAAdapter adapter = new TrackSetDetailsPageA3Adapter(context, mInstanceName, new TrackSetDetailsPageA3Adapter.OnTrackClickedListener()
		{
			@Override
			public void onClicked(Track track)
			{
				mDelegate.onClick(MusicObject.DataSource.FAVOURITES, track);
			}

			@Override
			public void onShowMoreOptions(Track track)
			{
				mDelegate.onShowMoreOptions(track);
			}
		}, MusicObject.DataSource.FAVOURITES);
		// Shelves go in before the adapter is returned, so the first layout already has the
		// artist, album and playlist rows above the tracks.
		addShelves(adapter, context);
		return adapter;
	}

	@Override
	protected boolean getTracksFor(MusicObject data, MusicService.TracksContentDelegate delegate)
	{
		// Both arguments are ignored: the page itself receives the results, and hashCode() is
		// passed as the request id.
		return MusicService.getFavouriteTracks(this, hashCode());
	}

	@Override
	public void onMusicServiceDataReceived(ArrayList<Track> tracks, int requestId)
	{
		// The base class takes the received tracks first; loadTrackRows then lays out the rows
		// from them and the notify redraws the list.
		super.onMusicServiceDataReceived(tracks, requestId);

		//
		// Honour tracks
		//
		loadTrackRows();

		//
		// Set notify
		//
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMusicServiceTaskCompleted(int requestId)
	{
		// Rows are rebuilt on completion too, not only when data arrives.
		super.onMusicServiceTaskCompleted(requestId);

		//
		// Honour tracks
		//
		loadTrackRows();
	}

	private void addShelves(TrackSetDetailsPageAAdapter adapter, Context context)
	{
		// All three shelves use the FAVOURITES source, the ALL type and -1. Each delegate forwards
		// see-all with a null object and item clicks with their source to mDelegate, and
		// getNumberOfItems returns 0 in each.
		ArrayList<AbstractShelf<?, ?>> recentShelves = new ArrayList<>();

		recentShelves.add(new ArtistsShelf(mInstanceName, context, MusicObject.DataSource.FAVOURITES, MusicObject.DataType.ALL, -1, new ArtistsShelf.Delegate()
		{
			@Override
			public void onSeeAll(MusicObject.MusicObjectType objectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType)
			{
				mDelegate.onSeeAll(objectType, dataSource, dataType, null);
			}

			@Override
			public void onItemClicked(MusicObject.DataSource dataSource, Artist item)
			{
				mDelegate.onClick(dataSource, item);
			}

			@Override
			public int getNumberOfItems()
			{
				return 0;
			}
		}));

		recentShelves.add(new AlbumsShelf(context, MusicObject.DataSource.FAVOURITES, MusicObject.DataType.ALL, -1, new AlbumsShelfAbstract.Delegate()
		{
			@Override
			public void onSeeAll(MusicObject.MusicObjectType objectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType)
			{
				mDelegate.onSeeAll(objectType, dataSource, dataType, null);
			}

			@Override
			public void onItemClicked(MusicObject.DataSource dataSource, Album item)
			{
				mDelegate.onClick(dataSource, item);
			}

			@Override
			public int getNumberOfItems()
			{
				return 0;
			}
		}));

		recentShelves.add(new PlaylistsShelf(context, MusicObject.DataSource.FAVOURITES, MusicObject.DataType.ALL, -1, new PlaylistsShelf.Delegate()
		{
			@Override
			public void onSeeAll(MusicObject.MusicObjectType objectType, MusicObject.DataSource dataSource, MusicObject.DataType dataType)
			{
				mDelegate.onSeeAll(objectType, dataSource, dataType, null);
			}

			@Override
			public void onItemClicked(MusicObject.DataSource dataSource, Playlist item)
			{
				mDelegate.onClick(dataSource, item);
			}

			@Override
			public int getNumberOfItems()
			{
				return 0;
			}
		}));

		// The list becomes an array for addShelves, with true passed as given.
		adapter.addShelves(context, true, recentShelves.toArray(new AbstractShelf<?, ?>[recentShelves.size()]));
	}

	@Override
	public void onOperationResultReceived(UserDataAPI.OperationResult result)
	{
		// Null results are ignored.
		if(result != null)
		{
			if(result.mTarget == UserDataAPI.OperationResult.Target.FAVOURITE)
			{
				if(result.mType == UserDataAPI.OperationResult.Type.REMOVE)
				{
					if(result.mItemType == MusicObject.MusicObjectType.TRACK)
					{
						// Only the removal of a favourite track changes this page. The track is
						// looked up by id, and an id not present in the adapter is skipped.
						Track track = mAdapter.getTrackById(result.mItemId);
						if (track != null) {
							mAdapter.removeTrack(track, true);
							mAdapter.notifyDataSetChanged();

							//
							// Check if we have zero tracks, if that's the case
							// we may need to reload all the adapter with placeholders.
							//
							if (mAdapter.getTrackRowsCount() == 0)
								loadTrackRows();
						}
					}
				}
			}
			else if(result.mTarget == UserDataAPI.OperationResult.Target.SYNC)
			{
				// The cast assumes every SYNC result is a SynOperationResult; a favourites sync
				// only redraws the list and does not refetch tracks.
				if(((UserDataAPI.SynOperationResult)result).mSyncTarget == UserDataAPI.SynOperationResult.SyncTarget.FAVOURITES)
					mAdapter.notifyDataSetChanged();
			}
		}
	}
}
