/*
 * Shows the details page of one genre: an optional banner header row, shelves of the genre's
 * artists and albums, then its track rows, all in one TrackSetDetailsPageA3Adapter.
 * getNewAdapterFor builds the adapter and fills it through loadContent before returning it.
 * onStarted later starts that adapter with the saved state. Track taps start playback through
 * MusicService with the current genre. Shelf taps, more-options and see-all requests are passed on
 * to the Delegate.
 */
package com.valvoria.nmusic.ui.fragments.anchor.genres;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.Album;
import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.Genre;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.albums.AlbumsShelfAbstract;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageA3Adapter;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsPageAAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;

import java.util.ArrayList;

public class GenreDetailsPage extends TrackSetDetailsPageA3<Genre, GenreDetailsHeader.Header, GenreDetailsHeader.Header> {

	public interface Delegate extends TrackSetDetailsPageA3.Delegate<Genre> {
	}

	/**
	 * Request reference passed to MusicService.getTracks along with this page as the receiver of
	 * the results.
	 */
	private static final int TRACKS_REFERENCE = 0;
	
	private final TrackSetDetailsHeader mHeader;
	
	public GenreDetailsPage(Context context, 
							Genre data, TrackSetDetailsHeader header,
							View headerView, GenreDetailsPage.Delegate d, boolean mOffline) {
		super(
			context, GenreDetailsPage.class.getSimpleName(),
			data, d, headerView, mOffline,
			-1
		);

		mHeader = header;
	}

	@Override
	public void onStarted(Bundle instanceState) {
		// The base start runs first, then the adapter is started with the same saved state.
		super.onStarted(instanceState);
		mAdapter.start(instanceState);
	}

	@Override
	protected TrackSetDetailsHeader<Genre, GenreDetailsHeader.Header> getNewTrackSetDetailsFloatingHeader(Context context, Bundle instanceState) {
		// Genre pages get no floating header, so the base receives null.
		return null;
	}
	
	@Override
	protected TrackSetDetailsPageA3Adapter getNewAdapterFor(Context context, Genre data) {
		
		// Inside the adapter, more-options goes to the delegate, and a plain tap passes the
		// current genre (mData), the tapped track and the page's offline flag to
		// MusicService.play.
		final TrackSetDetailsPageA3Adapter adapter = new TrackSetDetailsPageA3Adapter(
			context, getClass().getSimpleName(),
			new TrackSetDetailsPageA3Adapter.OnTrackClickedListener() {
				
				@Override
				public void onShowMoreOptions(Track track) {
					mDelegate.onShowMoreOptions(track);
				}
				
				@Override
				public void onClicked(Track track) {
					MusicService.play(mData, track, null, mOffline, true);
				}
        	},
        	MusicObject.DataSource.GENRE
		);
		
		// The adapter is filled before it is returned; reloaded is false, so loadContent issues no
		// extra notifyDataSetChanged here.
		loadContent(context, data, adapter, false);
		return adapter;
	}

	@Override
	protected boolean getTracksFor(final Genre data, final MusicService.TracksContentDelegate delegate) {
		// The page itself, not the delegate argument, is passed as the receiver, with
		// TRACKS_REFERENCE tagging the request; the result of MusicService.getTracks is returned
		// unchanged.
		return MusicService.getTracks(data, MusicObject.DataSource.GENRE, null, this, TRACKS_REFERENCE, 0, 0);
	}

	@Override
	protected TrackSetDetailsPageAAdapter.OnClickListener getTracksOnClickListener() {
		// onSeeAllTracks sends the genre with no source or type, while onSeeAll sends source and
		// type with no genre; a tapped track plays within mData like a tap in the adapter.
		return new TrackSetDetailsPageAAdapter.OnClickListener() {
			
			@Override
			public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource source, MusicObject.DataType dataType) {
				mDelegate.onSeeAll(type, source, dataType, null);
			}
			
			@Override
			public void onSeeAllTracks(MusicObject.MusicObjectType type) {
				mDelegate.onSeeAll(type, null, null, mData);
			}
			
			@Override
			public void onClick(MusicObject.DataSource dataSource, Track data) {
				MusicService.play(mData, data, null, mOffline, true);
			}
		};
	}
	
	/**
	 * Rows are added in a fixed order: banner header, then shelves, then track rows. The reloaded
	 * flag only decides whether the adapter is notified at the end.
	 */
	private final void loadContent(Context context, Genre data, TrackSetDetailsPageA3Adapter adapter, boolean reloaded) {
		if (data.getBannersCount() > 0) {
			// The header row reuses mHeaderView and appears only when the genre has at least one
			// banner.
			adapter.addHeader(context, new TrackSetDetailsPageA3Adapter.TrackSetDetailsPage3HeaderRow(mHeaderView, null));
		}
		// Capacity two, since at most an artists shelf and an albums shelf are added.
		final ArrayList<AbstractShelf<?, ?>> shelves = new ArrayList<AbstractShelf<?,?>>(2);
        
        if(data.getArtistsCount() > 0) {
        	// getNumberOfItems reads mData on each call rather than keeping the count passed when
        	// the shelf is built.
        	shelves.add(new GenreArtistsShelf(context, mData, data.getArtistsCount(), new GenreArtistsShelf.Delegate() {
    	    	
    			@Override
    			public void onItemClicked(MusicObject.DataSource dataSource, Artist recommendation) {
    				mDelegate.onClick(dataSource, recommendation);
    			}
    			
    			@Override 
    			public int getNumberOfItems() {
    				return mData.getArtistsCount();
    			}
    			
    			@Override
    			public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
    				mDelegate.onSeeAll(type, dataSource, dataType, mData);
    			}
    			
			}));
        }
        
        if(data.getAlbumsCount() > 0) {
        	shelves.add(new GenreAlbumsShelf(context, mData, new AlbumsShelfAbstract.Delegate() {
        		
        		@Override
        		public void onItemClicked(MusicObject.DataSource dataSource, Album album) {
        			mDelegate.onClick(dataSource, album);
        		}
        		
        		@Override 
        		public int getNumberOfItems() {
        			return mData.getAlbumsCount();
        		}
        		
        		@Override
        		public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource dataSource, MusicObject.DataType dataType) {
        			mDelegate.onSeeAll(type, dataSource, dataType, mData);
        		}

        	}));
        }
        
        // With no shelves, null is passed instead of an empty array. Example: 0 banners, 5 artists
        // and 0 albums give no header row and a one-element shelf array.
        adapter.addShelves(context, true, shelves.size() > 0 ? shelves.toArray(new AbstractShelf<?, ?>[shelves.size()]) : null);
        loadTrackRows();
        
        if (reloaded) {
        	adapter.notifyDataSetChanged();
        }
    }

	@Override
	protected int loadTrackRows() {
		final int rv = super.loadTrackRows();
		// The notify is skipped while mAdapter is null; the value from super is returned
		// unchanged.
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
		return rv;
	}
}
