/*
 * Abstract page that loads two track sets through subclass hooks, tagging each request with its
 * own transaction hash. Received tracks are routed by their autocache flag: autocached ones go to
 * the adapter's secondary list and the rest to its primary list. After each batch, and again when
 * a task completes, the rows are rebuilt. The superclass adds the primary rows, then a capped
 * block of secondary rows under the recently-played label, with a see-all button when more
 * secondary tracks exist than are shown. mAdapter must be a TrackSetDetailsPageA4Adapter because
 * it is cast to one.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.Track;

import com.valvoria.nmusic.ui.fragments.shelves.views.AbstractShelf;
import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Represents a rainbow page which fetches both a primary track set AND a secondary (autocached) track set
 */
public abstract class
TrackSetDetailsPageA4<
		D extends MusicObject, H extends TrackSetDetailsHeaderViewHolder<D>, F extends TrackSetDetailsHeaderViewHolder<D>>
		extends TrackSetDetailsPageA3<D, H, F>
{

	/**
	 * The hash of a private object serves as the transaction id for the primary request; the
	 * secondary request gets its own in the same way.
	 */
	protected final Object mPrimaryTrackHashObject = new Object();
	protected final int mPrimaryTrackHash = mPrimaryTrackHashObject.hashCode();

	protected final Object mSecondaryTrackHashObject = new Object();
	protected final int mSecondaryTrackHash = mSecondaryTrackHashObject.hashCode();

	/**
	 * A value of 0 or less means the secondary block has no per-list limit in loadTrackRows, apart
	 * from the MusicService cap.
	 */
	protected final int mNumberOfTracksToShow;

	public TrackSetDetailsPageA4(
			final Context context,
			final String instanceName,
			final D data,
			final TrackSetDetailsPageA3.Delegate<D> pageDelegate,
			final View headerView,
			final boolean shouldChangeSeeAllTextWhenOffline,
			final int numberOfTracksPerList)
	{
		super(context, instanceName, data, pageDelegate, headerView, shouldChangeSeeAllTextWhenOffline, numberOfTracksPerList);
		mNumberOfTracksToShow = numberOfTracksPerList;
	}

	@Override
	protected boolean getTracksFor(
			final MusicObject data,
			final MusicService.TracksContentDelegate delegate)
	{
		final boolean returnValue;
		// Both requests use this page as delegate; the data and delegate arguments are not passed
		// on.
		final boolean returnValue1 = getPrimaryTrackSet(this, mPrimaryTrackHash);

		// the secondary track set is only requested if the primary request succeeded
		returnValue = returnValue1 && getSecondaryTrackSet(this, mSecondaryTrackHash);

		return returnValue;
	}

	@Override
	public void onMusicServiceDataReceived(
			final ArrayList<Track> tracks,
			final int transactionHash)
	{
		super.onMusicServiceDataReceived(tracks, transactionHash);

		// Tracks are sorted by their own autocache flag, not by transactionHash, so results from
		// either request are routed the same way.
		for (Track track : tracks)
		{
			if (track.isAutocached())
			{
				((TrackSetDetailsPageA4Adapter) mAdapter).addSecondaryTrack(track);
			}
			else
			{
				mAdapter.addTrack(track);
			}
		}

		loadTrackRows();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMusicServiceTaskCompleted(final int transactionHash)
	{
		super.onMusicServiceTaskCompleted(transactionHash);

		loadTrackRows();
	}

	@Override
	public void onMusicServiceTaskCancelled(final int transactionHash) {
		super.onMusicServiceTaskCancelled(transactionHash);
	}

	@Override
	protected int loadTrackRows()
	{
		super.loadTrackRows(); // loads the primary track rows
		final TrackSetDetailsPageA4Adapter adapter = (TrackSetDetailsPageA4Adapter) mAdapter;
		final int maxNumberOfTracksToShow;
		int actualAutocacheTrackCount;
		final boolean shouldSeeAllBtnBeVisible;

		if (mNumberOfTracksToShow > 0)
		{
			// Example: 12 secondary tracks with a limit of 5 gives 5; with a limit of 0 all 12 are
			// counted.
			actualAutocacheTrackCount = Math.min(adapter.getSecondaryTracksCount(), mNumberOfTracksToShow);
		}
		else
		{
			actualAutocacheTrackCount = adapter.getSecondaryTracksCount();
		}

		// See-all shows only for a positive limit that is exceeded: 12 tracks with limit 5 shows
		// it, while limit 0 never does.
		if (adapter.getSecondaryTracksCount() > mNumberOfTracksToShow && mNumberOfTracksToShow > 0)
		{
			shouldSeeAllBtnBeVisible = true;
		}
		else
		{
			shouldSeeAllBtnBeVisible = false;
		}

		// A second clamp keeps the block within MusicService.MAX_TRACKS_PER_LIST.
		if (actualAutocacheTrackCount > MusicService.MAX_TRACKS_PER_LIST)
		{
			maxNumberOfTracksToShow = MusicService.MAX_TRACKS_PER_LIST;
		}
		else
		{
			maxNumberOfTracksToShow = actualAutocacheTrackCount;
		}

		// These rows use AUTOCACHED_TRACK_ROW_VIEW_TYPE, which the A4 adapter maps to its
		// secondary list, and the autocache placeholder image.
		return adapter.addTracksRows(
				getContext(),
				maxNumberOfTracksToShow,
				R.string.lbl_shelf_recently_played,
				getTracksOnClickListener(),
				shouldSeeAllBtnBeVisible,
				AbstractShelf.AUTOCACHED_TRACK_ROW_VIEW_TYPE,
				getPlaceholder(MusicObject.MusicObjectType.AUTOCACHE_TRACK));
	}

	/* abstract methods */
	public abstract boolean getPrimaryTrackSet(MusicService.TracksContentDelegate delegate, int transactionHash);
	/**
	 * Called only when getPrimaryTrackSet returned true, and its result becomes the result of
	 * getTracksFor.
	 */
	public abstract boolean getSecondaryTrackSet(MusicService.TracksContentDelegate delegate, int transactionHash);

}
