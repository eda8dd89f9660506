/*
 * Shows a page without a floating header whose track rows can be capped at a set count. Rows are
 * added by loadTrackRows whenever music-service data arrives, and on start if the page is
 * completed, the data is null or complete, and the saved state does not flag shouldGetTracks.
 * loadTrackRows works out the row count, adds the rows through the adapter, and then restores the
 * scroll position that the superclass saved.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import com.valvoria.ui.views.placeholders.AbstractPlaceholderView;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public abstract class TrackSetDetailsPageA3<D extends MusicObject, H extends TrackSetDetailsHeaderViewHolder<D>, F extends TrackSetDetailsHeaderViewHolder<D>>
		extends TrackSetDetailsPageA2<D, H, F> {

	protected final int mNumberOfTracksToShow;
	private boolean mIsListCapped = false;

	public interface Delegate<D> extends TrackSetDetailsPageA2.Delegate<D> {
	}

	public TrackSetDetailsPageA3(Context context, String instanceName, D data,
			Delegate<D> delegate, View headerView, boolean offline, int nrOfTracksToShow) {
		super(context, instanceName, data, delegate, headerView, offline);

		mNumberOfTracksToShow = nrOfTracksToShow;
	}

	@Override
	protected TrackSetDetailsHeader<D, F> getNewTrackSetDetailsFloatingHeader(
			Context context, Bundle savedInstanceState) {
		// Returning null makes the superclass constructor install the scroll listener that only
		// detaches shelves.
		return null;
	}

	@Override
	public void onStarted(Bundle savedInstanceState) {
		super.onStarted(savedInstanceState);
		if (mCompleted) {
			// getBoolean returns false for a missing key, so a Bundle without shouldGetTracks
			// still loads rows.
			if ((mData == null || (mData != null && mData.isComplete()))
					&& (savedInstanceState == null || !savedInstanceState.getBoolean(mInstanceName + ".shouldGetTracks"))) {
				loadTrackRows();
			}
		}
	}

	@Override
	public void onMusicServiceDataReceived(ArrayList<Track> data, int reference) {
		super.onMusicServiceDataReceived(data, reference);

		// Rows are reloaded on every delivery, whatever the reference value.
		loadTrackRows();
	}

	protected int loadTrackRows() {
		int index = -1;
		if (mAdapter != null) {
			int tracksCount = mAdapter.getTracksCount();
			// With 30 tracks and a cap of 10, 10 rows are added and the list is marked capped.
			// With cap 0, all 30 are added, up to the maximum. mIsListCapped is recomputed on
			// every load.
			if (mNumberOfTracksToShow > 0) {
				tracksCount = Math.min(tracksCount, mNumberOfTracksToShow);
			}
			// The check uses the unclamped adapter count, so with 30 tracks and a cap of 30 the
			// list is not marked capped.
			mIsListCapped = mAdapter.getTracksCount() > mNumberOfTracksToShow
					&& mNumberOfTracksToShow > 0;
			if (tracksCount > MusicService.MAX_TRACKS_PER_LIST) {
				tracksCount = MusicService.MAX_TRACKS_PER_LIST;
			}
			// Returns the adapter's result, or -1 when there is no adapter.
			index = mAdapter.addTracksRows(
					getContext(),
					tracksCount,
					R.string.lbl_shelf_tracks,
					getTracksOnClickListener(),
					mIsListCapped,
					AbstractShelf.TRACK_ROW_VIEW_TYPE,
					getPlaceholder(MusicObject.MusicObjectType.TRACK));

			mAdapter.notifyDataSetChanged();
			// Runs on every load, so each reload jumps back to the saved position once one exists.
			if (mLazyListIndex > Integer.MIN_VALUE && mLazyListTop > Integer.MIN_VALUE) {
				mLazyListView.setSelectionFromTop(mLazyListIndex, mLazyListTop);
			}
		}
		return index;
	}

	/**
	 * The default is no placeholder; subclasses override this to supply one for a given type.
	 */
	public AbstractPlaceholderView getPlaceholder(MusicObject.MusicObjectType type) {
		return null;
	}

	protected abstract TrackSetDetailsPageAAdapter.OnClickListener getTracksOnClickListener();
}
