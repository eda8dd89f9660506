/*
 * Shows a shelf of one artist's video tracks. When the shelf performs a request it asks
 * MusicService for the artist's videos and registers itself as the content delegate. The results
 * come back through onMusicServiceDataReceived, which appends them to the covers adapter built by
 * getNewAdapter and refreshes it. The artist is fixed at construction and reused for every
 * request.
 */
package com.valvoria.nmusic.ui.fragments.anchor.artists;

import android.content.Context;
import android.content.res.Resources;

import com.valvoria.common.services.music.Artist;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.anchor.videos.VideosShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.adapters.CoversShelfAdapter;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.nmusic.ui.fragments.shelves.views.CoversShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Artists videos shelf.
 * 
 */
public class ArtistsVideosShelf extends CoversShelf<Track> implements MusicService.TracksContentDelegate {
	public interface Delegate extends AbstractShelf.Delegate<Track> { }
	
	private final Artist mArtist;
	
	public ArtistsVideosShelf(Context context, Artist artist, int limit, Delegate delegate) {
		// Passes null as the data source and VIDEOS as the data type; the limit and delegate go
		// unchanged to the base shelf.
		super(ArtistsVideosShelf.class.getSimpleName(), context, null, MusicObject.DataType.VIDEOS, limit, delegate);
		
		mArtist = artist;
	}

	@Override public String getTitle(Resources res) {
		return res.getString(R.string.lbl_shelf_videos);
	}

	@Override public String getButtonTitle(Resources res) {
		return res.getString(R.string.lbl_shelf_see_all);
	}
	
	/**
	 * The paging arguments are not used, so every call asks for the same artist's videos, tagged
	 * only with requestId; the boolean result comes straight from MusicService.
	 */
	@Override protected boolean onPerformRequest(int[] lastIndices, int requestPage, int requestId) {
		return MusicService.getArtistVideos(mArtist, this, requestId);
	}

	@Override public int getViewTypeForAdapter() {
		return AbstractShelf.SHELF_ARTIST_VIDEOCLIPS_VIEW_TYPE;
	}

	@Override public MusicObject.MusicObjectType getMusicObjectType() {
		return MusicObject.MusicObjectType.TRACK;
	}

	@Override public AbstractPlaceholderView getPlaceholderView(Context context) {
		return null;
	}

	@Override protected int getNumberOfExpectedTextViews() {
		return 2;
	}

	@Override protected CoversShelfAdapter<Track> getNewAdapter() {
		return new VideosShelfAdapter(mInstanceName, getContext(), mDataSource);
	}

	/**
	 * The cast relies on mAdapter having been built by getNewAdapter. requestId is not checked, so
	 * results from any request are appended, and notifyDataSetChanged then makes the adapter's
	 * views redraw.
	 */
	@Override public void onMusicServiceDataReceived(ArrayList<Track> objects, int requestId) {
		((CoversShelfAdapter<Track>) mAdapter).add(objects);
		mAdapter.notifyDataSetChanged();
	}
}
